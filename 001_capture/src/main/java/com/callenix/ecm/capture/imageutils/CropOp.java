package com.callenix.ecm.capture.imageutils;

import com.callenix.ecm.capture.exception.ImageOperationException;
import com.callenix.ecm.capture.util.Log;
import com.callenix.ecm.capture.util.Utils;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Image Cropping operation using Java Image libraries
 * 
 *
 */

public class CropOp extends ImageOp {
	/**
	 * parameters [0..3] are x, y, width, height as fractions of the image size (0.0 to 1.0).
	 */
	@Override
	public boolean doOperation() throws ImageOperationException {
		BufferedImage image = null;
		BufferedImage subImage = null;
		try {
			image = loadImage();
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}
		int imageHeight = image.getHeight();
		int imageWidth = image.getWidth();
		if (parameters != null) {
			Log.info("Parameters: " + Utils.printArray(parameters));
			double X = Double.parseDouble(parameters[0]);
			double Y = Double.parseDouble(parameters[1]);
			double width = Double.parseDouble(parameters[2]);
			double height = Double.parseDouble(parameters[3]);
			//Validate for the % values not greater than 100 else reset to 100%
			if (X > 1) X = 1;
			if (Y > 1) Y = 1;
			if (width > 1) width = 1;
			if (height > 1) height = 1;
			// Calculating the x,y,width and height based on the actual image height and width
			int imageX = (int)(X * imageWidth);
			int imageY = (int)(Y * imageHeight);
			int imgWidth = (int)(width * imageWidth);
			int imgHeight = (int)(height * imageHeight);
			//Validate for X & Y do not exceed the image Height and Width else reset to page boundary
			if ( imageX < 0) { imageX = 0;} else if (imageX >= imageWidth) imageX = imageWidth - 1;
			if ( imageY < 0) { imageY = 0;} else if (imageY >= imageHeight) imageY = imageHeight - 1;
			//Validate for width and height do not exceed the image height & width else reset to page boundary
			if (imgWidth < 1) imgWidth = 1; else if ((imageX + imgWidth) > imageWidth) imgWidth = imageWidth - imageX;
			if (imgHeight < 1) imgHeight = 1; else if ((imageY + imgHeight) > imageHeight) imgHeight = imageHeight - imageY;
			subImage = image.getSubimage(imageX,imageY, imgWidth, imgHeight);
		}else{
			throw new ImageOperationException("Cropping could not occur, no area to crop");
		}
		try {
			saveImage(subImage);
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}
		subImage = null;
		image = null;
		return true;
	}
}
