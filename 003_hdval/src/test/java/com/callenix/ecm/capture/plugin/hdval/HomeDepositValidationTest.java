/*
 * Runs the home-deposit plugin's upload check against real image files: each test writes black
 * JPEG sides into a temporary folder, adds them in order as pages of a fresh document set, so the
 * front is page 1 and the back page 2, and calls onBeforeUpload with an event that carries a new
 * applet. The services.jar copied in before each test carries the image operations the check runs,
 * and the shared CaptureEnvironment is destroyed after each test.
 */
package com.callenix.ecm.capture.plugin.hdval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.callenix.ecm.capture.applet.EnterpriseCaptureApplet;
import com.callenix.ecm.capture.data.CaptureEnvironment;
import com.callenix.ecm.capture.data.DocumentManager;
import com.callenix.ecm.capture.data.Page;
import com.callenix.ecm.capture.data.PluginEvent;
import com.callenix.ecm.capture.exception.PluginEventException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plugin's check of a front and back before upload, with the image operations it runs.
 */
public class HomeDepositValidationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PluginEvent event;

	@Before
	public void extractServices() throws Exception {
		CaptureEnvironment.getInstance().setJarroot(folder.getRoot().getPath());
		InputStream services = getClass().getClassLoader().getResourceAsStream("services.jar");
		Files.copy(services, new File(CaptureEnvironment.getInstance().jarfile).toPath());
		services.close();
		DocumentManager.initialize();
		event = new PluginEvent(this);
		event.setApplet(new EnterpriseCaptureApplet());
	}

	@After
	public void resetEnvironment() {
		CaptureEnvironment.destroy();
	}

	private Page side(String name, int width, int height, boolean cropped) throws Exception {
		File file = new File(folder.getRoot(), name);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// Appending at one past the page count keeps the pages in the order side is called.
		Page page = DocumentManager.addPage(DocumentManager.getNumPages() + 1, true, "jpg", file.getPath(),
				file.getPath(), null, file.getPath() + ".thumb", "UPLOAD");
		page.setCropped(cropped);
		return page;
	}

	private static int width(Page page) throws Exception {
		// Reads the file the page currently points to, so the width reflects any image the check
		// wrote.
		return ImageIO.read(new File(page.getCurrent())).getWidth();
	}

	private void check() throws PluginEventException {
		new HomeDepositValidationPluginEventListener().onBeforeUpload(event);
	}

	@Test
	public void aPortraitSideIsTurnedAndThePairScaledAlike() throws Exception {
		Page front = side("front.jpg", 1000, 2400, true);
		Page back = side("back.jpg", 2400, 1000, false);
		check();
		// 2400 by 1000 lies in the two-thirds band; the front is then turned to landscape
		assertEquals(1600, width(front), 1);
		// A delta of 1 allows for rounding when the pair is scaled.
		assertEquals(1600, width(back), 1);
		// the sizes the pages keep are those of their files
		assertEquals(1600, front.getImageWidth(), 1);
		assertEquals(1600, back.getImageWidth(), 1);
	}

	@Test
	public void sidesInDifferentSizeBandsAreRefusedUnchanged() throws Exception {
		Page front = side("front.jpg", 2400, 1000, true);
		Page back = side("back.jpg", 1000, 420, true);
		try {
			check();
			// fail throws AssertionError, which the catch below does not take, so the test fails
			// unless the check refuses the pair.
			fail("refused");
		} catch (PluginEventException e) {
			assertEquals(2400, width(front));
			assertEquals(1000, width(back));
		}
	}

	@Test
	public void anUncroppedPairIsLeftAsItIs() throws Exception {
		Page front = side("front.jpg", 500, 500, false);
		side("back.jpg", 500, 500, false);
		check();
		// Neither side is cropped, so the 500 pixel width comes through the check unchanged.
		assertEquals(500, width(front));
	}
}
