/*
 * Uploads the files that an UploadManager lists to an HTTP URL and reports every step as a
 * "code,message" line on a shared print stream. The constructor does all the work. It builds a
 * DocumentHeaderDTO from the client information and the file sizes, then keeps making requests
 * while fewer than three attempts are counted, each opened by setupConnection and written by
 * sendFiles. sendFiles writes the serialized header and then each item as a zip entry on one
 * object stream, and reads back an EnterpriseCaptureResponseDTO whose classes isResponseClass
 * filters. It turns the response into failure codes or a retry, and the fields retryAttempt and
 * retryFile carry that retry state back to the constructor's loop.
 */
package com.callenix.ecm.capture.service;

import com.callenix.ecm.capture.data.ClientInformation;
import com.callenix.ecm.capture.data.DocumentHeaderDTO;
import com.callenix.ecm.capture.data.EnterpriseCaptureResponseDTO;
import com.callenix.ecm.capture.data.UploadManager;
import com.callenix.ecm.capture.util.CaptureConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UploadService
{
	/**
	 * Supplies client info, file names, sizes' files and the cookie; setCurPage moves its cursor,
	 * which changes what the other getters return.
	 */
	private UploadManager upMgr;

	/**
	 * Indexed by item number minus one, like items; filled by setupDocumentHeader and read by
	 * sendFiles.
	 */
	private String[] filePaths;

	private File[] items;

	private DocumentHeaderDTO docHeader;

	private HttpURLConnection servletConnection;

	/**
	 * The constructor loops while this is below 3; sendFiles sets it to 3 to stop, raises it on
	 * FILE_INCOMPLETE and lowers it when a batch is cut at the upload limit.
	 */
	private int retryAttempt = 0;

	/**
	 * 1-based number of the first item the next request sends; it becomes the header's item ID and
	 * is replaced by the item ID of a FILE_INCOMPLETE response.
	 */
	private int retryFile = 1;
	
	private String servletPath;

	private long fileSizeLimit;
	
	/**
	 * Static, so a stream given to one constructor redirects log and mesg for every caller until
	 * that constructor restores System.out.
	 */
	private static PrintStream out = System.out;

	public UploadService(UploadManager mgr, long max_bytes_supported, String url)
	{
		this(mgr, max_bytes_supported, url, null);
	}
	
	/**
	 * The upload runs entirely inside the constructor; the outcome is known only from the lines
	 * written to the stream, not from the object.
	 */
	public UploadService (UploadManager mgr, long max_bytes_supported, String url, PrintStream o)
	{
		if (o != null) {
			out = o;
		}
		log(CaptureConstants.CHILD_ON,"Initialized: servletPath = " + url);
		
		StatePing ping = new StatePing();
		ping.start();
		
		upMgr = mgr;

		// Page 1 is selected so the message below reports the first file's name and type.
		upMgr.setCurPage(1);
		mesg(upMgr.getCurrentFileName() + ": " + upMgr.getFileType());
		fileSizeLimit = max_bytes_supported;
		servletPath = url;

		// A false result means the size check failed and was already reported, so no connection is
		// opened.
		if (setupDocumentHeader()) {
			try {
				boolean successful = false;
				retryAttempt = 0;
				retryFile = 1;

				// Success sets retryAttempt to 3 to end the loop; an IOException from
				// setupConnection or disconnect leaves the loop at once through the catches below.
				while (retryAttempt < 3) {
					setupConnection();
					successful = sendFiles();

					if (successful) {
						retryAttempt = 3;
					}

					// Each attempt opens a fresh connection, so the current one is disconnected
					// after every pass, successful or not.
					servletConnection.disconnect();
				}
				// This line is written after any false result, even when sendFiles already
				// reported a size or server failure.
				if (!successful) {
					log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.UPLOAD_CONNECTION_ERROR);
				}
			} catch (MalformedURLException e) {
				mesg(e.getMessage());
				log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.UPLOAD_CONNECTION_ERROR);
			} catch (IOException e) {
				mesg(e.getMessage());
				log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.UPLOAD_CONNECTION_ERROR);
			}
		}
		
		ping.kill = true;
		
		// A supplied stream is closed here, so the caller must not write to it afterwards; later
		// instances log to standard output again.
		if (o != null) {
			o.close();
			out = System.out;
		}
	}

	/**
	 * Copies client details into a new header, names and measures each page's file, and rejects
	 * the upload when the total exceeds fileSizeLimit. Names and sizes are stored in the header
	 * only when it passes.
	 */
	private boolean setupDocumentHeader()
	{
		ClientInformation info = upMgr.getClientInfo();

		docHeader = new DocumentHeaderDTO(info.getSequence(), upMgr.getNumPages());
		docHeader.setBrowserName(info.getBrowser_name());
		docHeader.setBrowserVersion(info.getBrowser_version());
		docHeader.setOsName(info.getOs_name());
		docHeader.setOsVersion(info.getOs_version());
		docHeader.setScannerMfg(info.getScanner_mfg());
		docHeader.setScannerModel(info.getScanner_model());
		docHeader.setCaptureMethod(info.getCapSource());
		docHeader.setError(info.isError());
		docHeader.setErrorDescription(info.getErrorDescription());
		docHeader.setAppMetadata(info.getAppMetadata());

		out.println("Cosa going into DTO: " + info.getCosa());

		//default to ENT if CoSA is not set
		docHeader.setCosaName(info.getCosa() == null ? "ENT" : info.getCosa());
		docHeader.setCommunicationChannel("Internet");

		filePaths = new String[docHeader.getNumItems()];
		items = new File[docHeader.getNumItems()];

		long totalBytes = 0;
		long[] lengths = new long[docHeader.getNumItems()];
		String[] names = new String[docHeader.getNumItems()];

		// Pages run from 1 to getNumItems; afterwards the manager's cursor stays on the last page.
		for (int i = 1; i <= docHeader.getNumItems(); i++) {
			upMgr.setCurPage(i);
			mesg("name of the file[" + i + "]: " + upMgr.isUnmodifiedFile());

			if(upMgr.isUnmodifiedFile())
			{
				mesg("upMgr.getOriginalFileName() = " + upMgr.getOriginalFileName());
				// Keeps the last path component, e.g. "dir/a.pdf" gives "a.pdf" when the separator
				// is "/".
				names[i - 1] = upMgr.getOriginalFileName().substring(upMgr.getOriginalFileName().lastIndexOf(File.separator) + 1);
			}else
			{
				// Changed pages get generated names, e.g. page 2 of type "pdf" becomes
				// "item2.pdf".
				names[i - 1] = "item" + i + "." + upMgr.getFileType();	
			}
					
			filePaths[i - 1] = upMgr.getCurrentFileName();
			items[i - 1] = new File(upMgr.getCurrentFileName());

			// File.length returns 0 for a missing file, so such an item counts as empty here.
			lengths[i - 1] = items[i - 1].length();
			totalBytes += lengths[i - 1];
			mesg("fileNames[" + (i - 1) + "]: " + names[i - 1]);
			mesg("fileSizes[" + (i - 1) + "]: " + lengths[i - 1]);
		}

		mesg("File size limit: " + this.fileSizeLimit);
		mesg("Total file size: " + totalBytes);
		mesg("Capture source: " + info.getCapSource());

		// E.g. a limit of 1000 with files of 600 and 500 bytes totals 1100 and fails, unless the
		// capture source is "SCAN".
		if (totalBytes > this.fileSizeLimit && !"SCAN".equals(info.getCapSource())) {
			log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.FILE_SIZE_ERROR);

			return false;
		}

		docHeader.setFileNames(names);
		docHeader.setFileSizes(lengths);

		return true;
	}

	/**
	 * Returns false only for a single item over MAX_UPLOAD_LIMIT, a FILE_INCOMPLETE answer or any
	 * other failure answer; every other outcome, including no response or an exception, returns
	 * true and ends the constructor's loop.
	 */
	private boolean sendFiles()
	{
		boolean sendStatus = true;

		try {
			// Tells the server which item this request starts with.
			docHeader.setItemID(retryFile);

			ObjectOutputStream objectOutput = new ObjectOutputStream(servletConnection.getOutputStream());
			mesg("Uploading Document Header");

			objectOutput.writeObject(docHeader);
			objectOutput.flush();
			// After the header, the stream forgets it, and the zip bytes of each item follow on
			// the same stream.
			objectOutput.reset();

			boolean uploadSucceeded = true;
			String[] names = docHeader.getFileNames();
			long currentSize = 0;

			// A retry resends only from retryFile onward, not the items before it.
			int i = retryFile;

			while (uploadSucceeded && i <= docHeader.getNumItems()) {
				// currentSize holds bytes already written in this request, so the limit applies to
				// the batch, not to one item.
				long newSize = currentSize + items[i - 1].length();

				// E.g. with a limit of 10 MB and 6 MB already sent, a 3 MB item is written, a 12
				// MB item fails outright and a 5 MB item cuts the batch.
				if (newSize <= CaptureConstants.MAX_UPLOAD_LIMIT) {
					mesg("Writing document: " + docHeader.getSequenceID() + "\titem: " + i);
					mesg("filePaths[" + i + "-1] = " + filePaths[i - 1]);

					FileInputStream itemInput = new FileInputStream(items[i - 1]);

					byte[] buffer = new byte[4096];
					int bytesRead = 0;

					// Counts 5,000,000-byte thresholds for the garbage-collection call below.
					int progressCheck = 1;
					long itemLength = items[i - 1].length();
					long totalBytesRead = 0;

					// The first progress line has three fields (item, count, 0); later ones have
					// two (item, percent).
					log(CaptureConstants.UPLOADING, i + "," + docHeader.getNumItems() + ",0");

					// This local shadows the static stream, yet log and mesg still write to the
					// static one. Each item gets its own single-entry zip at maximum compression,
					// and it is never closed because that would close objectOutput.
					ZipOutputStream out = new ZipOutputStream(objectOutput);
					out.setLevel(9);
					ZipEntry e = new ZipEntry(names[i - 1]);
					out.putNextEntry(e);

					while ((bytesRead = itemInput.read(buffer)) != -1) {
						out.write(buffer, 0, bytesRead);
						out.flush();
						totalBytesRead += bytesRead;
						// E.g. 8192 of 20000 bytes read reports 8192*100/20000 = 40.
						log(CaptureConstants.UPLOADING, i + "," + (itemLength > 0 ? (100 * totalBytesRead / itemLength) : 100));

						// GC runs once bytes pass 5,000,000, then 10,000,000, and so on, as
						// progressCheck grows.
						if (totalBytesRead - (5000000 * progressCheck) > 0) {
							System.gc();
							progressCheck++;
						}
					}
					itemInput.close();

					out.closeEntry();
					out.flush();

					mesg("Total bytes written to output stream: " + totalBytesRead);
					log(CaptureConstants.UPLOAD_DONE, "Upload performed, awaiting repsonse...");

					currentSize = newSize;
				} else if (items[i - 1].length() > CaptureConstants.MAX_UPLOAD_LIMIT) {
						log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.FILE_SIZE_ERROR);
						// a single item over the limit can never be sent, so stop retrying
						retryAttempt = 3;
						return false;
				} else {
					// If the server then answers FILE_INCOMPLETE, the increment there cancels this
					// decrement, so the next request, starting at the item it names, is not
					// counted as a new attempt.
					retryAttempt--;
					break;
				}

				i++;
			}

			// Closing the object stream ends the request body; getInputStream then waits for the
			// server's answer.
			objectOutput.close();

			InputStream servletInput = servletConnection.getInputStream();
			ObjectInputStream servletInStream = null;	
			
			EnterpriseCaptureResponseDTO response = null;
			if(servletInput != null)
				servletInStream = new ObjectInputStream(servletInput) {
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
					{
						if (!isResponseClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in upload response");
						}
						return super.resolveClass(desc);
					}

					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
					{
						throw new InvalidClassException("Unexpected proxy class in upload response");
					}
				};
						
			if(servletInStream != null)
			{
				try
				{
					// An accepted object of another class fails this cast and is caught the same
					// way.
					response = (EnterpriseCaptureResponseDTO) servletInStream.readObject();
				}catch(Exception e)
				{
					com.callenix.ecm.capture.util.Log.info("Exception reading object from ObjectInputStream: " + e);
					e.printStackTrace(out);
					e.printStackTrace(System.out);
				}
			}
						
			if(response != null)
			{
				com.callenix.ecm.capture.util.Log.info("sendFiles() - servletConnection response successful: " + response.isSuccessful());
				com.callenix.ecm.capture.util.Log.info("sendFiles() - servletConnection response received: " + response.getMessage());
				com.callenix.ecm.capture.util.Log.info("sendFiles() - servletConnection transid received: " + response.getTransID());
				com.callenix.ecm.capture.util.Log.info("sendFiles() - servletConnection Hold Amount for Easy Deposit received " + response.getHoldAmount());
				com.callenix.ecm.capture.util.Log.info("sendFiles() - servletConnection Hold Duration for Easy Deposit received received: " + response.getHoldDuration());
			}else
			{
				// With no response, the check below logs "No files..." and the method still
				// returns true, so no retry follows.
				out.println("DTO RESPONSE IS NULL");
				uploadSucceeded = false;
			}
			
			// The message prefix picks the report: VIRUS, FILE_INCOMPLETE (retry),
			// GENERIC_PROCESSOR, CONTENT_VALIDATOR or anything else.
			if(response != null && response.isSuccessful() == false)
			{
				if (response.getMessage() != null && response.getMessage().startsWith("VIRUS")) {
					log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.VIRUS_ERROR
								+ "," + response.getTransID()
									+ "," + response.getSequenceID()
										+ "," + response.getItemID());
				} else if (response.getMessage() != null
						&& response.getMessage().startsWith(
								"FILE_INCOMPLETE")) {
					// The next request starts at the item the server names, resending it and all
					// later items.
					retryFile = response.getItemID();
					++retryAttempt;
					return false;
				} else if(response.getMessage() != null
						&& response.getMessage().startsWith(
								"GENERIC_PROCESSOR_ERROR_ENCOUNTERED")) {
					String errorCode = "";
					String errorMsg = response.getMessage();
					//If the msg starts with error code, parse it to get error code
					out.println("DTOConsts.DTOConsts.CONTENT_VALIDATOR_.length()== "+"GENERIC_PROCESSOR_ERROR_ENCOUNTERED".length());
					out.println("errorMsg.length()== "+errorMsg.length());
					// The prefix is 35 characters and the code starts at index 37, after two
					// separator characters; a message of 37 characters or fewer logs nothing in
					// this branch.
					if (errorMsg.length() > ("GENERIC_PROCESSOR_ERROR_ENCOUNTERED"
																.length() + 2)) {
						errorCode = errorMsg
										.substring("GENERIC_PROCESSOR_ERROR_ENCOUNTERED"
																.length() + 2);
						out.println("errorCode in UploadService = "+errorCode);
						if(errorCode == null)
							errorCode = "";
						// Known codes map to fixed labels followed by the code; other codes go out
						// as SERVER_UPLOAD_ERROR.
						if (errorCode.equals(CaptureConstants.CONTENTVALIDATOR_MSG_ENDORSEMENT_FAIL)) {
							//Endorsement failure
							log(CaptureConstants.UPLOAD_FAILED, "ENDORSEMENT_FAIL" +"," +errorCode);
						} else if (errorCode.equals(CaptureConstants.CONTENTVALIDATOR_MSG_CAR_FAIL)) {
							//CAR failure
							log(CaptureConstants.UPLOAD_FAILED, "CAR_FAIL" +"," +errorCode);
						} else if (errorCode.equals(CaptureConstants.CONTENTVALIDATOR_MSG_MICR_FAIL_1)|| errorCode.equals(CaptureConstants.CONTENTVALIDATOR_MSG_MICR_FAIL_2)) {
							//MICR Failure
							log(CaptureConstants.UPLOAD_FAILED, "MICR_FAIL" +"," +errorCode);
						} else if (errorCode.equals(CaptureConstants.CONTENTVALIDATOR_MSG_DUPLICATE)) {
							//Duplicate item
							log(CaptureConstants.UPLOAD_FAILED, "DUPLICATE" +"," +errorCode);
						} else {
							//Generic error code
						log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.SERVER_UPLOAD_ERROR
									+ "," + errorCode);
						}
					}
				}else if (response.getMessage() != null
						&& response.getMessage().startsWith(
								"CONTENT_VALIDATOR_ERROR_ENCOUNTERED")) {
					String errorCode = "";
					String errorMsg = response.getMessage();
					// Same parsing as the generic branch, but a message too short for a code falls
					// to the SERVER_UPLOAD_ERROR line with the raw message.
					if (errorMsg.length() > ("CONTENT_VALIDATOR_ERROR_ENCOUNTERED"
																.length() + 2)) {
						errorCode = errorMsg
										.substring("CONTENT_VALIDATOR_ERROR_ENCOUNTERED"
																.length() + 2);
						if(errorCode == null)
							errorCode = "";
						// Each code maps to its CONTENT_VALIDATION constant followed by the
						// transaction, sequence and item IDs.
						if (errorCode
								.equals(CaptureConstants.CONTENTVALIDATOR_MSG_INVALID_TYPE)) {
							log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.CONTENT_VALIDATION_INVALID_TYPE
									+ "," + response.getTransID()
										+ "," + response.getSequenceID()
											+ "," + response.getItemID());
						} else if (errorCode
								.equals(CaptureConstants.CONTENTVALIDATOR_MSG_RESOURCE_ERROR)) {
							log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.CONTENT_VALIDATION_CANNOT_ACCESS_URL
									+ "," + response.getTransID()
										+ "," + response.getSequenceID()
											+ "," + response.getItemID());
						} else if (errorCode
								.equals(CaptureConstants.CONTENTVALIDATOR_MSG_INVALID_IMAGE)) {
							log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.CONTENT_VALIDATION_DAMAGED_IMAGE
									+ "," + response.getTransID()
										+ "," + response.getSequenceID()
											+ "," + response.getItemID());
						} else if (errorCode
								.equals(CaptureConstants.CONTENTVALIDATOR_MSG_INVALID_PDF)) {
							log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.CONTENT_VALIDATION_DAMAGED_PDF
									+ "," + response.getTransID()
										+ "," + response.getSequenceID()
											+ "," + response.getItemID());
						} else if (errorCode
								.equals(CaptureConstants.CONTENTVALIDATOR_MSG_SECURED_PDF)) {
							log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.CONTENT_VALIDATION_PASSWORDED_PDF
									+ "," + response.getTransID()
										+ "," + response.getSequenceID()
											+ "," + response.getItemID());
						} else if (errorCode
								.equals(CaptureConstants.CONTENTVALIDATOR_MSG_PRINT_DISABLED_PDF)) {
							log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.CONTENT_VALIDATION_PRINTING_DISABLED_PDF
									+ "," + response.getTransID()
										+ "," + response.getSequenceID()
											+ "," + response.getItemID());
						} else if (errorCode
								.equals(CaptureConstants.CONTENTVALIDATOR_MSG_INVALID_EXCEL)
								|| errorCode
										.equals(CaptureConstants.CONTENTVALIDATOR_MSG_EXCEL_ROWS_EXCEEDED)) {
							log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.CONTENT_VALIDATION_EXCEL_FILE_DAMAGED
									+ "," + response.getTransID()
										+ "," + response.getSequenceID()
											+ "," + response.getItemID());
						} else if (errorCode
								.equals(CaptureConstants.CONTENTVALIDATOR_MSG_INVALID_WORD)) {
							log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.CONTENT_VALIDATION_WORD_FILE_DAMAGED
									+ "," + response.getTransID()
										+ "," + response.getSequenceID()
											+ "," + response.getItemID());
						} else {
							log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.CONTENT_VALIDATION_SYSTEM_ERROR
									+ "," + response.getTransID()
										+ "," + response.getSequenceID()
											+ "," + response.getItemID());
						}
					}else {
					log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.SERVER_UPLOAD_ERROR
								+ "," + response.getTransID() + ","
									+ response.getMessage());
					}
				} else {
				// Other failure messages are reported with the transaction ID and the whole
				// message.
				log(CaptureConstants.UPLOAD_FAILED, CaptureConstants.SERVER_UPLOAD_ERROR
							+ "," + response.getTransID() + ","
								+ response.getMessage());
				}
				// the failure is reported, no transaction was made, and a retry would meet the same
				// answer
				retryAttempt = 3;
				return false;
			}else if (response != null)
			{
				//Save up Hold information for Easy Deposit, if this info is returned
				ClientInformation info = upMgr.getClientInfo();
				// The header was already sent, so these values change only the client information
				// held by the manager.
				info.addAppMetadata("ezdHoldAmount", response.getHoldAmount());
				info.addAppMetadata("ezdHoldDuration", response.getHoldDuration());
				com.callenix.ecm.capture.util.Log.info("Before upload success - Hold Info for Easy Deposit is set to Client Info");
			}
			
			// uploadSucceeded is true here only when a response exists, so getTransID always has
			// an object.
			if (docHeader.getNumItems() > 0 && uploadSucceeded) {
				out.println("Inside docHeader.getNumItems() > 0 && uploadSuccess in UploadService");
				log(CaptureConstants.ALL_UPLOAD_DONE, response.getTransID() + "");
				sendStatus = true;
			} else {
				sendStatus = true;
				log(CaptureConstants.UPLOAD_FAILED, "No files...");
			}
		} catch (Exception e) {
			e.printStackTrace(out);
			sendStatus = true;
			log(CaptureConstants.UPLOAD_FAILED, "No files...");
		}

		return sendStatus;
	}

	/**
	 * Each call makes a new connection; with output enabled, HttpURLConnection sends a POST once
	 * sendFiles asks for the output stream. The octet-stream type fits a body of serialized
	 * objects and zip bytes.
	 */
	private void setupConnection() throws IOException, MalformedURLException
	{
		Object content = null;
		mesg(servletPath);
		servletConnection = (HttpURLConnection) new URL(servletPath).openConnection();
		com.callenix.ecm.capture.util.Log.info("servletConnection opened");
		servletConnection.setRequestProperty("Content-Type", "application/octet-stream");
		servletConnection.setRequestProperty("Connection", "Keep-Alive");
		// the browser's session goes along with the upload
		if (upMgr.getCookie() != null) {
			servletConnection.setRequestProperty("Cookie", upMgr.getCookie());
		}
		servletConnection.setDoInput(true);
		servletConnection.setDoOutput(true);
		servletConnection.setUseCaches(false);
		servletConnection.setDefaultUseCaches(false);
	}

	/**
	 * Wraps free-text progress notes under the MESSAGE code.
	 */
	protected static void mesg(String mesg)
	{
		log(CaptureConstants.MESSAGE, mesg);
	}

	public static void main(String[] args)
	{
		// Takes exactly three arguments: the value UploadManager.deserialize reads, the size limit
		// and the upload URL.
		if (args.length != 3) {
			log(CaptureConstants.CHILD_INIT_FAILED,"Arguments were inaccurate");
			System.exit(1);
		}

		long file_size_limit = 0;

		try {
			// Integer.valueOf limits the value to int range, e.g. "3000000000" throws and exits
			// with CHILD_INIT_FAILED.
			file_size_limit = Integer.valueOf(args[1]).longValue();
		} catch (NumberFormatException e) {
			log(CaptureConstants.CHILD_INIT_FAILED,"file size limit: " + e.getMessage());
			System.exit(1);
		}

		// All work happens in the constructor; the instance itself is discarded.
		new UploadService(UploadManager.deserialize(args[0]), file_size_limit, args[2]);
	}
	
	/**
	 * One line per report; the message may hold more commas, e.g. a progress line whose message is
	 * "2,40".
	 */
	private static void log(String code, String message) {
		out.println(code + "," + message);
	}

	/**
	 * Accepts only primitive types and classes under the four listed package prefixes, looking
	 * through array wrappers.
	 */
	private static boolean isResponseClass(String name)
	{
		String n = name;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		// A single letter is a primitive descriptor, e.g. "[I" becomes "I" and is accepted.
		if (n.length() == 1) {
			return true;
		}
		// Unwraps object array element names, e.g. "[Ljava.lang.String;" becomes
		// "java.lang.String".
		if (n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("com.callenix.ecm.capture.")
				|| n.startsWith("java.lang.")
				|| n.startsWith("java.util.")
				|| n.startsWith("java.math.");
	}
	
	/**
	 * Compares the file's length to the limit; equal passes, e.g. 10 bytes with a limit of 10
	 * gives "1: File size ok", and a missing file has length 0.
	 */
	public String checkFileSize(File file_to_send,long max_bytes_supported)
	{
		String file_size_includes_header = "0: File too large";
		String file_size_ok = "1: File size ok";
		if (file_to_send.length() > max_bytes_supported)
		{
			return file_size_includes_header;
		}
		else
		{
			return file_size_ok;
		}
	}
}
