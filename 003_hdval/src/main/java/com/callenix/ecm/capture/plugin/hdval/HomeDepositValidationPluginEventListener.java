/*
 * Validates and normalizes a pair of check images before upload. onBeforeUpload treats the first
 * two pages as front and back. When either is cropped, it reads their pixel sizes and rejects any
 * image whose long side is not 1.55 to 3.5 times its short side. It then picks one scale factor
 * from fixed size bands, rescales both images and rotates portrait images into landscape. Image
 * sizes are cached on each Page and reread from the file when the cached width or height is zero.
 * Each rejection reports PAGE_SIZE_ERROR to the applet before throwing PluginEventException.
 */
package com.callenix.ecm.capture.plugin.hdval;

import com.callenix.ecm.capture.applet.ServiceInvoker;
import com.callenix.ecm.capture.data.DocumentManager;
import com.callenix.ecm.capture.data.Page;
import com.callenix.ecm.capture.data.PluginEvent;
import com.callenix.ecm.capture.data.PluginEventListener;
import com.callenix.ecm.capture.exception.ImageOperationException;
import com.callenix.ecm.capture.exception.PluginEventException;
import com.callenix.ecm.capture.util.CaptureConstants;
import com.callenix.ecm.capture.util.Log;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Before upload, checks that the cropped front and back images have a check's
 * aspect ratio, rescales them to a common size and rotates portrait images.
 */
public class HomeDepositValidationPluginEventListener extends PluginEventListener
{
   @Override
   public void onBeforeUpload(final PluginEvent event) throws PluginEventException
   {
      Log.debug("HDVal.onBeforeUpload");
      // At least two pages are required; with fewer, get(1) throws IndexOutOfBoundsException.
      final List<Page> pages = DocumentManager.getAllPages();
      
      Log.debug("just before pages processing, pages.size: " + pages.size());
      final Page frontPage = pages.get(0);
      final Page backPage = pages.get(1);
      // When neither page is cropped, the method returns without checking or changing either
      // image.
      if (frontPage.isCropped() || backPage.isCropped())
      {
         final Dimension frontSize = getImageDimensions(frontPage);
         final Dimension backSize = getImageDimensions(backPage);
         // A zero side is rejected here, which also keeps checkAspectRatio from dividing by zero.
         if ((frontSize == null) || (frontSize.width == 0) || (frontSize.height == 0)
               || (backSize == null) || (backSize.width == 0) || (backSize.height == 0))
         {
            event.getApplet().jsReportStatus(CaptureConstants.PAGE_SIZE_ERROR);
            throw new PluginEventException("We couldn't determine the size of the image");
         }
         
         // One invoker, built with the front page path, performs every rescale and rotation on
         // both pages.
         final ServiceInvoker service = new ServiceInvoker(frontPage.getCurrent(), null);
         
         // Each call throws if the shape is outside the check range, so no image is modified until
         // both pass.
         final boolean frontRotate = checkAspectRatio(frontSize, event);
         final boolean backRotate = checkAspectRatio(backSize, event);
         
         // Portrait images are measured as they will be after rotation
         if (frontRotate)
         {
            final int frontWidth = frontSize.width;
            frontSize.width = frontSize.height;
            frontSize.height = frontWidth;
         }
         
         if (backRotate)
         {
            final int backWidth = backSize.width;
            backSize.width = backSize.height;
            backSize.height = backWidth;
         }
         
         // Sizes passed here are already in landscape orientation, so the bands always measure
         // width as the long side.
         final double scaleFactorFront = getScaleFactor(frontSize);
         final double scaleFactorBack = getScaleFactor(backSize);
         // Both factors come from the same constants, so exact comparison is reliable. Example:
         // front 1800x800 gives 2/3, back 1600x760 gives 1 (760 is over 750 but 1600 is not over
         // 1715), so the pair is rejected.
         if (scaleFactorFront != scaleFactorBack)
         {
            Log.warning("Front and back are going to be scaled differently.");
            event.getApplet().jsReportStatus(CaptureConstants.PAGE_SIZE_ERROR);
            throw new PluginEventException("Front and back images may be cropped incorrectly");
         }
         
         // A factor of 1 leaves both images at their current size.
         if (scaleFactorFront != 1)
         {
            try
            {
               Log.info("Image was scaled by " + scaleFactorFront + " before uploading.");
               service.startImageManip("Rescale", frontPage.getCurrent(), frontPage
                     .getCurrent(), new String[] { String.valueOf(scaleFactorFront) });
               service.startImageManip("Rescale", backPage.getCurrent(), backPage.getCurrent(),
                     new String[] { String.valueOf(scaleFactorFront) });
               // The stored sizes are read anew from the rescaled files.
               frontPage.setImageWidth(0);
               // Clearing the width alone forces a reread, because getImageDimensions returns the
               // cached size only when width and height are both positive.
               backPage.setImageWidth(0);
               // Called for the side effect of caching the new size on the page; the returned
               // Dimension is ignored.
               getImageDimensions(frontPage);
               getImageDimensions(backPage);
            }
            catch (final ImageOperationException e)
            {
               Log.warning("Unable to rescale image.");
               event.getApplet().jsReportStatus(CaptureConstants.PAGE_SIZE_ERROR);
               throw new PluginEventException(e);
            }
            catch (final Exception e)
            {
               // Any other failure during rescaling or rereading is reported the same way as an
               // image operation failure.
               Log.warning("Unable to rescale image.");
               event.getApplet().jsReportStatus(CaptureConstants.PAGE_SIZE_ERROR);
               throw new PluginEventException(e);
            }
         }
         
         // Rotation runs after rescaling, so rotatePage reads the rescaled sizes.
         if (frontRotate)
         {
            rotatePage(frontPage, service, event);
         }
         
         if (backRotate)
         {
            rotatePage(backPage, service, event);
         }
      }
   }
   
   @Override
   public void onAfterUploadError(final PluginEvent event) throws PluginEventException
   {
      // After a failed upload, cropping is switched back on in the applet through enableCropping.
      event.getApplet().enableCropping("true", "true");
   }
   
   /**
    * Rejects images that are not check shaped; returns true if the image is
    * portrait and has to be rotated.
    */
   private boolean checkAspectRatio(final Dimension dimensions, final PluginEvent event)
         throws PluginEventException
   {
      // Example: 800x1800 gives 0.444, which is below 1, so the image is marked for rotation and
      // the ratio becomes 2.25, inside the accepted range.
      double aspectRatio = (double) dimensions.width / dimensions.height;
      Log.debug("aspectRatio: " + aspectRatio);
      final boolean shouldRotate = aspectRatio < 1;
      if (shouldRotate)
      {
         aspectRatio = 1.0 / aspectRatio;
      }
      // Both bounds are inclusive: a ratio of exactly 1.55 or 3.5 passes.
      if ((aspectRatio < 1.55) || (aspectRatio > (3.5 / 1)))
      {
         event.getApplet().jsReportStatus(CaptureConstants.PAGE_SIZE_ERROR);
         throw new PluginEventException("This is not a standard check size");
      }
      return shouldRotate;
   }
   
   private void rotatePage(final Page page, final ServiceInvoker service, final PluginEvent event)
         throws PluginEventException
   {
      try
      {
         // Reads the size as it is before rotation, normally the rescaled size cached by
         // onBeforeUpload, so it can be swapped afterwards.
         final Dimension swappedDimensions = getImageDimensions(page);
         service.startImageManip("Rotate", page.getCurrent(), page.getCurrent(), new String[] {});
         // The cache is set to the swapped size instead of rereading the rotated file.
         page.setImageWidth(swappedDimensions.height);
         page.setImageHeight(swappedDimensions.width);
      }
      catch (final ImageOperationException e)
      {
         Log.warning("Unable to rotate image.");
         event.getApplet().jsReportStatus(CaptureConstants.PAGE_SIZE_ERROR);
         throw new PluginEventException(e);
      }
      catch (final Exception e)
      {
         Log.warning("Unable to rotate image.");
         event.getApplet().jsReportStatus(CaptureConstants.PAGE_SIZE_ERROR);
         throw new PluginEventException(e);
      }
   }
   
   /**
    * Bands are tested from largest down. The three reducing bands require both height and width
    * above their thresholds, while the two enlarging bands apply when either side is below.
    * Example: width 2000 and height 900 match the third band, giving 2/3, so about 1333 by 600.
    * Sizes in no band, such as width 1200 and height 500, keep factor 1.
    */
   private double getScaleFactor(final Dimension dimensions)
   {
      double scaleFactor = 1.0;
      
      final int ydimension = dimensions.height;
      final int xdimension = dimensions.width;
      
      if ((ydimension > 2900) && (xdimension > 6800))
      {
         scaleFactor = (double) 1 / 6;
      }
      else if ((ydimension > 1500) && (xdimension > 3400))
      {
         scaleFactor = (double) 1 / 3;
      }
      else if ((ydimension > 750) && (xdimension > 1715))
      {
         scaleFactor = (double) 2 / 3;
      }
      else if ((ydimension < 325) || (xdimension < 825))
      {
         scaleFactor = 2;
      }
      else if ((ydimension < 450) || (xdimension < 1100))
      {
         scaleFactor = (double) 4 / 3;
      }
      return scaleFactor;
   }
   
   private Dimension getImageDimensions(final Page page)
   {
      // A cached size is used only when both sides are positive.
      if ((page.getImageHeight() > 0) && (page.getImageWidth() > 0))
      {
         return new Dimension(page.getImageWidth(), page.getImageHeight());
      }
      // Size not known on the page yet; read it from the image file and cache it
      try
      {
         final ImageInputStream in = ImageIO.createImageInputStream(new File(page.getCurrent()));
         try
         {
            final Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            // Only the first reader ImageIO offers is used, and only image index 0 is measured;
            // with no reader the method returns null without caching.
            if (readers.hasNext())
            {
               final ImageReader reader = readers.next();
               try
               {
                  reader.setInput(in);
                  final Dimension dimensions = new Dimension(reader.getWidth(0), reader
                        .getHeight(0));
                  page.setImageWidth(dimensions.width);
                  page.setImageHeight(dimensions.height);
                  return dimensions;
               }
               finally
               {
                  reader.dispose();
               }
            }
         }
         finally
         {
            if (in != null)
            {
               in.close();
            }
         }
      }
      catch (final IOException e)
      {
         // Read failures are logged and become a null result, which onBeforeUpload treats as an
         // unknown size.
         Log.warning(e.getMessage());
      }
      return null;
   }
}
