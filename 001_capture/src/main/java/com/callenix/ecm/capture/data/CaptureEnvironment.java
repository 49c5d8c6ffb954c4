/*
 * Holds one shared, mutable set of client settings for the capture code: JVM launch options, local
 * folder and file paths, logging level, scaling, size limits, servlet names and colours.
 * getInstance builds the single instance on first use and destroy drops it, so the next
 * getInstance starts again from the field defaults. Most fields are public and are read and
 * written directly. Path fields are plain strings joined with File.separator, and setUserhome and
 * setJarroot rebuild the ones derived from each root. setImageDisplayType derives the display mode
 * from a CaptureParameters object and isFileService.
 */
package com.callenix.ecm.capture.data;

import com.callenix.ecm.capture.util.CaptureConstants;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;
import java.util.logging.Level;

public class CaptureEnvironment {
    /**
     * Reached only through getInstance; null until the first call and again after destroy.
     */
    protected static CaptureEnvironment singleton = null;

    public String userhome = null;
    public String javahome = null;
    /**
     * jparams repeats the three pieces below as one command string; nothing here keeps it in step
     * with them or with heapMin and heapMax.
     */
    public String jparams = "java -Xms64M -Xmx512M ";
    public String jparams_java = "java";
    public String jparams_java_xms = "-Xms64M";
    public String jparams_java_xmx = "-Xmx512M";
    public String heapMin = CaptureConstants.DEF_HEAP_MIN;
    public String heapMax = CaptureConstants.DEF_HEAP_MAX;
    /**
     * These paths are built at field initialisation while userhome is still null, so they begin
     * with the text "null" until setUserhome (log and temp paths) and setJarroot replace them.
     */
    public String jarroot = userhome + File.separator + ".ehdc"
            + File.separator + "jar";
    public String logroot = userhome + File.separator + ".ehdc"
            + File.separator + "log";
    public String tmproot = userhome + File.separator + ".ehdc"
            + File.separator + "7377417169";
    public String propfile = jarroot + File.separator + "ehdcprops.txt";
    public String jarfile = jarroot + File.separator + "services.jar";
    public String jtwainJarfile = jarroot + File.separator + "JTwain.jar";
    public String jtwainDllfile = jarroot + File.separator
            + "AspriseJTwain.dll";
    public String remoteDepositJARfile = jarroot + File.separator
            + "JNative.jar";
    public String loglevel = Level.WARNING.getName();
    public String state = "init";
    public boolean isFileService = false;
    public double scaleFactor = CaptureConstants.SCALE_FACTOR;
    /**
     * A random number from 0 to 9998 as text, drawn once per instance, so it changes only when
     * destroy and getInstance make a new instance.
     */
    public String uniquer = String.valueOf(new Random().nextInt(9999));
    public boolean testEnv = false;
    public String displayFile = null;
    public int maxFileSize = 12000000;
    public String servletPath = "";
    public String returnServletName = "CaptureUploadServlet";
    public int scanSequence = 1;
    // 0 = file service, 2 = scanned at 600 dpi or more, 1 = everything else
    private int imageDisplayType = 1;

    public int maxFiles = 0;

    public Color background_color = new Color(14544115);
    public Color previewBackgroundColor = new Color(14544115);

    protected CaptureEnvironment() {
    }

    public static void destroy() {
        CaptureEnvironment.singleton = null;
    }

    public static synchronized CaptureEnvironment getInstance() {
        if (CaptureEnvironment.singleton == null) {
            CaptureEnvironment.singleton = new CaptureEnvironment();
        }
        return CaptureEnvironment.singleton;

    }

    /**
     * Only colour or grey at 600 dpi or more gives 2, so black-and-white at 600 dpi gives 1.
     * isFileService overrides every scan setting, and scanParms is read only when it is false.
     * Example: grey at 300 dpi gives 1, colour at 600 dpi gives 2.
     */
    public void setImageDisplayType(CaptureParameters scanParms) {

        if (isFileService) {
            imageDisplayType = 0;
        } else {
            if ((scanParms.getBuffImagePixelType() == BufferedImage.TYPE_INT_RGB)
                    && (scanParms.getDPI() >= 600)) {
                imageDisplayType = 2;
            } else if ((scanParms.getBuffImagePixelType() == BufferedImage.TYPE_BYTE_GRAY)
                    && (scanParms.getDPI() >= 600)) {
                imageDisplayType = 2;
            } else {
                imageDisplayType = 1;
            }
        }
    }

    /**
     * Stores any int without a check, and the next setImageDisplayType call replaces it.
     */
    public void overrideImageDisplayType(int displayType) {
        imageDisplayType = displayType;
    }

    /**
     * @return the imageDisplayType
     */
    public int getImageDisplayType() {
        return imageDisplayType;
    }

    /**
     * Rebuilds propfile and the log and temp paths; jarroot and the paths built from it keep their
     * current values.
     */
    public void setUserhome(String userhm) {
        userhome = userhm;
        // propfile ends up directly in the .ehdc folder, not under jarroot as its field default
        // has it.
        propfile = userhome + File.separator + ".ehdc" + File.separator
                + "ehdcprops.txt";
        logroot = userhome + File.separator + ".ehdc" + File.separator + "log";
        tmproot = userhome + File.separator + ".ehdc" + File.separator + "7377417169";
    }

    /**
     * propfile and remoteDepositJARfile are not rebuilt here and keep the paths built from the
     * earlier jarroot.
     */
    public void setJarroot(String jarrt) {
        jarroot = jarrt;
        jarfile = jarroot + File.separator + "services.jar";
        jtwainJarfile = jarroot + File.separator + "JTwain.jar";
        jtwainDllfile = jarroot + File.separator + "AspriseJTwain.dll";
    }

}
