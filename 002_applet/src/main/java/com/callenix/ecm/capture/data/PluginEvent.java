package com.callenix.ecm.capture.data;

import com.callenix.ecm.capture.applet.EnterpriseCaptureApplet;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
 * An applet lifecycle event handed to the plugins' listeners: the data objects the applet attached
 * to it by name, and the applet itself when it was set.
 */
public class PluginEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Names are unique: adding a second object under the same name replaces the first.
	 */
	private Map<String, Object> dataObjects = new HashMap<String, Object>();
	/**
	 * Null until setApplet is called.
	 */
	private EnterpriseCaptureApplet applet;

	public PluginEvent(Object source) {
		super(source);
	}

	public void addDataObject(String name, Object data) {
		dataObjects.put(name, data);
	}

	/**
	 * Null when no object was attached under that name.
	 */
	public Object getDataObject(String name) {
		return dataObjects.get(name);
	}

	public EnterpriseCaptureApplet getApplet() {
		return applet;
	}

	public void setApplet(EnterpriseCaptureApplet applet) {
		this.applet = applet;
	}
}
