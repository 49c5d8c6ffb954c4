/*
 * Joins the input image with a second image file, either stacked vertically, side by side, or with
 * the second image blended over the first. The merged canvas is then scaled uniformly to a
 * requested height and saved. All settings come from fixed positions in parameters: [0] second
 * image path, [1] BufferedImage type constant for the canvas, [2] hex RGB background, [3] mode,
 * [4] overlay alpha, [5] target height in pixels.
 */
package com.callenix.ecm.capture.imageutils;

import com.callenix.ecm.capture.exception.ImageOperationException;
import com.callenix.ecm.capture.util.Log;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Image Combine operation using Java Image libraries
 * 
 *
 */

public class CombineOp extends ImageOp {
	@Override
	public boolean doOperation() throws ImageOperationException {
		BufferedImage image1 = null;
		BufferedImage image2 = null;
		BufferedImage result = null;
		try {
			image1 = loadImage();
			image2 = ImageIO.read(new File(parameters[0]));
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}		
		// When both images have the same size they cover the whole canvas in every mode, so no
		// background fill is needed.
		boolean sameSize = (image1.getHeight() == image2.getHeight() && image1.getWidth() == image2.getWidth());
		if ("stack".equalsIgnoreCase(parameters[3])) {
			// Example: 800x600 over 600x400 gives an 800x1000 canvas with the second image drawn
			// at y=600.
			int height = image1.getHeight() + image2.getHeight();
			int width = image1.getWidth() > image2.getWidth() ? image1.getWidth() : image2.getWidth();
			result = new BufferedImage(width, height, Integer.parseInt(parameters[1]));
			Graphics2D g2 = result.createGraphics();
			if (!sameSize) {
				// Parsed as base 16, so "FFFFFF" is white; only the low 24 bits are used by this
				// Color constructor.
				Color bgColor = new Color(Integer.parseInt(parameters[2], 16));
				g2.setBackground(bgColor);
				g2.setColor(bgColor);
				g2.fillRect(0, 0, width, height);
			}
			g2.drawImage(image1, 0, 0, null);
			g2.drawImage(image2, 0, image1.getHeight(), null);
			g2.dispose();
		} else if ("side".equalsIgnoreCase(parameters[3])) {
			int height = image1.getHeight() > image2.getHeight() ? image1.getHeight() : image2.getHeight();
			// Example: 800x600 beside 600x400 gives a 1400x600 canvas with the second image drawn
			// at x=800.
			int width = image1.getWidth() + image2.getWidth();
			result = new BufferedImage(width, height, Integer.parseInt(parameters[1]));
			Graphics2D g2 = result.createGraphics();
			if (!sameSize) {
				Color bgColor = new Color(Integer.parseInt(parameters[2], 16));
				g2.setBackground(bgColor);
				g2.setColor(bgColor);
				g2.fillRect(0, 0, width, height);
			}
			g2.drawImage(image1, 0, 0, null);
			g2.drawImage(image2, image1.getWidth(), 0, null);
			g2.dispose();
		} else if ("overlay".equalsIgnoreCase(parameters[3])) {
			int height = image1.getHeight() > image2.getHeight() ? image1.getHeight() : image2.getHeight();
			int width = image1.getWidth() > image2.getWidth() ? image1.getWidth() : image2.getWidth();
			// Each image is centred on the larger canvas: 800x600 and 600x400 give an 800x600
			// canvas with the second image at (100,100).
			int image1XPosition = (image1.getWidth() == width) ? 0 : (width - image1.getWidth()) / 2;
			int image1YPosition = (image1.getHeight() == height) ? 0 : (height - image1.getHeight()) / 2;
			int image2XPosition = (image2.getWidth() == width) ? 0 : (width - image2.getWidth()) / 2;
			int image2YPosition = (image2.getHeight() == height) ? 0 : (height - image2.getHeight()) / 2;
			result = new BufferedImage(width, height, Integer.parseInt(parameters[1]));
			Graphics2D g2 = result.createGraphics();
			if (!sameSize) {
				Color bgColor = new Color(Integer.parseInt(parameters[2], 16));
				g2.setBackground(bgColor);
				g2.setColor(bgColor);
				g2.fillRect(0, 0, width, height);
			}
			g2.drawImage(image1, image1XPosition, image1YPosition, null);
			// The composite is set only after the first image is drawn, so only the second image
			// is blended; AlphaComposite rejects alpha values outside 0 to 1.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Float.parseFloat(parameters[4])));
			g2.drawImage(image2, image2XPosition, image2YPosition, null);
			g2.dispose();
		}

		double heightRatio = 0.6;
		try {
			if (parameters != null) {
				// Ratio of target height to canvas height, applied to both axes: "500" on a
				// 1000-pixel-tall canvas gives 0.5. An unparsable value keeps 0.6.
				heightRatio = (double)Integer.parseInt(parameters[5]) / result.getHeight();
			} else {
				Log.info("Default Scaling factor of " + heightRatio + " being used.");
			}
		} catch (NumberFormatException e) {
			Log.info("Default Scaling factor of " + heightRatio + " being used.");
		}
		AffineTransform transform = new AffineTransform();
		transform.scale(heightRatio, heightRatio);
		// Null hints make AffineTransformOp use nearest-neighbour interpolation.
		AffineTransformOp op = new AffineTransformOp(transform, null);		
		try {
			saveImage(op.filter(result, null));
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}
		image1 = null;
		image2 = null;
		result = null;
		return true;
	}
}
