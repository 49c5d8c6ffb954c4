/*
 * Acts as the capture applet that page script drives. Public methods scan, select files, edit and
 * move between pages, and upload; results go back to the page by evaluating ehdcReportStatus in
 * its window. init prepares a per-user cache directory, the properties file, logging and plugin
 * loaders, then calls the page's ehdcAppletLoaded with an error code. Long operations run on one
 * ServiceInvokerThread held in activityThread: an operation refuses to start while that field is
 * set, and the work clears it when done. Pages live in the static DocumentManager, image files
 * come from ServiceInvoker image manipulations, and plugins hear of each stage through
 * PluginEventLauncher.
 */
package com.callenix.ecm.capture.applet;

import com.callenix.ecm.capture.applet.preview.PreviewPane;
import com.callenix.ecm.capture.applet.preview.ThumbScrollPane;
import com.callenix.ecm.capture.applet.preview.TreeScrollPane;
import com.callenix.ecm.capture.data.CaptureEnvironment;
import com.callenix.ecm.capture.data.CaptureParameters;
import com.callenix.ecm.capture.data.ClientInformation;
import com.callenix.ecm.capture.data.DocumentInformation;
import com.callenix.ecm.capture.data.DocumentManager;
import com.callenix.ecm.capture.data.Page;
import com.callenix.ecm.capture.data.PageChangeEvent;
import com.callenix.ecm.capture.data.PageChangeListener;
import com.callenix.ecm.capture.data.PageManager;
import com.callenix.ecm.capture.data.PageSizeErrorEvent;
import com.callenix.ecm.capture.data.PageSizeErrorListener;
import com.callenix.ecm.capture.data.PluginEvent;
import com.callenix.ecm.capture.exception.DeviceCommunicationException;
import com.callenix.ecm.capture.exception.InvalidJREException;
import com.callenix.ecm.capture.exception.Java32NotFoundException;
import com.callenix.ecm.capture.exception.PluginEventException;
import com.callenix.ecm.capture.plugin.docexchange.Loader;
import com.callenix.ecm.capture.util.CaptureConstants;
import com.callenix.ecm.capture.util.Log;
import com.callenix.ecm.capture.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

/**
 * Listens to DocumentManager page changes and page size errors only in canvas mode, where init
 * registers it. It listens to the image pane's crop events when setCaptureConfiguration or
 * enableCropping adds it.
 */
public class EnterpriseCaptureApplet extends JApplet implements CropListener, PageChangeListener,
		PageSizeErrorListener {

	/**
	 * Fixed serialization version for the Swing applet class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Temp image paths are tmproot, a separator, a prefix, capEnv.uniquer and this suffix.
	 * receiveImage appends the page's scan sequence number to the per-page files.
	 */
	private static final String FILE_SUFFIX = ".pg";

	// ------- Used as prefixes for the various image files.
	private static final String ORIG = "orig";

	/**
	 * Prefix of the working copy that rotation, cropping and brightness read or change.
	 */
	private static final String MOD = "mod";

	/**
	 * Prefix of the brightness-adjusted copy, rebuilt from the modified file each time the
	 * brightness changes.
	 */
	private static final String BRITE = "brite";

	/**
	 * Prefix of the preview thumbnail or icon file.
	 */
	private static final String THUMB = "thumb";

	/**
	 * Parameter and configuration values are compared with this case-insensitively, so "TRUE" and
	 * "True" also count as true.
	 */
	private static final String TRUE = "true";

	// The count of running crop operations; page navigation waits for it.
	private volatile int syncCount = 0;

	// The params sent to client side driver
	private CaptureParameters capParms = null;

	// The bits for the client side driver
	private CaptureEnvironment capEnv = null;

	// Stash a window value for later
	private JSObject win = null;

	/**
	 * Recreated per transaction in setupTransactionParameters. It gathers browser, OS, scanner and
	 * metadata values that invokeFileUpload sends with the pages, plus the error flags that
	 * uploadError sets.
	 */
	private ClientInformation clientInfo = null;

	// The printed image canvas.
	private ImageScrollPane imagePane = null;

	// The thumbnail preview pane.
	private PreviewPane previewPane = null;

	/**
	 * setCaptureConfiguration overwrites this with showCanvas for the thumbnail or tree views and
	 * with false otherwise. Code that touches previewPane checks this flag first.
	 */
	private boolean previewEnabled = true;

	/**
	 * "tree" makes setupSequence build a TreeScrollPane; any other value, null included, gives a
	 * ThumbScrollPane.
	 */
	private String previewType = null;

	// The dimensions for the main window canvas and preview canvas.
	protected int canvasHeight = 1500;

	protected int canvasWidth = 700;

	protected String debugAllowMode = null;

	// Session cookie
	private String cookie = null;

	// Mode determines layout and function of applet
	private boolean showCanvas = false;

	// Immutable, unique, transaction id
	private String transactionID = null;

	// A reference to the runner.
	private ServiceInvoker fileSelectRunner = null;

	// Holds plugin loader instances which may be called during the applet
	// lifecycle
	private List<IPluginLoader> pluginLoaders = null;

	// Contains a list of ehdc extracted directories found in ~/.ehdc
	private List<String> orphanInstDirs = null;

	// Holds the value that determines what environment to run in; used to
	// switch plugins to their test environment
	private String environment = null;

	public String getEnvironment() {
		return environment;
	}

	/**
	 * Stores the environment name. Only the exact value "devdocx1w" also switches the document
	 * exchange Loader to its test environment. doPrivileged runs that with the applet code's own
	 * permissions rather than those of the calling page script.
	 */
	public void setEnvironment(String environment) {
		this.environment = environment;
		if ("devdocx1w".equals(this.environment)) {
			AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
				public Boolean run() {
					Loader.setTestEnvironment();
					return true;
				}
			});
		}
	}

	String[] fileCmdLine = null;

	String imagefile;

	protected boolean isCanvasPresent = false;

	/**
	 * Set through setCropMandatory from the IsCropMandatory applet parameter each time
	 * setupSequence runs in canvas mode.
	 */
	protected boolean isCropMandatory = false;

	// The number of milliseconds log files may be out of date before being
	// deleted
	private long logDaysToKeep;

	// The output stream.
	ObjectOutputStream oos = null;

	// The scanner attributes.
	protected String scanner_mfg = null;

	protected String scanner_model = null;

	int scan_timeout;

	// The mode for the scanner, actually a scanner property
	protected String scanmode = null;

	// The list of scanners available.
	protected String scannerSources = null;

	protected Thread initScannersThread = null;

	/**
	 * The first loaded plugin whose isMainPlugin() returns true. It supplies the scanner source
	 * list, the service invoker class name and the 32-bit Java check, and stays null when no
	 * plugin claims the role.
	 */
	protected IPluginLoader mainPlugin = null;

	/**
	 * Guards against overlapping operations. Each asynchronous public method starts work only
	 * while this is null, and the work sets it back to null when finished. completeCapture and
	 * destroy terminate a running one.
	 */
	protected ServiceInvokerThread activityThread = null;

	/**
	 * A single instance carries per-image state between the capture methods, receiveImage and the
	 * plugins, which get it as event data. performingRescan is set before a capture and read by
	 * receiveImage to choose where the page goes.
	 */
	private DocumentInformation docInfo = new DocumentInformation();

	/**
	 * Set by cropStartedEvent. Cleared by cropCompletedEvent, or by processPageChange, which then
	 * reports CROP_CANCELED because a page change broke off the crop.
	 */
	private boolean cropStarted;

	// If the Remote Deposit Plugin is loaded (RemoteDeposit.jar)
	private boolean remoteDepositLoaded = false;
	
	// The name of the service invoker class (to enable services provided by
	// other capture applet plugins).
	private String serviceInvokerClass = "";
	
	// true if applet has loaded (through javascript)
	private boolean appletLoaded = false;
	
	// Starts a scan of new pages.
	public Boolean scan() {
		// Same as startScan(false). This path fires onBeforeCapture rather than the
		// start-operation events used by startOperation.
		return startScan(false);
	}
	
	/**
	 * Check to see if all Documents have been submitted. If a Document with
	 * pages has not been submitted, it becomes the current Document.
	 * 
	 * @return Returns false if there is a PageManager object (i.e, a Document)
	 *         that contains pages and has not been submitted - otherwise true
	 */
	public Boolean allDocumentsHandled() {
		// Iterate through each document
		for (final PageManager doc : DocumentManager.getAllDocuments()) {
			// Documents with no real pages are skipped, so an empty document never stops this from
			// returning true.
			if (doc.getRealPages() > 0) {
				if (!doc.isDocumentSubmitted()) {
					if (doc != DocumentManager.getCurrentDocument()) {
						// Set current document to the document that has not yet
						// been submitted.
						Log.debug("setting current doc: "
								+ doc.getDocumentName());
						// The first unsubmitted document with pages becomes current and is shown
						// from page 1. The switch runs with the applet's own permissions because
						// the caller is page script.
						AccessController
								.doPrivileged(new PrivilegedAction<Boolean>() {
									public Boolean run() {
										Log.debug("before setting doc");
										DocumentManager.setCurrentDocument(doc);
										Log.debug("after setting doc");
										DocumentManager.setCurPage(1);
										Log.debug("after setting page to 1");
										return true;
									}
								});
					}
					Log.info("Documents remain to be submitted");
					// Returns at the first unsubmitted document, so any later ones wait for
					// another call after this one is submitted.
					return false;
				}
			}
		}
		Log.info("All documents handled");
		return true;
	}

	// status report for entire DocumentManager
	public void docStatus() {
		DocumentManager.status();
	}	

	/**
	 * Runs one named device operation on the activity thread and returns at once. It returns true
	 * if the thread started and false if another operation holds activityThread. The operation's
	 * own outcome reaches the page only as SCAN_COMPLETE or FRANK_AND_ENDORSE_COMPLETE with the
	 * real page count.
	 */
	public Boolean startOperation(final String operationType) {
		Log.info("ITK1537 Deploy Test");
		if (activityThread == null) {
			activityThread = new ServiceInvokerThread(new ServiceRunnable() {
				@Override
				public void run() {
					// The privileged block's Boolean becomes scanSuccess, which feeds the
					// after-event and the status report below.
					Boolean scanSuccess = AccessController
							.doPrivileged(new PrivilegedAction<Boolean>() {
								public Boolean run() {
									boolean success = false;

									// This event holds the data objects the
									// plugins need when it is fired.
									final PluginEvent beforeEvent = new PluginEvent(
											EnterpriseCaptureApplet.this);
									beforeEvent.addDataObject("docInfo",
											docInfo);
									beforeEvent.addDataObject("capParms",
											capParms);
									beforeEvent
											.addDataObject("capEnv", capEnv);
									beforeEvent.addDataObject("operationType",
											operationType);
									
									// A template page as current page also counts as a rescan.
									// receiveImage then places the captured image at the current
									// page instead of at its sequence number.
									boolean performRescan = "RESCAN".equalsIgnoreCase(operationType);
									docInfo.performingRescan = performRescan || DocumentManager.currentPageHasTemplate();									
									
									// The scan sequence counter tells the driver the first page
									// number. receiveImage advances it once per received image.
									capParms.setStartingPage(capEnv.scanSequence);

									// ORIGINAL IMAGE
									final String originalPath = capEnv.tmproot
											+ File.separator + ORIG
											+ capEnv.uniquer + FILE_SUFFIX;
									// Operation names match case-insensitively. An unrecognized
									// name leaves whatever task capParms already held.
									if ("DEVICE".equalsIgnoreCase(operationType)) {
										capParms.setTask(CaptureConstants.DEVICE);
									} else if ("SCAN".equalsIgnoreCase(operationType)) {
										capParms.setTask(CaptureConstants.SCAN);
									} else if ("RESCAN"
											.equalsIgnoreCase(operationType)) {
										capParms.setTask(CaptureConstants.RESCAN);
									} else if ("READ_CARD"
											.equalsIgnoreCase(operationType)) {
										capParms.setTask(CaptureConstants.READ_CARD);
									} else if ("FRANK_AND_ENDORSE_CHECK"
											.equalsIgnoreCase(operationType)) {
										capParms.setTask(CaptureConstants.FRANK_AND_ENDORSE_CHECK);
									} else if ("PRINT_RECEIPT"
											.equalsIgnoreCase(operationType)) {
										capParms.setTask(CaptureConstants.PRINT_RECEIPT);
									} else if ("ENABLE_RDC"
											.equalsIgnoreCase(operationType)) {
										capParms.setTask(CaptureConstants.ENABLE_RDC);
									} else if ("DISABLE_RDC"
											.equalsIgnoreCase(operationType)) {
										capParms.setTask(CaptureConstants.DISABLE_RDC);
									} else if ("DIAGNOSTICS"
											.equalsIgnoreCase(operationType)) {
										capParms.setTask(CaptureConstants.DIAGNOSTICS);
									}
									
									Log.debug("capParms.getTask Inside EnterpriseCaptureApplet==="
											+ capParms.getTask());
									// A maxFiles of 0 means no limit and is sent as -1. Otherwise
									// the remainder is sent: maxFiles 5 with 2 real pages gives 3.
									capParms.setRemainingFiles(capEnv.maxFiles == 0 ? -1
											: capEnv.maxFiles
													- DocumentManager.getRealPages());
									// Serialized before the before-event fires, so the persisted
									// copy holds capParms as set up to this point. The live object
									// is also passed to the invoker below.
									String persistedParams = persistCaptureParams();
									try {
										PluginEventLauncher
												.onBeforeStartOperation(beforeEvent);
										// Copies whatever value the plugins left under
										// _COMPUTER_NAME in the event into the client metadata.
										addToClientInformationMetaData("_COMPUTER_NAME",
												(String)beforeEvent.getDataObject("_COMPUTER_NAME"));
									} catch (PluginEventException ex) {
										Log.exception(ex);
										// A plugin exception ends the operation with false. The
										// after-event below still fires with scanSuccess false.
										return false;
									}

									// With the RemoteDeposit.jar plugin loaded, each operation
									// starts from an empty page set, so earlier pages are dropped
									// before the new capture.
									if (remoteDepositLoaded && DocumentManager.getRealPages() > 0) {
										Log.debug("startOperation - Remove All Files from PageManager in startOperation");
										DocumentManager.removeAllFiles();
									}

									// begin capture
									runner = ServiceInvoker
											.getServiceInvoker(
													serviceInvokerClass,
													originalPath,
													persistedParams,
													EnterpriseCaptureApplet.this,
													capParms);
									
									// add capture service invoker's begin call
									// timestamp to client info (different
									// timestamps for check scan and
									// read card operations
									if ("READ_CARD".equalsIgnoreCase(operationType)) {
										addToClientInformationMetaData("connectToCardReaderTimestamp",	Utils.getDateTime());
									}
									else if ("SCAN".equalsIgnoreCase(operationType) || "RESCAN".equalsIgnoreCase(operationType)) {
										addToClientInformationMetaData("connectToCheckScanTimestamp", Utils.getDateTime());
									}
									
									// The result decides whether the scanner make and model are
									// recorded and whether a completion status is sent.
									success = runner.startCapture();

									if (success) {
										Log.info("invokeScan complete for "
												+ originalPath);
										// Make and model are read back from the properties file,
										// the same file that setScannerSource writes the
										// twaindevice entry into.
										File currentProperties = new File(
												capEnv.propfile);
										clientInfo
												.setScanner_mfg(Utils
														.getFileProperty(
																currentProperties,
																"twaindevice_mfg"));
										clientInfo
												.setScanner_model(Utils
														.getFileProperty(
																currentProperties,
																"twaindevice"));
									}
									// Cleared on success and on failure alike, so the next image
									// arrives as a plain append unless a rescan is set up again.
									docInfo.performingRescan = (false);
									return success;
								}
							});

					// start operation complete
					PluginEvent event = new PluginEvent(
							EnterpriseCaptureApplet.this);
					event.addDataObject("docInfo", docInfo);
					event.addDataObject("capParms", capParms);
					event.addDataObject("capEnv", capEnv);
					event.addDataObject("operationType", operationType);
					event.addDataObject("scanSuccess", scanSuccess);

					try {
						// Plugins learn the outcome even after a veto in the before-event; their
						// failures here are only logged.
						PluginEventLauncher.onAfterStartOperation(event);
					} catch (PluginEventException ex) {
						Log.exception(ex);
					}

					if (scanSuccess) {
						if ("FRANK_AND_ENDORSE_CHECK"
								.equalsIgnoreCase(operationType))
							jsReportStatus(CaptureConstants.FRANK_AND_ENDORSE_COMPLETE, DocumentManager
									.getRealPages() + "");
						else
							jsReportStatus(CaptureConstants.SCAN_COMPLETE, DocumentManager
								.getRealPages() + "");
					}

					// Releases the guard so another operation can start.
					activityThread = null;
				}
			});
			activityThread.start();
			return true;
		} else {
			Log
					.error("startOperation: Another thread is running, hence StartOperation is returning false");
		}
		return false;
	}

	// Called to send image data, cancellation, and perhaps other stuff.
	public Boolean sendOperationData(String odata) {
		// Forwards odata to the invoker of the running operation. It returns false without sending
		// when no activity thread exists or the thread has ended.
		boolean odataSent = false;
		if (activityThread != null && activityThread.isAlive()) {
			ServiceInvoker si = activityThread.getServiceInvoker();
			odataSent = si.receiveOperationData(odata);
		} else {
			if (activityThread == null)
				Log.info("activity thread is null");
			else if (activityThread.isAlive())
				Log.info("activity thread is not alive");
		}
		return odataSent;
	}

	// Sends a message to client side driver.
	public void jsReportStatus(String s, String payload) {
		// The window object is looked up once and cached in win for later reports.
		if (win == null) {
			win = JSObject.getWindow(this);
		}
		Log.info("reporting Status(1): " + s);
		// Escape the payload for use inside a JavaScript string literal
		payload = payload.replace("\\", "\\\\");
		payload = payload.replace("\"", "\\\"");
		payload = payload.replace("\n", "\\n");
		win.eval("ehdcReportStatus(\"" + s + "\", \"" + payload + "\");");
	}

	// Sends a message to client side driver.
	public void jsReportStatus(String s) {
		// Same lazy window lookup as the two-argument form.
		if (win == null) {
			win = JSObject.getWindow(this);
		}
		Log.debug("reporting Status(2): " + s);
		s = s.replace("\\", "\\\\");
		s = s.replace("\"", "\\\"");
		s = s.replace("\n", "\\n");
		// After escaping, the first comma becomes quote-comma-quote, which splits the text into
		// two arguments. "CODE,42" is evaluated as ehdcReportStatus("CODE","42"); text without a
		// comma stays a single argument.
		s = s.replaceFirst(",", "\",\"");
		win.eval("ehdcReportStatus(\"" + s + "\");");
	}

	/**
	 * Shared body of scan and rescan. It follows startOperation but sets only SCAN or RESCAN,
	 * fires onBeforeCapture instead of the start-operation events, and fires no after-event.
	 */
	private Boolean startScan(final boolean isRescan) {
		if (activityThread == null) {
			activityThread = new ServiceInvokerThread(new ServiceRunnable() {
				@Override
				public void run() {
					Boolean scanSuccess = AccessController
							.doPrivileged(new PrivilegedAction<Boolean>() {
								public Boolean run() {
									boolean success = false;
									final PluginEvent event = new PluginEvent(
											EnterpriseCaptureApplet.this);
									event.addDataObject("docInfo", docInfo);
									event.addDataObject("capParms", capParms);
									event.addDataObject("capEnv", capEnv);

									// A rescan, or a template as current page, makes receiveImage
									// put the image at the current page.
									docInfo.performingRescan = isRescan
											|| DocumentManager
													.currentPageHasTemplate();
									capParms
											.setStartingPage(capEnv.scanSequence);

									final String originalPath = capEnv.tmproot
											+ File.separator + ORIG
											+ capEnv.uniquer + FILE_SUFFIX;
									if (isRescan) {
										capParms.setTask(CaptureConstants.RESCAN);
									} else {
										capParms.setTask(CaptureConstants.SCAN);
									}
									capParms
											.setRemainingFiles(capEnv.maxFiles == 0 ? -1
													: capEnv.maxFiles
															- DocumentManager
																	.getRealPages());
									try {
										PluginEventLauncher
												.onBeforeCapture(event);
									} catch (PluginEventException ex) {
										Log.exception(ex);
										// A plugin exception may ask for the log to be uploaded as
										// an error document before the capture is abandoned with
										// false.
										if (ex.sendErrorLog()) {
											uploadError(ex.getMessage());
										}
										return false;
									}
									runner = ServiceInvoker
											.getServiceInvoker(
													serviceInvokerClass,
													originalPath,
													persistCaptureParams(),
													EnterpriseCaptureApplet.this,
													capParms);
									success = runner.startCapture();

									if (success) {
										Log.info("invokeScan complete for "
												+ originalPath);
										File currentProperties = new File(
												capEnv.propfile);
										clientInfo
												.setScanner_mfg(Utils
														.getFileProperty(
																currentProperties,
																"twaindevice_mfg"));
										clientInfo
												.setScanner_model(Utils
														.getFileProperty(
																currentProperties,
																"twaindevice"));
									}
									docInfo.performingRescan = (false);
									return success;
								}
							});

					if (scanSuccess) {
						jsReportStatus(CaptureConstants.SCAN_COMPLETE, DocumentManager.getRealPages()
								+ "");
					}

					activityThread = null;
				}
			});
			activityThread.start();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Rescans the image at the current index.
	 * 
	 * @return true if successful.
	 */
	public Boolean rescan() {
		return startScan(true);
	}

	/**
	 * Asks the user to select files to import.
	 */
	public Boolean showFileSelect() {
		return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
			public Boolean run() {
				Log.debug("applet.showFileSelect()");
				// fileSelectRunner is set only while a background select started by
				// startFileSelect is running, so this returns false at any other time.
				if (fileSelectRunner != null) {
					return fileSelectRunner.showFileSelect();
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * Starts an import of user files. Off a Mac, or on a Mac whose browser name passes the check,
	 * it runs on the activity thread and returns true once started. Any other Mac call runs
	 * synchronously on the caller's thread and returns the result. When canvasless is true, a
	 * successful selection goes on to upload.
	 */
	public Boolean startFileSelect(final boolean canvasless) {
		final Boolean macSecurity = CaptureConstants.ON_MAC;
		// On a Mac the selection runs on a background thread only in Firefox
		if (activityThread == null && (!macSecurity || clientInfo.getBrowser_name().startsWith("Firefox"))) {
			activityThread = new ServiceInvokerThread(new ServiceRunnable() {
				@Override
				public void run() {
					Boolean selected = AccessController
							.doPrivileged(new PrivilegedAction<Boolean>() {
								public Boolean run() {
									boolean selected = false;
									capParms.setStartingPage(capEnv.scanSequence);
									// isFileService tells receiveImage that arriving files are
									// user imports rather than scans. It is reset once the select
									// returns.
									capEnv.isFileService = true;
									docInfo.performingRescan = DocumentManager
											.currentPageHasTemplate();

									// Only the space still free is offered: a limit of 10000000
									// with 4000000 already used sends 6000000.
									if (DocumentManager.getNumPages() > 0) {
										capParms.setMaxFileSize(capEnv.maxFileSize
												- DocumentManager.getTotalSize());
									}

									String persistedParams = persistCaptureParams();
									String orig_path = capEnv.tmproot
											+ File.separator + ORIG
											+ capEnv.uniquer + FILE_SUFFIX;
									// Without capture parameters the invoker is built without a
									// persisted-parameter argument.
									if (persistedParams != null) {
										runner = new ServiceInvoker(orig_path,
												persistedParams,
												EnterpriseCaptureApplet.this);
									} else {
										runner = new ServiceInvoker(orig_path,
												EnterpriseCaptureApplet.this);
									}
									// Published so showFileSelect can reach this invoker while the
									// select runs; it is cleared right after.
									fileSelectRunner = runner;

									selected = runner.startFileSelect(false);
									capEnv.isFileService = false;
									fileSelectRunner = null;
									docInfo.performingRescan = false;

									return selected;
								}
							});
					if (selected) {
						jsReportStatus(CaptureConstants.FILE_SELECT_COMPLETE, DocumentManager.getNumPages() + "");
					}
					activityThread = null;
					// upload is called only after activityThread has been cleared, because upload
					// refuses to start while that field is set.
					if (canvasless && selected) {
						upload();
					}
				}
			});
			activityThread.start();
			return true;
		} else if (macSecurity) {
			Boolean selected = AccessController
					.doPrivileged(new PrivilegedAction<Boolean>() {
						public Boolean run() {
							boolean selected = false;
							capParms.setStartingPage(capEnv.scanSequence);
							ServiceInvoker runner = null;
							capEnv.isFileService = true;
							docInfo.performingRescan = DocumentManager
									.currentPageHasTemplate();

							if (DocumentManager.getNumPages() > 0) {
								capParms.setMaxFileSize(capEnv.maxFileSize
										- DocumentManager.getTotalSize());
							}

							String persistedParams = persistCaptureParams();
							String orig_path = capEnv.tmproot
									+ File.separator + ORIG + capEnv.uniquer
									+ FILE_SUFFIX;
							if (persistedParams != null) {
								runner = new ServiceInvoker(orig_path,
										persistedParams,
										EnterpriseCaptureApplet.this);
							} else {
								runner = new ServiceInvoker(orig_path,
										EnterpriseCaptureApplet.this);
							}

							selected = runner.startFileSelect(true);
							capEnv.isFileService = false;
							docInfo.performingRescan = false;

							return selected;
						}
					});

			if (selected) {
				jsReportStatus(CaptureConstants.FILE_SELECT_COMPLETE, DocumentManager.getNumPages() + "");
			}
			if (canvasless && selected) {
				// In this case the caller gets upload's start result rather than the selection
				// result.
				return upload();
			} else {
				return selected;
			}
		}

		return false;
	}

	/**
	 * Ensure that the user's Java version meets the minimum version.
	 * 
	 * This method uses getProperty("java.version"), which may return a string
	 * like major.minor.micro_update, major.minor.micro, or just major
	 * 
	 * @throws InvalidJREException
	 */
	void checkJREVersion() throws InvalidJREException {

		// Extract version_info from system property
		String version = System.getProperty("java.version");
		Log.info("Current Java version: " + version);
		// Extract required version
		String minJRE = "1.5.0_04"; // hardcoded override
		// Both branches set the same minimum.
		if (CaptureConstants.ON_WINDOWS && isVista(System.getProperty("os.version"))) {
			// If on windows- check version and vista minimum specification
			minJRE = "1.5.0_04"; // hardcoded override
		}

		// This is a plain String comparison, character by character. "1.5.0_03" sorts before
		// "1.5.0_04" and is rejected; "1.6.0_20" sorts after it and passes.
		if (minJRE.compareTo(version) > 0) {
			throw new InvalidJREException("Invalid Java version " + version
					+ ", should be " + minJRE + " or greater.");
		}
	}

	/**
	 * Empties the current document by removing its current page again and again and deleting that
	 * page's files. Failures are logged and never thrown.
	 */
	private void cleanImages() {
		try {
			Log.debug("cleanImages() beginning...");
			Page p = null;
			boolean fail = false;
			while (!fail && DocumentManager.getNumPages() > 0) {
				// remove the current page until none are left
				Log.info("Removing page " + DocumentManager.getCurPage());
				if (previewEnabled)
					previewPane.removeSelection();
				p = DocumentManager.remove(DocumentManager.getCurPage());
				new File(p.getBrightened()).delete();
				new File(p.getModified()).delete();
				// Originals are deleted only for scanned pages. For imported pages, receiveImage
				// stores the user's own selected file as the original.
				if ("SCAN".equals(p.getCaptureMethod())) {
					new File(p.getOriginal()).delete();
				}
				try {
					if (DocumentManager.getNumPages() > 0) {
						DocumentManager.setCurPage(DocumentManager.getCurPage(),
								false);
					} else {
						// With no pages left, the canvas is blanked when it is shown.
						if (showCanvas) {
							imagePane.image = null;
							imagePane.repaint();
							if (previewEnabled) {
								previewPane.repaint();
							}
						}
					}
				} catch (Exception e) {
					Log.exception(e);
					// The first failure to reposition ends the loop, and any pages left stay in
					// the document.
					fail = true;
				}
			}

			Log.debug("Done removing pages");
			Log.debug("Pane Repainted.");
		} catch (Exception e) {
			Log.warning("Failed image cleanup  , error: " + e.getMessage());
		}
	}

	/**
	 * Deletes files in logroot last modified more than logDaysToKeep milliseconds ago, plus every
	 * .lck file whatever its age. startLogger calls it before the new log opens, and destroy calls
	 * it after Log.close.
	 */
	void cleanLogFiles() {
		long curTime = System.currentTimeMillis();
		File f = new File(capEnv.logroot);
		File[] files = f.listFiles();
		for (int i = 0; i < files.length; i++) {
			File log = files[i];
			if ((curTime - log.lastModified()) > logDaysToKeep) {
				log.delete();
			} else if (log.getName().endsWith(".lck")) {
				// delete lock files from prior instantiations
				log.delete();
			}
		}
	}

	void clearImages() {
		if (isCanvasPresent) {
			imagePane.image = null;
		}
	}

	/**
	 * Use this function to trace which applet method was invoked. It will print
	 * the string to the debug file.
	 * 
	 * @param f
	 *            The function name.
	 */
	private String debug(String f) {
		f = "applet." + f;
		Log.debug("*********** " + f + " called *************");
		return f;
	}

	/**
	 * Deletes the given file if it is not null.
	 * 
	 * @param f
	 *            The File to nuke.
	 */
	void deleteFile(File f) {
		if (f != null) {
			f.delete();
		}
	}

	/**
	 * Cleans up anything that the applet started. Should not fail because it is
	 * a last gasp.
	 */
	@Override
	public void destroy() {
		// The steps run in order inside one try, so a failure skips the rest. Only
		// CaptureEnvironment.destroy and the garbage collection request in finally always run.
		debug("destroy()");
		try {
			if (activityThread != null) {
				Log.debug("Terminating processes...");
				activityThread.terminate();
			} else {
				Log.debug("Threads already terminated.");
			}

			// The log is closed before cleanLogFiles removes expired logs and lock files from
			// logroot.
			Log.close();
			cleanLogFiles();
			if (capEnv.jarfile != null) {
				new File(capEnv.jarfile).delete();
			}
			// The jtwain jar and library are kept while a file-service select is still marked
			// active.
			if (!capEnv.isFileService) {
				if (capEnv.jtwainJarfile != null) {
					new File(capEnv.jtwainJarfile).delete();
				}
				if (capEnv.jtwainDllfile != null) {
					new File(capEnv.jtwainDllfile).delete();
				}
			}
			
			// Plugin lifecycle event initiation: onDestroy
			final PluginEvent event = new PluginEvent(EnterpriseCaptureApplet.this);
			event.addDataObject("capEnv", capEnv);
			PluginEventLauncher.onDestroy(event);
			
			// Deletes the paths registered through Utils.addFileToDelete, such as this instance's
			// directory and the log copy made by uploadError.
			Utils.deleteMarkedFiles();
			
			// remove any orphaned inst dirs
			long minuteIn30 = 30 * 60 * 1000;
			// The orphans were listed in createCacheDirectories before this instance's directory
			// was made, so the current instance is not among them. Each is removed only when it
			// was modified more than 1800000 ms (30 minutes) ago.
			long timeThreshold = new Date().getTime() - minuteIn30;
			if (orphanInstDirs != null) {
				for (String dirName : orphanInstDirs) {
					File instDir = new File(capEnv.userhome + File.separator + ".ehdc" + File.separator + dirName);
					if (instDir.exists() && (instDir.lastModified() < timeThreshold)) {
						// is older than 30 minutes; delete
						Utils.removeDirectory(instDir);
					}
				}
			}
			
			clearImages();
		} catch (Exception e) {
			Log.debug("exception reported");
			Log.exception(e);
			Log.warning("Exception on destroy: " + e.getMessage());
		} finally {
			// Make sure the environment is destroyed
			CaptureEnvironment.destroy();
			System.gc();
		}
	}	

	/**
	 * Ends the device session synchronously and returns its result.
	 */
	public boolean completeCapture(final boolean endGracefully) {
		Log.debug("begin completeCapture");
		Boolean success = AccessController
				.doPrivileged(new PrivilegedAction<Boolean>() {
					public Boolean run() {
						final PluginEvent event = new PluginEvent(EnterpriseCaptureApplet.this);
						event.addDataObject("docInfo", docInfo);
						event.addDataObject("capParms", capParms);
						event.addDataObject("capEnv", capEnv);

						// Terminate a running operation thread; this ends the
						// running scan
						if (activityThread != null && activityThread.isAlive()) {
							// A running operation is terminated instead, and true is returned
							// without finishing the session.
							activityThread.terminate();
							activityThread = null;
							Log.debug("Terminated Thread");
							return true;
						}

						// With no real pages there is nothing to finish, which also counts as
						// success.
						if (DocumentManager.getRealPages() == 0) {
							Log.info("number of real pages is zero!!!!");
							return true;
						} else
							Log.debug("Started to end the capture...");

						capParms.setStartingPage(capEnv.scanSequence);

						final String originalPath = capEnv.tmproot
								+ File.separator + ORIG + capEnv.uniquer
								+ FILE_SUFFIX;

						// endGracefully picks DONE or DEVICE_DONE, but with RemoteDeposit.jar
						// loaded the task is always CLEANUP.
						if (endGracefully) {
							capParms.setTask(CaptureConstants.DONE);
						} else {
							capParms.setTask(CaptureConstants.DEVICE_DONE);
						}

						if (remoteDepositLoaded) {
							capParms.setTask(CaptureConstants.CLEANUP); // override DONE or DEVICE_DONE
						}

						try {
							PluginEventLauncher.onBeforeCompleteCapture(event);
						} catch (PluginEventException ex) {
							Log.exception(ex);
							return false;
						}

						// begin capture
						ServiceInvoker runner = ServiceInvoker
								.getServiceInvoker(serviceInvokerClass,
										originalPath, persistCaptureParams(),
										EnterpriseCaptureApplet.this,
										capParms);

						// Pages are dropped from DocumentManager only after the invoker reports
						// success.
						if (runner.completeCapture(endGracefully, clientInfo)) {
							DocumentManager.removeAllFiles();
							return true;
						} else {
							return false;
						}

					}
				});

		Log.debug("end completeCapture " + success);

		return success.booleanValue();
	}

	/**
	 * To Set the Cropping as Mandatory
	 * 
	 * @param isCropMandatory
	 */
	public void setCropMandatory(boolean isCropMandatory) {
		Log.info(" Cropping flag " + isCropMandatory);
		this.isCropMandatory = isCropMandatory;
		Log.info(" isCropMandatory " + isCropMandatory);
	}

	public String getCurrentScannerSource() {
		return AccessController.doPrivileged(new PrivilegedAction<String>() {
			public String run() {
				String rval = Utils.getSystemProperty("twaindevice", null);
				// Returns an empty string rather than null when no twaindevice property is set.
				if (rval == null) {
					Log.debug("No current scanner source selected.");
					return "";
				}
				return rval;
			}
		});
	}

	/**
	 * This is a refactoring wrapper for JApplet method used to retrieve
	 * resources from the content archive.
	 */
	InputStream getResourceAsStream(String res) {
		// Uses the class loader, so res is resolved from the root of the applet's archives and
		// takes no leading slash, as in "services.jar".
		return getClass().getClassLoader().getResourceAsStream(res);
	}

	public String getScannerSources() {
		return AccessController.doPrivileged(new PrivilegedAction<String>() {
			public String run() {
				String sources = null;
				try {
					// On a device timeout the log is uploaded as an error and the page gets
					// DEVICE_COMM_TIMEOUT_ERROR. An empty list is returned instead of throwing.
					sources = mainPlugin.getSourceList();
				} catch (DeviceCommunicationException e) {
					Log.exception(e);
					uploadError(e.getMessage());
					jsReportStatus(CaptureConstants.DEVICE_COMM_TIMEOUT_ERROR, "");
					sources = "";
				}
				return sources;
			}
		});
	}

	/**
	 * Executes setup activity for a transaction. All the variables here should
	 * only be set for the transaction and not the running of the applet
	 * overall.
	 */
	private void setupTransactionParameters() {
		// Resets documents, client information and capture parameters for a new transaction. It
		// then reads browser, colour, servlet, cookie and home-directory settings from applet
		// parameters and system properties.
		DocumentManager.initialize();
		clientInfo = new ClientInformation();
		this.capParms = new CaptureParameters();
		capEnv.javahome = System.getProperty("java.home");

		clientInfo.setOs_name(System.getProperty("os.name"));
		clientInfo.setOs_version(System.getProperty("os.version"));

		clientInfo.setBrowser_name(getParameter("browser_name"));
		clientInfo.setBrowser_version(getParameter("browser_version"));

		clientInfo.setCosa(getParameter("cosa"));
		clientInfo.addAppMetadata("appletStartTS", Utils.getDateTime());

		// Any value other than true in any case, or a missing parameter, selects the canvasless
		// mode.
		showCanvas = TRUE.equalsIgnoreCase(getParameter("showCanvas"));

		if (showCanvas) {
			try {
				// Colours are hexadecimal RGB, so "FFFFFF" gives white. A missing or malformed
				// value keeps the previous colours because the exception is swallowed, and a bad
				// backgroundColor also skips previewBackground.
				capEnv.background_color = new Color(Integer.parseInt(
						getParameter("backgroundColor"), 16));
				capEnv.previewBackgroundColor = new Color(Integer.parseInt(
						getParameter("previewBackground"), 16));
			} catch (Exception e) {
			}
		}

		// An explicit uploadServlet parameter wins; otherwise the path is derived from the
		// codebase URL.
		if (null != getParameter("uploadServlet")) {
			capEnv.servletPath = getParameter("uploadServlet");
		} else {
			// none set; get applet the url from codeBase values
			String path = this.getCodeBase().getProtocol();
			path += "://";
			path += this.getCodeBase().getHost();
			int port = getCodeBase().getPort();
			// URL.getPort returns -1 when the codebase names no port, and then no ":port" part is
			// added.
			path += (port == -1 ? "" : ":" + port);
			path += this.getCodeBase().getPath();
			Log.info("Applet's servlet path is: " + path);
			// determine if we need to process /inet in path
			String protocol = getCodeBase().getProtocol();
			if (!protocol.startsWith("https")) {
				path += "inet/ent_ehdc";
			}
			int appletIndex = path.lastIndexOf("applet/");
			path = path.substring(0, appletIndex);
			path += capEnv.returnServletName;
			capEnv.servletPath = path;
		}

		cookie = getParameter("browserCookie");

		// Unescape quotes in the cookie
		if (cookie != null) {
			// Double quotes arrive encoded as $EHDC_QUOTE$ in the parameter and are restored here.
			cookie = cookie.replace("$EHDC_QUOTE$", "\"");
		} else {
			Log.error("Cookie was null");
		}

		Log.debug("Before manipulating user.home: "
				+ System.getProperty("user.home"));
		// On Windows with an OS version that isVista accepts, such as "6.1", the home becomes the
		// AppData\LocalLow folder under user.home.
		if (CaptureConstants.ON_WINDOWS && isVista(clientInfo.getOs_version())) {
			capEnv.setUserhome(System.getProperty("user.home")
					+ File.separator + "AppData\\LocalLow");
		} else {
			capEnv.setUserhome(System.getProperty("user.home"));
		}

		// A trailing separator is stripped so paths built later with File.separator do not get a
		// doubled separator.
		if (capEnv.userhome != null && capEnv.userhome.endsWith(File.separator)) {
			capEnv.setUserhome(capEnv.userhome.substring(0,
					capEnv.userhome.length() - 1));
		}
	}

	/**
	 * Creates the ~/.ehdc cache directory and a fresh instance directory with
	 * its jar, log and tmp subdirectories.
	 */
	private void createCacheDirectories() {
		// check for previous directories (resources extracted from jar)
		File rootDir = new File(capEnv.userhome + File.separator + ".ehdc");
		Log.debug("ehdc path: " + rootDir.getAbsolutePath());
		// An existing .ehdc directory is scanned for earlier instance, jar and log entries, and
		// destroy later deletes those older than 30 minutes.
		if (rootDir.exists()) {
			// collect previously extracted dirs
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// Whenever the filter meets the jar entry it copies jar/ehdcprops.txt up into
					// .ehdc. A missing source is ignored and tried again on the next run.
					if ("jar".equals(name)) {
						// check for ehdcprops.txt, copy if necessary
						try {
							copyFile(new File(dir.getAbsolutePath()
									+ File.separator + name + File.separator
									+ "ehdcprops.txt"), new File(dir
									.getAbsolutePath()
									+ File.separator + "ehdcprops.txt"));
						} catch (Exception e) {
							// file does not exist, allow to be copied next pass
						}
					}
					// Only entries whose names start with one of these prefixes are collected.
					return ((name != null) && (name.startsWith("inst")
							|| name.startsWith("jar") || name.startsWith("log") || name.startsWith("7377417169")));
				}
			};
			// Arrays.asList gives a fixed-size list; it is only read afterward.
			orphanInstDirs = Arrays.asList(rootDir.list(filter));
			Log.debug("orphanInstDirs: " + orphanInstDirs + "\tsize: "
					+ orphanInstDirs.size());
		} else {
			// create a .ehdc directory
			rootDir.mkdirs();
		}
		// Picks the lowest unused instN. With inst0 and inst1 present, instNo ends at 2 and inst2
		// is created. When .ehdc was just made, orphanInstDirs is null and inst0 is used.
		int instNo = 0;
		// find an unused inst dir
		while (orphanInstDirs != null && orphanInstDirs.contains("inst" + instNo)) {
			instNo++;
		}
		File instDir = new File(rootDir.getAbsolutePath() + File.separator
				+ "inst" + instNo);
		instDir.mkdir();

		// Registered with Utils for deletion; destroy calls Utils.deleteMarkedFiles.
		Utils.addFileToDelete(instDir.getAbsolutePath());

		// set jar root to include instance directory
		capEnv.setJarroot(instDir.getAbsolutePath() + File.separator + "jar");
		// The jar, log and tmp folders all live under this instance's directory, so each instance
		// writes its own temp and log files.
		capEnv.logroot = instDir.getAbsolutePath() + File.separator + "log";
		capEnv.tmproot = instDir.getAbsolutePath() + File.separator + "tmp";
		new File(capEnv.jarroot).mkdirs();
		new File(capEnv.logroot).mkdirs();
		new File(capEnv.tmproot).mkdirs();
	}

	/**
	 * extract plugin information from properties file
	 * if none, adds default content
	 */
	private void persistProperties() {
		try {
			File currentProperties = new File(capEnv.propfile);
			// createNewFile returns false when the file already exists.
			boolean propertyFileCreated = currentProperties
					.createNewFile();
			if (propertyFileCreated) {
				Log.info("Persisted properties file ...");
			} else {
				Log.info("Properties file already exists.");
				final String VERSION = Utils.getFileProperty(currentProperties, "version");
				final String VERSION_FROZEN = "REL11152010";
				// A file whose version property equals this exact value is emptied and recreated,
				// so its stored settings are dropped before the defaults are applied.
				if (VERSION_FROZEN.equals(VERSION)) {
					currentProperties.delete();
					currentProperties.createNewFile();										
				}
			}
			
			// set defaults if not exist
			InputStream resourceAsStream = getResourceAsStream("com/callenix/ecm/capture/resources/ehdcprops.txt");
			if (resourceAsStream == null)
				Log.warning("Resource stream is null");
			Utils.setSystemProperties(currentProperties, resourceAsStream);
			resourceAsStream.close();
			resourceAsStream = null;
		} catch (IOException e) {
			// Only IOException is caught here; other exceptions reach init, which reports them as
			// a general error.
			Log.warning("Failed to persist properties, " + e.getMessage());
		}
	}

	/**
	 * Reads the heap settings and sets the display file path.
	 */
	private void readPropertyValues() {
		String heapMin = Utils.getSystemProperty("heapMin", CaptureConstants.DEF_HEAP_MIN).trim();
		String heapMax = Utils.getSystemProperty("heapMax", CaptureConstants.DEF_HEAP_MAX).trim();
		// heapMin "64" and heapMax "512" give "java -Xms64M -Xmx512M ". Values are trimmed, and
		// the trailing space leaves room for arguments appended later.
		capEnv.jparams = "java -Xms" + heapMin + "M -Xmx" + heapMax + "M ";
		// displayFile is the shared rescaled image that changeBrightness writes for the canvas to
		// load.
		capEnv.displayFile = capEnv.tmproot + File.separator + "scaled"
				+ capEnv.uniquer + FILE_SUFFIX;
	}

	private void startLogger() {
		try {
			// The property is a day count converted to milliseconds. Any failure while cleaning
			// only logs a warning.
			logDaysToKeep = Utils.getSystemProperty("logDaysToKeep", CaptureConstants.DEF_LOG_DAYS_LIFE)
					* CaptureConstants.DAY_IN_MSECS;
			cleanLogFiles();
		} catch (Exception e) {
			Log.warning("Failed to clean up old logs, " + e.getMessage());
		}

		// check log level env setting set properties at runtime
		String logLevel = System.getProperty("debug");
		// A debug system property of true lowers the log level to FINE, both in capEnv and in the
		// log.level system property.
		if (logLevel != null && "true".equalsIgnoreCase(logLevel)) {
			capEnv.loglevel = Level.FINE.getName();
			System.setProperty("log.level", capEnv.loglevel);
		}

		// logLimit is given in thousands: 500 becomes 500000 for Log.instance.
		int logLimit = Utils.getSystemProperty("logLimit", CaptureConstants.DEF_LOG_LIMIT) * 1000;

		try {
			Log.instance("com.callenix.ecm.capture.util", capEnv.logroot
					+ File.separator + "capturelog.txt", logLimit, 1, true,
					capEnv.loglevel);
		} catch (IOException e) {
			Log.warning("Cannot maintain log: " + e.getMessage());
		}
		Log.info("APPLET VERSION: " + System.getProperty("version"));
		Log.debug("Java home: " + capEnv.javahome);
		Log.debug("User home: " + capEnv.userhome);
		Log.debug("Browser Name: " + clientInfo.getBrowser_name());
		Log.debug("Browser Version: " + clientInfo.getBrowser_version());
		Log.debug("mode=" + scanmode);
	}

	/**
	 * Initializes the environment, cache directories, logging and plugins,
	 * then reports the result to the page.
	 */
	@Override
	public void init() {
		// errCode ends as "image" on success or as a named failure code. It goes to the page's
		// ehdcAppletLoaded in every case.
		String errCode = "";

		Log.info("Starting Enterprise Home Document Capture...");
		try {
			// Initialize the bits
			capEnv = CaptureEnvironment.getInstance();

			// Version check
			checkJREVersion();
			// Transaction parameters must come first, because createCacheDirectories builds its
			// paths from the user home set there.
			AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
				public Boolean run() {
					setupTransactionParameters();
					createCacheDirectories();
					return true;
				}
			});

			// Order matters from here. readPropertyValues needs tmproot from the cache
			// directories, startLogger needs logroot, and loadPlugins fills pluginLoaders and
			// mainPlugin, which persistServices and the bit-level check read.
			persistProperties();
			readPropertyValues();
			Log.info(" Before start logger");
			startLogger();

			// Obtain listing of optional jar files (typically for scanner
			// interaction)
			loadPlugins();
			// Persistence will be done from specified plugins
			persistServices();

			// Check java bit level
			Log.debug("checking bit level...");
			// Java bit-level detection runs only when a main plugin exists and asks for 32-bit
			// Java.
			if (mainPlugin != null && mainPlugin.requires32BitJava()) {
				ServiceInvoker si = new ServiceInvoker();
				si.detectJavaBitLevel();
			}

			setLayout(new BorderLayout());

			Log.info("showCanvas: " + showCanvas);

			// Page change and page size error listeners are registered only in canvas mode, so
			// canvasless runs get no LOADING_PAGE_COMPLETED or PAGE_SIZE_ERROR reports. The main
			// plugin is initialized only here.
			if (showCanvas) {
				Log.info("APPLET Width: " + getWidth() + "\t Height: "
						+ getHeight());
				imagePane = new ImageScrollPane(1, 1, false, false);
				add(imagePane, BorderLayout.CENTER);
				repaint();

				// Add capture applet to pagemanager's list of page change
				// listeners
				DocumentManager.addPageChangeListener(this);
				DocumentManager.addPageSizeErrorListener(this);

				AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
					public Boolean run() {
						if (mainPlugin != null)
							mainPlugin.initializePlugin(EnterpriseCaptureApplet.this);
						return true;
					}
				});
			} else {
				// Canvasless mode takes no space on the page.
				setPreferredSize(new Dimension(0, 0));
			}

			errCode = "image";
			capEnv.state = errCode;
		} catch (InvalidJREException e) {
			errCode = "invalid_jre_version";
			Log.exception(e);
		} catch (Java32NotFoundException e) {
			Log.info("Java32NotFoundException REL20130125.");
			// Unlike the other failures, a missing 32-bit Java still sets the environment state to
			// "image".
			capEnv.state = "image";
			errCode = "java_32_not_found";
			Log.exception(e);
		} catch (SecurityException e) {
			errCode = "user_declined";
			Log.exception(e);
		} catch (Exception e) {
			errCode = "error";
			Log.exception(e);

			String err = e.getMessage();
			if (err == null) {
				err = "Unknown error encountered.";
			}
			Log.error(err);
			Log.debug("Error on initialization: " + e.getMessage());
			// Unexpected failures also upload the log as an appletInitError document, which sends
			// APPLET_INIT_ERROR to the page.
			uploadError("appletInitError");
		}

		debug("init()");

		win = JSObject.getWindow(this);

		if (win != null) {
			win.eval("ehdcAppletLoaded('" + errCode + "');");
		} else {
			Log.error("Null window. Exiting.");
		}
		// Set once the page has been told, whether or not initialization succeeded; isLoadedReady
		// reports it.
		appletLoaded = true;
		
		addToClientInformationMetaData("appletLoadedTimestamp", Utils.getDateTime());
	}
	
	/**
	 * @return true if the applet has loaded (succesfully or not);
	 * but has completed any lengthy processes
	 * via javascript
	 */
	public boolean isLoadedReady() {
		return this.appletLoaded;
	}

	// Instantiates a plugin Loader for each archive listed in the
	// java_archive parameter (except ehdc.jar) and fires onInitialize.
	private void loadPlugins() throws PluginEventException {
		this.pluginLoaders = new ArrayList<IPluginLoader>();

		try {
			String archives = this.getParameter("java_archive");
			StringTokenizer st = new StringTokenizer(archives, ",");
			while (st.hasMoreTokens()) {
				// Eliminate whitespace (if present), and exclude ehdc.jar
				// arhcive
				String archive = st.nextToken().trim();
				Log.debug("Trying to look in the resource stream: " + archive);

				// Build package name
				String pluginLoader = "com.callenix.ecm.capture.plugin."
						+ archive
								.substring(0, archive.length() - 4)
								.toLowerCase() + ".Loader";

				// The loader class name is the plugin package prefix, then the archive name minus
				// its last four characters in lower case, then ".Loader": RemoteDeposit.jar maps
				// to the remotedeposit package. The name is built before the ehdc.jar check.
				if (!"ehdc.jar".equals(archive)) {
					if (pluginLoader != null) {
						Log.info("Loading plugin: " + pluginLoader);
						IPluginLoader plugin = null;
						// A class that fails to load or instantiate is logged and skipped, and the
						// remaining archives still load.
						try {
							final Class<?> pluginLoaderClass = Class
									.forName(pluginLoader);
							plugin = (IPluginLoader) pluginLoaderClass
									.newInstance();
							// remoteDepositLoaded changes the behaviour of startOperation,
							// completeCapture and receiveImage.
							if ("RemoteDeposit.jar".equals(archive)) {
								remoteDepositLoaded = true; // allow special
															// behavior across
															// the class
								Log.info("RemoteDeposit was loaded");
							}
						} catch (Exception e) {
							Log.debug("Error loading plugin: " + e.getMessage());
							Log.exception(e);
						}
						if (plugin != null) {
							this.pluginLoaders.add(plugin);
							// The first plugin that reports itself as main takes the role; later
							// ones still receive events as listeners.
							if (this.mainPlugin == null
									&& plugin.isMainPlugin())
								this.mainPlugin = plugin;
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception while reading or splitting the parameter ends the archive loop, and
			// loaders found so far are kept.
			Log.debug("jar error: " + e);
		}

		// Set the listeners to the plugin launcher so that it can fire an
		// event
		PluginEventLauncher.setListeners(this.pluginLoaders);

		// Plugin lifecycle event initiation: onInitialize
		final PluginEvent event = new PluginEvent(this);
		event.setApplet(EnterpriseCaptureApplet.this);
		event.addDataObject("applet", this);
		event.addDataObject("capEnv", CaptureEnvironment.getInstance());
		// Plugins receive the applet and the environment in onInitialize. A PluginEventException
		// from here passes through loadPlugins to init.
		PluginEventLauncher.onInitialize(event);
	}

	/**
	 * Load and save files necessary to run the capture from the archive into
	 * the jar path
	 * 
	 * @throws IOException
	 */
	private void persistServices() throws IOException {

		String filename = "services.jar";
		// services.jar is written to capEnv.jarfile. persistFile returns quietly when the resource
		// is missing, so that case does not stop init.
		persistFile(filename, capEnv.jarfile);

		// Each plugin's persistables land in jarroot under their own names. An IOException aborts
		// init unless the plugin continues on error, and the jar location is recorded even after a
		// tolerated failure.
		for (final IPluginLoader loader : this.pluginLoaders) {
			if (loader.getPersistables() != null) {
				for (String persistable : loader.getPersistables()) {
					String location = capEnv.jarroot + File.separator + persistable;
					try {
						persistFile(persistable, location);
					} catch (IOException ie) {
						if (!loader.isContinueOnError())
							throw ie;
					}
					loader.setJarLocation(persistable, location);
				}
			}
		}
		
		//set appropriate service invoker class (applet assumes responsibility of instantiation calls)
		if (mainPlugin != null) {
			this.serviceInvokerClass = mainPlugin.getServiceInvoker();
		} else {
			this.serviceInvokerClass = ServiceInvoker.class.getName();
		}
		Log.info("serviceInvoker: " + this.serviceInvokerClass);
	}

	private synchronized void setupSequence() {
		// Synchronized on the applet, it matches the panes to showCanvas and previewEnabled.
		// Canvas mode creates missing panes and adds or removes the preview; canvasless mode
		// destroys both panes and shrinks the applet to 1x1.
		if (showCanvas) {
			if (imagePane == null) {
				imagePane = new ImageScrollPane(this.getWidth() - CaptureConstants.TREENAIL_WIDTH,
						this.getHeight(), false, false);
				add(imagePane, BorderLayout.CENTER);
				this.repaint();
			}

			if (previewEnabled && previewPane == null) {
				if ("tree".equals(previewType)) {
					previewPane = new TreeScrollPane(CaptureConstants.TREENAIL_WIDTH, 0);
				} else {
					previewPane = new ThumbScrollPane(CaptureConstants.THUMBNAIL_WIDTH, this.getHeight() - 3);
				}
				add(previewPane.getScrollPane(), BorderLayout.WEST);
				this.validate();
				this.repaint();
			} else if (!previewEnabled && previewPane != null) {
				remove(previewPane.getScrollPane());
				previewPane.destroy();
				previewPane = null;
				this.validate();
				this.repaint();
			}

			// The mandatory-crop flag is read again on every configuration.
			if (TRUE.equalsIgnoreCase(getParameter("IsCropMandatory"))) {
				setCropMandatory(true);
			} else {
				setCropMandatory(false);
			}

		} else {
			if (previewPane != null) {
				remove(previewPane.getScrollPane());
				previewPane.destroy();
				previewPane = null;
			}

			if (imagePane != null) {
				imagePane.destroy();
				imagePane = null;
			}
			this.setPreferredSize(new Dimension(1, 1));
			this.validate();
			this.repaint();
		}
	}

	private double jsDouble(Hashtable<String, String> config, String key) {
		// Throws NumberFormatException for a non-number, or NullPointerException when the key is
		// missing.
		return Double.parseDouble(config.get(key));
	}

	private int jsInt(Hashtable<String, String> config, String key) {
		// Throws NumberFormatException when the key is missing or not an integer.
		return Integer.parseInt(config.get(key));
	}

	private String jsString(Hashtable<String, String> config, String key) {
		return config.get(key);
	}

	private boolean jsBool(Hashtable<String, String> config, String key) {
		final String buf = config.get(key);
		// A missing key counts as false.
		return TRUE.equalsIgnoreCase(buf);
	}

	private double getDouble(String value) {
		try {
			// Unparseable template numbers become 0.0 instead of failing the whole template.
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}

	// Sets the per-transaction global parameters aside from connection details.
	public Boolean setCaptureConfiguration(final String configString) {
		// Applies a comma-separated key=value string from the page, such as
		// "canScan=true,dpi=200,maxFiles=0". It returns true when done, and required keys that are
		// missing throw out of the call.
		return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
			public Boolean run() {
				final Hashtable <String, String> config = new Hashtable <String, String> ();
				{
					// Split apart the attributes
					final StringTokenizer st = new StringTokenizer(
							configString, ",");
					while (st.hasMoreTokens()) {
						String t = st.nextToken();
						// Only the first two '='-separated tokens are used: "a=b=c" stores b for
						// a, and a bare "flag" stores an empty string. Templates therefore carry
						// $EHDC_EQUALS$ in place of '='.
						StringTokenizer tt = new StringTokenizer(t, "=");
						t = tt.nextToken();
						try {
							String value = tt.nextToken();
							config.put(t, value);
						} catch (NoSuchElementException nsee) {
							config.put(t, "");
						}
					}
				}

				String threeState=jsString(config, "thumbnailView");			
				// Either preview view is used only when the canvas is shown.
				if ("thumbnail".equalsIgnoreCase(threeState)) {				
					previewEnabled = showCanvas;
					previewType = "thumbnail";
				} else if ("tree".equalsIgnoreCase(threeState)) {
					previewEnabled = showCanvas;
					previewType = "tree";
				} else {
					previewEnabled = false;
				}

				// The preview is only shown together with the canvas.
				try {
					// setupSequence runs before cleanImages and the template code so the panes
					// they use exist.
					setupSequence();
				} catch (Exception e) {
					Log.exception(e);
				}

				try {
					// These lines only log the received values; nothing here changes state.
					String buf = jsString(config, "canScan");
					Log.debug("canScan string is: " + buf);
					buf = jsString(config, "canUpload");
					Log.debug("canUpload string is: " + buf);
					buf = jsBool(config, "isFileSelectOnly") + "";
					Log.debug("isFileSelectOnly string is: " + buf);
					buf = jsBool(config, "enableBrightness") + "";
					Log.debug("enableBrightness string is: " + buf);
					buf = jsBool(config, "enableRotate") + "";
					Log.debug("enableRotate string is: " + buf);
					buf = jsBool(config, "enableCrop") + "";
					Log.debug("enableCrop string is: " + buf);
					buf = jsBool(config, "requireCrop") + "";
					Log.debug("requireCrop string is: " + buf);
					buf = jsBool(config, "checkCrop") + "";
					Log.debug("checkCrop string is: " + buf);
					buf = jsBool(config, "singleClickCrop") + "";
					Log.debug("singleClickCrop string is: " + buf);
					buf = jsBool(config, "doubleClickCrop") + "";
					Log.debug("doubleClickCrop string is: " + buf);
					buf = jsBool(config, "singleItemSelect") + "";
					Log.debug("singleItemSelect string is: " + buf);
					buf = jsBool(config, "multiItemSelect") + "";
					Log.debug("multiItemSelect string is: " + buf);
					buf = jsString(
							config, "formCode");
					Log.debug("formCode string is: " + buf);
					buf = jsString(config, "dpi");
					Log.debug("dpi string is: " + buf);
					buf = jsString(config, "depth");
					Log.debug("depth string is: " + buf);
					buf = jsString(config, "scanHeight");
					Log.debug("scanHeight string is: " + buf);
					buf = jsString(config, "scanWidth");
					Log.debug("scanWidth string is: " + buf);
					buf = jsString(config, "maxFileSize");
					Log.debug("maxFileSize string is: " + buf);
					buf = jsString(config, "maxFiles");
					Log.debug("maxFiles string is: " + buf);
					buf = jsString(config, "maxPages");
					Log.debug("maxPages string is: " + buf);
					buf = jsString(config, "exactPages");
					Log.debug("exactPages string is: " + buf);
					buf = jsString(config, "minPages");
					Log.debug("minPages string is: " + buf);
					buf = jsString(config, "mimeTypes");
					Log.debug("mimeTypes string is: " + buf);
					buf = jsString(config, "uploadServlet");
					Log.debug("uploadServlet string is: " + buf);
					buf = jsBool(config, "isAquired")
							+ "";
					Log.debug("isAquired string is: " + buf);
					buf = jsString(config, "thumbnailView");
					Log.debug("thumbnailView string is: " + buf);
					buf = jsString(config, "dummyValue");
					Log.debug("dummyValue string is: " + buf);
					buf = jsString(config, "sequenceNum");
					Log.debug("sequenceNum string is: " + buf);
					buf = jsBool(config, "isReady")
							+ "";
					Log.debug("isReady string is: " + buf);
				} catch (Exception e) {
					Log.debug("End of Config");
				}
				// sequenceNum and maxFiles are required. A missing or non-numeric value throws
				// NumberFormatException out of this method.
				clientInfo.setSequence(jsInt(config, "sequenceNum"));
				capParms.setPixelType(jsString(config, "depth")); 
				
				capEnv.maxFiles = jsInt(config, "maxFiles");
				
				// DPI and the scan area, starting at the origin, are taken only when scanning is
				// configured.
				if (jsBool(config, "canScan")) {
					capParms.setDPI(jsDouble(config, "dpi"));
					capParms.setScanRegion(0.0, 0.0, jsDouble(config, "scanWidth"),
							jsDouble(config, "scanHeight")); 
				}

				// Size limit, multi-select, preview and accepted types are set when upload,
				// file-select-only or checkCrop is configured.
				if (jsBool(config, "canUpload") || jsBool(config, "isFileSelectOnly") || jsBool(config, "checkCrop")) {
					capEnv.maxFileSize = jsInt(config, "maxFileSize");
					capParms.setMaxFileSize(capEnv.maxFileSize);					
					capParms.setMultiFileSelect(jsBool(config, "multiItemSelect"));
					// checkCrop drives both the preview flag and the depositAtHome flag of the
					// capture parameters.
					boolean needsPreview = jsBool(config, "checkCrop"); 
					capParms.setPreview(needsPreview);
					capParms.setDepositAtHome(needsPreview);
					// preparing for file select
					Log.debug("Preparing mimeTypes: "
							+ jsString(config, "mimeTypes"));
					// Types are split on '~' and lower-cased: "image/JPEG~application/pdf" becomes
					// image/jpeg and application/pdf.
					List<String> mimeTypes = new ArrayList<String>();
					StringTokenizer st = new StringTokenizer(jsString(config, "mimeTypes"),
							"~");
					while (st.hasMoreTokens()) {
						mimeTypes.add(st.nextToken().toLowerCase());
					}
					Log.debug("mimeTypes array: "
							+ Utils.printArray(mimeTypes
									.toArray(new String[1])));
					capParms.setAcceptableFileTypes(mimeTypes);
				}

				Log.debug("before cleanImages...");
				// Pages from the previous configuration are cleared before templates are applied.
				cleanImages();
				Log.debug("after cleanImages...");

				if (showCanvas) {
					String templates = jsString(config, "templates");
					if (null != templates && templates.length() != 0) {
						// '=' is restored only now because the configuration parser would have
						// split on it.
						templates = templates.replace(
								"$EHDC_EQUALS$",
								"=");
						Log.debug("template String: " + templates);

						// Preprocess the templates...
						final List<Page> templateList = new ArrayList<Page>();
						{
							// Templates are separated by '~' and their fields by '^': a name, then
							// up to four numbers multiplied by the DPI into w, x, y and h. With
							// DPI 200, "Front^8.5^0^0^3.5" gives 1700, 0, 0 and 700; fields left
							// out stay 0.
							final StringTokenizer st = new StringTokenizer(
									templates, "~");
							StringTokenizer st2 = null;
							while (st.hasMoreTokens()) {
								String t = st.nextToken();
								st2 = new StringTokenizer(t, "^");

								String templateName = null;
								int w = 0, x = 0, y = 0, h = 0;

								try {
									templateName = st2.nextToken();
									if (st2.hasMoreTokens()) {
										w = (int) (capParms.getDPI() 
												* getDouble(st2.nextToken()));
									}
									if (st2.hasMoreTokens()) {
										x = (int) (capParms.getDPI()
												* getDouble(st2.nextToken()));
									}
									if (st2.hasMoreTokens()) {
										y = (int) (capParms.getDPI()
												* getDouble(st2.nextToken()));
									}
									if (st2.hasMoreTokens()) {
										h = (int) (capParms.getDPI()
												* getDouble(st2.nextToken()));
									}
								} catch (Exception e) {
									Log.warning("Templates were not defined correctly");
								}
								// A malformed entry is still added, with whatever fields parsed
								// before the failure.
								templateList.add(new Page(templateName,
										w, x, y, h));
							}
						}

						// If we have a template then wipe away the old objects.
						if (templateList.size() != 0) {
							// A non-empty list replaces the templates, locks reordering in the
							// preview and shows page 1. Without templates the preview may be
							// reordered.
							DocumentManager.setTemplates(templateList);
							if (previewEnabled) {
								previewPane.setReorderable(false);
								previewPane.reloadThumbs(); 
							}
							DocumentManager.setCurPage(1);
						}
					} else {
						if (previewEnabled)
							previewPane.setReorderable(true);
					}

					// Cropping for check/check scan
					imagePane
							.setDepositAtHome(jsBool(
									config, "checkCrop"));

					// cropRequired is static, so it applies to every Page.
					Page.cropRequired = jsBool(config, "requireCrop"); 
					
					// enableCrop installs the crop mode chosen by doubleClickCrop and listens for
					// crop events; otherwise cropping is switched off and the listener removed.
					if (jsBool(config, "enableCrop")) {
						imagePane.setCrop(jsBool(
								config, "doubleClickCrop"));
						imagePane.addCropListener(EnterpriseCaptureApplet.this);
					} else {
						imagePane.setNoCrop();
						imagePane.removeCropListener(EnterpriseCaptureApplet.this);
					}
				}
				capEnv.setImageDisplayType(capParms);

				return true;
			}
		});
	}

	public void enableCropping(String parm, String parm1) {
		// new Boolean(String) is true only for "true" in any case; anything else, null included,
		// gives false.
		Page.cropRequired = new Boolean(parm1);
		imagePane.setCrop(new Boolean(parm));
		imagePane.addCropListener(this);
	}

	public void paintPage(final int pageNumber) {
		if (activityThread == null) {
			activityThread = new ServiceInvokerThread(new ServiceRunnable() {
				@Override
				public void run() {
					// Templates and non-renderable pages are not painted, but the guard is still
					// released.
					if (DocumentManager.isCurrentTemplate()
							|| !DocumentManager.isCurrentRenderable()) {
					} else {
						AccessController
								.doPrivileged(new PrivilegedAction<Boolean>() {
									public Boolean run() {
										// The page is set on the current document directly rather
										// than through DocumentManager.setCurPage.
										DocumentManager.getCurrentDocument()
												.setCurPage(pageNumber);
										return true;
									}
								});
					}
					activityThread = null;
				}
			});
			activityThread.start();
		}
	}

	/**
	 * Uploads the captured pages together with the client information.
	 */
	private boolean invokeFileUpload() {
		Log.info("browser_name = " + clientInfo.getBrowser_name());
		Log.info("browser_version = " + clientInfo.getBrowser_version());
		Log.info("os_name = " + clientInfo.getOs_name());
		Log.info("os_version = " + clientInfo.getOs_version());
		Log.info("scanner_mfg = " + clientInfo.getScanner_mfg());
		Log.info("scanner_model = " + clientInfo.getScanner_model());

		// The invoker gets an empty path because it only uploads, using the session cookie and
		// clientInfo.
		String filepath = "";

		ServiceInvoker runner = new ServiceInvoker(filepath,
				EnterpriseCaptureApplet.this);

		// Only whether a cookie is present is logged, never its value.
		Log.info("Cookie being passed in: " + (cookie == null ? "none" : "present"));
		return runner.startFileUpload(cookie, clientInfo);
	}

	// Save the capture parameters for a transaction; returns null when there
	// are none.
	private String persistCaptureParams() {
		if (capParms != null) {
			// The returned string is what the invokers receive as their persisted parameters.
			return Utils.persistObject("parm", capParms);
		}
		return null;
	}
	
	private boolean isVista (String os) {
		boolean onVista = false;
	      try {
	         if( os != null ) { 
	            String winVersion = os.trim();
	            // A version whose first character is '6' or higher counts: "6.1" gives true and
	            // "5.1" false. A null or empty version gives false.
	            if (( winVersion.length() >= 1 ) && ( winVersion.charAt(0) >= '6' )) {
	               onVista = true;
	            }
	         }
	      }
	      catch (Exception ex ) {
	         Log.warning( "Exception " +ex.getMessage()+ ", caught checking for Vista. Proceeding..." );
	      }
	      return onVista;
	}

	// This method removes the selected item, the current page; removePage
	// also takes its preview selection away when the preview is enabled.
	public Boolean deleteItem() {
		return removePage();
	}

	/*
	 * Removes a single page by its number, if it exists.
	 */
	public Boolean removeSpecificPage(final int page) {
		return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
			public Boolean run() {
				// Page numbers above the real page count are refused with false. ALL_PAGES_REMOVED
				// is reported when the last real page goes.
				if (page <= DocumentManager.getRealPages()) {
					DocumentManager.remove(page);
					if (DocumentManager.getRealPages() == 0) {
						jsReportStatus(CaptureConstants.ALL_PAGES_REMOVED, ""); // Empty
					}
					return true;
				} else {
					return false;
				}

			}
		});
	}

	public Boolean removePage() {
		if (activityThread == null) {
			activityThread = new ServiceInvokerThread(new ServiceRunnable() {
				@Override
				public void run() {
					// Templates and submitted pages are not removed, and removal also needs an
					// image pane; the empty-document check below still runs.
					if (!DocumentManager.isCurrentTemplate())
						AccessController
								.doPrivileged(new PrivilegedAction<String>() {
									public String run() {
										if (imagePane != null
												&& !DocumentManager.isCurrentSubmitted()) {
											Log.info("Removing page "
													+ DocumentManager.getCurPage());
											if (previewEnabled)
												previewPane.removeSelection();
											DocumentManager
													.remove(DocumentManager
															.getCurPage());
											try {
												// After removal the current page number is applied
												// again to refresh the display. With no pages left,
												// the canvas and preview are blanked.
												if (DocumentManager
														.getNumPages() > 0) {
													DocumentManager
															.setCurPage(DocumentManager
																	.getCurPage());
												} else {
													imagePane.image = null;
													imagePane.repaint();
													if (previewEnabled) {
														previewPane.repaint();
													}
												}
											} catch (Exception pe) {
												Log.exception(pe);
												return null;
											}
											imagePane.scrollToTop();
										}
										return null;
									}
								});

					// Reported from the worker thread after the privileged block, so it also fires
					// when nothing was removed but the document is empty.
					if (DocumentManager.getNumPages() == 0) {
						jsReportStatus(CaptureConstants.ALL_PAGES_REMOVED, ""); // Empty
					}

					activityThread = null;
				}
			});
			activityThread.start();
			return true;
		}
		return false;
	}

	public String prevPage() {
		return AccessController
				.doPrivileged(new PrivilegedAction<String>() {
					public String run() {
						if (imagePane != null) {
							// Stays on page 1; the returned "0" carries no result.
							if (DocumentManager.getCurPage() > 1)
								DocumentManager
										.setCurPage(DocumentManager.getCurPage() - 1);

							imagePane.scrollToTop();
						}
						return "0";
					}
				});
	}

	public String nextPage() {
		return AccessController
				.doPrivileged(new PrivilegedAction<String>() {
					public String run() {
						// Spins until completeCrop's counter is back to zero, so navigation waits
						// for a running crop.
						while (syncCount != 0) {
							Thread.yield();
						}
						synchronized (this) {
							if (imagePane != null) {
								// Advances while below the page count or below the maximum page
								// count, so empty slots up to maxPages can be reached. On page 3
								// of 3 with maxPages 5 it moves to 4.
								if (DocumentManager.getCurPage() < DocumentManager
										.getNumPages()
										|| DocumentManager.getCurPage() < DocumentManager
												.getMaxPages()) {
									DocumentManager
											.setCurPage(DocumentManager.getCurPage() + 1);
								}
								imagePane.scrollToTop();
							}
						}
						return "0";
					}
				});
	}

	// Copys a resource from the JAR file to the path
	void persistFile(String filename, String path) throws IOException {
		// Copies a class-path resource to path in 16 KB chunks. A missing resource is logged and
		// skipped without an exception, while read or write failures are rethrown after the
		// streams are closed.
		final InputStream in = getResourceAsStream(filename);

		String line = "persist the file " + path + " resource " + filename;
		Log.debug(line);

		if (in == null) {
			String error = "Failed to read resource " + filename;
			Log.error(error);

			Log.debug(error);
			return;
		}

		String j = "Saving resource to " + path;
		Log.debug(j);
		Log.debug(j);

		FileOutputStream out = new FileOutputStream(new File(path));
		int count = 0;
		byte buf[] = new byte[16 * 1024];
		try {
			while ((count = in.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
		} catch (IOException ie) {
			Log.debug("Exception: " + ie.getMessage());
			throw ie;
		} finally {
			try {
				if (out != null) {
					out.close();
					out = null;
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				Log.warning("Exception: " + e.getMessage());
			}
			// Logged from finally, so it also appears after a failed copy.
			Log.info(filename + " persisted.");
		}
	}

	public boolean resetImage() {
		// Templates, and submitted pages that cannot be rendered, are left unchanged and count as
		// success.
		if (DocumentManager.isCurrentTemplate()
				|| (!DocumentManager.isCurrentRenderable() && DocumentManager
						.isCurrentSubmitted())) {
			return true;
		} else {
			imagePane.scrollToTop();
			return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
				public Boolean run() {
					boolean res = true;
					try {
						// Copy the original file to the modified versions.
						Page p = DocumentManager.getCurrentPage();

						// Undo crop before swapping out displayable
						p.setCropped(false);
						
						// Switch back to the original.
						if (capParms.getBuffImagePixelType() == BufferedImage.TYPE_INT_RGB) {
							// With an RGB pixel type the original is copied as is; other pixel
							// types are recolored into the modified file.
							copyFile(p.getOriginal(), p.getModified());
						} else {
							// Recolor the original to the current pixel type.
							ServiceInvoker sendRequest = new ServiceInvoker(p
									.getOriginal(), null);
							sendRequest.startImageManip(
									"Recolor", p
											.getOriginal(), p.getModified(),
									String
											.valueOf(capParms
													.getBuffImagePixelType()));
						}

						// Switch to modified as the current image.
						p.setCurrent(Page.MODIFIED);
						// The brightened file is deleted and the factor reset to 1.0, so the page
						// shows the unedited modified image.
						if (p.getBrightened() != null) {
							new File(p.getBrightened()).delete();
						}

						// Update the thumbnail.
						refreshThumbnail();

						// Reset brightness to default(1).
						p.setBrightnessFactor(1.0F);

						// invalidate and reload image
						DocumentManager.getCurrentPage().invalidate();
						DocumentManager.setCurPage(DocumentManager
								.getCurPage());
					} catch (Exception e) {
						res = false;
						Log.exception(e);
					}
					return res;
				}
			});
		}
	}
	
	public boolean createEmptyDocument() {
		DocumentManager.createEmptyDocument();
		return true;
	}

	public Boolean zoomIn() {
		if (activityThread == null) {
			activityThread = new ServiceInvokerThread(new ServiceRunnable() {
				@Override
				public void run() {
					if (DocumentManager.isCurrentTemplate()
							|| !DocumentManager.isCurrentRenderable()) {
					} else {
						AccessController
								.doPrivileged(new PrivilegedAction<Boolean>() {
									public Boolean run() {
										PageManager doc = DocumentManager
												.getCurrentDocument();
										double zoom = doc.getCurrentPage()
												.getZoomFactor();
										// Steps of 0.05 with a cap of 4.0: 1.0 becomes 1.05, while
										// a step from 3.98 to 4.03 is refused and nothing changes.
										zoom += .05;
										if (zoom <= 4.0) {
											// Apply the scale to all pages
											for (Page p : doc.getAllPages()) {
												p.setZoomFactor(zoom);
											}
											doc.setCurPage(doc.getCurPage());
										}
										return true;
									}
								});
					}
					activityThread = null;
				}
			});
			activityThread.start();
			return true;
		}
		return false;
	}

	public Boolean zoomOut() {
		if (activityThread == null) {
			activityThread = new ServiceInvokerThread(new ServiceRunnable() {
				@Override
				public void run() {
					if (DocumentManager.isCurrentTemplate()
							|| !DocumentManager.isCurrentRenderable()) {
					} else {
						AccessController
								.doPrivileged(new PrivilegedAction<Boolean>() {
									public Boolean run() {
										PageManager doc = DocumentManager
												.getCurrentDocument();
										double zoom = doc.getCurrentPage()
												.getZoomFactor();
										zoom -= .05;
										// Floor of 0.05: from 0.08 the result 0.03 is refused and
										// the zoom stays.
										if (zoom >= .05) {
											// Apply the scale to all pages
											for (Page p : doc.getAllPages()) {
												p.setZoomFactor(zoom);
											}
											doc.setCurPage(doc.getCurPage());
										}
										return true;
									}
								});
					}
					activityThread = null;
				}
			});
			activityThread.start();
			return true;
		}
		return false;
	}

	/**
	 * Rotates the current page's modified image (and the brightened image if
	 * it is the current one) in the given direction and redisplays it.
	 */
	public Boolean rotate(final String direction) {
		if (activityThread == null) {
			activityThread = new ServiceInvokerThread(new ServiceRunnable() {
				@Override
				public void run() {
					imagePane.scrollToTop();
					// Templates, non-renderable and submitted pages are not rotated, but
					// ROTATING_PAGE_COMPLETED is still reported.
					if (DocumentManager.isCurrentTemplate()
							|| !DocumentManager.isCurrentRenderable()
							|| DocumentManager.isCurrentSubmitted()) {
					} else {
						AccessController
								.doPrivileged(new PrivilegedAction<Boolean>() {
									public Boolean run() {
										boolean res = true;
										try {
											ServiceInvoker sendRequest = new ServiceInvoker(
													DocumentManager
															.getModifiedFileName(),
													null);
											Log.info("capEnv.brightnessFactor = "
													+ DocumentManager
															.getBrightnessFactor());
											// The modified file is rotated in place.
											res = sendRequest
													.startImageManip(
															"Rotate",
															DocumentManager
																	.getModifiedFileName(),
															DocumentManager
																	.getModifiedFileName(),
															direction);

											// The brightened copy is also rotated when it is the
											// displayed file. Otherwise the next brightness change
											// rebuilds it from the already rotated modified file.
											if (res) {
												// Rotate the brightened version
												// if needed
												if (DocumentManager
														.getCurrentFileName()
														.equals(
																DocumentManager
																		.getBrightenedFileName())) {
													sendRequest
															.startImageManip(
																	"Rotate",
																	DocumentManager
																			.getBrightenedFileName(),
																	DocumentManager
																			.getBrightenedFileName(),
																	direction);
												}
												// invalidate and reload image
												DocumentManager
														.getCurrentPage()
														.invalidate();
												DocumentManager
														.setCurPage(DocumentManager
																.getCurPage());
												refreshThumbnail();
											}
											sendRequest = null;
										} catch (Exception e) {
											res = false;
											Log
													.warning("1, Error during rotation "
															+ e.getMessage());
											Log.exception(e);
										}
										return res;
									}
								});
					}
					jsReportStatus(CaptureConstants.ROTATING_PAGE_COMPLETED, "");
					activityThread = null;
				}
			});
			activityThread.start();
			return true;
		}
		return false;
	}

	public Boolean rotate() {
		return rotate("right");
	}

	public Boolean increaseBrightness() {
		if (!DocumentManager.isCurrentTemplate()
				&& DocumentManager.isCurrentRenderable()
				&& !DocumentManager.isCurrentSubmitted()) {
			// Steps of 0.2 with a cap of 4.0: 3.9 becomes 4.0. The factor is stored before
			// changeBrightness checks the guard, so while another operation runs it is kept but
			// not yet rendered.
			float newBrightness = DocumentManager.getBrightnessFactor() + .2f;
			newBrightness = (newBrightness > 4.0f) ? 4.0f : newBrightness;
			DocumentManager.setBrightnessFactor(newBrightness);
		}
		return changeBrightness();
	}

	public Boolean decreaseBrightness() {
		if (!DocumentManager.isCurrentTemplate()
				&& DocumentManager.isCurrentRenderable()
				&& !DocumentManager.isCurrentSubmitted()) {
			// Floored at 0.0: 0.1 becomes 0.0. As with increaseBrightness, the factor is stored
			// even when rendering is refused.
			float newBrightness = DocumentManager.getBrightnessFactor() - 0.2f;
			newBrightness = (newBrightness < 0.0f) ? 0.0f : newBrightness;
			DocumentManager.setBrightnessFactor(newBrightness);
		}
		return changeBrightness();
	}

	private Boolean changeBrightness() {
		if (activityThread == null) {
			activityThread = new ServiceInvokerThread(new ServiceRunnable() {
				@Override
				public void run() {
					if (DocumentManager.isCurrentTemplate()
							|| !DocumentManager.isCurrentRenderable()) {
					} else {
						AccessController
								.doPrivileged(new PrivilegedAction<Boolean>() {
									public Boolean run() {
										boolean res = true;
										try {
											Page p = DocumentManager
													.getCurrentPage();
											ServiceInvoker sendRequest = new ServiceInvoker(
													p.getModified(), null);
											Log.info("capEnv.brightnessFactor = "
													+ p.getBrightnessFactor());
											// The brightened file is always rebuilt from the
											// modified file with the absolute factor, so repeated
											// steps do not compound.
											res = sendRequest
													.startImageManip(
															"ChangeBrightness",
															p.getModified(),
															p.getBrightened(),
															String
																	.valueOf(p
																			.getBrightnessFactor()));

											if (res) {
												p.setCurrent(Page.BRIGHTENED);
												// Rescales the brightened file, now current, into
												// the shared displayFile at the document's scale
												// factor before the pane reloads it.
												sendRequest
														.startImageManip(
																"Rescale",
																p.getCurrent(),
																capEnv.displayFile,
																String
																		.valueOf(DocumentManager
																				.getScaleFactor()));

												refreshThumbnail();
												imagePane.loadDisplayableImage();
											}
											sendRequest = null;
											imagePane.repaint();
										} catch (Exception e) {
											res = false;
											Log.warning("Error during change Brightntess "
															+ e.getMessage());
											Log.exception(e);
										}
										return res;
									}
								});
					}

					jsReportStatus(CaptureConstants.ADJUSTING_BRIGHTNESS_COMPLETED, "");
					activityThread = null;
				}
			});
			activityThread.start();
			return true;
		}
		return false;
	}

	private void refreshThumbnail() {
		// Without a preview in use there is no thumbnail to refresh.
		if (!previewEnabled) {
			return;
		}

		boolean res = true;
		try {
			Page p = DocumentManager.getCurrentPage();
			ServiceInvoker sendRequest = null;
			// Renderable pages get a thumbnail of the displayed file; others get an icon built
			// from the original.
			if (p.isRenderable()) {
				// render original / current image as thumbnail
				sendRequest = new ServiceInvoker(p.getCurrent(),
						null);
				res = sendRequest.startImageManip("Thumbnail", p
									.getCurrent(), DocumentManager
									.getCurrentThumb());
				if (res) {
					previewPane.updateThumb();
				}
			} else {
				// render an icon for the view
				sendRequest = new ServiceInvoker(p.getOriginal(),
						null);
				res = sendRequest.startImageManip("ThumbIcon", p
									.getOriginal(), DocumentManager
									.getCurrentThumb());
				if (res)
					previewPane.updateThumb();
			}
			sendRequest = null;

			previewPane.repaint();
		} catch (Exception e) {
			Log.error("1, Error during Thumbnail creation" + e.getMessage());
			Log.exception(e);
		}
	}

	public Boolean upload() {
		if (showCanvas) {
			imagePane.scrollToTop();
		}

		if (activityThread == null) {
			activityThread = new ServiceInvokerThread(new ServiceRunnable() {
				@Override
				public void run() {
					Boolean success = AccessController
							.doPrivileged(new PrivilegedAction<Boolean>() {
								public Boolean run() {
									// Nothing is sent unless every document validates; the result
									// is then false and no status is reported.
									if (DocumentManager.validateAll()) {
										try {
											// Plugin lifecycle event
											// initiation: onBeforeUpload
											PluginEvent event = new PluginEvent(
													EnterpriseCaptureApplet.this);
											event
													.addDataObject(
															"clientInfo",
															clientInfo);
											event
													.setApplet(EnterpriseCaptureApplet.this);
											// The error flags are cleared because uploadError sets
											// them on the same clientInfo.
											clientInfo.setError(false);
											clientInfo.setErrorDescription("");
											try {
												PluginEventLauncher
														.onBeforeUpload(event);
											} catch (PluginEventException ex) {
												Log.error(ex.getMessage());
												// A plugin can stop the upload by throwing; the
												// outer catch turns that into false.
												throw ex;
											}

											boolean success = invokeFileUpload();
											Log
													.debug("the final return value from upload is "
															+ success);

											return success;
										} catch (Exception e) {
											Log.exception(e);

											Log.debug("Done showing error...");
										}
									}

									return false;
								}
							});

					if (success.booleanValue()) {
						jsReportStatus(CaptureConstants.UPLOAD_COMPLETE, "");
					}

					activityThread = null;
				}
			});
			activityThread.start();
			return true;
		}
		return false;
	}

	public boolean receiveImage(String filename) {
		// numFiles 0 marks a scanned image, whose page count is not known in advance.
		return receiveImage(filename, 0);
	}

	/**
	 * Receives an image either when a scan has completed or when files have
	 * been collected from FileSelect. The contributed image is added to the
	 * local image stack: a modified copy, and when needed an icon and a
	 * thumbnail, are created and a page is added to the DocumentManager.
	 * 
	 * A size of 0 indicates scanning, where the number of pages is not known
	 * ahead of time.
	 */
	public synchronized boolean receiveImage(String filename, final int numFiles) {
		Log.info("Receiving image from Service Invoker...");
		try {
			// Plugin lifecycle event initiation: onBeforeReceiveImage
			PluginEvent event = new PluginEvent(this);
			event.addDataObject("clientInfo", clientInfo);
			event.addDataObject("docInfo", docInfo);
			event.addDataObject("filename", filename);
			event.addDataObject("size", numFiles);

			// Each received image takes the next scan sequence number, which also suffixes its
			// file names. With sequence 7 the modified file is tmproot, mod, uniquer, .pg and 7.
			docInfo.startPage = capEnv.scanSequence++;
			docInfo.renderable = true;
			docInfo.rendered = false;
			docInfo.fileType = null;
			docInfo.original = capEnv.tmproot + File.separator + ORIG
					+ capEnv.uniquer + FILE_SUFFIX + docInfo.startPage;
			docInfo.modified = capEnv.tmproot + File.separator + MOD
					+ capEnv.uniquer + FILE_SUFFIX + docInfo.startPage;
			docInfo.brightened = capEnv.tmproot + File.separator + BRITE
					+ capEnv.uniquer + FILE_SUFFIX + docInfo.startPage;
			docInfo.thumbnail = capEnv.tmproot + File.separator + THUMB
					+ capEnv.uniquer + FILE_SUFFIX + docInfo.startPage;

			// For imports the selected file itself is the original, and only JPEG extensions
			// render. "photo.JPEG" gives type JPEG and renders, "form.pdf" becomes an icon, and a
			// name with no dot is taken whole as the type.
			if (capEnv.isFileService) {
				clientInfo.setCapSource("UPLOAD");

				int dotOffset = filename.lastIndexOf(".");
				docInfo.original = filename;
				docInfo.fileType = filename.substring(dotOffset + 1);
				Log.info("File received from select: " + filename
						+ "\textenstion: " + docInfo.fileType);

				docInfo.renderable = "jpg".equalsIgnoreCase(docInfo.fileType)
						|| "jpe".equalsIgnoreCase(docInfo.fileType)
						|| "jpeg".equalsIgnoreCase(docInfo.fileType);

			} else if (remoteDepositLoaded) {
				// With the remote deposit plugin, a non-zero numFiles marks a jpg that is copied
				// to the modified file at once, and 0 marks a tif shown as an icon. The filename
				// argument is recorded as the scanner manufacturer.
				clientInfo.setCapSource("SCAN");

				// Determine image type
				docInfo.renderable = (numFiles != 0) ? true : false;
				
				if (docInfo.renderable) {
					docInfo.fileType = "jpg";
				} else {
					docInfo.fileType = "tif";
				}
				
				// For ordinary scans, neither branch runs: the image keeps renderable true and a
				// null file type.
				clientInfo.setScanner_mfg(filename);

				if (docInfo.renderable) {
					copyFile(docInfo.original, docInfo.modified);
					Log.debug("it is renderable so we shoud be doing this");
					docInfo.rendered = true;
				}
			}

			// Plugin lifecycle event initiation: onBeforeReceiveImage
			PluginEventLauncher.onBeforeReceiveImage(event);

			// Plugins have seen docInfo by now and may have changed its fields. A renderable image
			// not yet rendered gets its modified copy here, copied for RGB or recolored otherwise.
			if (docInfo.renderable && docInfo.rendered == false) {
				Log.info("Copying file (" + docInfo.original
						+ ") to mod file (" + docInfo.modified + ")");
				if (capParms.getBuffImagePixelType() == BufferedImage.TYPE_INT_RGB) {
					copyFile(docInfo.original, docInfo.modified);
					Log.debug("just copying");
				} else {
					// Recolor the file to the current pixel type.
					ServiceInvoker sendRequest = new ServiceInvoker(
							docInfo.original, null);
					sendRequest.startImageManip(
							"Recolor",
							docInfo.original, docInfo.modified, String
									.valueOf(capParms.getBuffImagePixelType()));
				}
				docInfo.rendered = true;
				
				if (previewEnabled) {
					Log.info("Creating image preview");
					previewPane.preparePreview(docInfo.modified,
							docInfo.thumbnail);
				}
			}

			// Non-renderable images get a generated icon as their modified image. For remote
			// deposit names containing ~~~, the first path is instead rescaled at factor 1.
			if (docInfo.rendered == false) {
				Log.debug("image is not renderable");
				if (remoteDepositLoaded && filename.indexOf("~~~") != -1) {
					Log.info("Starting remotedeposit rendering for "
							+ docInfo.original);

					// StringTokenizer treats each '~' as a delimiter, so the first token is the
					// text before the first '~'.
					final StringTokenizer st = new StringTokenizer(filename,
							"~~~");
					String orig = st.nextToken();
					if (remoteDepositLoaded) {
						Log.debug("I am going to rescale and not combine the images");
						// Rescale the first image into the modified file.
						ServiceInvoker sendRequest = new ServiceInvoker(
								orig, null);
						sendRequest.startImageManip(
								"Rescale", orig,
								docInfo.modified, String.valueOf(1));
					}
				} else {
					Log.info("Starting icon generation for "
							+ docInfo.original);
					// Convert the file to an icon
					ServiceInvoker sendRequest = new ServiceInvoker(
							docInfo.original, null);
					sendRequest.startImageManip("Icon",
							docInfo.original, docInfo.modified);
				}

				if (previewEnabled) {
					Log.info("Creating a thumbnail");

					// render preview icon
					final ServiceInvoker sendRequest = new ServiceInvoker(
							docInfo.original, null);
					sendRequest.startImageManip(
							"ThumbIcon",
							docInfo.original, docInfo.thumbnail);
				}
			}

			// A rescan, or a capture onto a template, places the page at the current page instead
			// of at its sequence number.
			int startPage = docInfo.startPage;
			if (docInfo.performingRescan) {
				startPage = DocumentManager.getCurPage();
			}
			Page p = DocumentManager.addPage(startPage,
					docInfo.renderable, docInfo.fileType, docInfo.original,
					docInfo.modified, docInfo.brightened, docInfo.thumbnail,
					clientInfo.getCapSource());

			// Icon pages are shown at zoom 1.0.
			if (docInfo.renderable == false) {
				p.setZoomFactor(1.0);
			} else if (remoteDepositLoaded && !capEnv.isFileService) {
				// a scanned page of the remote deposit plugin is shown at 0.3
				p.setZoomFactor(0.3);
			}

			if (numFiles > 0) {
				p.setCurrentSize(numFiles);
			}

			// An icon page's thumbnail was rendered above but not yet shown.
			if (previewEnabled && (docInfo.performingRescan || !docInfo.renderable)) {
				previewPane.reloadThumbs();
			}

			docInfo.performingRescan = false;

			Log
					.debug("DocumentManager.getCurPage() after addPage - "
							+ DocumentManager.getCurPage());
			// Page 0 means no page was selected yet, so page 1 is shown; otherwise the current
			// page is redisplayed.
			if (DocumentManager.getCurPage() == 0) {
				DocumentManager.setCurPage(1);
			} else {
				DocumentManager.setCurPage(DocumentManager
						.getCurPage());
			}
		} catch (Exception e) {
			// Errors are logged and the method still returns true.
			Log.exception(e);
		}

		return true;
	}

	public Boolean completeCrop() {
		// Returns as soon as the crop thread starts. CROP_COMPLETE is reported even when cropping
		// failed.
		imagePane.scrollToTop();
		if (activityThread == null) {
			activityThread = new ServiceInvokerThread(new ServiceRunnable() {
				@Override
				public void run() {
					// syncCount rises twice, outside and inside the privileged block, and falls
					// twice; nextPage waits until it is back to zero.
					syncCount++;
					AccessController.doPrivileged(new PrivilegedAction<String>() {
						public String run() {
							synchronized (this) {
								syncCount++;
								String res = "0";
								try {
									Page p = DocumentManager.getCurrentPage();
									// The page is invalidated so its image is reloaded after the
									// crop.
									p.invalidate();

									runner = new ServiceInvoker(
											p.getModified(), null);

									Log.info("Cropping Image = ");
									// Null ratios mean there is no selection. The page is still
									// marked cropped and the selection cleared.
									String[] rs = imagePane.getCropRatios();
									p.setCropped(true);
									if (rs != null
											&& runner
													.startImageManip(
															"Crop",
															p.getModified(),
															p.getModified(), rs)) {

										// The brightened copy is cropped with the same ratios when
										// it is the displayed file, keeping both files the same
										// size.
										if (p.getCurrent().equals(p.getBrightened())) {
											runner
													.startImageManip(
															"Crop",
															p.getBrightened(),
															p.getBrightened(),
															rs);
										}
									}
									runner = null;
									imagePane.clearCrop();
									refreshThumbnail();
									// Applying the current page again redisplays the cropped
									// image.
									DocumentManager.setCurPage(DocumentManager.getCurPage());
								} catch (Exception e) {
									res = "1, Error during cropping "
											+ e.getMessage();
									Log.exception(e);
								}
								syncCount--;
								return res;
							}
						}
					});
					syncCount--;
					// Sent after both counter decrements, once nextPage may proceed.
					jsReportStatus(CaptureConstants.CROP_COMPLETE, "");
					activityThread = null;
				}
			});
			activityThread.start();
			return true;
		}
		return false;
	}

	public Boolean rejectCrop() {
		
		if (activityThread == null) {
			activityThread = new ServiceInvokerThread(new ServiceRunnable() {
				@Override
				public void run() {
					imagePane.clearCrop();	
					imagePane.repaint();
					jsReportStatus(CaptureConstants.CROP_CANCELED, "");
					activityThread = null;
				}
			});
			activityThread.start();
			return true;
		}
		return false;
	}

	/**
	 * Simple byte stream copy from one file to another.
	 */
	private void copyFile(File in, File out) throws IOException {
		// Both streams close even when the copy fails; the target file is created or truncated.
		try (FileInputStream fis = new FileInputStream(in);
				FileOutputStream fos = new FileOutputStream(out)) {
			byte[] buf = new byte[1024];
			int i = 0;
			while ((i = fis.read(buf)) != -1) {
				fos.write(buf, 0, i);
			}
		}
	}

	/**
	 * Overload that saves from building the file objects over and over again.
	 * 
	 * @param in
	 *            File
	 * @param out
	 *            File
	 */
	private void copyFile(String in, String out) throws IOException {
		copyFile(new File(in), new File(out));
	}

	/**
	 * Called internally when the capture applet needs to report an error. The
	 * log is uploaded as an error document. Recognized errLevels are:
	 * scannerAccessError, scannerInitError, fileCaptureError, appletInitError
	 * and unknownError; each reports its own status to the page.
	 */
	public void uploadError(String errLevel) {
		// The live log is copied to LogCopy.txt, and the copy is what gets sent.
		final String logFile = capEnv.logroot + File.separator + "capturelog.txt";
		final String logCopy = capEnv.logroot + File.separator + "LogCopy.txt";
		Log.info("Attempting to upload Error: " + logCopy);
		AccessController
				.doPrivileged(new PrivilegedAction<String>() {
					public String run() {
						try {
							try {
								// copy log file to avoid server access
								// collisions
								copyFile(logFile, logCopy);

								// add to remove list in case upload does not
								// respond
								Utils.addFileToDelete(logCopy);
							} catch (Exception e) {
								Log.exception(e);
							}
							// The error document gets one page whose four image paths all point at
							// the log copy, tagged ERROR.
							DocumentManager.setErrorDocument();
							// set error document and upload
							DocumentManager.addPage(1, false, "txt",
									logCopy, logCopy, logCopy, logCopy,
									"ERROR");
							
							clientInfo.setError(true);
							clientInfo.setErrorDescription(errLevel);

							boolean success = invokeFileUpload();
							Log.info("invokeFileUpload: " + success);
							Log.info("errorDescription: " + errLevel);

							// Only these five levels send a status. Any other string, such as an
							// exception message passed by startScan, is uploaded without a report.
							if ("scannerAccessError".equals(errLevel)) {
								jsReportStatus(CaptureConstants.SCANNER_ERROR);
							} else if ("scannerInitError".equals(errLevel)) {
								jsReportStatus(CaptureConstants.SCANNER_COULD_NOT_BE_INITIALIZED);
							} else if ("fileCaptureError".equals(errLevel)) {
								jsReportStatus(CaptureConstants.FILE_SELECT_ERROR);
							} else if ("appletInitError".equals(errLevel)) {
								jsReportStatus(CaptureConstants.APPLET_INIT_ERROR);
							} else if ("unknownError".equals(errLevel)) {
								jsReportStatus(CaptureConstants.GENERIC_ERROR);
							}

							// Plugin lifecycle event initiation: onAfterUploadError
							PluginEvent event = new PluginEvent(EnterpriseCaptureApplet.this);
							event.setApplet(EnterpriseCaptureApplet.this);
							// The upload result travels to the plugins as "true" or "false" under
							// the key "1".
							event.addDataObject(Integer.toString(1), Boolean.toString(success));
							PluginEventLauncher.onAfterUploadError(event);
							
							Log.info("Upload Error complete.");
						} catch (Exception e) {
							Log.exception(e);
						}
						return null;
					}
				});
		
		// Runs outside the privileged block and after its catch, so the previous current document
		// is restored even when the upload step failed.
		DocumentManager.revertToPreviousCurrentDocument();
	}

	public void setScannerSource(final String s) {
		AccessController
				.doPrivileged(new PrivilegedAction<String>() {
					public String run() {
						// The user may have selected cancel, in which case we
						// aren't getting a valid value here.
						if (s == null || s.length() <= 0) {
							Log.warning("No scanner selected by user");
						} else {
							// The choice is saved both in the properties file and as a system
							// property for this JVM; null or empty input changes neither.
							Utils.setFileProperty(new File(capEnv.propfile),
									"twaindevice", s);
							System.setProperty("twaindevice", s);
							Log.debug("Setting selected scanner source: " + s);
						}
						return null;
					}
				});
	}

	public String getCurrentPage() {
		return "" + DocumentManager.getCurPage();

	}

	public void setCurrentPage(int page) {
		DocumentManager.setCurPage(page);
	}

	public void processPageChange(final PageChangeEvent event) {
		// A new thread runs for each event so the listener returns at once.
		new Thread(new Runnable() {
			public void run() {
				// stop an existing crop call (if in progress)
				if (cropStarted) {
					jsReportStatus(CaptureConstants.CROP_CANCELED, "");
					cropStarted = false;
				}
				
				// wait until image is painted
				while (!event.isPainted()) {
					// Polls every 10 ms until the pane reports the page painted; an interrupt ends
					// only one sleep.
					try {
						Thread.sleep(10);
					} catch (InterruptedException ie) {}
				}
				
				// The payload is "index,name", for example "2,Statement", and is escaped by
				// jsReportStatus.
				String docStatus = DocumentManager.getDocumentIndex()+","+DocumentManager.getDocumentName();
				jsReportStatus(CaptureConstants.LOADING_PAGE_COMPLETED, docStatus);			
			}
		}).start();		
	}
	
	/**
	 * Method from CropListener
	 */
	public void cropCompletedEvent(CropEvent e) {
		//set current Page to be Cropped
		DocumentManager.getCurrentPage().setCropped(true);
		
		// A one-click crop is applied at once; otherwise the page must call completeCrop.
		cropStarted = false;
		if (e.isOneClick()) {
			completeCrop();
		}
	}

	/**
	 * Method from CropListener
	 */
	public void cropStartedEvent(CropEvent e) {
		cropStarted = true;
		jsReportStatus(CaptureConstants.CROP_STARTED, "");
	}

	public void processPageSizeError(PageSizeErrorEvent event) {
		// The failing page number is sent as the payload.
		jsReportStatus(CaptureConstants.PAGE_SIZE_ERROR, event.getPageNum()+"");
	}

	public void pageAdded(PageChangeEvent event) {
		Log.info("Page added: " + event.getPageNumber());
	}

	public void pageRemoved(PageChangeEvent event) {
		Log.info("Page removed: " + event.getPageNumber());
	}

	public void documentAdded(PageChangeEvent event) {
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public String getInformationFromMetadta(String key) {
		// Returns an empty string rather than null when the key or the whole metadata map is
		// absent.
		return (getClientInformationFromMetaData(key) == null) ? ""
				: getClientInformationFromMetaData(key);
	}

	public void setAppMetadata(String query) {
		// Uses the same name=value list as setCaptureConfiguration: "a=1,b" stores a as 1 and b as
		// an empty string. Only the first two '='-separated tokens count.
		final StringTokenizer st = new StringTokenizer(query, ",");
		StringTokenizer st2 = null;
		// QueryString with name value pairs
		String nvp = null;
		while (st.hasMoreTokens()) {
			nvp = st.nextToken();
			st2 = new StringTokenizer(nvp, "=");
			String name = st2.nextToken();
			String value = null;
			try {
				value = st2.nextToken();
				Log.debug("Value in setAppMetadata= " + value);
				clientInfo.addAppMetadata(name, value);
			} catch (NoSuchElementException nsee) {
				// the value is not set
				value = "";
				clientInfo.addAppMetadata(name, value);
			}
		}
	}
	
	public void addToClientInformationMetaData(String key, String value) {
		clientInfo.addAppMetadata(key, value);
	}
	
	public String getClientInformationFromMetaData(String key) {
		Map<String, String> map = clientInfo.getAppMetadata(); 
		// A null map yields null rather than an exception.
		return (map == null) ? null : map.get(key);
	}
}
