/*
 * Loads the input image and scales it uniformly so its width becomes 60 pixels, then saves it
 * through saveImage.
 */
package com.callenix.ecm.capture.imageutils;

import com.callenix.ecm.capture.exception.ImageOperationException;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Image Thumbnail operation using Java Image libraries
 * 
 *
 */

public class ThumbnailOp extends ImageOp {
	@Override
	public boolean doOperation() throws ImageOperationException {
		BufferedImage image=null;
		try {
			image = loadImage();
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}		
		AffineTransform transform = new AffineTransform();
		double r=0;
		// One ratio keeps the aspect: a 1200x900 image gives 0.05 and a 60x45 thumbnail.
		transform.scale(r =  60.0 / image.getWidth(), r);
		AffineTransformOp op = new AffineTransformOp(transform, null);		
		try {
			saveImage(op.filter(image, null));
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}
		image = null;
		return true;
	}
}
