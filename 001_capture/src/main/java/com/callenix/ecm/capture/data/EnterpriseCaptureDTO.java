/*
 * Carries the metadata for one captured file: file name and size, sequence flags, capture method,
 * browser, operating system and scanner details, channel, form and product codes, page number, and
 * error and end-of-transaction flags. The transaction, sequence and item IDs live in the base
 * EnterpriseCaptureIDBaseDTO and are reached through its getters and setters. There are three
 * constructors: an empty one, one taking a file name with sequence flags, and one copying another
 * DTO. Plain setters fill the rest.
 */
package com.callenix.ecm.capture.data;

import java.io.Serializable;

public class EnterpriseCaptureDTO extends EnterpriseCaptureIDBaseDTO implements Serializable {

	/**
	 * A fixed version id for Java serialization; changing it makes earlier serialized forms of
	 * this class fail to deserialize.
	 */
	private static final long serialVersionUID = -2105329392007310811L;

	private String fileName = null;
	/**
	 * Held as a long, unlike the int size limits in CaptureParameters and CaptureEnvironment.
	 */
	private long fileSize;
	private boolean beginSequence;
	private boolean endSequence;
	private String captureMethod;
	private String browserName;
	private String browserVersion;
	private String osName;
	private String osVersion;
	private String scannerMfg;
	private String scannerModel;
	private String cosaName;
	private String communicationChannel;
	// local fields
	private String formCode;
	private String productName;
	private int page_nr;
	private boolean endOfTransaction;
    
	/**
	 * Starts false under the first two constructors; the copy constructor carries it over from the
	 * source.
	 */
	private boolean error;

	/**
	 * Lists this class's own fields only; the base class IDs are not included.
	 */
	@Override
	public String toString() {
		return "EnterpriseCaptureDTO [fileName=" + fileName + ", fileSize="
				+ fileSize + ", beginSequence=" + beginSequence
				+ ", endSequence=" + endSequence + ", captureMethod="
				+ captureMethod + ", browserName=" + browserName
				+ ", BrowserVersion=" + browserVersion + ", osName=" + osName
				+ ", osVersion=" + osVersion + ", scannerMfg=" + scannerMfg
				+ ", scannerModel=" + scannerModel + ", cosaName=" + cosaName
				+ ", communicationChannel=" + communicationChannel
				+ ", formCode=" + formCode + ", productName=" + productName
				+ ", page_nr=" + page_nr + ", endOfTransaction="
				+ endOfTransaction + ", error=" + error + "]";
	}

	/**
	 * @return the fileSize
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * @param fileSize
	 *            the fileSize to set
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * @return the error
	 */
	public boolean isError() {
		return error;
	}

	/**
	 * @param error
	 *            the error to set
	 */
	public void setError(boolean error) {
		this.error = error;
	}

	/**
	 * Both sequence flags default to true here, while the other constructors take them from their
	 * arguments.
	 */
	public EnterpriseCaptureDTO() {
		super();
		endSequence = true;
		beginSequence = true;
	}

	/**
	 * Only these four fields are set here, and the base IDs are not assigned; the remaining fields
	 * of this class keep their defaults of null, false or 0.
	 */
	public EnterpriseCaptureDTO(String FileName, boolean BeginSequence,
			boolean EndSequence, String captureMethod) {

		fileName = FileName;
		beginSequence = BeginSequence;
		endSequence = EndSequence;
		this.captureMethod = captureMethod;
	}

	/**
	 * Copies the three base IDs through their accessors and the fields below directly, sharing the
	 * same String references. formCode, productName, page_nr and fileSize are not copied and keep
	 * their defaults.
	 */
	public EnterpriseCaptureDTO(EnterpriseCaptureDTO baseDTO) {
		super();
		setTransID(baseDTO.getTransID());
		setSequenceID(baseDTO.getSequenceID());
		setItemID(baseDTO.getItemID());

		fileName = baseDTO.fileName;
		beginSequence = baseDTO.beginSequence;
		endSequence = baseDTO.endSequence;
		browserName = baseDTO.browserName;
		browserVersion = baseDTO.browserVersion;
		captureMethod = baseDTO.captureMethod;
		cosaName = baseDTO.cosaName;
		osName = baseDTO.osName;
		osVersion = baseDTO.osVersion;
		scannerMfg = baseDTO.scannerMfg;
		scannerModel = baseDTO.scannerModel;
		communicationChannel = baseDTO.communicationChannel;
		endOfTransaction = baseDTO.endOfTransaction;
		error = baseDTO.error;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isBeginSequence() {
		return beginSequence;
	}

	public void setBeginSequence(boolean beginSequence) {
		this.beginSequence = beginSequence;
	}

	public String getBrowserName() {
		return browserName;
	}

	public void setBrowserName(String browserName) {
		this.browserName = browserName;
	}

	public String getBrowserVersion() {
		return browserVersion;
	}

	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}

	public String getCaptureMethod() {
		return captureMethod;
	}

	public void setCaptureMethod(String captureMethod) {
		this.captureMethod = captureMethod;
	}

	public String getCommunicationChannel() {
		return communicationChannel;
	}

	public void setCommunicationChannel(String communicationChannel) {
		this.communicationChannel = communicationChannel;
	}

	public String getCosaName() {
		return cosaName;
	}

	public void setCosaName(String cosaName) {
		this.cosaName = cosaName;
	}

	public boolean isEndOfTransaction() {
		return endOfTransaction;
	}

	public void setEndOfTransaction(boolean endOfTransaction) {
		this.endOfTransaction = endOfTransaction;
	}

	public boolean isEndSequence() {
		return endSequence;
	}

	public void setEndSequence(boolean endSequence) {
		this.endSequence = endSequence;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getScannerMfg() {
		return scannerMfg;
	}

	public void setScannerMfg(String scannerMfg) {
		this.scannerMfg = scannerMfg;
	}

	public String getScannerModel() {
		return scannerModel;
	}

	public void setScannerModel(String scannerModel) {
		this.scannerModel = scannerModel;
	}

	public String getFormCode() {
		return formCode;
	}

	public void setFormCode(String formCode) {
		this.formCode = formCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getPage_nr() {
		return page_nr;
	}

	public void setPage_nr(int page_nr) {
		this.page_nr = page_nr;
	}

}
