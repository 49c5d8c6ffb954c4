/*
 * Describes one capture request as a Serializable bean: pixel type, resolution, scan region,
 * brightness, starting page and file-selection limits. The constructor fills scan defaults
 * (colour, 200 dpi, region 0, 0, 8.5, 11, brightness 1, multi-select on, starting page 1), and the
 * setters replace them one at a time. setPixelType keeps the scanner pixel code and the matching
 * BufferedImage type in step, and CaptureEnvironment.setImageDisplayType reads that type together
 * with the dpi. setBrightness turns a value above 0 and up to 100 into a scale factor.
 */
package com.callenix.ecm.capture.data;

import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class CaptureParameters implements Serializable {
	
	  private static final long serialVersionUID = 1L;
	
    private int scannerPixelType; // 0 =black/white, 1=gray, 2=color
    private int buffImagePixelType; // 12 =black/white, 10=gray, 1=color
    /**
     * The initializer's 0 is overwritten by the constructor's 1 for every object built through it.
     */
    private int startingPage = 0;
    private double dpi;
    private double[] scanRegion;
    private double brightness;
    private boolean multiFileSelect;
    private List<String> acceptableFileTypes = null;
    private boolean isPreview = false;
    private int maxFileSize = 0;
    private String task = null;
    private boolean depositAtHome = false;

    private int remainingFiles;

    /**
     * Values of scannerPixelType for grey and colour; black-and-white uses a bare 0.
     */
    public static final int GRAY = 1;
    public static final int COLOR = 2;

    public int getStartingPage() {
        return startingPage;
    }

    public void setStartingPage(int startingPage) {
        this.startingPage = startingPage;
    }

    public CaptureParameters() {
        startingPage = 1;
        scannerPixelType = COLOR;
        buffImagePixelType = BufferedImage.TYPE_INT_RGB;
        dpi = 200.0;
        scanRegion = new double[] { 0.0, 0.0, 8.5, 11.0 };
        brightness = 1;
        multiFileSelect = true;
        acceptableFileTypes = null;
    }

    public void loadFromFile(String propertiesFileName) {
        // intentionally does nothing
    }

    /**
     * Accepts values above 0 and up to 100; otherwise it returns false and leaves brightness
     * unchanged. Up to 50 the factor is djVal/50, from just above 0 to 1.0; above 50 it is
     * djVal/5, from just above 10 to 20. Examples: 25 gives 0.5, 50 gives 1.0, 60 gives 12.0, 100
     * gives 20.0.
     */
    public boolean setBrightness(double djVal) {
        if (djVal > 100.0 || djVal <= 0.0) {
            return false;
        } else {
            if (djVal <= 50.0) {
                brightness = djVal / 50.0;
            } else {
                brightness = (djVal / 50.0) * 10.0;
            }

        }
        return true;
    }

    public double getBrightness() {
        return brightness;
    }

    /**
     * 0 and GRAY map to their own types; any other int, such as 5, becomes colour.
     */
    public void setPixelType(int type) {
        switch (type) {
        case 0: // black-white
            scannerPixelType = 0;
            buffImagePixelType = BufferedImage.TYPE_BYTE_BINARY;
            break;
        case GRAY:
            scannerPixelType = GRAY;
            buffImagePixelType = BufferedImage.TYPE_BYTE_GRAY;
            break;
        default: // color
            scannerPixelType = COLOR;
            buffImagePixelType = BufferedImage.TYPE_INT_RGB;
            break;
        }
    }

    /**
     * Matches only "color" and "greyscale", ignoring case. Anything else, including "gray",
     * "grayscale" or null, gives black-and-white.
     */
    public void setPixelType(String imgType) {
        if ("color".equalsIgnoreCase(imgType)) {
            setPixelType(COLOR);
        } else if ("greyscale".equalsIgnoreCase(imgType)) {
            setPixelType(GRAY);
        } else {
            setPixelType(0);
        }

    }

    public int getScannerPixelType() {
        return scannerPixelType;
    }

    public int getBuffImagePixelType() {
        return buffImagePixelType;
    }

    /**
     * Returns the held array itself, so changing its elements changes this object; setScanRegion
     * replaces the array instead.
     */
    public double[] getScanRegion() {
        return scanRegion;
    }

    public double getDPI() {
        return dpi;
    }

    /**
     * The order is the upper-left x and y, then width and height, as in the default 0, 0, 8.5, 11.
     */
    public void setScanRegion(double x0_ul, double y0_ul, double xsize,
            double ysize) {
        scanRegion = new double[] { x0_ul, y0_ul, xsize, ysize };
    }

    /**
     * No range check here; CaptureEnvironment.setImageDisplayType treats 600 and above as high
     * resolution.
     */
    public void setDPI(double _dpi) {
        dpi = _dpi;
    }

    @Override
    public String toString() {
        return "CaptureParameters [scannerPixelType=" + scannerPixelType
                + ", buffImagePixelType=" + buffImagePixelType
                + ", startingPage=" + startingPage + ", dpi=" + dpi
                + ", scanRegion=" + Arrays.toString(scanRegion)
                + ", brightness=" + brightness + ", multiFileSelect="
                + multiFileSelect + ", acceptableFileTypes="
                + acceptableFileTypes + ", isPreview=" + isPreview
                + ", maxFileSize=" + maxFileSize + ", task=" + task
                + ", depositAtHome=" + depositAtHome + ", remainingFiles="
                + remainingFiles + "]";
    }

    public List<String> getAcceptableFileTypes() {
        return acceptableFileTypes;
    }

    public boolean isMultiFileSelect() {
        return multiFileSelect;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void setAcceptableFileTypes(List<String> acceptableFileTypes) {
        this.acceptableFileTypes = acceptableFileTypes;
    }

    public void setMultiFileSelect(boolean multiFileSelect) {
        this.multiFileSelect = multiFileSelect;
    }

    public void setPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public void setRemainingFiles(int remainingFiles) {
        this.remainingFiles = remainingFiles;
    }

    public int getRemainingFiles() {
        return remainingFiles;
    }

    public boolean isDepositAtHome() {
        return depositAtHome;
    }

    public void setDepositAtHome(boolean depositAtHome) {
        this.depositAtHome = depositAtHome;
    }

}
