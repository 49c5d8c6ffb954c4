package stubs.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callenix.ecm.capture.data.ClientInformation;
import com.callenix.ecm.capture.data.DocumentManager;
import com.callenix.ecm.capture.data.EnterpriseCaptureResponseDTO;
import com.callenix.ecm.capture.data.UploadManager;
import com.callenix.ecm.capture.service.UploadService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * UploadService sending a persisted UploadManager to the upload server stand-in.
 */
public class UploadTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private File stored;
	private String cookie;
	private int requests;

	@Before
	public void startServer() throws IOException {
		stored = folder.newFolder("stored");
		final UploadServer upload = new UploadServer(stored);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			cookie = exchange.getRequestHeaders().getFirst("Cookie");
			requests++;
			upload.handle(exchange);
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private File file(String name, int size) throws IOException {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		File file = new File(folder.getRoot(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/**
	 * Uploads the files as the pages of a document, as the applet's ServiceInvoker hands them on.
	 */
	private String upload(long limit, File... pages) throws IOException {
		DocumentManager.initialize();
		for (int i = 0; i < pages.length; i++) {
			String path = pages[i].getPath();
			String type = path.substring(path.lastIndexOf('.') + 1);
			DocumentManager.addPage(i + 1, "jpg".equals(type), type, path, path, null, path + ".thumb", "UPLOAD");
		}
		ClientInformation info = new ClientInformation();
		info.setSequence(42);
		info.setCapSource("UPLOAD");
		UploadManager manager = new UploadManager();
		manager.setClientInfo(info);
		manager.setCookie("JSESSIONID=abc");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new UploadService(UploadManager.deserialize(manager.persist(folder.getRoot().getPath())), limit,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/CaptureUploadServlet", new PrintStream(out, true));
		return out.toString();
	}

	private void assertStored(File page) throws IOException {
		assertArrayEquals(page.getName(), Files.readAllBytes(page.toPath()),
				Files.readAllBytes(new File(stored, "42/" + page.getName()).toPath()));
	}

	@Test
	public void aDocumentArrivesWholeWithTheSessionCookie() throws IOException {
		File jpeg = file("front.jpg", 30000);
		File pdf = file("letter.pdf", 12000);
		String printed = upload(1000000, jpeg, pdf);
		assertTrue(printed, printed.contains("24,2,2,0"));
		assertTrue(printed, printed.contains("\n27,1"));
		assertFalse(printed, printed.contains("\n31,"));
		assertStored(jpeg);
		assertStored(pdf);
		assertEquals("JSESSIONID=abc", cookie);
	}

	@Test
	public void aDocumentOverTheLimitIsNotSent() throws IOException {
		String printed = upload(1000, file("big.jpg", 1001));
		assertTrue(printed, printed.contains("31,30"));
		assertEquals(0, requests);
	}

	@Test
	public void itemsPastTwelveMegabytesAreResumed() throws IOException {
		File[] pages = { file("p1.jpg", 5 << 20), file("p2.jpg", 5 << 20), file("p3.pdf", 5 << 20) };
		String printed = upload(20 << 20, pages);
		assertTrue(printed, printed.contains("\n27,"));
		assertFalse(printed, printed.contains("\n31,"));
		// the first two pages fill the first request
		assertEquals(2, requests);
		for (File page : pages) {
			assertStored(page);
		}
	}

	@Test
	public void aRefusedDocumentIsNoTransaction() throws IOException {
		server.removeContext("/");
		server.createContext("/", exchange -> {
			while (exchange.getRequestBody().read(new byte[4096]) != -1) {
			}
			exchange.sendResponseHeaders(200, 0);
			ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody());
			out.writeObject(new EnterpriseCaptureResponseDTO(7, 42, 1, false, "VIRUS found"));
			out.close();
		});
		String printed = upload(1000000, file("front.jpg", 3000));
		assertTrue(printed, printed.contains("\n31,31,7,42,1"));
		assertFalse(printed, printed.contains("\n27,"));
	}

	@Test
	public void withTheServerDownTheUploadFails() throws IOException {
		server.stop(0);
		String printed = upload(1000000, file("front.jpg", 3000));
		assertTrue(printed, printed.contains("31,"));
		assertFalse(printed, printed.contains("\n27,"));
	}
}
