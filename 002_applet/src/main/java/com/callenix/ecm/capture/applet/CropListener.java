/*
 * Receives CropEvents when a crop starts and when it completes.
 */
package com.callenix.ecm.capture.applet;

public interface CropListener {
	void cropStartedEvent(CropEvent evt);
	void cropCompletedEvent(CropEvent evt);
}
