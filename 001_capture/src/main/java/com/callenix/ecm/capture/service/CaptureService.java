package com.callenix.ecm.capture.service;

import com.callenix.ecm.capture.data.CaptureParameters;
import com.callenix.ecm.capture.util.CaptureConstants;
import com.callenix.ecm.capture.util.Utils;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.util.logging.Level;

import javax.imageio.ImageIO;

/**
 * <b>CaptureService</b> is the abstract base class definition to be extended by the
 * other *Service classes.
 *
 */
public abstract class CaptureService {
	// Image file resolution in DPI.
	protected static final int RESOLUTION = 200;

	// Output and Error streams.
	private static PrintStream outStream = System.out;
	private static PrintStream errStream = System.err;
	
	// Image file base name.
	protected String filename;
	
	// Return this code upon exit.
	int exitCode = 1;
	
	// Properties object to save current
	// directory names.
	protected File propsFile;	
	
	// The parameters that specify file type,
	// compression, acceptability, etc.
	protected CaptureParameters parms;
	

	/**
	 * <code>CaptureService</code> constructor
	 * 
	 * @param filename  filename of the image to be captured
	 * @param propsFileName  the system properties file name to be used
	 * @param parmsFileName  capture parameters file name
	 */
	public CaptureService(String filename, String propsFileName, String parmsFileName) {
		
		this.filename = filename;
		
		try {  
			
			debug("parmsFileName is: " + parmsFileName);
			
			try {        
				// if the parms filename was supplied, read the capture 
				// parameters file if it exists		
				if(parmsFileName != null && !"null".equalsIgnoreCase(parmsFileName)) {	            
					try (FileInputStream fis = new FileInputStream(new File(parmsFileName))) {
						// read capture parameters from filename
						ObjectInputStream stream = new ObjectInputStream(fis) {
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
								// Only classes accepted by isParameterClass may be read; any other
								// class fails the read, and the catch below falls back to default
								// parameters.
								if(!isParameterClass(desc.getName())) {
									throw new InvalidClassException(desc.getName(), "Unexpected class in capture parameters file");
								}
								return super.resolveClass(desc);
							}

							@Override
							protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
								// Proxy classes are always refused, whatever interfaces they name.
								throw new InvalidClassException("Unexpected proxy class in capture parameters file");
							}
						};
						parms = (CaptureParameters) stream.readObject();
					}
				} else {
					// parms file was NOT supplied on the command line 
					// use default params values
					mesg("Capture Service Using default parameters");
					parms = new CaptureParameters();            	
				}
			} catch(Exception e) {
				debug("CaptureParms error: " + e.getMessage());
				warn(buildStackTraceWarning(e)); 
				mesg("Capture Service Using default parameters");
				parms = new CaptureParameters();
			}

			// A null propsFileName throws here and is caught by the outer catch, which leaves
			// propsFile null.
			propsFile = new File(propsFileName);
			
			// set the system properties
			if(propsFile.exists()) {
				Utils.setSystemProperties(propsFile, null);
				// The debug property only has an effect when the properties file exists.
				if(Utils.getSystemProperty("debug", "").equalsIgnoreCase("true")) {
					System.setProperty("log.level", Level.FINE.getName());
				}
			}
			 
		} catch(Exception e) {
			warn("Failed to read properties file" + propsFileName + ", " + e.getMessage());
		}
		
		mesg("APPLET VERSION: " + System.getProperty("version"));
	}

	/**
	 * Tells whether a class named in a capture parameters file may be read:
	 * the capture classes themselves, classes of java.lang and java.util,
	 * and arrays of these or of primitives.
	 */
	private static boolean isParameterClass(String className) {
		String name = className;
		boolean isArray = false;
		// Strip every array dimension, so "[[I" becomes "I" and "[Ljava.lang.String;" becomes
		// "Ljava.lang.String;".
		while(name.startsWith("[")) {
			name = name.substring(1);
			isArray = true;
		}
		if(isArray) {
			// A single letter left after the brackets is a primitive type code, which is always
			// allowed.
			if(name.length() == 1) {
				return true;
			}
			if(!name.startsWith("L") || !name.endsWith(";")) {
				return false;
			}
			// Drop the leading "L" and trailing ";" to get the element class name.
			name = name.substring(1, name.length() - 1);
		}
		int lastDot = name.lastIndexOf('.');
		String pkg = lastDot < 0 ? "" : name.substring(0, lastDot);
		// The capture prefix also admits its subpackages, but java.lang and java.util must match
		// exactly, so java.util.concurrent classes are refused.
		return name.startsWith("com.callenix.ecm.capture.") || "java.lang".equals(pkg) || "java.util".equals(pkg);
	}

	/**
	* Check an image to see if it is a BufferedImage, if not
	* create one and write the image data to it.
	* Return the resulting BufferedImage.
	* 
	* @return BufferedImage
	*/
	public BufferedImage getBufferedImage(Image image) {
		if(image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		BufferedImage bufImage = null;
		int[] pixels = null;

		// grabPixels returns null when grabbing fails or is aborted, and so does this method then.
		pixels = grabPixels(image);
		if (pixels == null) {
			return null;
		}
		bufImage = getBufferedImage(image.getWidth(null), image.getHeight(null), pixels);

		image = null;

		return bufImage;
	}

	BufferedImage getBufferedImage(int w, int h, int [] pixels) {
		BufferedImage bufImage = new BufferedImage(
				w, h, BufferedImage.TYPE_INT_RGB);
		// The pixels are row-major with a scan width of w, so the array must hold at least w*h
		// entries.
		bufImage.setRGB(0, 0, w, h, pixels, 0, w);

		return bufImage;
	}

	void saveImage(BufferedImage bufImg, String jpgName) throws IllegalArgumentException, IOException {
		mesg("Saving image to " + jpgName);
		File imageFile = new File(jpgName);
		ImageIO.write(bufImg,"jpg",imageFile);
	}

	/**
	 * Draws the image onto a new buffered image of the configured pixel type,
	 * waiting for the drawing to finish if it is not complete.
	 *
	 * @param image
	 * @return BufferedImage
	 */
	BufferedImage convertImage(Image image) {
		int width = image.getWidth(null);
		int height = image.getHeight(null);

		// Create a buffered image in which to draw		
		BufferedImage bufferedImage = 
			new BufferedImage(width, height, parms.getBuffImagePixelType());

		// Draw the image onto the buffered image
		Graphics bufImageGraphics = bufferedImage.getGraphics();
		// drawImage returns false while the image is still loading, so wait until it is complete
		// and draw it again before returning.
		if(!bufImageGraphics.drawImage(image, 0, 0, null)) {
			Utils.waitFor(image, new Container());
			bufImageGraphics.drawImage(image, 0, 0, null);
		}

		return bufferedImage;
	}

	int[] grabPixels(Image image) {
		return grabPixels(image, 0, 0, image.getWidth(null), image.getHeight(null));
	}

	int [] grabPixels(Image image, int x, int y, int w, int h) {
		// One int per pixel, e.g. 1700 x 2200 gives 3,740,000 entries.
		int[] pixels = new int[w * h];
		try {
			PixelGrabber grabber = new PixelGrabber(image, x, y, w, h, pixels, 0, w);
			// A grab that completes but carries the ABORT flag is treated the same as a failed
			// grab.
			if (! grabber.grabPixels() || (grabber.getStatus() & ImageObserver.ABORT) != 0) {
				warn("Aborted grabbing pixels from image ..., returning.");
				return null;
			}
		} catch (InterruptedException e) {
			warn("pixel grabbing interrupted ..., returning.");
			return null;
		}
		debug("[ " + pixels.length + " pixels ]");
		return pixels;
	}	

	/**
	 * allows the specification of output and error streams
	 * @param out output stream
	 * @param err error stream
	 */
	protected static void setPrintStreams(PrintStream out, PrintStream err) {
		// These are static, so the change applies to every service instance.
		outStream = out;
		errStream = err;
	}
	
	 /**
     * outputs the responseCode and responseMsg to the service console application
     * @param responseCode service response code
     * @param responseMsg service response message
     */
    protected static void output(String responseCode, String responseMsg) {
    	// Each line has the form "code,message".
    	outStream.println(responseCode + "," + responseMsg);
    }
    
    /**
     * writes a debug statement to the output stream using the following format:
     * 98, [debugMsg] 
     * @param debugMsg message text
     */
    protected static void debug(String debugMsg) {
        // Code 98 marks debug lines and 99 marks messages.
        outStream.println(CaptureConstants.DEBUG + "," + debugMsg);
    }

    /**
     * writes a message statement to the output stream using the following format:
     * 99, [debugMsg] 
     * @param debugMsg message text
     */
    protected static void mesg(String debugMsg) {
    	outStream.println(CaptureConstants.MESSAGE + "," + debugMsg);
    }
	
	/**
	 * writes a warning statement to the error stream
	 * @param warningMsg warning text to be written to the error stream
	 */
	protected static void warn(String warningMsg) {
		errStream.println(warningMsg);
	}
    
	/**
	 * This iterates through the stack trace and formats it 
	 * into a loggable string.
	 * @param t
	 * @return string representation of stack trace msgs.
	 */
	protected String buildStackTraceWarning(Throwable t) {
		if(t == null) {
			return null; 
		} else {
			StackTraceElement[] elements = t.getStackTrace();
			StringBuffer sb = new StringBuffer();
			for(StackTraceElement element: elements) {
				sb.append(element.toString() + '\n');
			}
			return sb.toString();
		}	
	}

	/**
	 * Class to handle file size errors
	 */
	class FileTooLargeException extends Exception {
		private static final long serialVersionUID = 1L;

		public FileTooLargeException(String message) {
			super(message);
		}
	}
}
