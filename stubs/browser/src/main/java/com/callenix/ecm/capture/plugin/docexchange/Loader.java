package com.callenix.ecm.capture.plugin.docexchange;

/**
 * STAND-IN for the doc-exchange plugin, which is not in this repository. It has only the member
 * the applet calls, and says on standard output that it was switched to its test environment.
 */
public class Loader {

	public static void setTestEnvironment() {
		System.out.println("doc-exchange stand-in: test environment set");
	}
}
