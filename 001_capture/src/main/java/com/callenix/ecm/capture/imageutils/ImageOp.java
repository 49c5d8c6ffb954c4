package com.callenix.ecm.capture.imageutils;

import com.callenix.ecm.capture.util.CaptureConstants;
import com.callenix.ecm.capture.util.Log;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * ImageOp instance entails all the parameters required for this ImageOp.
 * These are set (setOpParms) and then the ImageOP is then performed
 * (doOperation())
 * 
 *
 */

public abstract class ImageOp {

	/**
	 * Positional, operation-specific arguments; each subclass defines their order and meaning.
	 */
	protected String[] parameters;
	protected String output;
	protected String input;

	/**
	 * The default package for looking up operation classes is this one.
	 */
	private static String imagePackage = ImageOp.class.getPackage().getName();

	/**
	 * Contract that must be fulfilled: 1) the class must be in the package
	 * extensionPackage 2) the class name must be the same as the name
	 * of the requested operation concatenated with "Op". E.g. for
	 * "ChangeBrightness", the corresponding class must be
	 * "ChangeBrightnessOp".
	 * 
	 * @param extensionPackage
	 *            package containing the operation class.
	 * @param operation
	 *            name of the requested operation.
	 * @param inputFileName
	 *            The name of the input file with path if applicable
	 * @param OutputFilename
	 *            The name of the result or output file to be written to
	 *            including the Full Path if applicable
	 * @param parms
	 *            Array of parameters passed in as designated by the particular
	 *            Operation class implementation.
	 * @return ImageOp instance, or null if it could not be created.
	 */
	public static ImageOp getImageOp(String extensionPackage, String operation,
			String inputFileName, String OutputFilename, String[] parms){
		ImageOp result = null;
		try {
			// Reflection: operation "Crop" loads class "<package>.CropOp", which needs a public
			// no-arg constructor.
			Class currentClass = java.lang.Class.forName(extensionPackage + "."
					+ operation + "Op");
			result = (ImageOp) currentClass.newInstance();
			result.setOpParms(inputFileName, OutputFilename, parms);
		} catch (Exception e1) {
			Log.exception(e1);
			Log.info(e1.getMessage());
			log(CaptureConstants.CHILD_INIT_FAILED, "Error initiating " + imagePackage + "." + operation
					+ " operation.");
		}
		return result;
	} // getImageOp
	
	/*
	 * getImageOp with default packages
	 */
	public static ImageOp getImageOp(String operation, String inputFileName,
			String OutputFilename, String[] parms) {
		return getImageOp(imagePackage, operation, inputFileName,
				OutputFilename, parms);
	} // getImageOp

	/**
	 * Note that "Parameters" is an arbitrary list of configuration strings,
	 * and no parameter names will be passed. If an operation requires
	 * multiple parameters, they must be passed in the order the Op class
	 * expects.
	 * 
	 * @param inputFileName
	 *            The name of the input file with extension
	 * @param outputFilename
	 *            The name of the output file to be written to
	 * @param parameters
	 *            Array of parameters as designated by the particular
	 *            Operation class implementation.
	 */
	public void setOpParms (String inputFileName, String outputFilename, String[] parameters) {
		this.input = inputFileName;
		this.output = outputFilename;
		this.parameters = parameters;
		log(CaptureConstants.CHILD_ON, getClass().getSimpleName() + " Parameters set");
	} // setOpParms

	/**
	 * The actual image operation. Declared to throw "Exception" to cover all
	 * possible errors of the operation.
	 * 
	 * @throws Exception
	 */
	public abstract boolean doOperation() throws Exception;

	/**
	 * Writes "code,message" to standard output.
	 */
	protected static void log(String code, String msg) {
		System.out.println(code + "," + msg);
	}

	/**
	 * Does image file loading to a BufferedImage object for the file pointed to by input.
	 * 
	 * @pre input must refer to a valid, existing image file
	 * @throws IOException
	 */
	protected BufferedImage loadImage() throws IOException{
		// ImageIO.read returns null for an unrecognised format, which fails here as a read error.
		BufferedImage image = ImageIO.read(new File(input));
		if (image == null) {
			throw new IOException("Not an image that can be read: " + input);
		}
		return image;
	}

	/**
	 * Saves the BufferedImage passed to the file pointed to by output.
	 * @param image
	 * @throws IOException
	 */
	protected void saveImage(BufferedImage image) throws IOException{
		// Output is always JPEG whatever the file name, so transparency is lost: the JPEG writer
		// takes no alpha channel, so such an image is first drawn onto an opaque one.
		if (image.getColorModel().hasAlpha()) {
			BufferedImage opaque = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			opaque.createGraphics().drawImage(image, 0, 0, null);
			image = opaque;
		}
		ImageIO.write(image, "jpg", new File(output));
		log(CaptureConstants.IMAGE_OP_DONE, getClass().getSimpleName() + ".doOperation() complete.");
	}
	
	
} // ImageOp
