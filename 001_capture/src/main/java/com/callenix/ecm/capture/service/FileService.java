package com.callenix.ecm.capture.service;

import com.callenix.ecm.capture.panel.CapturePanel;
import com.callenix.ecm.capture.util.CaptureConstants;
import com.callenix.ecm.capture.util.Log;
import com.callenix.ecm.capture.util.Utils;

import java.io.File;
import java.io.PrintStream;

/**
 * <b>FileService</b> facilities the capture of images files from the user desktop.
 * This class forwards a show panel request to CapturePanel, which lets the user
 * select the files to be captured.
 */
// TODO add methods for getProperties,getParameters that verify defaults are available
// use class members for these values when available
// otherwise get them from the props file then store them in the class members
public class FileService extends CaptureService {
    static final String SIZE_LIMIT_ERROR = "Image file size exceeded limit.";
    static final String DEF_CUR_DIR = System.getProperty("user.home") + File.separator + "Desktop";
    public static PrintStream out;
    public static PrintStream err;
    private static boolean usePrintStreams = false;

	/**
	 * <code>FileService</code> constructor
	 *
	 * @param filename filename of the image to be captured
	 * @param propsFileName the system properties file name to be used
	 * @param parmsFileName capture parameters file name
	 */
	public FileService(String filename, String propsFileName, String parmsFileName, PrintStream printonce, PrintStream errorstream ) {
		super(filename, propsFileName, parmsFileName);

		Log.debug("STARTING FILE SERVICE!!!");
		
		//only get print streams for this first instance
		if(printonce != null && errorstream != null) {
			setPrintStreams(printonce, errorstream);
			//store references for convenience
			FileService.out = printonce;
			FileService.err = errorstream;
			FileService.usePrintStreams = true;
		}
	}

    /**
     * The capture method
     * <p/>
     * Exit Codes:
     * 0 files are written successfully
     * 3 the user canceled the operation
     * 4 the file size limit was exceeded
     * 1 an exception occurred
     */
	public void capture() {
		File[] selFileList = null;
		String defDir = null;
		int numFilesCaptured = 0;
	
		//start a thread to write to the output stream to keep it alive
		StatePing statePing = new StatePing();

		try {
			statePing.start();

			//get the value of the directory from the properties file, if not use the default.
			defDir = Utils.getSystemProperty("file.current.directory", DEF_CUR_DIR);

            output(CaptureConstants.SELECTING_FILE, "User is selecting file");
			//call the panel passing the default directory to be set as the current directory (if it exists)
			selFileList = CapturePanel.createAndShowPanel(defDir, parms.isMultiFileSelect(),
                    parms.getAcceptableFileTypes(), parms.isPreview(), parms.getMaxFileSize(), parms.isDepositAtHome());

			// A null or empty selection is treated as a cancel.
			if(selFileList == null || selFileList.length == 0) {
				Log.warning("No file was captured, possibly user canceled operation.");
			}

			if (selFileList != null && selFileList.length > 0) {
				//since at least one file was selected, use the first entry's parent path for default input path for next time
				Utils.setFileProperty(propsFile, "file.current.directory", selFileList[0].getParentFile().getAbsolutePath());
				long totalFileSize = 0;
				// The running total is checked after each file. With a limit of 1000 and files of
				// 600 and 500 bytes, the second file throws after the first one's "20" line has
				// already been sent.
				for (int i = 0; i < selFileList.length; i++) {
					//sum the total sizes of ALL the files especially if multi file select allowed.
					totalFileSize += selFileList[i].length();
					//check except if total exceeds specified max file size
					checkFileSize(totalFileSize, parms.getMaxFileSize());
					//display the response mesg with each file name
					output(CaptureConstants.FILE_SELECTED, selFileList[i].getAbsolutePath() + "," + selFileList[i].length());
				}
				numFilesCaptured = selFileList.length;
				Log.info("Image capture successful");
				exitCode = 0;
			} else {
				Log.warning("No files captured!");
				// Exit code 3 means cancel.
				exitCode = Integer.parseInt(CaptureConstants.EXIT_ON_CANCEL);
			}

		} catch (FileTooLargeException fe) {
			Log.error(fe.getMessage());
			Log.exception(fe);
			// Exit code 4 means the size limit was exceeded; any other exception leaves the
			// initial 1.
			exitCode = Integer.parseInt(CaptureConstants.FILE_TOO_LARGE);
		} catch (Exception e) {
			Log.error("Error accessing file: " + e.getMessage());
			Log.exception(e);
		}

		// numFilesCaptured is set only on success, so a size failure reports 28 even if some "20"
		// lines were sent.
		if(numFilesCaptured == 0) {
        	//send the result to the applet
        	output(CaptureConstants.FILE_SELECT_CANCEL, "");
		} else {
			//report that files were captured
	        output(CaptureConstants.ALL_FILES_SELECTED, "");
		}
		
		Log.info("File service exit " + exitCode);

		//wrap up streams if provided
		if(usePrintStreams) {
			// Once closed, later output, debug and mesg calls write to closed streams.
			FileService.err.close();
			FileService.out.close();
		}
		
		//end the keep alive thread
        statePing.kill = true;
	}

	/**
	 * Constructor without print streams; delegates to {@link FileService#FileService(String, String, String, PrintStream, PrintStream)}
     */
	public FileService(String filename, String propsFileName, String parmsFileName) {
		this(filename, propsFileName, parmsFileName, null, null);
	}

	/**
	 * Transfer the showFileSelect method to the CapturePanel
	 *
	 * @return true if the panel was successfully displayed
	 */
	public boolean showFileSelect() {
		Log.debug("FileService.showFileSelect()");
		return CapturePanel.showWindow();
	}
	
	/**
	 * Check only the image file size, checks total file sizes if
	 * more than one has been selected.
	 *
	 * @param fileSize current file size
	 * @param maxSize maximum file size
	 * @throws com.callenix.ecm.capture.service.CaptureService.FileTooLargeException
	 */
	 public void checkFileSize(long fileSize, long maxSize) throws FileTooLargeException {
		// A total exactly equal to maxSize is accepted.
		if (fileSize > maxSize) {
			throw new FileTooLargeException(SIZE_LIMIT_ERROR);
		}
	}

	/**
	 * main method
	 *
	 * @param args main method arguments taking in capture information.
     * The first three parameters are mandatory and required in order. Can optionally include parameter to set the log level.
     * 0 The file's base name to be saved.
     * 1 The source/template properties file to reference.
     * 2 The capture parameters file.
     * 3 Optional. The logging level to use.
	 */
	public static final void main(String[] args) {
        Log.info("starting new FileService");
        if(args.length < 3) {
			Log.error("Invalid arguments. Usage: FileService <IMAGEFILE> <prop file> <params file> [<Log Level>]");
            // Exit code 2 means bad arguments.
            System.exit(2);
        }
        if(args.length > 3) {
			Log.debug("Setting logging level: " + args[3]);
            System.setProperty("log.level", args[3]);
        }

        //initialize the service with the file name, the properties file and the capture parameters file
		FileService fileService = new FileService(args[0], args[1], args[2]);

		//show the file selection panel
		fileService.capture();

		FileService.mesg("Exiting process");
		System.exit(fileService.exitCode);
	}
}
