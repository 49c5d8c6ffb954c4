package com.callenix.ecm.capture.exception;

/**
 * Thrown by a plugin's event listener to stop the applet operation that fired the event.
 */
public class PluginEventException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Whether the applet should upload its log as an error document for this failure.
	 */
	private boolean sendErrorLog = false;

	public PluginEventException(String msg) {
		super(msg);
	}

	/**
	 * Keeps the plugin's failure as the cause; the message becomes the cause's text.
	 */
	public PluginEventException(Throwable t) {
		super(t);
	}

	public boolean sendErrorLog() {
		return sendErrorLog;
	}
}
