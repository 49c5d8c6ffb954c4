package stubs.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callenix.ecm.capture.applet.EnterpriseCaptureApplet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The capture applet in the page host, on a page whose parameters a test gives, with the user's
 * home in a test folder; records the scripts the applet hands the page.
 */
class TestPage {

	private static final PrintStream console = System.out;

	final File home;
	final PageHost host;
	private final JFrame window;
	private final ByteArrayOutputStream said = new ByteArrayOutputStream();

	TestPage(File folder, String... parameters) throws Exception {
		home = new File(folder, "home");
		home.mkdirs();
		System.setProperty("user.home", home.getPath());
		Properties page = new Properties();
		page.setProperty("code", EnterpriseCaptureApplet.class.getName());
		page.setProperty("showCanvas", "true");
		page.setProperty("browser_name", "Firefox");
		page.setProperty("browser_version", "115.0");
		page.setProperty("uploadServlet", "http://127.0.0.1:9/CaptureUploadServlet");
		for (String parameter : parameters) {
			int equals = parameter.indexOf('=');
			page.setProperty(parameter.substring(0, equals), parameter.substring(equals + 1));
		}
		System.setOut(new PrintStream(new OutputStream() {
			public synchronized void write(int b) {
				console.write(b);
				said.write(b);
			}
		}, true));
		host = new PageHost(page, folder.toURI().toURL());
		window = host.open();
	}

	EnterpriseCaptureApplet applet() {
		return (EnterpriseCaptureApplet) host.getApplet();
	}

	String call(String line) throws Exception {
		return host.call(line);
	}

	/**
	 * Calls an operation until the applet takes it, as a page does while another one runs.
	 */
	void start(String line) throws Exception {
		for (int i = 0; i < 200 && !"true".equals(call(line)); i++) {
			Thread.sleep(50);
		}
	}

	String said() {
		synchronized (said) {
			return said.toString();
		}
	}

	int count(String script) {
		return said().split(java.util.regex.Pattern.quote(script), -1).length - 1;
	}

	/**
	 * Waits until the page has been told script times times in all.
	 */
	void await(String script, int times) throws InterruptedException {
		for (int i = 0; i < 600 && count(script) < times; i++) {
			Thread.sleep(50);
		}
		assertEquals(said(), times, count(script));
		Thread.sleep(300);
	}

	void await(String script) throws InterruptedException {
		await(script, count(script) + 1);
	}

	void close() {
		host.close(window);
		System.setOut(console);
	}

	/**
	 * Picks the files in the chooser window that the applet opened, as a user would.
	 */
	static void choose(final File... files) throws Exception {
		final JFileChooser chooser = chooser();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (files.length == 0) {
					chooser.cancelSelection();
					return;
				}
				chooser.setCurrentDirectory(files[0].getParentFile());
				chooser.setSelectedFiles(files);
				chooser.approveSelection();
			}
		});
	}

	private static JFileChooser chooser() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				JFileChooser chooser = window.isShowing() ? find(window, JFileChooser.class) : null;
				if (chooser != null) {
					return chooser;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no chooser window");
	}

	static <T> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			T inner = c instanceof Container ? find((Container) c, type) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	static void assertFile(File file) {
		assertTrue(file + " exists", file.isFile());
	}
}
