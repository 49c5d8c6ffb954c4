/*
 * Each test starts FileService.capture on a background thread, finds its JFileChooser by polling
 * the open windows, and drives the chooser on the Swing event thread. It then joins the thread and
 * inspects the "code,message" lines the service printed into a shared buffer. A "20" line carries
 * a chosen file's path and size. Another test runs the service as a child JVM and checks only its
 * exit status, and a third exercises the preview component alone.
 */
package com.callenix.ecm.capture.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callenix.ecm.capture.data.CaptureParameters;
import com.callenix.ecm.capture.panel.CaptureImagePreview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FileService with its chooser window, run in this JVM with print streams as the applet runs it;
 * the test picks files in the window.
 */
public class FileServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Output and error both land here; JUnit builds a new instance per test, so each test starts
	 * with an empty buffer.
	 */
	private ByteArrayOutputStream output = new ByteArrayOutputStream();

	private Thread capture(long maxFileSize) throws Exception {
		CaptureParameters parms = new CaptureParameters();
		// The limit is narrowed to int; the limits used here, 10000 and 5000, fit easily.
		parms.setMaxFileSize((int) maxFileSize);
		parms.setAcceptableFileTypes(Arrays.asList("jpg", "pdf"));
		File parmsFile = folder.newFile("parms");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(parmsFile));
		out.writeObject(parms);
		out.close();
		PrintStream print = new PrintStream(output, true);
		// One autoflushing stream serves as both output and error, so each printed line reaches
		// the buffer at once and in order.
		final FileService service = new FileService("orig", folder.newFile("props.txt").getPath(), parmsFile.getPath(), print, print);
		// capture blocks until the chooser closes, so it cannot run on the test thread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				service.capture();
			}
		});
		thread.start();
		return thread;
	}

	/**
	 * Polls up to 100 times at 100 ms, about ten seconds, and looks only at showing windows;
	 * failing that, the test fails.
	 */
	static JFileChooser chooser() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				JFileChooser chooser = window.isShowing() ? find(window) : null;
				if (chooser != null) {
					return chooser;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no chooser window");
	}

	/**
	 * Depth-first search of the component tree that returns the first chooser found, or null.
	 */
	private static JFileChooser find(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JFileChooser) {
				return (JFileChooser) c;
			}
			JFileChooser inner = c instanceof Container ? find((Container) c) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	static void choose(final JFileChooser chooser, final File... files) throws Exception {
		// Selecting and approving run on the event thread; invokeLater returns before they do, so
		// callers wait by joining or polling.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				chooser.setCurrentDirectory(files[0].getParentFile());
				chooser.setSelectedFiles(files);
				chooser.approveSelection();
			}
		});
	}

	/**
	 * setLength gives the file its exact size without writing any bytes.
	 */
	private File file(String name, long size) throws Exception {
		File file = folder.newFile(name);
		RandomAccessFile data = new RandomAccessFile(file, "rw");
		data.setLength(size);
		data.close();
		return file;
	}

	@Test
	public void eachChosenFileIsPrintedThenTheEnd() throws Exception {
		// The comma in the name checks that the path is printed whole, with the size after the
		// last comma.
		File a = file("a,b.jpg", 1000);
		File b = file("b.pdf", 2000);
		Thread thread = capture(10000);
		choose(chooser(), a, b);
		// Waits at most ten seconds, so a hung service shows up as failed assertions rather than a
		// stuck build.
		thread.join(10000);
		String printed = output.toString();
		assertTrue(printed, printed.contains("19,User is selecting file"));
		assertTrue(printed, printed.contains("20," + a.getAbsolutePath() + ",1000"));
		assertTrue(printed, printed.contains("20," + b.getAbsolutePath() + ",2000"));
		assertTrue(printed, printed.contains("21,"));
		// the chooser window is gone, not only hidden
		SwingUtilities.invokeAndWait(() -> { });
		for (Window window : Window.getWindows()) {
			assertFalse(window.isDisplayable() && find(window) != null);
		}
	}

	@Test
	public void aSelectionThatFailsEndsTheServiceWithItsCode() throws Exception {
		// The child's output goes to a file, so a full pipe cannot block it. The "null" argument
		// stands for no parameters file.
		Process service = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), FileService.class.getName(),
				"orig", folder.newFile("props.txt").getPath(), "null").redirectErrorStream(true)
				.redirectOutput(folder.newFile("out.txt")).start();
		// no window can be shown here
		assertEquals(1, service.waitFor());
	}

	@Test
	public void aSmallFileIsPreviewedByItsSystemIconUnderAnyLookAndFeel() throws Exception {
		// The old look and feel is restored in finally, so later tests draw as before.
		LookAndFeel before = UIManager.getLookAndFeel();
		// Nimbus draws its file icon in code
		UIManager.setLookAndFeel(new NimbusLookAndFeel());
		try {
			CaptureImagePreview preview = new CaptureImagePreview();
			// Fires the chooser's selected-file event by hand with a 100-byte file; the test
			// passes if loading the preview throws nothing.
			preview.propertyChange(new PropertyChangeEvent(this, JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, null,
					file("small.pdf", 100)));
			preview.loadImage();
		} finally {
			UIManager.setLookAndFeel(before);
		}
	}

	@Test
	public void cancelPrintsNoFile() throws Exception {
		Thread thread = capture(10000);
		// On cancel, no "20," line may appear and a "28," line must.
		final JFileChooser chooser = chooser();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				chooser.cancelSelection();
			}
		});
		thread.join(10000);
		assertFalse(output.toString().contains("20,"));
		assertTrue(output.toString().contains("28,"));
	}

	@Test
	public void filesOverTheLimitAreRefusedAndTheWindowStays() throws Exception {
		File small = file("small.jpg", 100);
		Thread thread = capture(5000);
		JFileChooser chooser = chooser();
		// past 2 GB too, where an int total would turn negative
		for (File big : new File[] { file("big.jpg", 6000), file("huge.jpg", 3L << 30) }) {
			choose(chooser, big);
			JDialog refusal = null;
			// Waits up to 50 × 100 ms for any showing dialog and keeps the last one found.
			for (int i = 0; i < 50 && refusal == null; i++) {
				Thread.sleep(100);
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						refusal = (JDialog) window;
					}
				}
			}
			assertTrue("refusal shown", refusal != null);
			// Closing the refusal while the thread is still alive shows that the chooser keeps
			// waiting for another choice.
			refusal.dispose();
			assertTrue(thread.isAlive());
		}
		choose(chooser, small);
		thread.join(10000);
		assertFalse(output.toString().contains("big.jpg"));
		assertFalse(output.toString().contains("huge.jpg"));
		assertTrue(output.toString().contains("20," + small.getAbsolutePath() + ",100"));
		// Splitting on "\n20," counts the file lines after the first line. For
		// "19,…\n20,small,100\n21,…" that gives 2 parts, hence 1 file.
		assertEquals(1, output.toString().split("\n20,").length - 1);
	}
}
