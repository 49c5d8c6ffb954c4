package stubs.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.callenix.ecm.capture.applet.ImageScrollPane;
import com.callenix.ecm.capture.data.DocumentManager;
import com.callenix.ecm.capture.data.Page;
import com.callenix.ecm.capture.data.PageManager;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The applet's jobs in the page host, each through ServiceInvoker and the services it runs.
 */
public class AppletJobsTest {

	private static final String CONFIG = "setCaptureConfiguration thumbnailView=thumbnail,canUpload=true,"
			+ "maxFileSize=2000000,multiItemSelect=true,mimeTypes=jpg~pdf,sequenceNum=5,maxFiles=0,depth=color,enableCrop=true";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private File stored;
	private TestPage page;

	@Before
	public void startServer() throws IOException {
		stored = folder.newFolder("stored");
		server = UploadServer.start(0, stored);
	}

	@After
	public void close() {
		if (page != null) {
			page.close();
		}
		server.stop(0);
	}

	private void open(String... parameters) throws Exception {
		String[] all = new String[parameters.length + 1];
		all[0] = "uploadServlet=http://127.0.0.1:" + server.getAddress().getPort() + "/CaptureUploadServlet";
		System.arraycopy(parameters, 0, all, 1, parameters.length);
		page = new TestPage(folder.getRoot(), all);
	}

	private File image(String name, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, width / 2, height);
		g.setColor(Color.BLUE);
		g.fillRect(width / 2, 0, width - width / 2, height);
		File file = new File(folder.getRoot(), name);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	private File pdf() throws IOException {
		File file = folder.newFile("letter.pdf");
		java.nio.file.Files.write(file.toPath(), "%PDF-1.4\n".getBytes("US-ASCII"));
		return file;
	}

	private void select(File... files) throws Exception {
		select(files.length, files);
	}

	private void select(int pages, File... files) throws Exception {
		page.start("startFileSelect false");
		TestPage.choose(files);
		page.await("ehdcReportStatus(\"8\", \"" + pages + "\");");
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	private static BufferedImage read(String file) throws IOException {
		return ImageIO.read(new File(file));
	}

	private ImageScrollPane canvas() {
		return TestPage.find(page.applet(), ImageScrollPane.class);
	}

	/**
	 * A one-click crop: pressed and released at a point of the shown page, the rectangle from the
	 * page's corner to it.
	 */
	private void crop(final int x, final int y) throws Exception {
		final Component panel = canvas().getViewport().getView();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
		page.await("ehdcReportStatus(\"15\", \"\");");
	}

	@Test
	public void chosenFilesBecomePagesToPageThroughZoomAndEdit() throws Exception {
		open("java_archive=ehdc.jar");
		page.call(CONFIG);
		select(image("one.jpg", 800, 600), image("two.jpg", 600, 900), pdf());
		assertEquals(3, DocumentManager.getNumPages());
		for (int i = 0; i < 3; i++) {
			TestPage.assertFile(new File(DocumentManager.getThumbnail(i)));
		}
		assertEquals(60, read(DocumentManager.getThumbnail(0)).getWidth());
		// the letter's page shows its system icon, drawn at twice its size, above its name
		BufferedImage letter = read(DocumentManager.getPage(3).getModified());
		assertNotEquals(letter.getRGB(100, 100) & 0xf0f0f0, letter.getRGB(20, 20) & 0xf0f0f0);
		assertEquals(360, canvas().image.getWidth());

		page.call("nextPage");
		assertEquals("2", page.call("getCurrentPage"));
		page.call("setCurrentPage 3");
		page.call("prevPage");
		assertEquals("2", page.call("getCurrentPage"));
		page.call("setCurrentPage 1");
		page.start("zoomIn");
		waitUntil(() -> canvas().image != null && canvas().image.getWidth() == 400);
		page.start("zoomOut");
		waitUntil(() -> canvas().image != null && canvas().image.getWidth() == 360);

		final Page first = DocumentManager.getCurrentPage();
		page.start("rotate left");
		page.await("ehdcReportStatus(\"19\", \"\");");
		assertEquals(600, read(first.getModified()).getWidth());
		assertEquals(first.getModified(), first.getCurrent());
		page.start("increaseBrightness");
		page.await("ehdcReportStatus(\"17\", \"\");");
		assertEquals(first.getBrightened(), first.getCurrent());
		assertEquals("true", page.call("resetImage"));
		assertEquals(800, read(first.getModified()).getWidth());

		crop(180, 135);
		assertTrue(first.isCropped());
		assertEquals(400, read(first.getModified()).getWidth(), 2);
	}

	@Test
	public void pagesAreRemovedAndTheDocumentIsUploadedAndSubmitted() throws Exception {
		open("java_archive=ehdc.jar");
		page.call(CONFIG);
		File two = image("two.jpg", 600, 900);
		select(image("one.jpg", 800, 600), two, pdf());
		// the letter's icon thumbnail is the third in the column, taken away with its page
		page.call("setCurrentPage 3");
		page.start("deleteItem");
		waitUntil(() -> DocumentManager.getNumPages() == 2);
		assertEquals(two.getPath(), DocumentManager.getPage(2).getOriginal());
		page.start("upload");
		page.await("ehdcReportStatus(\"12\", \"\");");
		assertTrue(page.said().contains("ehdcReportStatus(\"11\", \"2,100\");"));
		TestPage.assertFile(new File(stored, "5/one.jpg"));
		TestPage.assertFile(new File(stored, "5/two.jpg"));
		assertFalse(new File(stored, "5/letter.pdf").exists());
		assertEquals("true", page.call("allDocumentsHandled"));
		assertEquals("1", page.call("getTransactionID"));

		PageManager submitted = DocumentManager.getCurrentDocument();
		assertEquals("true", page.call("createEmptyDocument"));
		select(image("three.jpg", 800, 600), image("four.jpg", 800, 600));
		DocumentManager.setCurrentDocument(submitted);
		assertEquals("false", page.call("allDocumentsHandled"));
		assertNotSame(submitted, DocumentManager.getCurrentDocument());
		assertEquals("true", page.call("removeSpecificPage 1"));
		page.start("removePage");
		page.await("ehdcReportStatus(\"16\", \"\");", 1);
	}

	@Test
	public void aFailedUploadLeavesTheDocumentToSubmit() throws Exception {
		open("java_archive=ehdc.jar");
		page.call(CONFIG);
		select(image("one.jpg", 800, 600));
		server.stop(0);
		page.start("upload");
		page.await("ehdcReportStatus(\"No files...\", \"\");", 1);
		assertEquals("false", page.call("allDocumentsHandled"));
		assertEquals(null, page.applet().getTransactionID());
	}

	@Test
	public void aCancelledSelectionAddsNothing() throws Exception {
		open("java_archive=ehdc.jar");
		page.call(CONFIG);
		page.start("startFileSelect false");
		page.start("showFileSelect");
		TestPage.choose();
		page.await("ehdcReportStatus(\"33\", \"\");");
		assertEquals(0, DocumentManager.getNumPages());
	}

	@Test
	public void withoutACanvasTheSelectionIsUploadedAtOnce() throws Exception {
		open("java_archive=ehdc.jar");
		page.call(CONFIG);
		page.start("startFileSelect true");
		TestPage.choose(image("one.jpg", 800, 600));
		page.await("ehdcReportStatus(\"12\", \"\");");
		TestPage.assertFile(new File(stored, "5/one.jpg"));
	}

	@Test
	public void aFileOutsideItsTemplateStopsPagingAndUpload() throws Exception {
		open("java_archive=ehdc.jar");
		page.call(CONFIG + ",templates=front^1^3^1^3~back^1^3^1^3");
		assertEquals(2, DocumentManager.getNumPages());
		select(2, image("wide.jpg", 800, 600));
		page.call("nextPage");
		page.await("ehdcReportStatus(\"32\", \"1\");", 1);
		assertEquals("1", page.call("getCurrentPage"));
		page.start("upload");
		page.await("ehdcReportStatus(\"32\", \"1\");", 2);
		assertEquals(0, stored.list().length);
	}

	@Test
	public void theChequePluginStopsABadCropAndRescalesAGoodPair() throws Exception {
		open("java_archive=ehdc.jar,HDVal.jar");
		page.call(CONFIG);
		select(image("front.jpg", 1000, 420), image("back.jpg", 1000, 420));
		crop(100, 100);
		page.start("upload");
		page.await("ehdcReportStatus(\"32\");", 1);
		assertEquals(0, stored.list().length);

		assertEquals("true", page.call("resetImage"));
		crop(449, 188);
		page.call("nextPage");
		crop(449, 188);
		page.start("upload");
		page.await("ehdcReportStatus(\"12\", \"\");");
		// under 450 pixels high the pair is enlarged by 4/3
		assertTrue(ImageIO.read(new File(stored, "5/item1.jpg")).getWidth() > 1300);
		assertTrue(ImageIO.read(new File(stored, "5/item2.jpg")).getWidth() > 1300);
	}
}
