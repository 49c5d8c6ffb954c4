/*
 * Renders the platform's system icon for the input file, not the file's content, at twice its size
 * with the file name below it, on a fixed 200x266 canvas filled with the configured background
 * colour, and saves the result through saveImage. iconToImage turns any Swing Icon into a drawable
 * Image and is also used by ThumbIconOp.
 */
package com.callenix.ecm.capture.imageutils;

import com.callenix.ecm.capture.data.CaptureEnvironment;
import com.callenix.ecm.capture.exception.ImageOperationException;
import com.callenix.ecm.capture.util.Log;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

/**
 * Icon render operation using Java Image libraries
 * 
 *
 */

public class IconOp extends ImageOp {
	/**
	 * Gap in pixels between the canvas edge and both the icon and the text.
	 */
	private static final int MARGIN = 6;
	@Override
	public boolean doOperation() throws ImageOperationException {
		Log.debug("Icon operation File: "+input);
		File filename = new File(input);
		Icon icon = FileSystemView.getFileSystemView().getSystemIcon(filename);
		// The icon is drawn at double size in both directions.
		int height_mult = 2;
		int width = 100 * 2;
		int height = 266;
		BufferedImage buffer = new BufferedImage(width, height,  BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) buffer.getGraphics();
		g.setColor(CaptureEnvironment.getInstance().background_color );
		g.setBackground(CaptureEnvironment.getInstance().background_color);
		g.fillRect(0,0,width,height);
		g.setColor(Color.black);
		// The baseline sits 12 pixels below the doubled icon: a 16-pixel icon is drawn from y=6 to
		// 38, so the name's baseline is at 32+12+6=50.
		g.drawString(filename.getName(), MARGIN, icon.getIconHeight() * height_mult + 12 + MARGIN);
		int icon_w = icon.getIconWidth() * height_mult;
		int icon_h = icon.getIconHeight() * height_mult;
		// drawImage with a width and height stretches the icon to the doubled size.
		g.drawImage(iconToImage(icon), MARGIN, MARGIN, icon_w, icon_h, null);
		try {
			saveImage(buffer);
		} catch (IOException e) {
			throw new ImageOperationException(e);
		}
		return true;
	}

	/**
	 * Convert Icon to a static Image for Java rendering
	 */
	public static Image iconToImage(Icon icon) {
	    // An ImageIcon already holds an Image; any other icon is painted into a translucent image
	    // of the icon's own size.
	    if (icon instanceof ImageIcon) {
	        return ((ImageIcon)icon).getImage();
	    }
	    else {
	        int w = icon.getIconWidth();
	        int h = icon.getIconHeight();
	        GraphicsEnvironment ge = 
	          GraphicsEnvironment.getLocalGraphicsEnvironment();
	        // Requires a screen device; in a headless environment getDefaultScreenDevice throws
	        // HeadlessException.
	        GraphicsDevice gd = ge.getDefaultScreenDevice();
	        GraphicsConfiguration gc = gd.getDefaultConfiguration();
	        BufferedImage image = gc.createCompatibleImage(w, h, Transparency.TRANSLUCENT);
	        Graphics2D g = image.createGraphics();
	        g.setBackground(CaptureEnvironment.getInstance().background_color);
	        icon.paintIcon(null, g, 0, 0);
	        g.dispose();
	        return image;
	    }
	}

}
