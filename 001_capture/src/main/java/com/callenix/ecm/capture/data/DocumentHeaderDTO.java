package com.callenix.ecm.capture.data;

import java.util.Map;

/**
 * Header sent ahead of a document's items on an upload: the capture metadata of
 * EnterpriseCaptureDTO plus how many items follow, their names and sizes, and the client's error
 * and metadata. The inherited item ID names the first item a request carries.
 */
public class DocumentHeaderDTO extends EnterpriseCaptureDTO {
	private static final long serialVersionUID = 1L;

	private int numItems;
	private String errorDescription;
	private Map<String, String> appMetadata;
	private String[] fileNames;
	private long[] fileSizes;

	/**
	 * The sequence ID goes to the inherited field. numItems is fixed here and has no setter.
	 */
	public DocumentHeaderDTO(int sequenceID, int numItems) {
		super();
		setSequenceID(sequenceID);
		this.numItems = numItems;
	}

	public int getNumItems() {
		return numItems;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public void setAppMetadata(Map<String, String> appMetadata) {
		// Keeps the caller's map as given, not a copy.
		this.appMetadata = appMetadata;
	}

	public String[] getFileNames() {
		return fileNames;
	}

	/**
	 * The array is kept as given, not copied, and so is the fileSizes array.
	 */
	public void setFileNames(String[] fileNames) {
		this.fileNames = fileNames;
	}

	/**
	 * Item i (1-based) is at index i - 1.
	 */
	public long[] getFileSizes() {
		return fileSizes;
	}

	public void setFileSizes(long[] fileSizes) {
		this.fileSizes = fileSizes;
	}
}
