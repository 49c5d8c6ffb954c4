/*
 * Rotates the input image a quarter turn and saves it, clockwise by default and anticlockwise when
 * the first parameter is "left". It sizes the output from the rotation angle, then shifts the
 * rotation so the turned image lands fully in positive coordinates.
 */
package com.callenix.ecm.capture.imageutils;

import com.callenix.ecm.capture.exception.ImageOperationException;
import com.callenix.ecm.capture.util.Log;
import com.callenix.ecm.capture.util.Utils;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Image Rotate operation using Java Image libraries
 * 
 *
 */

public class RotateOp extends ImageOp {
	@Override
	public boolean doOperation() throws ImageOperationException {
		BufferedImage image=null;
		try {
			image = loadImage();
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}
		double angleOfRotation = Math.PI/2.0; // right angle.
		if (parameters!=null && parameters.length>0){
			Log.info("Parameters: " + Utils.printArray(parameters));
			// Any first parameter other than "left" keeps the clockwise quarter turn; in Java2D's
			// downward y axis a positive angle turns clockwise.
			angleOfRotation = "left".equalsIgnoreCase(parameters[0]) ? 3.0*Math.PI/2.0 : angleOfRotation;
		}

		double sinTheta = Math.abs(Math.sin(angleOfRotation)),
				cosTheta = Math.abs(Math.cos(angleOfRotation));

		int currentWidth = image.getWidth(null);
		int currentHeight = image.getHeight(null);

		// For a quarter turn sin is 1 and cos is nearly 0, so width and height swap: an 800x600
		// image gives 600x800.
		int widthAfterRotation = (int) Math.floor(currentWidth * cosTheta + currentHeight
				* sinTheta);
		int heightAfterRotation = (int) Math.floor(currentHeight * cosTheta + currentWidth
				* sinTheta);

		AffineTransform t = new AffineTransform();

		// Without this shift part of the result would fall at negative coordinates and be clipped.
		// For 800x600, rotating about (400,300) maps (0,0) to (700,-100); the shift of (-100,100)
		// moves it to (600,0).
		t.translate((widthAfterRotation - currentWidth)
				/ 2, (heightAfterRotation - currentHeight) / 2);

		t.rotate(angleOfRotation, currentWidth / 2, currentHeight / 2);

		AffineTransformOp op = new AffineTransformOp(t, null);
		try {
			saveImage(op.filter(image, null));
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}
		image = null;
		return true;
	}

}
