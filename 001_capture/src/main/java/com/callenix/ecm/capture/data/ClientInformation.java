/*
 * Holds one client's capture environment as plain fields that are set one by one and read back
 * through matching getters; nothing is checked or derived. It implements Serializable so that a
 * whole instance, metadata map included, can be written out and read back elsewhere. The flag and
 * the description of an error are separate fields, so setting one never sets the other.
 */
package com.callenix.ecm.capture.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What the applet knows of the client that captures a document: browser, operating system,
 * scanner, capture source and the page's own metadata. Travels with the UploadManager to the
 * upload service.
 */
public class ClientInformation implements Serializable {
	/**
	 * A fixed UID lets a stream written before a compatible change still be read; without it the
	 * JVM computes one from the class shape, and any field change would break reading older
	 * streams.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until setSequence is called.
	 */
	private int sequence;
	private String browser_name;
	private String browser_version;
	private String os_name;
	private String os_version;
	private String scanner_mfg;
	private String scanner_model;
	private String capSource;
	private String cosa;
	private boolean error;
	private String errorDescription;
	/**
	 * This is the field's only assignment and no setter replaces it, so getAppMetadata never
	 * returns null.
	 */
	private Map<String, String> appMetadata = new HashMap<String, String>();

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getBrowser_name() {
		return browser_name;
	}

	public void setBrowser_name(String browser_name) {
		this.browser_name = browser_name;
	}

	public String getBrowser_version() {
		return browser_version;
	}

	public void setBrowser_version(String browser_version) {
		this.browser_version = browser_version;
	}

	public String getOs_name() {
		return os_name;
	}

	public void setOs_name(String os_name) {
		this.os_name = os_name;
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public String getScanner_mfg() {
		return scanner_mfg;
	}

	public void setScanner_mfg(String scanner_mfg) {
		this.scanner_mfg = scanner_mfg;
	}

	public String getScanner_model() {
		return scanner_model;
	}

	public void setScanner_model(String scanner_model) {
		this.scanner_model = scanner_model;
	}

	public String getCapSource() {
		return capSource;
	}

	public void setCapSource(String capSource) {
		this.capSource = capSource;
	}

	public String getCosa() {
		return cosa;
	}

	public void setCosa(String cosa) {
		this.cosa = cosa;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	/**
	 * Hands out the live map rather than a copy, so a caller's changes alter this object.
	 */
	public Map<String, String> getAppMetadata() {
		return appMetadata;
	}

	/**
	 * A null value is kept as null, so a key can be present without a value.
	 */
	public void addAppMetadata(String key, String value) {
		// A duplicate key replaces the earlier value, and the HashMap keeps no insertion order.
		appMetadata.put(key, value);
	}
}
