/*
 * Converts the input image to another BufferedImage type by drawing it into a new image of that
 * type, letting Java2D map the colours, and saves the result. The type comes from the first
 * parameter and defaults to greyscale when none is given or it does not parse.
 */
package com.callenix.ecm.capture.imageutils;

import com.callenix.ecm.capture.exception.ImageOperationException;
import com.callenix.ecm.capture.util.Log;
import com.callenix.ecm.capture.util.Utils;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Image Recolor operation using Java Image libraries
 * 
 *
 */

public class RecolorOp extends ImageOp {
	@Override
	public boolean doOperation() throws ImageOperationException {
		BufferedImage image=null;
		BufferedImage newImage=null;
		int imageType=0;
		try {
			image = loadImage();
			imageType = BufferedImage.TYPE_BYTE_GRAY;
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}
		try {
			if (parameters != null) {
				Log.info("Parameters: " + Utils.printArray(parameters));
				// Must be one of the BufferedImage TYPE_ constants; the BufferedImage constructor
				// throws IllegalArgumentException for other values.
				imageType = Integer.parseInt(parameters[0]);
			}else{
				Log.info("Using Greyscale as default");
			}
		} catch (NumberFormatException e) {
			Log.info("Using Greyscale as default");
		}
		newImage = new BufferedImage(image.getWidth(), image.getHeight(), imageType);
		Graphics g = newImage.getGraphics();
		// Drawing into the new image does the colour conversion.
		g.drawImage(image, 0, 0,  null);
		g.dispose();
		try {
			saveImage(newImage);
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}
		return true;
	}	
}
