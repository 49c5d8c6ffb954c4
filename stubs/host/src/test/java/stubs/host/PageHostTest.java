package stubs.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callenix.ecm.capture.applet.preview.ThumbScrollPane;
import com.callenix.ecm.capture.data.DocumentManager;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The applet started by the page host stand-in, and the calls a page makes of it.
 */
public class PageHostTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theAppletLoadsIntoItsInstanceFolderAnswersThePageAndCleansUp() throws Exception {
		TestPage page = new TestPage(folder.getRoot(), "java_archive=ehdc.jar,HDVal.jar");
		try {
			page.await("ehdcAppletLoaded('image');", 1);
			File instance = new File(page.home, ".ehdc/inst0");
			TestPage.assertFile(new File(instance, "jar/services.jar"));
			TestPage.assertFile(new File(instance, "log/capturelog.txt"));
			TestPage.assertFile(new File(page.home, ".ehdc/ehdcprops.txt"));
			assertEquals("true", page.call("isLoadedReady"));

			assertEquals("true", page.call("setCaptureConfiguration thumbnailView=thumbnail,sequenceNum=4,maxFiles=0"));
			ThumbScrollPane thumbs = TestPage.find(page.applet(), ThumbScrollPane.class);
			assertTrue("thumbnail column shown", thumbs != null && thumbs.isShowing());

			page.call("setAppMetadata a=1,b=2");
			assertEquals("2", page.call("getInformationFromMetadta b"));
			assertEquals("", page.call("getInformationFromMetadta c"));
			// a status with its payload after a comma reaches the page as two arguments
			page.call("jsReportStatus 32,1");
			assertTrue(page.said().contains("ehdcReportStatus(\"32\",\"1\");"));
			page.call("setTransactionID T-17");
			assertEquals("T-17", page.call("getTransactionID"));
			assertEquals("true", page.call("createEmptyDocument"));
			assertEquals(1, DocumentManager.getDocumentCount());
			assertEquals("true", page.call("allDocumentsHandled"));
			page.call("docStatus");
			page.call("setEnvironment devdocx1w");
			assertEquals("devdocx1w", page.call("getEnvironment"));
			assertTrue(page.said().contains("doc-exchange stand-in: test environment set"));
		} finally {
			page.close();
		}
		assertFalse("instance folder removed", new File(page.home, ".ehdc/inst0").exists());
	}

	@Test
	public void aCallWithTheWrongArgumentsIsRefused() throws Exception {
		TestPage page = new TestPage(folder.getRoot());
		try {
			page.call("setCurrentPage two");
		} catch (NumberFormatException e) {
			return;
		} finally {
			page.close();
		}
		throw new AssertionError("a word taken for a page number");
	}
}
