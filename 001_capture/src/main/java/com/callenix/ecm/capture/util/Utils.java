package com.callenix.ecm.capture.util;

import com.callenix.ecm.capture.data.CaptureEnvironment;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The Utils class is used to define various public static utility methods.
 */
public class Utils {
	public static final String TWAIN_DEVICE = "twaindevice";
	public static final String TWAIN_DEVICE_MFG = "twaindevice_mfg";
	public static final String ALL_TWAIN = "alldevices";
	public static final String FILE_KEY = "file.";
	public static final String DELIM = "$";
	public static final String CAPTURE_SUCCESS = "Image capture successful";
	public static final String DEVICE_SUCCESS = "Devices accessed";
	public static final String KEEP_ALIVE = "KEEP-ALIVE";
	public static final String JPEG = "jpg";
	public static final String JPG = "jpg";
	public static final long MAX_UPLOAD_LIMIT = 10000000;
	public static final String EXIT_ON_CANCEL = "3";
	public static final String FILE_TOO_LARGE = "4";

	private static List<String> removeFiles = new ArrayList<String>();

	/**
	 * setSystemProperties is used to transfer values from a properties file to
	 * system properties and to transfer values from a resource properties
	 * stream into system properties and the properties file. Every property in
	 * the properties file is copied into the system properties. A resource
	 * property is only applied if it does not already exist as a system
	 * property, unless it is listed in the changeList. Each applied resource
	 * property is also written back to the properties file.
	 * 
	 * A property key called changeList may be set within the resource
	 * properties. The changeList is a string containing key(s) that it is
	 * allowed to override. If a key exists as a system property and the
	 * changeList contains that key, then that system property will be allowed
	 * to change.
	 * 
	 * @param fileProps
	 * @param isResProps
	 * @throws IOException
	 */
	public static void setSystemProperties(File fileProps, InputStream isResProps) throws IOException
	{
		boolean change = false;
		Properties props = null;
		Properties resProps = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try
		{
			// A missing properties file throws FileNotFoundException out of this method before any
			// resource property is applied.
			fis = new FileInputStream(fileProps);
			if (fis != null)
			{
				//Get properties from the property file
				props = new Properties();
				props.load(fis);
				
				//Put each property from file into system properties.
				for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements();)
				{
					String key = (String) e.nextElement();
					System.setProperty(key, props.getProperty(key));
					Log.debug("File to system, key: " + key + " value: " + System.getProperty(key));
				}
			}

			// Closed before the resource stream is read so the same file can be reopened for
			// writing below; the resource stream itself is never closed here.
			if (fis != null)
			{
				fis.close();
				fis = null;
			}

			if (isResProps != null)
			{
				//gets key/value pairs from the resource stream
				resProps = new Properties();
				resProps.load(isResProps);

				String changeStr = resProps.getProperty("changeList");
				
				//Loop through every property that was read from the resource stream.
				for (Enumeration<?> e = resProps.propertyNames(); e.hasMoreElements(); )
				{
					String path = null;
					String key = (String) e.nextElement();

					//if the key is not in system properties OR is in
					// changeStr...
					if (System.getProperty(key) == null || (changeStr != null && changeStr.indexOf(key) >= 0))
					{
						path = resProps.getProperty(key);
						
						//Add value to properties
						System.setProperty(key, path);
						Log.debug("Res to system, key: " + key + " value: " + System.getProperty(key));

						// props is null only if the file stream failed to open, which throws
						// first, so applied resource values are normally also written back to the
						// file.
						if (props != null)
						{
							props.setProperty(key, path);
							Log.debug("Res to file, key: " + key + ", value: " + path);
							change = true;
						}
					}
				}

				//If anything changed, write back to file.
				if (change)
				{
					Log.debug("properties file was updated");
					fos = new FileOutputStream(fileProps);
					props.store(fos, null);
				}
			}
		}
		finally
		{
			try
			{
				if (fis != null) fis.close();
				if (fos != null) fos.close();
			}
			catch (Exception ignore)
			{
				Log.exception(ignore);
			}
		}
	}

	/**
	 * Add a set of key/value pairs to the properties file
	 * 
	 * @param fileProps
	 * @param keyValPairs
	 */
	public static void setFileProperty(File fileProps, Map<String, String> keyValPairs)
	{
		if (keyValPairs.isEmpty())
		{
			return;
		}

		FileInputStream fis = null;
		FileOutputStream fos = null;
		Properties props;

		try
		{
			fis = new FileInputStream(fileProps);
			props = new Properties();
			props.load(fis);

			if (fis != null)
			{
				fis.close();
				fis = null;
			}

			// Opening the output stream truncates the file, so it must come after the existing
			// contents were loaded into props.
			fos = new FileOutputStream(fileProps);

			Properties addlFileProps = new Properties();

			addlFileProps.putAll(props);
			
			
			// Supplied pairs replace existing values with the same key; all other keys from the
			// file are kept.
			for (String key : keyValPairs.keySet())
			{
				addlFileProps.put(key, keyValPairs.get(key));
			}
			
			for (Enumeration<?> e = addlFileProps.propertyNames(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				Log.debug("addlFileProps, key: " + key + " value: "	+ addlFileProps.getProperty(key));
			}
			
			
			addlFileProps.store(fos, null);
		}
		catch (Exception e)
		{
			Log.warning("Failed to save key value pairs to the properties file.");
		}
		finally
		{
			try
			{
				if (fis != null) fis.close();
				if (fos != null) fos.close();
			}
			catch (Exception e)
			{
				Log.exception(e);
			}
		}
	}

	/**
	 * Add a key/value pair to the properties file
	 * 
	 * @param fileProps
	 * @param key
	 * @param value
	 */
	public static void setFileProperty(File fileProps, String key, String value) {
		Map<String, String> keyValPairs = new HashMap<String, String>();
		keyValPairs.put(key, value);
		setFileProperty(fileProps, keyValPairs);
	}

	/**
	 * Retrieve a property value from the specified properties file. Return null
	 * if the properties file canNOT be accessed.
	 * 
	 * @param fileProps
	 * @param key
	 * @return
	 */
	public static String getFileProperty(File fileProps, String key)
	{
		FileInputStream fis = null;
		Properties props;

		try
		{
			fis = new FileInputStream(fileProps);
			props = new Properties();
			props.load(fis);

			if (fis != null)
			{
				fis.close();
				fis = null;
			}

			// Null also means the key is absent, so callers cannot tell a missing key from an
			// unreadable file.
			return props.getProperty(key, null);
		}
		catch (Exception e)
		{
			Log.warning("Failed to get file property value for [" + key + "]");
			return null;
		}
		finally
		{
			try
			{
				if (fis != null) fis.close();
			}
			catch (Exception e)
			{
				Log.exception(e);
			}
		}
	}

	/**
	 * 
	 * @param property
	 * @param sysDefault
	 * @return
	 */
	public static String getSystemProperty(String property, String sysDefault)
	{
		String value = System.getProperty(property);
		return (value == null ? sysDefault : value);
	}

	/**
	 * 
	 * @param property
	 * @param sysDefault
	 * @return
	 */
	public static int getSystemProperty(String property, int sysDefault)
	{
		String value = System.getProperty(property);
		int intValue;

        try
        {
            // A present value that is not a whole number, such as "12px", falls back to sysDefault
            // with a warning.
            intValue = (value == null ? sysDefault : Integer.parseInt(value));
        }
        catch (NumberFormatException nfe)
        {
            Log.warning("NumberFormatException on parsing " + value);
            intValue = sysDefault;
        }

        return intValue;
	}

	/**
	 * 
	 * @param props
	 * @param property
	 * @param sysDefault
	 * @return
	 */
	public static String getProperty(Properties props, String property, String sysDefault) {
		// A system property wins over the supplied Properties; sysDefault applies only when
		// neither has the key.
		String value = System.getProperty(property);

		if (value == null) {
			value = props.getProperty(property);
		}
		return (value == null ? sysDefault : value);
	}

	/**
	 * 
	 * @param props
	 * @param property
	 * @param sysDefault
	 * @return
	 */
	public static int getProperty(Properties props, String property, int sysDefault) {
		String value = System.getProperty(property);

		if (value == null) {
			value = props.getProperty(property);
		}

		int intValue;

        try
        {
            intValue = (value == null ? sysDefault : Integer.parseInt(value));
        }
        catch (NumberFormatException nfe)
        {
            Log.warning("NumberFormatException on parsing " + value);
            intValue = sysDefault;
        }

        return intValue;
	}

	/**
	 * 
	 * @param index
	 * @param len
	 * @return
	 */
	static boolean indexInrange(int index, int len) {
		// True for 0 <= index < len, so it is always false when len is 0.
		return !(index < 0 || index >= len);
	}

	// Copy the source array elements into the destination
	// starting at destOffset
	static void copyFromTo(int[] src, int[] dest, int destOffset) {
		for (int i = 0; i < src.length; i++) {
			dest[destOffset + i] = src[i];
		}
	}

	/**
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isEmpty(int type) {
		// Only the low 8 bits are tested; 0x100 counts as empty, 0x101 does not.
		return (0xff & type) == 0;
	}

	/**
	 * 
	 * @param im
	 * @param target
	 */
	public static void waitFor(Image im, Component target) {
		MediaTracker tracker = new MediaTracker(target);

		// Wait for the image to finish loading.
		tracker.addImage(im, 1);

		try {
			// An interruption ends the wait early and the image may not be fully loaded when this
			// returns.
			tracker.waitForAll();
		}
		catch (InterruptedException e) {
			// Don't care
		}

		tracker.removeImage(im);
	}

	/**
	 * 
	 * @param file
	 * @return
	 */
	public static String getExtension(File file) {
		String extension = null;
		String filepath = file.getName();
		int lastDot = filepath.lastIndexOf('.');

		// A leading dot (".profile") or trailing dot ("scan.") yields null, as does a name without
		// a dot.
		if ((lastDot > 0) && (lastDot < (filepath.length() - 1))) {
			extension = filepath.substring(lastDot + 1).toLowerCase();
		}
		return extension;
	}

	/**
	 * 
	 * @param arr
	 * @return
	 */
	public static String printArray(double[] arr) {
		StringBuffer sbuf = null;

		sbuf = new StringBuffer();
		sbuf.append("double[]: ");
		for (int i = 0; i < arr.length; i++) {
			if (i != arr.length - 1) {
				sbuf.append(arr[i] + ", ");
			} else {
				sbuf.append(arr[i]);
			}
		}
		return sbuf.toString();
	}

	/**
	 * 
	 * @param arr
	 * @return
	 */
	public static String printArray(boolean[] arr) {
		StringBuffer sbuf = null;

		if (arr == null) {
			return "";
		}

		sbuf = new StringBuffer();
		sbuf.append("boolean[]: ");
		for (int i = 0; i < arr.length; i++) {
			if (i != arr.length - 1) {
				sbuf.append(arr[i] + ", ");
			} else {
				sbuf.append(arr[i]);
			}
		}
		return sbuf.toString();
	}

	/**
	 * 
	 * @param arr
	 * @return
	 */
	public static String printArray(String[] arr) {
		StringBuffer sbuf = null;

		if (arr == null) {
			return "";
		}

		sbuf = new StringBuffer();
		sbuf.append("String[]: ");
		for (int i = 0; i < arr.length; i++) {
			if (i != arr.length - 1) {
				sbuf.append(arr[i] + ", ");
			} else {
				sbuf.append(arr[i]);
			}
		}
		return sbuf.toString();
	}

	/**
	 * 
	 * @param arr
	 * @return
	 */
	public static String getArray(String[] arr) {
		StringBuffer sbuf = null;

		if (arr == null) {
			return "";
		}

		sbuf = new StringBuffer();
		for (int i = 0; i < arr.length; i++) {
			if (i != arr.length - 1) {
				sbuf.append(arr[i] + " ");
			} else {
				sbuf.append(arr[i]);
			}
		}
		return sbuf.toString();
	}

	/**
	 * 
	 * @param arr
	 * @return
	 */
	public static String printArray(int[] arr) {
		StringBuilder sbuf = null;

		if (arr == null) {
			return "";
		}

		sbuf = new StringBuilder();
		sbuf.append("int[]: ");
		for (int i = 0; i < arr.length; i++) {
			// Values are printed as unsigned hex, so -1 prints as ffffffff.
			String hvalue = hexVal(arr[i]);
			// Index 0 and every 612th element are followed by a newline instead of a comma, so the
			// first value is always on its own line.
			if (i % 612 == 0) {
				sbuf.append(hvalue + "\n");
			} else {
				if (i != arr.length - 1) {
					sbuf.append(hvalue + ", ");
				} else {
					sbuf.append(hvalue);
				}
			}
		}
		return sbuf.toString();
	}

	/**
	 * 
	 * @param filename
	 * @return
	 */
	public static Object readObject(String filename) {
		Object obj = null;
		try {
			// Any failure, including a missing file or unknown class, is logged and null is
			// returned.
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(filename))) {
				obj = in.readObject();
			}
		} catch (Exception ex) {
			Log.exception(ex);
		}
		return obj;
	}

	/**
	 * 
	 * @param prefix
	 * @param obj
	 * @return
	 */
	public static String persistObject(String prefix, Object obj) {
		File tmp = null;
		ObjectOutputStream os = null;
		try {
			// Temp files are created in the capture environment's jarroot directory and registered
			// for deleteMarkedFiles.
			tmp = File.createTempFile(prefix, ".tmp", new File(CaptureEnvironment.getInstance().jarroot));
			os = new ObjectOutputStream(new FileOutputStream(tmp));
			os.writeObject(obj);
		} catch (Exception ex) {
			Log.info("Error Creating File: " + ex.getMessage());
			// no file to hand on, as when there is nothing to persist; a partly written one is
			// still cleaned up
			if (tmp != null) {
				addFileToDelete(tmp.getAbsolutePath());
			}
			return null;
		}
		finally {
			try {
				// os is still null if the temp file could not be created
				if (os != null) {
					os.close();
				}
			} catch (IOException ioe) {
				Log.error("Error closing file: " + ioe.getMessage());
			}
		}
		addFileToDelete(tmp.getAbsolutePath());
		return tmp.getAbsolutePath();
	}

	/**
	 * 
	 * @param val
	 * @return
	 */
	public static String hexVal(int val) {
		return Integer.toHexString(val);
	}

	public static void addFileToDelete(String filename) {
		removeFiles.add(filename);
	}

	/**
	 * This public static method is called to remove a directory and all of its
	 * contents, sub-directories and files (since java does NOT remove
	 * directories that still contain anything, even an empty subdirectory).
	 */
	public static boolean removeDirectory(File f) {
		if (f == null)
		{
			return true;
		}

		if (f.isDirectory())
		{
			File[] todelete = f.listFiles();
			// A null listing (unreadable directory) throws here; deleteMarkedFiles catches and
			// logs it per entry.
			for (File file : todelete)
			{
				// A child that cannot be deleted now leaves this directory non-empty, so the
				// directory is also queued for deletion when the JVM exits.
				if (!removeDirectory(file))
					f.deleteOnExit();
			}
		}
		Log.info("Removing file: " + f.getAbsolutePath());
		// Deletion failure never throws; the file is queued for deletion at JVM exit and false
		// tells the caller it still exists.
		if (!f.delete())
		{
			f.deleteOnExit();
			return false;
		}

		return true;
	}

	public static void deleteMarkedFiles()
	{
		// The list is never cleared, so a second call tries the same paths again.
		for (String file : removeFiles)
		{
			try
			{
				removeDirectory(new File(file));
			}
			catch (Exception e)
			{
				Log.exception(e);
			}
		}
	}

	public static void mesg(String message)
	{
		// Every message is written to standard output prefixed with "99,".
		System.out.println(CaptureConstants.MESSAGE + "," + message);
	}

	/**
	 * 
	 * @param e
	 * @return
	 */
	public static String buildStackTraceWarning(Throwable e)
	{
		if (e == null)
		{
			return null;
		}
		StackTraceElement[] stack = e.getStackTrace();
		StringBuffer errorStr = new StringBuffer();
		for (StackTraceElement ste : stack)
		{
			// Only the frames are included, without the exception's class name or message.
			errorStr.append(ste.toString() + '\n');
		}
		return errorStr.toString();
	}



	public static boolean isJava64Bit() {
		String dataModel = System.getProperty("sun.arch.data.model");
		// Only JVMs that report this property as "64" count as 64-bit; a missing property gives
		// false.
		return "64".equalsIgnoreCase(dataModel);
	}

	/**
	 * Method used to return the current time stamp
	 * @return
	 */
	public static String getDateTime()
	{
		// A new formatter per call, since SimpleDateFormat is not thread-safe; local time with
		// millisecond precision, e.g. "2000-01-31 13:05:09.042".
		return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format(new Date());
	}
}
