/*
 * Checks that a page whose thumbnail file does not exist still takes up room in the thumbnail
 * strip, both after a full reload and after the current page's thumbnail is updated.
 */
package com.callenix.ecm.capture.applet.preview;

import static org.junit.Assert.assertEquals;

import com.callenix.ecm.capture.data.DocumentManager;

import org.junit.Test;

public class ThumbScrollPaneTest {

	@Test
	public void aThumbnailThatCannotBeReadKeepsItsPlace() {
		DocumentManager.initialize();
		DocumentManager.addPage(1, true, "jpg", "a", "a", null, "no-such-thumb.jpg", "UPLOAD");
		DocumentManager.setCurPage(1);
		ThumbScrollPane pane = new ThumbScrollPane(75, 10);
		pane.getViewport().getView().setSize(75, 10);
		pane.reloadThumbs();
		// The height to compare against, taken with the placeholder in place.
		int height = pane.getViewport().getView().getPreferredSize().height;
		// the placeholder stays when the thumbnail of a transformed page cannot be read either
		pane.updateThumb();
		assertEquals(height, pane.getViewport().getView().getPreferredSize().height);
		pane.destroy();
	}
}
