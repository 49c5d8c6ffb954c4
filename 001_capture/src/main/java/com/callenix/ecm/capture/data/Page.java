/*
 * Models one captured page: the paths of its original, modified and brightened image files, which
 * of them is current, a zoom factor, and the template state used to check the page's size. A
 * template page starts from a template image and size bounds. When a real capture arrives,
 * replaceTemplate fills that same object in and marks it wasTemplate, so validate checks the
 * captured size against the kept bounds. setDisplayDimmensions turns on-screen size into image
 * size, and invalidate clears the check so that validate works it out again.
 */
package com.callenix.ecm.capture.data;

import com.callenix.ecm.capture.util.CaptureConstants;
import com.callenix.ecm.capture.util.Log;

import java.io.Serializable;

public class Page implements Serializable
{
  private static final long serialVersionUID = 1L;
  private String original = null;
  private String modified = null;
  private String brightened = null;
  /**
   * Path of the version shown now; it starts as the modified version and setCurrent switches it.
   */
  private String current = null;
  private String fileType = null;
  private float brightnessFactor = 1.0f;

  private String captureMethod = null;
  private boolean renderable = true;
  private double zoomFactor = 0;
  private boolean cropped = false;
  private boolean validated = false;
  private boolean template = false;
  private boolean wasTemplate = false;

  private String templateImage = null;
  /**
   * Size bounds copied from the template; when all four are 0, no size check is made.
   */
  private int minWidth = 0;
  private int maxWidth = 0;
  private int minHeight = 0;
  private int maxHeight = 0;

  /**
   * Image size in pixels, worked out from the display size; 0 means not measured yet.
   */
  private int imageWidth = 0;
  private int imageHeight = 0;
  private int currentSize = 0;

  /**
   * Selector values for setCurrent.
   */
  public static final int ORIGINAL = 1;
  public static final int MODIFIED = 2;
  public static final int BRIGHTENED = 3;

  /**
   * Static, so one value is shared by every page.
   */
  public static boolean cropRequired = false;

  public Page(boolean renderable, String fileType, String original, String modified, String brightened, String captureMethod)
  {
    this.original = original;
    this.modified = modified;
    this.brightened = brightened;
    this.current = modified;
    this.fileType = fileType;
    this.captureMethod = captureMethod;
    this.renderable = renderable;
    // Always starts at the constant scale factor, whatever renderable is; resetZoomFactor instead
    // picks 1.0 for pages that are not renderable.
    this.zoomFactor = CaptureConstants.SCALE_FACTOR;
  }

  /**
   * Template pages have no file paths, and zoom stays 0 until replaceTemplate sets it.
   */
  public Page(String TemplateFile, int mnWidth, int mxWidth, int mnHeight, int mxHeight)
  {
    this.templateImage = TemplateFile;
    this.minWidth = mnWidth;
    this.maxWidth = mxWidth;
    this.minHeight = mnHeight;
    this.maxHeight = mxHeight;
    this.template = true;
  }

  /**
   * Reuses this object so the template bounds stay with the page. The flags make the next validate
   * check the new capture against those bounds. The page returns itself for the caller.
   */
  public Page replaceTemplate(boolean renderable, String fileType, String original, String modified, String brightened, String captureMethod)
  {
    this.original = original;
    this.modified = modified;
    this.brightened = brightened;
    this.current = modified;
    this.fileType = fileType;
    this.captureMethod = captureMethod;
    this.renderable = renderable;
    this.zoomFactor = CaptureConstants.SCALE_FACTOR;
    this.cropped = false;
    this.template = false;
    this.wasTemplate = true;
    this.validated = false;
    return this;
  }

  /**
   * Divides the displayed size by the zoom factor and truncates: 425.0 wide at zoom 0.5 gives an
   * image 850 pixels wide.
   */
  public void setDisplayDimmensions(double width, double height)
  {
    this.imageWidth = ((int)(width / this.zoomFactor));
    this.imageHeight = ((int)(height / this.zoomFactor));
  }

  public void setCurrent(int version) {
    // Any value other than ORIGINAL or BRIGHTENED selects the modified version.
    this.current = null;
    switch (version)
    {
    case ORIGINAL:
      this.current = this.original;
      break;
    case MODIFIED:
    default:
      this.current = this.modified;
      break;
    case BRIGHTENED:
      this.current = this.brightened;
    }
  }

  public String getOriginal()
  {
    return this.original;
  }

  public String getModified()
  {
    return this.modified;
  }

  public String getBrightened()
  {
    return this.brightened;
  }

  public String getCurrent()
  {
    return this.current;
  }

  public float getBrightnessFactor()
  {
    return this.brightnessFactor;
  }

  public void setBrightnessFactor(float brightnessFactor)
  {
    this.brightnessFactor = brightnessFactor;
  }

  public String getCaptureMethod()
  {
    return this.captureMethod;
  }

  public void setCaptureMethod(String captureMethod)
  {
    this.captureMethod = captureMethod;
  }

  public String getFileType()
  {
    return this.fileType;
  }

  public void setFileType(String fileType)
  {
    this.fileType = fileType;
  }

  public boolean isRenderable()
  {
    return this.renderable;
  }

  public void setRenderable(boolean renderable)
  {
    this.renderable = renderable;
  }

  public double getZoomFactor()
  {
    return this.zoomFactor;
  }

  public void setZoomFactor(double zoomFactor)
  {
    this.zoomFactor = zoomFactor;
  }

  /**
   * Renderable pages go back to the constant scale factor, others to 1.0.
   */
  public void resetZoomFactor()
  {
    if (this.renderable)
      this.zoomFactor = CaptureConstants.SCALE_FACTOR;
    else
      this.zoomFactor = 1.0D;
  }

  public boolean isCropped()
  {
    return this.cropped;
  }

  public void setCropped(boolean cropped)
  {
    this.cropped = cropped;
  }

  public double getMaxHeight()
  {
    return this.maxHeight;
  }

  public void setMaxHeight(int maxHeight)
  {
    this.maxHeight = maxHeight;
  }

  public double getMaxWidth()
  {
    return this.maxWidth;
  }

  public void setMaxWidth(int maxWidth)
  {
    this.maxWidth = maxWidth;
  }

  public double getMinHeight()
  {
    return this.minHeight;
  }

  public void setMinHeight(int minHeight)
  {
    this.minHeight = minHeight;
  }

  public double getMinWidth()
  {
    return this.minWidth;
  }

  public void setMinWidth(int minWidth)
  {
    this.minWidth = minWidth;
  }

  public boolean isTemplate()
  {
    return this.template;
  }

  public void setTemplate(boolean template)
  {
    this.template = template;
  }

  public String getTemplateImage()
  {
    return this.templateImage;
  }

  public void setTemplateImage(String templateImage)
  {
    this.templateImage = templateImage;
  }

  /**
   * Clears the cached result and the measured size, so the next validate call checks again from
   * the start.
   */
  public void invalidate()
  {
    this.validated = false;
    this.imageWidth = 0;
    this.imageHeight = 0;
    Log.debug("Page invalidate called");
  }

  /**
   * A true result is cached in validated until invalidate is called. Pages that never were
   * templates always pass. For a replaced template with a measured width and some bound set, the
   * size must lie within all four bounds: 850 wide fits bounds of 800 to 900. With bounds set but
   * no width measured, it returns true without caching, so a later call checks again. With no
   * bounds at all, the page passes.
   */
  public boolean validate()
  {
    Log.debug("Page validate called");
    boolean ok = false;
    if (!this.validated) {
      Log.debug("First time validated");

      if (this.wasTemplate) {
        if ((this.imageWidth != 0) && ((this.minWidth != 0) || (this.maxWidth != 0) || (this.minHeight != 0) || (this.maxHeight != 0)))
        {
          this.validated = ((this.imageWidth >= this.minWidth) && (this.imageWidth <= this.maxWidth) && (this.imageHeight >= this.minHeight) && (this.imageHeight <= this.maxHeight));

          Log.debug("imageWidth >= minWidth && imageWidth <= maxWidth && imageHeight >= minHeight && imageHeight <= maxHeight");
          Log.debug("   " + this.imageWidth + "   >= " + this.minWidth + "   &&    " + this.imageWidth + "   <=    " + this.maxWidth + "   &&   " + this.imageHeight + "   >= " + this.minHeight + "  &&    " + this.imageHeight + "   <=    " + this.maxHeight);
          Log.debug("setting validated: " + this.validated);
        } else if ((this.minWidth + this.maxWidth + this.minHeight + this.maxHeight != 0) && (this.template))
        {
          ok = true;
        }
        else if ((this.minWidth + this.maxWidth + this.minHeight + this.maxHeight != 0) && (this.wasTemplate) && (this.imageWidth == 0))
        {
          ok = true;
        }
        else this.validated = true;

      }
      else
      {
        this.validated = true;
      }
    }

    // ok marks a pass that is not cached.
    return (ok) || (this.validated);
  }

  public boolean wasTemplate()
  {
    return this.wasTemplate;
  }

  public int getCurrentSize() {
    return this.currentSize;
  }

  public void setCurrentSize(int currentSize) {
    this.currentSize = currentSize;
  }

  public int getImageHeight()
  {
    return this.imageHeight;
  }

  public int getImageWidth() {
    return this.imageWidth;
  }

  public void setImageHeight(int imageHeight) {
    this.imageHeight = imageHeight;
  }

  public void setImageWidth(int imageWidth) {
    this.imageWidth = imageWidth;
  }
}
