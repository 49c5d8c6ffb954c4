/*
 * Contract for a preview component: exposes its scroll pane, reloads or updates thumbnails, clears
 * selection, toggles reordering and prepares a page preview.
 */
package com.callenix.ecm.capture.applet.preview;

import javax.swing.JScrollPane;

public interface PreviewPane
{
	public JScrollPane getScrollPane();
	
	public void destroy();
	
	public void reloadThumbs();
	
	public void removeSelection();
	
	public void repaint();
	
	public void setReorderable(boolean param);
	
	public void updateThumb();
	
	public void preparePreview(String docName, String pageName);
}
