/*
 * Crop notification whose source is the sender, carrying whether the crop used one-click mode.
 */
package com.callenix.ecm.capture.applet;

import java.util.EventObject;

public class CropEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private boolean oneClick;
	
	public CropEvent(Object source, boolean oneClick) {
		super(source);
		this.oneClick = oneClick;
	}
	
	public boolean isOneClick() {
		return oneClick;
	}
}
