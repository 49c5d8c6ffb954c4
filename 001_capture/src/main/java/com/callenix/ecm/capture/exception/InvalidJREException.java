package com.callenix.ecm.capture.exception;

/**
 * Thrown when the running Java is older than the capture applet needs.
 */
public class InvalidJREException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message, with no cause.
	 */
	public InvalidJREException(String msg) {
		super(msg);
	}
}
