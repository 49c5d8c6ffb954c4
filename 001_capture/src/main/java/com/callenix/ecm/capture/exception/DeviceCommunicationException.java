package com.callenix.ecm.capture.exception;

/**
 * Thrown when a capture device (a scanner) cannot be talked to.
 */
public class DeviceCommunicationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message, with no cause.
	 */
	public DeviceCommunicationException(String msg) {
		super(msg);
	}
}
