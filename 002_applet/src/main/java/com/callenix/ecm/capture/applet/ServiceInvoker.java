package com.callenix.ecm.capture.applet;

import com.callenix.ecm.capture.data.CaptureEnvironment;
import com.callenix.ecm.capture.data.CaptureParameters;
import com.callenix.ecm.capture.data.ClientInformation;
import com.callenix.ecm.capture.data.DocumentManager;
import com.callenix.ecm.capture.data.PageManager;
import com.callenix.ecm.capture.data.UploadManager;
import com.callenix.ecm.capture.exception.ImageOperationException;
import com.callenix.ecm.capture.exception.Java32NotFoundException;
import com.callenix.ecm.capture.service.FileService;
import com.callenix.ecm.capture.util.CaptureConstants;
import com.callenix.ecm.capture.util.Log;
import com.callenix.ecm.capture.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the capture services for the applet: file selection, scanning, image operations and
 * upload, each in a child JVM from the extracted services.jar (file selection may also run in this
 * JVM). A service prints lines "code,message"; those are turned into calls on the applet, and any
 * other line is the service's log output.
 */
public class ServiceInvoker {

	protected CaptureEnvironment capEnv = CaptureEnvironment.getInstance();

	// The image file base name handed to the service.
	protected String path;

	// The persisted capture parameters, or null when there are none.
	protected String parmsFile;

	// Null for image operations, which report nothing to the page.
	protected EnterpriseCaptureApplet applet;

	// The running service, its standard input, and the file chooser run in this JVM.
	private volatile Process process = null;
	private volatile PrintWriter serviceInput = null;
	private volatile FileService fileService = null;

	// What the running job has heard from its service.
	private boolean completed = false;
	private boolean failed = false;

	/**
	 * Receives the "code,message" lines of a running service.
	 */
	private interface ServiceListener {
		void receive(String code, String message);
	}

	public ServiceInvoker() {
		this(null, null, null);
	}

	public ServiceInvoker(String path, EnterpriseCaptureApplet applet) {
		this(path, null, applet);
	}

	public ServiceInvoker(String path, String parmsFile, EnterpriseCaptureApplet applet) {
		this.path = path;
		this.parmsFile = parmsFile;
		this.applet = applet;
	}

	/**
	 * A plugin's own invoker, built with the (path, parmsFile, applet) constructor, or this class
	 * when the name is empty or cannot be loaded.
	 */
	public static ServiceInvoker getServiceInvoker(String className, String path, String parmsFile,
			EnterpriseCaptureApplet applet, CaptureParameters capParms) {
		// capParms is only logged here.
		Log.debug("Service invoker " + className + " for " + capParms);
		if (className != null && className.length() > 0) {
			try {
				// The plugin class needs a public (String, String, EnterpriseCaptureApplet)
				// constructor; any failure to load or build it falls back to this class.
				return (ServiceInvoker) Class.forName(className)
						.getConstructor(String.class, String.class, EnterpriseCaptureApplet.class)
						.newInstance(path, parmsFile, applet);
			} catch (Exception e) {
				Log.warning("Using the default service invoker, " + className + " failed: " + e);
			}
		}
		return new ServiceInvoker(path, parmsFile, applet);
	}

	/**
	 * Runs ImageManipService on in, writing out, and waits for it.
	 *
	 * @return true when the operation exited with status 0
	 * @throws ImageOperationException when the service cannot be run
	 */
	public boolean startImageManip(String op, String in, String out, String... parms)
			throws ImageOperationException {
		// Image operations run with the environment's Java, heap settings and jar, and get op, in
		// and out, then the operation's own parameters.
		List<String> command = new ArrayList<String>(Arrays.asList(capEnv.jparams_java,
				capEnv.jparams_java_xms, capEnv.jparams_java_xmx, "-cp", capEnv.jarfile,
				CaptureConstants.IMAGE_MANIP_CMD_CLASS, op, in, out));
		command.addAll(Arrays.asList(parms));
		try {
			// With no listener, every line the service prints is only logged.
			return run(new ProcessBuilder(command).redirectErrorStream(true).start(), null) == 0;
		} catch (IOException e) {
			throw new ImageOperationException("Could not run the " + op + " operation", e);
		}
	}

	/**
	 * Runs FileService, in a child JVM when external, else in this JVM so that showFileSelect can
	 * raise its window. Each selected file becomes a page of the applet.
	 *
	 * @return true when the selection completed
	 */
	public boolean startFileSelect(boolean external) {
		// Reset on each run, as the listener below sets them and one invoker may run several jobs.
		completed = false;
		failed = false;
		ServiceListener selection = new ServiceListener() {
			public void receive(String code, String message) {
				if (CaptureConstants.FILE_SELECTED.equals(code)) {
					// the path may hold commas; the size follows the last one
					int comma = message.lastIndexOf(',');
					applet.receiveImage(message.substring(0, comma),
							Integer.parseInt(message.substring(comma + 1)));
				} else if (CaptureConstants.ALL_FILES_SELECTED.equals(code)) {
					completed = true;
				} else if (CaptureConstants.FILE_SELECT_CANCEL.equals(code)) {
					failed = true;
				}
			}
		};
		try {
			if (external) {
				run(start(CaptureConstants.FILE_SERVICE_CMD_CLASS + serviceArguments()), selection);
			} else {
				selectInThisJvm(selection);
			}
		} catch (IOException e) {
			Log.exception(e);
		}
		// A cancel is reported first; with neither cancel nor completion, including when the
		// service could not start, the page hears of an error.
		if (failed) {
			applet.jsReportStatus(CaptureConstants.FILE_SELECT_CANCELLED, "");
		} else if (!completed) {
			applet.jsReportStatus(CaptureConstants.FILE_SELECT_ERROR, "");
		}
		return completed;
	}

	private void selectInThisJvm(ServiceListener selection) throws IOException {
		// The service writes into this pipe from its own thread while this thread reads it.
		PipedInputStream output = new PipedInputStream();
		PrintStream serviceOutput = new PrintStream(new PipedOutputStream(output), true);
		final FileService service = new FileService(path, capEnv.propfile, parmsArgument(),
				serviceOutput, serviceOutput);
		// Published for showFileSelect, which another thread calls, and cleared once reading ends.
		fileService = service;
		new Thread(new Runnable() {
			public void run() {
				// closes its print streams when done, which ends the reading below
				service.capture();
			}
		}, "FileService").start();
		try {
			read(output, selection);
		} finally {
			fileService = null;
		}
	}

	/**
	 * Raises the window of the file selection running in this JVM.
	 */
	public boolean showFileSelect() {
		FileService service = fileService;
		return service != null && service.showFileSelect();
	}

	/**
	 * Runs the scan service; each page it scans becomes a page of the applet.
	 *
	 * @return true when the service reported all pages scanned
	 */
	public boolean startCapture() {
		// Scanning uses only completed, not failed.
		completed = false;
		runScanService(new ServiceListener() {
			public void receive(String code, String message) {
				if (CaptureConstants.INSERT_PAGE.equals(code)) {
					applet.jsReportStatus(CaptureConstants.EXPECTING_PAGE_IN_SCANNER, "");
				} else if (CaptureConstants.PAGE_READY.equals(code)) {
					// A scanned page is passed with size 0.
					applet.receiveImage(message, 0);
				} else if (CaptureConstants.ALL_SCAN_DONE.equals(code)) {
					completed = true;
				} else if (CaptureConstants.DEVICE_STATUS_NOT_DETECTED.equals(code)
						|| CaptureConstants.DEVICE_STATUS_COULD_NOT_INITIALIZE.equals(code)
						|| CaptureConstants.DEVICE_STATUS_COULD_NOT_CONNECT.equals(code)) {
					// these scan codes have the same values on the page
					applet.jsReportStatus(code, message);
				}
			}
		});
		return completed;
	}

	/**
	 * Runs the scan service with the task the applet persisted (4, 12 or 7), so that the device
	 * session ends.
	 *
	 * @return true when the service ended normally
	 */
	public boolean completeCapture(boolean endGracefully, ClientInformation info) {
		Log.info("Ending the device session of " + info.getScanner_model() + (endGracefully ? "" : " at once"));
		// The service's lines are only logged here; the exit status alone tells the outcome.
		return runScanService(null) == 0;
	}

	private int runScanService(ServiceListener listener) {
		try {
			// The path separator adds the jtwain jar to the class path that start ends with.
			return run(start(File.pathSeparator + capEnv.jtwainJarfile
					+ CaptureConstants.SCAN_SERVICE_CMD_CLASS + serviceArguments()), listener);
		} catch (IOException e) {
			Log.exception(e);
			// A service that could not start counts as an abnormal exit.
			return CaptureConstants.ABNORMAL_PROCESS_DEFAULT_EXIT_CODE;
		}
	}

	/**
	 * Writes data as one line to the running service's standard input.
	 *
	 * @return false when no service runs
	 */
	public boolean receiveOperationData(String data) {
		// Read once, as run clears the field when the service ends.
		PrintWriter input = serviceInput;
		if (input == null) {
			return false;
		}
		input.println(data);
		// checkError flushes and tells whether writing to the service failed, for example after it
		// exited.
		return !input.checkError();
	}

	/**
	 * Uploads the current document with the client information and the browser cookie; the
	 * document is being submitted while the upload runs, and submitted once it succeeded.
	 *
	 * @return true when the upload service reported the upload done and no failure
	 */
	public boolean startFileUpload(String cookie, ClientInformation info) {
		PageManager document = DocumentManager.getCurrentDocument();
		// Set before the upload starts, so the tree takes no pages into this document while it
		// runs.
		document.setDocumentBeingSubmitted(true);
		UploadManager manager = new UploadManager();
		manager.setClientInfo(info);
		manager.setCookie(cookie);
		// The upload service reads the client information and the cookie from this file.
		String managerFile = manager.persist(capEnv.tmproot);
		completed = false;
		failed = false;
		try {
			// The arguments are the manager file, the size limit and the servlet path, each one
			// word, as start splits at whitespace.
			run(start(CaptureConstants.UPLOAD_SERVICE_CMD_CLASS + " " + managerFile + " "
					+ capEnv.maxFileSize + " " + capEnv.servletPath), new ServiceListener() {
				public void receive(String code, String message) {
					if (CaptureConstants.UPLOADING.equals(code)) {
						applet.jsReportStatus(CaptureConstants.SENDING_FILE, message);
					} else if (CaptureConstants.ALL_UPLOAD_DONE.equals(code)) {
						// the message is the transaction id
						applet.setTransactionID(message);
						completed = true;
					} else if (CaptureConstants.UPLOAD_FAILED.equals(code)) {
						// "status,detail"
						failed = true;
						int comma = message.indexOf(',');
						// Without a comma, the whole message is the status and the detail is
						// empty.
						applet.jsReportStatus(comma < 0 ? message : message.substring(0, comma),
								comma < 0 ? "" : message.substring(comma + 1));
					}
				}
			});
		} catch (IOException e) {
			Log.exception(e);
		} finally {
			// Runs on every outcome, so the file is gone and the document editable again even when
			// the service could not start.
			new File(managerFile).delete();
			document.setDocumentBeingSubmitted(false);
		}
		// A failure line outweighs a done line.
		if (completed && !failed) {
			document.setDocumentSubmitted(true);
		}
		return completed && !failed;
	}

	/**
	 * Ends the running service.
	 */
	public void terminate() {
		// Read once, as the job's thread may clear it meanwhile; with no service running, nothing
		// happens.
		Process running = process;
		if (running != null) {
			running.destroy();
		}
	}

	public void detectJavaBitLevel() throws Java32NotFoundException {
		if (Utils.isJava64Bit()) {
			throw new Java32NotFoundException("A 32-bit Java is needed, this one is 64-bit.");
		}
	}

	private String parmsArgument() {
		// The services take the word null to mean there is no parameters file.
		return parmsFile == null ? "null" : parmsFile;
	}

	/**
	 * Starts a service from services.jar; arguments go on from the class path, so they may add to
	 * it before the service's class name.
	 */
	private Process start(String arguments) throws IOException {
		// jparams must be empty or end in a space, as "-cp" is joined to it directly. The line is
		// split at whitespace below, so no single argument may hold a space.
		String commandLine = (capEnv.jparams + "-cp " + capEnv.jarfile + arguments).trim();
		Log.info("Starting service: " + commandLine);
		return new ProcessBuilder(commandLine.split("\\s+")).redirectErrorStream(true).start();
	}

	/**
	 * A service's arguments: the image path, the properties file and the parameters file.
	 */
	private String serviceArguments() {
		// Every service gets these three words, in this order.
		return " " + path + " " + capEnv.propfile + " " + parmsArgument();
	}

	/**
	 * Hands the lines of the service to the listener until it ends.
	 *
	 * @return the exit status of the service
	 */
	private int run(Process service, ServiceListener listener) throws IOException {
		// Published for terminate and receiveOperationData, which run on other threads.
		process = service;
		serviceInput = new PrintWriter(new OutputStreamWriter(service.getOutputStream()), true);
		try {
			// Reading ends when the service closes its output, normally at exit; waitFor then only
			// collects the status.
			read(service.getInputStream(), listener);
			return service.waitFor();
		} catch (InterruptedException e) {
			// An interrupted wait ends the service rather than leaving it running.
			service.destroy();
			return CaptureConstants.ABNORMAL_PROCESS_DEFAULT_EXIT_CODE;
		} finally {
			// Cleared on every outcome, so later input finds no service.
			serviceInput = null;
			process = null;
		}
	}

	private void read(InputStream output, ServiceListener listener) throws IOException {
		BufferedReader lines = new BufferedReader(new InputStreamReader(output));
		String line;
		while ((line = lines.readLine()) != null) {
			// The code is the text before the first comma, and the message keeps any further
			// commas.
			int comma = line.indexOf(',');
			String code = comma < 0 ? null : CaptureConstants.validCommandList.contains(line.substring(0, comma));
			// Lines without a known code, and all lines when nobody listens, are the service's log
			// output.
			if (code == null || listener == null) {
				Log.debug(line);
			} else {
				listener.receive(code, line.substring(comma + 1));
			}
		}
	}
}
