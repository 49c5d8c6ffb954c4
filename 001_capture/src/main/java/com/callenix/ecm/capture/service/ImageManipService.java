/*
 * Runs one image operation from the command line. The first three arguments name the operation and
 * its input and output files, and any further arguments are passed on as its parameters. A
 * StatePing daemon thread logs keep-alive lines while the operation runs, and the process exits
 * with 0 only when doOperation returns true.
 */
package com.callenix.ecm.capture.service;

import com.callenix.ecm.capture.imageutils.ImageOp;
import com.callenix.ecm.capture.util.Log;
import com.callenix.ecm.capture.util.Utils;

public class ImageManipService {

	/**
	 * Copies array[start, end) into a new array; it returns null, not an empty array, when array
	 * is null or end is not past start, so exactly three arguments give null parameters.
	 */
	private static String[] subArray(String[] array, int startIndexInclusive, int endIndexExclusive) {
		String[] newarray = null;
		if(array != null && endIndexExclusive > startIndexInclusive) {
			newarray = new String[endIndexExclusive - startIndexInclusive];
			for(int i = 0; ((i + startIndexInclusive) < endIndexExclusive); i++) {
				newarray[i] = array[i + startIndexInclusive];
			}
		}
		return newarray;
	}
	private static String[] subArray(String[] array, int startIndexInclusive) {
		if(array == null) {
			return null;
		} else {
			return subArray(array, startIndexInclusive, array.length);
		}
	}

	public static void main(String[] args) {
		long startTime = System.currentTimeMillis();

		if(args == null || args.length < 3) {
			Log.info("Usage is: java com.callenix.ecm.capture.service.ImageManipService <operation> <input filename> <output filename> [<parm1> [<parm2>...]]");
			System.exit(1);
		}

		Log.info("The information coming in is: " + Utils.printArray(args));
		ImageOp op = ImageOp.getImageOp(args[0], args[1], args[2], subArray(args, 3));

		StatePing sp = new StatePing();
		sp.start();

		try {
			if(op.doOperation()) {
				long endTime = System.currentTimeMillis();
				Log.info("The Running time was " + (endTime - startTime) + " milliseconds");
				Log.info("Operation successful");
				// Exiting here means the error log below is reached only when doOperation returns
				// false or throws.
				System.exit(0);
			}
		} catch(Exception e) {
			Log.exception(e);
		}
		Log.error("There was a problem loading the files from disk for the operation");
		System.exit(1);
	}

}
