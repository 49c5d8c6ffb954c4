/*
 * Loads the input image, scales it by one factor in both directions and saves it; the factor is
 * the first parameter, or 0.6 when that is absent or does not parse. The static rescale does the
 * scaling and is usable on its own.
 */
package com.callenix.ecm.capture.imageutils;

import com.callenix.ecm.capture.exception.ImageOperationException;
import com.callenix.ecm.capture.util.Log;
import com.callenix.ecm.capture.util.Utils;

import java.awt.Container;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Image Rescale operation using Java Image libraries
 * 
 *
 */

public class RescaleOp extends ImageOp {

	public boolean doOperation() throws ImageOperationException {
		BufferedImage image=null;
		// Used when parameters is null or its first entry does not parse.
		double scalingFactor = 0.6;
		try {
			image = loadImage();
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}
		try{
			if (parameters!=null){
				Log.info("Parameters: " + Utils.printArray(parameters));
				scalingFactor = Double.parseDouble(parameters[0]);
			}else{
				Log.info("Default Scaling factor of " + scalingFactor + " being used.");
			}
		}catch (NumberFormatException e) {
			Log.info("Default Scaling factor of " + scalingFactor + " being used.");
		}
		image = rescale(image, scalingFactor);
		try {
			saveImage(image);
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}
		image = null;
		return true;
	}

	/**
	 * Same factor on both axes: 0.5 turns a 2000x1000 image into 1000x500. Null hints make
	 * AffineTransformOp use nearest-neighbour interpolation, and a null destination has it create
	 * a suitable image.
	 */
	public static BufferedImage rescale(BufferedImage image, double scalingFactor) {
		AffineTransform transform = new AffineTransform();
		transform.scale(scalingFactor, scalingFactor);
		AffineTransformOp op = new AffineTransformOp(transform, null);
		image = op.filter(image, null);
		Utils.waitFor(image, new Container());
		return image;
	}
}
