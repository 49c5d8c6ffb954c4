package com.callenix.ecm.capture.applet.preview;

import com.callenix.ecm.capture.applet.ServiceInvoker;
import com.callenix.ecm.capture.data.CaptureEnvironment;
import com.callenix.ecm.capture.data.DocumentManager;
import com.callenix.ecm.capture.data.PageChangeEvent;
import com.callenix.ecm.capture.data.PageChangeListener;
import com.callenix.ecm.capture.util.Log;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A custom JScrollPane which displays a list of images down the pane, starting
 * with the background color above to the first image and in between each image.
 * 
 * the viewport is collapsed to a single column
 */
public class ThumbScrollPane extends JScrollPane implements PreviewPane, PageChangeListener,
      MouseListener, MouseMotionListener {
   private static final long serialVersionUID = 1L;

   // The size the display panel will be when all the thumbs fit in the panel,
   // minimum
   // size
   private Dimension preferredSize = null;
   private DisplayPanel displayPanel = null; // image display panel

   private List<BufferedImage> images = null; // list of images to display
   private List<Rectangle> rects = null; // list of rectangles (image sizes)
   // that fit into the border

   private int currentHeight; // y positioning of the rect to be added

   private boolean reorderable = true;

   private int sourceIndex = -1;
   private int destIndex = -1;

   private boolean afterImage = false; // destIndex is an image
   private boolean beforeImage = false;
   private boolean drawLine = false;

   private static final int RECTPADDING = 7; // distance between rectangles
   private static final int IMGPADDING = 5; // distance from rect to image

   private Point p = null;

   /**
    * Basic constructor. Uses the preferred width and height supplied to create
    * the scroll pane and it's display panel.
    * 
    * Acts like a single column JTable of images
    * 
    * @param pWidth
    *           preferred width of the scroll pane & panel
    * @param pHeight
    *           preferred height of scroll pane & panel
    */
   public ThumbScrollPane(int pWidth, int pHeight) {
      this(new Dimension(pWidth, pHeight));
   }

   /**
    * Basic constructor. Uses the preferred width and height supplied to create
    * the scroll pane and it's display panel.
    * 
    * Acts like a single column JTable of images
    * 
    * @param pDim
    *           Dimension object of preferred size of the scroll pane and
    *           display panel
    */
   public ThumbScrollPane(Dimension pDim) {
      // The vertical scrollbar is always shown so its width never appears or disappears and shifts
      // the centred thumbnails as the list grows past the viewport.
      super(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      getViewport().setBackground(Color.CYAN);
      DocumentManager.addPageChangeListener(this);
      displayPanel = new DisplayPanel();
      displayPanel.setBackground(CaptureEnvironment.getInstance().background_color);
      displayPanel.setPreferredSize(pDim);
      displayPanel.setAutoscrolls(true);
      images = new ArrayList<BufferedImage>();
      rects = new ArrayList<Rectangle>();
      preferredSize = pDim;
      setViewportView(displayPanel);
      setWheelScrollingEnabled(true);
      getVerticalScrollBar().setUnitIncrement(10);

      // The starting height is the preferred panel height, but addThumb resets it to RECTPADDING
      // when no rectangles exist, so the first thumb always starts near the top.
      currentHeight = pDim.height;
      displayPanel.addMouseListener(this);
      displayPanel.addMouseMotionListener(this);
   }

   public void destroy() {
      displayPanel.removeMouseListener(this);
      displayPanel.removeMouseMotionListener(this);
      DocumentManager.removePageChangeListener(this);
      // After destroy the lists are null, so any later reload, update, paint or mouse call throws
      // a NullPointerException.
      images = null;
      rects = null;
   }

   /**
    * Responsible for loading all thumbnails into the ThumbScrollPane. This is
    * called the first time the pane is added to the capture applet, as well as
    * any time a major layout change occurs (document added, document removed,
    * etc)
    */
   public void reloadThumbs() {
      Log.info("reloading all thumbnails BEFORE images.size(): "
            + images.size());
      images.clear();
      rects.clear();
      for (int i = 0; i < DocumentManager.getNumPages(); i++) {
         addThumb(DocumentManager.getThumbnail(i));
      }
      Log.info("reloading all thumbnails AFTER images.size(): "+ images.size());
      displayPanel.repaint();
   }

   /**
    * Adds a new thumbnail to the thumb panel at the end of the list. If the
    * list is too big to fit in the displayed panel, the panel will grow
    * beyond the viewport. An empty path adds a light gray placeholder image.
    */
   private void addThumb(String path) {
      Log.debug("AddThumb...");
      int width = displayPanel.getWidth();
      // A local copy is advanced and then written back, so the field and the local must stay in
      // step.
      int currentHeight = this.currentHeight;
      BufferedImage image = null;

      if (rects.size() == 0) {
         currentHeight = RECTPADDING;
         this.currentHeight = RECTPADDING;
      }

      if (path.length() != 0) {
         try {
            image = ImageIO.read(new File(path));
         } catch (IOException ioe) {
            Log.error("Could not read thumbnail: " + path);
            Log.exception(ioe);
         }
      }
      // An empty path, or a thumbnail that could not be read, gets the placeholder, which keeps
      // the list aligned with page indexes.
      if (image == null) {
         // The placeholder is a square sized to the panel width minus both paddings on each side.
         // With a width of 150 it is 150 - (10 + 14) = 126 pixels square.
         int size = width - (2 * IMGPADDING + 2 * RECTPADDING);
         image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
         Graphics g = image.getGraphics();
         g.setColor(Color.lightGray);
         g.fillRect(0, 0, size, size);
      }
      images.add(image);

      Log.info("Adding Thumbnail...");

      int height = image.getHeight() + 2 * IMGPADDING;
      int rectWidth = image.getWidth() + 2 * IMGPADDING;

      // center the rectangle horizontally in the panel
      int x = (width - rectWidth) / 2;
      int y = currentHeight;

      logRectangle("Creating", x, y, rectWidth, height);

      // Each slot uses the image height plus 2*IMGPADDING, followed by RECTPADDING. A 100-pixel
      // image starting at y=7 fills 7..117, and the next slot starts at 124.
      currentHeight += height + RECTPADDING;

      logRectangle("Creating", x, y, rectWidth, height);
      
      this.currentHeight = currentHeight;

      Rectangle r = new Rectangle(x, y, rectWidth, height);
      rects.add(r);

      // The display panel only grows past its preferred size; this is what lets the scroll pane
      // scroll.
      resizeDisplayPanel(displayPanel.getWidth(), currentHeight);

      Log.info("Viewport size: w: " + getViewport().getWidth() + "\th: "
            + getViewport().getHeight());
      Log.info("Display panel size: w: " + displayPanel.getWidth() + "\th: "
            + displayPanel.getHeight());
   }

   private void logRectangle(String prefix, int x, int y, int w, int h) {
      Log.info(prefix + " x: " + x + "\ty: " + y + "\tw: " + w + "\th: " + h);
   }

   /**
    * Removes the current thumbnail from the display list and moves the
    * following thumbnails up.
    */
   public void removeSelection() {

      // Pages are numbered from 1 and list indexes from 0, so page 3 is index 2. The current page
      // must be 1 to size().
      int rIndex = DocumentManager.getCurPage() - 1;
      Rectangle remove = rects.remove(rIndex);
      images.remove(rIndex);
      Log.info("in removeCurrentThumb(), rIndex: " + rIndex);

      int height = remove.height + RECTPADDING;

      // The removed slot height and its gap are subtracted, so every later rectangle shifts up by
      // exactly the same amount.
      currentHeight -= height;

      Rectangle rect;
      // Starting at rIndex covers the rectangles that followed the removed one, because removal
      // has already shifted them down to that index.
      Iterator<Rectangle> itr = rects.listIterator(rIndex);

      while (itr.hasNext()) {
         rect = itr.next();

         rect.setBounds(rect.x,
               rect.y - height, rect.width,
               rect.height);
      }

      resizeDisplayPanel(displayPanel.getWidth(), currentHeight);
   }

   private void resizeDisplayPanel(int width, int height) {
      // The panel is never shrunk below the preferred size given at construction, so short lists
      // still fill the viewport.
      if (height > preferredSize.height) {
         Log.info("Resizing displayPanel to h: " + height);
         displayPanel.setPreferredSize(new Dimension(width, height));
      } else {
         Log.info("resizing to default preferredSize: " + preferredSize.height);
         displayPanel.setPreferredSize(preferredSize);
      }
      Log.info("displayPanel size after setPref: "+ displayPanel.getHeight());
      Log.info("displayPanel preferred size after setPref: "+ displayPanel.getPreferredSize().height);
      // Setting the preferred size alone does not re-layout; revalidate lets the scroll pane pick
      // up the new height.
      displayPanel.revalidate();
      Log.info("displayPanel size after validate: "+ displayPanel.getHeight());
      Log.info("displayPanel preferred size after validate: "+ displayPanel.getPreferredSize().height);

   }

   /**
    * Updates the current thumbnail, when DocumentManager reports that the
    * page's image has been transformed.
    * 
    * The hieght of the thumb may have changed, so extra space is accounted for,
    * and the panel is resized if necessary.
    * 
    * If size changes occurred, the viewport doesn't get moved to move to the
    * new thumb location.
    * 
    */
   public void updateThumb() {
      int rIndex = DocumentManager.getCurPage() - 1;

      // The old image is removed before the new one is read, and kept when the read fails.
      BufferedImage old = images.remove(rIndex);

      Rectangle rect = rects.get(rIndex);

      logRectangle("rect", rect.x, rect.y, rect.width, rect.height);

      int width, height;
      int yDiff = 0;
      width = displayPanel.getWidth();
      int currentHeight = this.currentHeight;
      BufferedImage image = null;

      if (rects.size() == 0) {
         currentHeight = RECTPADDING;
         this.currentHeight = RECTPADDING;
      }

      try {
         image = ImageIO.read(new File(DocumentManager.getCurrentThumb()));
      } catch (IOException ioe) {
         Log.error("Could not read thumbnail: "
               + DocumentManager.getCurrentThumb());
         Log.exception(ioe);
      }
      if (image == null) {
         image = old;
      }

      images.add(rIndex, image);

      Log.info("Updating Thumbnail...");

      height = image.getHeight() + (2 * IMGPADDING);
      int rectWidth = image.getWidth() + (2 * IMGPADDING);

      int x = (width - rectWidth) / 2;
      int y = rect.y;

      logRectangle("rect", x, y, rectWidth, height);

      // A positive yDiff means the thumb grew. For example, 80 to 100 pixels tall gives yDiff =
      // 20, and every following rectangle moves down 20.
      yDiff = height - rect.height;
      Log.info("updating yDelta:" + yDiff);
      currentHeight += yDiff;
      this.currentHeight = currentHeight;

      rect.setBounds(x, y, rectWidth, height);

      Rectangle r;
      // Only rectangles after the updated one shift. The updated rectangle keeps its y and takes
      // the new height.
      Iterator<Rectangle> itr = rects.listIterator(rIndex + 1);
      while (itr.hasNext()) {
         r = itr.next();

         r.setBounds(r.x, r.y + yDiff, r.width, r.height);
      }

      resizeDisplayPanel(displayPanel.getWidth(), currentHeight);
   }

   // PageChangeListener interface
   public void pageAdded(PageChangeEvent pce) {
   }

   public void pageRemoved(PageChangeEvent pce) {
   }

   public void documentAdded(PageChangeEvent pce) {
   }

   public void processPageChange(PageChangeEvent pce) {
      Log.info("processPageChange event handled");

      repaint();
   }

   // event functions, defaults to this class panel instance
   /**
    * Unimplemented.
    * 
    * @param mouseEvent
    * 
    * @see MouseListener#mouseClicked(MouseEvent)
    */
   public void mouseClicked(MouseEvent mouseEvent) {
   }

   public void mouseExited(MouseEvent mouseEvent) {
   }

   public void mouseEntered(MouseEvent mouseEvent) {
   }

   public void mouseMoved(MouseEvent e) {
      requestFocusInWindow();
   }

   public void mouseReleased(MouseEvent mouseEvent) {
      // Drops only happen when a target line was shown and the target differs from the source.
      // Every release then clears the drag state below.
      if (drawLine && destIndex != -1 && (sourceIndex != destIndex)) {
         Log.info("Dropping source: " + sourceIndex + " to dest: " + destIndex);
         if (afterImage) {
            DocumentManager.movePage(sourceIndex, destIndex);
         } else {
            DocumentManager.movePage(sourceIndex, destIndex);
         }

         reloadThumbs();
         // destIndex is 0-based, so the moved page becomes current as destIndex + 1.
         DocumentManager.setCurPage(destIndex + 1);
      }

      sourceIndex = -1;
      destIndex = -1;
      afterImage = false;
      beforeImage = false;
      drawLine = false;

      displayPanel.repaint();
   }

   public void mouseDragged(MouseEvent e) {
      int sY, mY;
      Rectangle rect = null, viewRect, ret;

      p = e.getPoint();

      destIndex = -1;
      afterImage = false;
      beforeImage = false;
      drawLine = false;

      // calculate the destIndex, based on this events Point
      int i = 0;
      /*
       * Iterate through all the images, each iteration looking at the upper y
       * of this image, and the center line, and determining the destIndex based
       * on the sourceIndex, and set the flags accordingly
       */
      while (sourceIndex != -1 && i < rects.size()) {

         rect = rects.get(i);
         // The 3-pixel margin above each rectangle is treated as part of the drop zone, matching
         // the 3-pixel line offset in paintComponent.
         mY = rect.y - 3;
         sY = (int) rect.getCenterY();

         // if p is above the image, or p is above the top of the rect and it's
         // the first image
         if ((p.y >= mY || i == 0) && p.y <= sY) { // draw before
            beforeImage = true;
            // When dragging downward past the source, the target is one less because the source
            // slot is vacated by the move.
            if (i <= sourceIndex) { // 0 <= source <= dest <= size
               destIndex = i;
            } else { // 0 <= dest <= source <= size : -1 to page #
               destIndex = i - 1;
            }
            drawLine = true;
            break; // off to paintComponent
         }

         // if p is below the 3 ahead of the top of the rect, and p is above the
         // end of the image
         if (p.y >= mY && p.y <= rect.getMaxY()) { // draw after
            afterImage = true;
            if (i < sourceIndex) { // 0 <= dest <= source <= size : dest is
               // image
               destIndex = i + 1;
            } else { // 0 <= source <= dest <= size : dest is before image
               destIndex = i;
            }
            drawLine = true;
            break; // off to paintComponents
         }
         // A point below the last rectangle drops after the last image. This is reached only when
         // neither of the checks above matched.
         if (i == rects.size() - 1 && p.y >= mY) { // draw after last image
            afterImage = true;
            destIndex = i;
            drawLine = true;
         }

         i++;
      }// end of while

      if (destIndex != -1) { // if a drop target was found
         // A copy of the target rectangle, centred on the cursor, decides whether the viewport
         // must auto-scroll to keep the dragged thumb visible.
         ret = new Rectangle(rects.get(destIndex));
         int x1 = p.x - (ret.width / 2);
         int y1 = p.y - (ret.height / 2);

         if (x1 < 0) {
            x1 = 0;
         } else if (x1 > 75) {
            x1 = 75;
         }

         if (y1 < 0) {
            y1 = 0;
         } else if (y1 + ret.height > displayPanel.getPreferredSize().height) {
            y1 = displayPanel.getPreferredSize().height - ret.height;
         }

         ret.x = x1;
         ret.y = y1;

         viewRect = getViewport().getViewRect();
         if (ret.y < viewRect.y) {
            getViewport().setViewPosition(new Point(0, ret.y));
         } else if (ret.y + ret.height > viewRect.y + viewRect.height) {
            getViewport().setViewPosition(
                  new Point(0, ret.y + ret.height - viewRect.height));
         }
      }

      displayPanel.repaint();
   }

   public void mousePressed(MouseEvent e) {
      p = e.getPoint();

      for (int i = 0; i < rects.size(); i++) {
         // Every matching rectangle is checked, but rectangles do not overlap, so at most one
         // matches.
         if (rects.get(i).contains(p)) {
            if (reorderable) {
               sourceIndex = i;
            }

            // setCurPage is only called when the page changes, to avoid firing redundant page
            // change events.
            if (DocumentManager.getCurPage() != (i + 1)) {
               DocumentManager.setCurPage(i + 1);
            }
         }
      }
   }

   /**
    * Special private JPanel used to display all the images to the user.
    * 
    * 
    */
   private class DisplayPanel extends JPanel {
      private static final long serialVersionUID = 1L;
      private BasicStroke draggingStroke = new BasicStroke(3.0f);

      public DisplayPanel() {
         super(true);
      }

      /**
       * Paints the components of the Thumbnail scroll pane.
       * 
       */
      @Override
      protected void paintComponent(Graphics g) {
         super.paintComponent(g);

         Graphics2D g2 = (Graphics2D) g;
         Rectangle rect;

         CaptureEnvironment env = CaptureEnvironment.getInstance();

         BufferedImage cur;
         int w, h;
         g2.setBackground(env.background_color);
         g2.setColor(env.background_color);

         Rectangle o;

         /**
          * iterate through all the rects and paint the appropriate images. If
          * any image was dragging (mouse down) and valid drop indices are true,
          * draw a line/shape between the drag_over rect and the sourceIndex
          */
         for (int i = 0; i < rects.size(); i++) {
            rect = rects.get(i);

            // The current page is marked by filling its whole rectangle red; the padding around
            // the image shows as a red border.
            if (i == DocumentManager.getCurPage() - 1) {
               g2.setColor(Color.RED);

               g2.fill(rect);
            }

            cur = images.get(i);
            g2.drawImage(cur, rect.x + IMGPADDING, rect.y + IMGPADDING, cur
                  .getWidth(), cur.getHeight(), this);

            g2.setColor(Color.BLACK);
            g2.drawString("Page " + (i + 1), rect.x + IMGPADDING, rect.y
                  + rect.height);

            // The background colour is restored so the next rectangle does not inherit red or
            // black.
            g2.setColor(env.background_color);
         }

         if (sourceIndex != -1) {
            if (destIndex != -1 && (destIndex != sourceIndex)) {
               o = rects.get(destIndex);
               // Moving upward draws the line 3 pixels above the target; otherwise it is drawn 3
               // pixels below the target.
               int lY = (beforeImage || afterImage) && destIndex < sourceIndex ? o.y - 3
                     : o.y + o.height + 3;

               Line2D.Float l2df = new Line2D.Float(o.x, lY, o.x + o.width, lY);

               g2.setColor(Color.DARK_GRAY);
               g2.setStroke(draggingStroke);
               g2.draw(l2df);
            }

            cur = images.get(sourceIndex);
            w = cur.getWidth();
            h = cur.getHeight();

            // The composite is set on this Graphics after all thumbs are drawn, so only the
            // floating dragged image is translucent.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                  0.75f));
            g2.drawImage(cur, p.x - (w / 2), p.y - (h / 2), w, h, this);
         }
      }

   }

   /**
    * Public setter for the reorderable property. Reorderable between pages of
    * multiple documents. Paging is always allowed, even if reorderable is
    * set(false).
    * 
    * @param pReorderable
    *           the pReorderable to set
    */
   public void setReorderable(boolean pReorderable) {
      // Only the motion listener is toggled. Without it no drag target is found, so drops never
      // happen, while press selection still works.
      if (pReorderable && !reorderable) {
         displayPanel.addMouseMotionListener(this);
      } else if (reorderable && !pReorderable) {
         displayPanel.removeMouseMotionListener(this);
      }

      this.reorderable = pReorderable;
   }

   /**
    * @see PreviewPane#getScrollPane()
    * @return
    */
   public JScrollPane getScrollPane() {
      return this;
   }

   /**
    * @see PreviewPane#preparePreview(String, String)
    * @param path
    * @param thumb
    */
   public void preparePreview(String path, String thumb) {
      try {

         new ServiceInvoker(path, null).startImageManip("Thumbnail", path, thumb);

         // The thumbnail is appended only after the image manipulation call returns; an exception
         // skips adding it.
         addThumb(thumb);
      } catch (Exception ex) {
         Log.exception(ex);
      }
   }
}
