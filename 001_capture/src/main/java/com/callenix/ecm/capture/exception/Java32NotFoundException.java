package com.callenix.ecm.capture.exception;

/**
 * Thrown when a plugin needs a 32-bit Java and the applet runs on a 64-bit one.
 */
public class Java32NotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * ServiceInvoker.detectJavaBitLevel throws this when Utils reports a 64-bit Java.
	 */
	public Java32NotFoundException(String msg) {
		super(msg);
	}
}
