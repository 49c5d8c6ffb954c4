/*
 * Builds a 60-pixel-wide thumbnail from the platform's system icon for the input file. It draws
 * the icon at its own size on a background-coloured canvas twice the icon's size, then scales the
 * canvas down uniformly and saves it through saveImage.
 */
package com.callenix.ecm.capture.imageutils;

import com.callenix.ecm.capture.data.CaptureEnvironment;
import com.callenix.ecm.capture.exception.ImageOperationException;
import com.callenix.ecm.capture.util.Log;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * Thumbnail Icon render operation using Java Image libraries
 * 
 *
 */

public class ThumbIconOp extends ImageOp {
	
	@Override
	public boolean doOperation() throws ImageOperationException {
		Log.debug("Icon operation File: "+input);
		File filename = new File(input);
		Icon icon = FileSystemView.getFileSystemView().getSystemIcon(filename);
		int scaling = 2;
		int width = icon.getIconWidth() * scaling;
		int height = icon.getIconHeight() * scaling;
		BufferedImage buffer = new BufferedImage(width, height,  BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) buffer.getGraphics();
		CaptureEnvironment ce = CaptureEnvironment.getInstance();
		g.setColor(ce.background_color);
		g.setBackground(ce.background_color);
		g.fillRect(0,0,width,height);
		// The icon is drawn at its own size at a quarter offset, which centres it: a 16-pixel icon
		// sits at (8,8) on a 32x32 canvas.
		g.drawImage(IconOp.iconToImage(icon), width/4, height/4, null);
		AffineTransform transform = new AffineTransform();
		double r=0;
		// The same factor is applied to both axes so the width becomes 60: a 32-pixel canvas gives
		// 1.875 and a 60x60 result.
		transform.scale(r =  60.0 / buffer.getWidth(), r);
		AffineTransformOp op = new AffineTransformOp(transform, null);		
		try {
			saveImage(op.filter(buffer, null));
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}
		buffer = null;
		return true;
	}
}
