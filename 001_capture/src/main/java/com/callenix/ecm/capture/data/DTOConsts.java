/*
 * Collects the string codes for deposit channels, party types and error outcomes used with the
 * capture data. Each value is a fixed string. Most are static; MEMBER_TYPE and THIRD_PARTY_TYPE
 * are instance fields, so reading them needs a DTOConsts object.
 */
package com.callenix.ecm.capture.data;

public class DTOConsts {

	/**
	 * Deposit Channel
	 */
	public static final String CHANNEL_SCAN = "SCAN";
	public static final String CHANNEL_UPLOAD = "UPLOAD";

	/**
	 * Local Constants
	 */
	public final String MEMBER_TYPE = "MEMBER";
	public final String THIRD_PARTY_TYPE = "3RD PARTY";

	/**
	 * Virus
	 */
	public static final String VIRUS = "VIRUS";
	public static final String FILE_INCOMPLETE = "FILE_INCOMPLETE";
	
	/**
	 * Content Validation
	 */
	public static final String CONTENT_VALIDATOR_ERROR = "CONTENT_VALIDATOR_ERROR_ENCOUNTERED";
	
	/**
	 * Generic Validation
	 */
	public static final String GENERIC_VALIDATOR_ERROR = "GENERIC_VALIDATOR_ERROR_ENCOUNTERED";
	
	/**
	 * Generic Processor Constants
	 */
	public static final String GENERIC_PROCESSOR_ERROR = "GENERIC_PROCESSOR_ERROR_ENCOUNTERED";
	
	/**
	 * WPS
	 */
	public static final String OTHER_WPS_ERROR = "WPS_ERROR_ENCOUNTERED";

}
