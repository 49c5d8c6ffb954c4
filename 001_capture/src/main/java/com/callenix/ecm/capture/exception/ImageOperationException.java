/*
 * Checked exception that the image operations throw, either wrapping a load or save IOException or
 * carrying a message such as a failed crop.
 */
package com.callenix.ecm.capture.exception;

/**
 * Thrown when image operation errors on processing
 * 
 *
 */
public class ImageOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImageOperationException(){
		super();
	}
	
	public ImageOperationException(String msg){
		super(msg);
	}

	public ImageOperationException(Throwable t){
		super(t);
	}

	public ImageOperationException(String msg, Throwable t){
		super(msg, t);
	}

}
