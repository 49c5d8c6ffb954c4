package stubs.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.callenix.ecm.capture.data.DocumentManager;
import com.callenix.ecm.capture.data.Page;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The applet's scan jobs with the scanner stand-in, whose feeder folder holds the sources.
 */
public class ScannerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TestPage page;

	@Before
	public void feeder() throws Exception {
		File feeder = folder.newFolder("feeder");
		File alpha = new File(feeder, "alpha");
		alpha.mkdirs();
		new File(feeder, "beta").mkdirs();
		image(new File(alpha, "p1.jpg"), Color.RED);
		image(new File(alpha, "p2.jpg"), Color.BLUE);
		System.setProperty("twain.feeder", feeder.getPath());
		page = new TestPage(folder.getRoot(), "java_archive=ehdc.jar,TwainDll.jar");
		page.call("setCaptureConfiguration thumbnailView=thumbnail,canScan=true,dpi=100,scanWidth=8.5,"
				+ "scanHeight=11,sequenceNum=3,maxFiles=0,depth=greyscale");
	}

	@After
	public void close() {
		page.close();
		System.clearProperty("twain.feeder");
	}

	private static void image(File file, Color color) throws IOException {
		BufferedImage image = new BufferedImage(425, 550, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 425, 550);
		ImageIO.write(image, "jpg", file);
	}

	private static Color colorOf(Page page) throws IOException {
		return new Color(ImageIO.read(new File(page.getModified())).getRGB(200, 200));
	}

	@Test
	public void sourcesArePickedAndScannedPageByPageInGrey() throws Exception {
		assertEquals("alpha$beta", page.call("getScannerSources"));
		page.call("setScannerSource alpha");
		assertEquals("alpha", page.call("getCurrentScannerSource"));
		page.start("scan");
		page.await("ehdcReportStatus(\"2\", \"\");");
		assertEquals(1, DocumentManager.getNumPages());
		assertEquals("true", page.call("sendOperationData next"));
		page.await("ehdcReportStatus(\"5\", \"2\");");
		assertEquals(2, DocumentManager.getNumPages());
		Color first = colorOf(DocumentManager.getPage(1));
		assertEquals(first.getRed(), first.getGreen());
		assertEquals(first.getGreen(), first.getBlue());
		assertNotEquals(first, colorOf(DocumentManager.getPage(2)));

		// a rescan of page 1 replaces it with the first page the scanner gives
		page.call("setCurrentPage 1");
		String before = DocumentManager.getPage(1).getOriginal();
		page.start("rescan");
		page.await("ehdcReportStatus(\"2\", \"\");");
		page.call("sendOperationData stop");
		page.await("ehdcReportStatus(\"5\", \"2\");");
		assertNotEquals(before, DocumentManager.getPage(1).getOriginal());

		page.start("startOperation SCAN");
		page.await("ehdcReportStatus(\"2\", \"\");");
		page.call("sendOperationData next");
		page.await("ehdcReportStatus(\"5\", \"4\");");

		Page last = DocumentManager.getPage(4);
		assertEquals("true", page.call("completeCapture true"));
		assertEquals(0, DocumentManager.getNumPages());
		assertFalse(new File(last.getModified()).exists());
	}

	@Test
	public void aSourceWithoutPagesReportsNoScanner() throws Exception {
		page.call("setScannerSource beta");
		page.start("scan");
		page.await("ehdcReportStatus(\"22\", \"No pages in scanner source beta\");");
		assertEquals(0, DocumentManager.getNumPages());
		assertEquals("false", page.call("sendOperationData next"));
	}
}
