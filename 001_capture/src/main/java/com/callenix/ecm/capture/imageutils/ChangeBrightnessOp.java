/*
 * Loads the input image and multiplies every colour sample by the factor in the first parameter,
 * using the java.awt RescaleOp with zero offset. The result is drawn into a new opaque RGB image
 * and saved through saveImage. A missing or unparsable factor leaves it at 1, which copies the
 * pixels unchanged.
 */
package com.callenix.ecm.capture.imageutils;

import com.callenix.ecm.capture.exception.ImageOperationException;
import com.callenix.ecm.capture.util.Log;
import com.callenix.ecm.capture.util.Utils;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class ChangeBrightnessOp extends ImageOp{
	@Override
	public boolean doOperation() throws ImageOperationException {
		BufferedImage image=null;
		BufferedImage brightenedImage=null;
		float brightenmultiple=1;
		try {
			image = loadImage();
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}
		try{
			if (parameters!=null){
				Log.info("Parameters: " + Utils.printArray(parameters));
				// For example "1.5" turns a sample of 100 into 150; RescaleOp clamps results to
				// the sample range, so 200 becomes 255 rather than 300.
				brightenmultiple= Float.parseFloat(parameters[0]);
			}else{
				Log.info("Default brightness factor of 1.0f being used, and treated as a grayscale image.");
			}
		}catch (NumberFormatException e) {
			Log.info("Default brightness factor of 1.0f being used, and treated as a grayscale image.");
		}
		// Same size as the source; TYPE_INT_RGB has no alpha channel.
		brightenedImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		// fully qualified: this package has its own RescaleOp
		java.awt.image.RescaleOp sized = new java.awt.image.RescaleOp(brightenmultiple, 0f, null);
		Log.info("Brightness change Multiple value = "+brightenmultiple);
		try {
			saveImage(sized.filter(image, brightenedImage));
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}
		Log.info("Saved image");
		image=null;
		brightenedImage=null;
		Log.info("returning from Brightness change");
		return true;
	}



}
