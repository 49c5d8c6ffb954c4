/*
 * Shows the current page image in a scrollable panel and lets the user draw, resize and move a
 * crop rectangle over it. Page changes from DocumentManager drive processPageChange, which resets
 * the crop, decides whether cropping is allowed and reloads the displayed image. Mouse handlers on
 * the inner DisplayPanel share the fields rect, p1, p2, the resize flags and the fixed
 * coordinates: mouseMoved hit-tests the pointer against rect to choose a mode, mouseDragged
 * applies that mode, and mouseReleased rebuilds rect from p1 and p2. DisplayPanel paints the
 * image, dims everything outside the crop and outlines it, while mouseWheelMoved scrolls by hand.
 */
package com.callenix.ecm.capture.applet;

import com.callenix.ecm.capture.data.CaptureEnvironment;
import com.callenix.ecm.capture.data.DocumentManager;
import com.callenix.ecm.capture.data.Page;
import com.callenix.ecm.capture.data.PageChangeEvent;
import com.callenix.ecm.capture.data.PageChangeListener;
import com.callenix.ecm.capture.util.Log;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class ImageScrollPane extends JScrollPane implements MouseListener, MouseMotionListener, MouseWheelListener, PageChangeListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Loaded display image, drawn at the panel origin at its own size, so rect and pictureRect are
	 * in image pixels; null when no page is shown.
	 */
	public BufferedImage image = null;
	
	private CaptureEnvironment capEnv = null;
	
	private DisplayPanel displayPanel = null;
	private Cursor crosshair = null;
	private Cursor defaultCursor = null;
	
	/**
	 * Notified by fireCropEvent; set to null by destroy.
	 */
	private List<CropListener> cropListeners = null;
	/**
	 * Always false during construction, so the constructor's white branches are not taken there;
	 * only setDepositAtHome switches it on.
	 */
	private boolean depositAtHome = false;
	
	/**
	 * Committed crop rectangle; null while none exists or while a drag rebuilds it from p1 and p2.
	 */
	private Rectangle rect = null;
	@Override
	public String toString() {
		return "ImageScrollPane [image=" + image + ", capEnv=" + capEnv + ", displayPanel=" + displayPanel
				+ ", crosshair=" + crosshair + ", defaultCursor=" + defaultCursor + ", cropListeners=" + cropListeners
				+ ", depositAtHome=" + depositAtHome + ", rect=" + rect + ", twoClick=" + twoClick + ", oneClick="
				+ oneClick + ", cropEnabled=" + cropEnabled + ", cropDefaulted=" + cropDefaulted + ", oneClicking="
				+ oneClicking + ", p1=" + p1 + ", p2=" + p2 + ", fixedXCoord=" + fixedXCoord + ", fixedYCoord="
				+ fixedYCoord + ", pictureRect=" + pictureRect + ", nwResize=" + nwResize + ", neResize=" + neResize
				+ ", swResize=" + swResize + ", seResize=" + seResize + ", nResize=" + nResize + ", eResize=" + eResize
				+ ", sResize=" + sResize + ", wResize=" + wResize + ", cropMove=" + cropMove + ", blankSize="
				+ blankSize + "]";
	}

	/**
	 * Stays true in two-click mode; in one-click mode it starts false, the first press sets it
	 * true, and clearCrop restores it from oneClick.
	 */
	private boolean twoClick = false;
	private boolean oneClick = false;
	private boolean cropEnabled = true;
	/**
	 * Set by setCrop and cleared by setNoCrop; processPageChange re-enables cropping on a new page
	 * only when it is true.
	 */
	private boolean cropDefaulted = false;
	/**
	 * True from a one-click press until its release, while dragging reshapes rect from the image
	 * origin.
	 */
	private boolean oneClicking = false;
	/**
	 * During a drag p1 is the anchored corner and p2 follows the pointer.
	 */
	private Point p1 = null;
	private Point p2 = null;
	/**
	 * -1 means unset. After a hover inside rect they hold the pointer's offset from rect's corner
	 * for moving; during an edge resize one of them holds the edge coordinate that stays pinned.
	 */
	private int fixedXCoord = -1;
	private int fixedYCoord = -1;
	/**
	 * Image bounds at the origin, set by loadDisplayableImage and used for hit tests, clamping and
	 * the overlay.
	 */
	private Rectangle pictureRect = null;
	
	/**
	 * Hit-test result from onRectBounds telling mouseDragged which corner or edge to move, or that
	 * the whole rectangle moves.
	 */
	boolean nwResize = false;
	boolean neResize = false;
	boolean swResize = false;
	boolean seResize = false;
	boolean nResize = false;
	boolean eResize = false;
	boolean sResize = false;
	boolean wResize = false;
	boolean cropMove = false;
	private Dimension blankSize;
	
	
	/**
	 * Builds the viewport and DisplayPanel, registers for page changes and, only when crop is
	 * true, applies the click mode through setCrop.
	 */
	public ImageScrollPane(Dimension blankSize, boolean crop, boolean twoClickCrop){
		super(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.blankSize = blankSize;
		
		capEnv = CaptureEnvironment.getInstance();		
		if (depositAtHome) {
			this.getViewport().setBackground(Color.white);
		} else {
			this.getViewport().setBackground(capEnv.background_color);
		}
		// Saved before any crop mode changes the panel cursor, so setClickCursor and noChange can
		// restore it.
		defaultCursor = this.getCursor();	
		crosshair = new Cursor(Cursor.CROSSHAIR_CURSOR);
		
		// Registration that destroy removes.
		DocumentManager.addPageChangeListener(this);
		
		displayPanel = new DisplayPanel();
		if (depositAtHome) {
			displayPanel.setBackground(Color.white);
		} else {
			displayPanel.setBackground(capEnv.background_color);
		}
		
		// This blank size holds until an image loads; page 0 returns to it.
		displayPanel.setPreferredSize(blankSize);
		displayPanel.setAutoscrolls(true);
		this.getViewport().add(displayPanel);
	
		// Built-in wheel scrolling is turned off and the viewport's wheel events go to
		// mouseWheelMoved, which scrolls and clamps by hand.
		this.getViewport().addMouseWheelListener(this);
		this.setWheelScrollingEnabled(false);
		// This increment of 10 is also the step for shift-wheel horizontal scrolling.
		this.getVerticalScrollBar().setUnitIncrement(10);
		
		cropListeners = new ArrayList<CropListener>();
		if (crop) {
			setCrop(twoClickCrop);
		}
	}
	
	/**
	 * Unregisters from page changes and drops the listener list, crop rectangle and image.
	 */
	public void destroy() {
		DocumentManager.removePageChangeListener(this);
		cropListeners = null;
		if (rect!=null) {
			rect = null;
		}
		if (image!=null) {
			image = null;
		}
	}

	public ImageScrollPane(int width, int height, boolean crop, boolean twoClickCrop) {
		this(new Dimension(width, height), crop, twoClickCrop);
	}

	/**
	 * Normalizes two corners given in any order into a rectangle with non-negative size; (30,40)
	 * and (10,5) give x 10, y 5, width 20, height 35.
	 */
	private Rectangle getRect(int x1, int y1, int x2, int y2) {
		int x = Math.min(x1, x2);
		int y = Math.min(y1, y2);
		int w = Math.abs(x1 - x2);
		int h = Math.abs(y1 - y2);
		return new Rectangle(x, y, w, h);
	}
	
	public void addCropListener(CropListener l) {
		cropListeners.add(l);
	}
	
	public void removeCropListener(CropListener l) {
		cropListeners.remove(l);
	}
	
	/**
	 * Does nothing while crop is disabled. Each listener gets cropStartedEvent, and when completed
	 * is true it gets cropCompletedEvent first; the event carries the current one-click mode.
	 */
	private synchronized void fireCropEvent(boolean completed) {
		if (!cropEnabled) return;
		CropEvent evt = new CropEvent(this, oneClick);
		for (CropListener l : cropListeners) {
			if (completed) {
				l.cropCompletedEvent(evt);
			}
			l.cropStartedEvent(evt);
		}
	}

	/**
	 * Records the click mode and marks cropping as wanted, but only turns it on now when the
	 * current document is not a template and is renderable; otherwise the next page change
	 * decides.
	 */
	public void setCrop(boolean twoClick) {
		this.twoClick = twoClick;
		oneClick = !twoClick;
		cropDefaulted = true;
		if (!DocumentManager.isCurrentTemplate() && DocumentManager.isCurrentRenderable()) {
			enableCrop(twoClick);
		} 
	}
	
	public void setNoCrop() {
		cropDefaulted = false;
		disableCrop();
	}
	
	private void enableCrop(boolean twoClick) {
		this.twoClick = twoClick;
		oneClick = !twoClick;
		cropEnabled = true;
		
		// Removing before adding keeps this pane registered once, so enabling twice does not
		// deliver each mouse event twice.
		displayPanel.removeMouseListener(this);
		displayPanel.removeMouseMotionListener(this);
		
		displayPanel.addMouseListener(this);
		displayPanel.addMouseMotionListener(this);
		
		setClickCursor();
	}
	
	/**
	 * Drops any rectangle and stops mouse handling, so no crop events fire until enableCrop runs
	 * again.
	 */
	private void disableCrop() {
		Log.info("crop is being disabled");
		cropEnabled = false;
		clearCrop();
		displayPanel.removeMouseListener(this);
		displayPanel.removeMouseMotionListener(this);
		setClickCursor();
		repaint();
	}
	
	public void clearCrop() {
		this.rect = null;
		this.p1 = null;
		this.p2 = null;
		// A one-click press switches twoClick on; this puts it back to the configured mode.
		twoClick = !oneClick;
		setClickCursor();
	}
	
	/**
	 * Returns x, y, width and height of rect as fractions of the image size, as strings, or null
	 * without a crop; a rect at x 100 with width 250 on a 1000-pixel-wide image gives "0.1" and
	 * "0.25".
	 */
	public String[] getCropRatios() {
		if (rect == null) {
			return null;
		}
		String[] cropRatios = new String[4];
		double width = image.getWidth();
		double height = image.getHeight();

		cropRatios[0] = String.valueOf(rect.getX() / width);
		cropRatios[1] = String.valueOf(rect.getY() / height);
		cropRatios[2] = String.valueOf(rect.getWidth() / width);
		cropRatios[3] = String.valueOf(rect.getHeight() / height);
		return cropRatios;
	}

	public void setClickCursor() {
		if (cropEnabled) {
			displayPanel.setCursor(crosshair);
		} else {
			displayPanel.setCursor(defaultCursor);
		}
	}
	
	/**
	 * True when the values differ by at most one pixel: 10 and 11 match, 10 and 12 do not.
	 */
	boolean inRange(int a, int b) {
		if (Math.abs(a - b) < 2) {
			return true;
		}
		
		return false;	
	}
	
	/**
	 * Hit-tests the pointer against rect and sets the cursor and at most one mode flag: corners
	 * first, then edges, then the interior for moving, otherwise noChange clears everything.
	 * Without a rect only the crosshair or default cursor is chosen by whether the pointer is
	 * inside pictureRect.
	 */
	void onRectBounds(Point p) {					
		
		if ((p != null) && (pictureRect != null) && pictureRect.contains(p)) {
			displayPanel.setCursor(crosshair);
		} else {
			displayPanel.setCursor(defaultCursor);
		}
		
		if ((p != null) && (rect != null)) {
			
			// Flags from the previous hover are cleared so a stale mode cannot carry into the next
			// drag.
			nwResize = false;
			neResize = false;
			swResize = false;
			seResize = false;
			nResize  = false;
			eResize  = false;
			sResize  = false;
			wResize  = false;			
			cropMove = false;
			fixedXCoord = -1;
			fixedYCoord = -1;
			
			if (inRange(p.x, rect.x)) {
				
				if (inRange(p.y, rect.y)) {
				 nwResize = true;
				 displayPanel.setCursor(new Cursor(Cursor.NW_RESIZE_CURSOR));
				 return;
				} else if (inRange(p.y, (rect.y + rect.height))) {
					swResize = true;
					displayPanel.setCursor(new Cursor(Cursor.SW_RESIZE_CURSOR));
					return;
				}
			}
			if (inRange(p.x, (rect.x + rect.width))) {
				
				if (inRange(p.y, rect.y)) {
					neResize = true;
					displayPanel.setCursor(new Cursor(Cursor.NE_RESIZE_CURSOR));
					return;
				} else if (inRange(p.y, (rect.y + rect.height))) {
					seResize = true;
					displayPanel.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
					return;
				}
			}
			
			// Side edges count only more than 10 pixels from the top and bottom, so a point on an
			// edge near a corner that missed the corner test falls through to the move or
			// no-change test.
			if ((p.y > rect.y + 10) && (p.y < (rect.y + rect.height - 10))) {
				
				if (inRange(p.x, rect.x)) {
					wResize = true;
					cropMove = false;
					displayPanel.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
					return;
				} else if (inRange(p.x, (rect.x + rect.width))) {
					eResize = true;
					cropMove = false;
					displayPanel.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
					return;
				}
			}
			if ((p.x > rect.x + 10) && (p.x < (rect.x + rect.width - 10))) {
				if (inRange(p.y, rect.y)) {
					nResize = true;
					cropMove = false;
					displayPanel.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
					return;
				} else if (inRange(p.y, (rect.y + rect.height))) {
					sResize = true;
					cropMove = false;
					displayPanel.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
					return;
				}
			}
			if (rect.contains(p)) {
				displayPanel.setCursor(new Cursor(Cursor.MOVE_CURSOR));
				cropMove = true;
				// This offset keeps the grab point under the pointer while mouseDragged moves
				// rect; mouseReleased clears it.
				fixedXCoord = p.x - rect.x;
				fixedYCoord = p.y - rect.y;
				return;
			}
			
			noChange();
		} 
	}
		
	private void noChange() {
		nwResize = false;
		neResize = false;
		swResize = false;
		seResize = false;
		nResize  = false;
		eResize  = false;
		sResize  = false;
		wResize  = false;
		cropMove = false;
		fixedXCoord = -1;
		fixedYCoord = -1;
		displayPanel.setCursor(defaultCursor);
	}
	
	/**
	 * Templates load from the URL DocumentManager gives; other pages load capEnv.displayFile and
	 * record its size on the current page. On an IOException the image stays null and pictureRect
	 * and the panel size keep their earlier values.
	 */
	public void loadDisplayableImage() {
		image = null;
		
		System.gc();
		Log.info("Loading image from file system...");
		
		try {
			if (DocumentManager.isCurrentTemplate()) {
				image = ImageIO.read(new URL(DocumentManager.getCurrentTemplate()));
			} else {
				image = ImageIO.read(new File(capEnv.displayFile));				
				DocumentManager.getCurrentPage().setDisplayDimmensions(image.getWidth(), image.getHeight());	
			}
		} catch (IOException e) {
			Log.exception(e);
		}
		
		if (image != null) {
		    // Adds a 30-pixel horizontal and 20-pixel vertical margin; an 800x600 image gives an
		    // 830x620 panel.
		    displayPanel.setPreferredSize(new Dimension(image.getWidth() + 30, image.getHeight() + 20));
		    pictureRect =  new Rectangle(0, 0, image.getWidth(), image.getHeight());
		    displayPanel.revalidate();
		}
		
		Log.info("Performing memory cleanup...");
		
		System.gc();		
		Log.info("Performing memory cleanup...Done.");		
	}
	
	public void scrollToTop() {
		getViewport().setViewPosition(new Point(0, 0));
	}
	
	/**
	 * Runs on every page change: clears the crop, decides whether cropping stays on, then shows
	 * either the blank area or the newly loaded image. Errors are logged, and evt.paint(true) runs
	 * in a finally so it happens even if the repaint throws.
	 */
	public void processPageChange(PageChangeEvent evt) {
		Log.info("processPageChange event handled");
		try{
			clearCrop();
			if (DocumentManager.isCurrentTemplate() || DocumentManager.getCurPage() == 0) {
				disableCrop();
			} else { //Rescale if valid page
				Page page = DocumentManager.getCurrentPage(); 
				ServiceInvoker si = new ServiceInvoker(page.getCurrent(), null);
				// Requests the "Rescale" manipulation with the page's zoom factor and
				// capEnv.displayFile before loadDisplayableImage reads that file below.
				si.startImageManip("Rescale", page.getCurrent(), capEnv.displayFile, String.valueOf(page.getZoomFactor()));
				// Crop comes back only on a renderable page when setCrop was used and either
				// cropping is not required or this page is not yet cropped; passing !oneClick
				// keeps the configured click mode.
				if (page.isRenderable() && cropDefaulted && (!Page.cropRequired || !page.isCropped()))
				{
					enableCrop(!oneClick);
				} else {
					disableCrop();
				}
			}


			// Page 0 shows no image and shrinks the panel back to blankSize.
			if (DocumentManager.getCurPage() == 0) {
				image = null;
				displayPanel.setPreferredSize(this.blankSize);
				revalidate();
			} else {
				loadDisplayableImage();
			}

		} catch (Exception e){
			Log.error("Error creating rescaled Image: " + e.getMessage());
			Log.exception(e);
		}
		

		try{
			displayPanel.repaint();
		}
		finally{
			evt.paint(true);
		}
	}
	
	public void pageAdded(PageChangeEvent evt) {
	}
	
	
	@Override
	public void pageRemoved(PageChangeEvent evt) {
	}
	
	@Override
	public void documentAdded(PageChangeEvent evt) {
	}

	public void mouseExited(MouseEvent e) {

	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {

	}

	/**
	 * Called when the mouse button is pressed.
	 * 
	 * @param e
	 *            The mouse event.
	 */
	public void mousePressed(MouseEvent e) {
		p1 = e.getPoint();
		
		// Fires a start event on each press while crop is enabled, before the one-click logic.
		fireCropEvent(false);

		// In one-click mode the first press with no rect anchors the crop at the image origin and
		// makes the press point the far corner: a press at (200,150) gives rect (0,0,200,150).
		// Setting twoClick and oneClicking lets dragging reshape that rect and release fire
		// completion.
		if (!twoClick) {
			if (rect == null && p1 != null) {
				p2 = p1;
				p1 = new Point(0,0);
				rect = getRect(0, 0, p2.x, p2.y);
				twoClick = true;
				oneClicking  = true;
			}
			displayPanel.repaint();
		}
	}

	/**
	 * Called when the mouse button is released.
	 * 
	 * @param e
	 *            The mouse event.
	 */
	public void mouseReleased(MouseEvent e) {
		// Only a press that created a one-click crop fires the completed event.
		if (oneClicking) {
			oneClicking = false;
			fireCropEvent(true);
		}
		displayPanel.setCursor(defaultCursor);
		
		
		// After a two-click drag or a corner or edge resize, rect is null and p1 and p2 hold the
		// corners, so the committed rectangle is rebuilt from them.
		if (twoClick && rect == null && p1 != null && p2 != null) {
			rect = getRect(p1.x, p1.y, p2.x, p2.y);
		} 
		
		// Move state ends with the gesture; mouseMoved then hit-tests the new rect so the cursor
		// and mode flags match where the pointer rests.
		fixedXCoord = -1;
		fixedYCoord = -1;
		cropMove = false;
		mouseMoved(e);
		displayPanel.repaint();
	}

	public void mouseMoved(MouseEvent e) {
		try{
			Point p = e.getPoint();
			this.requestFocusInWindow();
			onRectBounds(p);
		} catch (Exception exc){
			// Exceptions from hit-testing are logged at info level and not rethrown.
			Log.info(exc.getMessage());
		}
	}
	
	public void mouseDragged(MouseEvent e) {
		try{
			Point p = e.getPoint();
			
			// Without a rect the drag updates p2 only while the pointer is inside the image; a
			// pinned x or y from an edge resize keeps that edge fixed, and with neither pinned and
			// twoClick false the drag is ignored.
			if (rect == null) {
				if ((pictureRect != null) && pictureRect.contains(p)) {
					showPoint(p);
					
					if (fixedXCoord >= 0) {
						p2 = new Point(fixedXCoord, p.y);
					} else if (fixedYCoord >= 0) {
						p2 = new Point(p.x, fixedYCoord);
					} else if (twoClick){
						p2 = p;
					} else {
						return;
					}				
				}
			} else if (oneClicking) {
				p2 = p;
				rect = getRect(0, 0, p2.x, p2.y);
			} else {			
				// Each corner or edge case takes the opposite corner as p1 and nulls rect, so this
				// and later drag steps run through the rect == null branch until release rebuilds
				// rect. For a north drag on rect (50,40,100,80), p1 becomes (150,120) and x stays
				// pinned at 50.
				if (nwResize) {
					
					p1 = new Point(rect.x + rect.width, rect.y + rect.height);
					p2 = p;
									
					Log.info("Northwest Resizing...");
					
					rect = null;
					
					showPoint(p);
					
				} else if (swResize) {
					p1 = new Point(rect.x + rect.width, rect.y);
					p2 = p;
					
					Log.info("Southwest Resizing...");
					
					rect = null;
					
					showPoint(p);
					
				} else if (neResize) {
					p1 = new Point(rect.x, rect.y + rect.height);
					p2 = p;
					
					Log.info("Northeast Resizing...");
					
					rect = null;
					
					showPoint(p);
					
				} else if (seResize) {
					p1 = new Point(rect.x, rect.y);
					p2 = p;
					
					Log.info("Southeast Resizing...");
					
					rect = null;
					
					showPoint(p);
					
				} else if (nResize) {
					fixedXCoord = rect.x;
					p1 = new Point(rect.x + rect.width, rect.y + rect.height);
					p2 = new Point(fixedXCoord, p.y);
					
					Log.info("North Resizing...");
					
					rect = null;
					
					showPoint(p);
					
				} else if (eResize) {
					fixedYCoord = rect.y;
					p1 = new Point(rect.x, rect.y + rect.height);
					p2 = new Point(p.x, fixedYCoord);
					
					Log.info("East Resizing...");
					rect = null;
					
					showPoint(p);
					
				} else if (sResize) {
					fixedXCoord = rect.x;
					p1 = new Point(rect.x + rect.width, rect.y);					
					p2 = new Point(fixedXCoord, p.y);
					
					Log.info("South Resizing...");
					
					rect = null;
					
					showPoint(p);
					
				} else if (wResize) {
					fixedYCoord = rect.y;					
					p1 = new Point(rect.x + rect.width, rect.y + rect.height);
					p2 = new Point(p.x, fixedYCoord);
					
					Log.info("West Resizing...");
				
					rect = null;
					
					showPoint(p);				
				}
				
				// Moves rect so the grabbed offset stays under the pointer, clamped inside
				// pictureRect: with an 800-wide image and a 200-wide rect, a newX of 700 becomes
				// 600.
				if (cropMove) {
					int newX = p.x - fixedXCoord;
					int newY = p.y - fixedYCoord;
					
					if (newX < 0) {
						newX = 0;
					}
					if ((newX + rect.width) > pictureRect.width) {
						newX = pictureRect.width - rect.width;
					}
					
					if (newY < 0) {
						newY = 0;
					}
					if ((newY + rect.height) > pictureRect.height) {
						newY = pictureRect.height - rect.height;
					}				
					
					rect.setLocation(newX, newY);
					
					showPoint(p);				
				}
				
				// Resize flags act once per gesture: after the first step the drag continues
				// through p1, p2 and the pinned coordinates.
				nwResize = false;
				swResize = false;
				neResize = false;
				seResize = false;
				nResize  = false;
				eResize  = false;
				sResize  = false;
				wResize  = false;
			}
			displayPanel.repaint();
		} catch (Exception exc){
			Log.info(exc.getMessage());
		}
	}
	
	/**
	 * Shift+wheel scrolls horizontally, a plain wheel vertically, and Control+wheel does nothing;
	 * both directions use the vertical bar's unit increment, so 3 units move 30 pixels.
	 */
	public void mouseWheelMoved(MouseWheelEvent mwe) {
	    if (mwe.isShiftDown()) {
	    	if(mwe.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
	     	   int amount = mwe.getUnitsToScroll() * getVerticalScrollBar().getUnitIncrement();                   
	     	   Point pos = this.viewport.getViewPosition();
	     	   
	     	   Dimension viewportSize = this.viewport.getExtentSize();
	     	   
	     	   
	     	   // Clamps the step so the view stays at or right of 0 and does not pass the image's
	     	   // right edge when the image is wider than the viewport, or else the panel's right
	     	   // edge; at x 5 a step of -30 becomes -5.
	     	   if ((pos.x + amount) < 0) {
	     		   amount = (0 - pos.x);
	     	   } else if ((pictureRect != null) && (pictureRect.width > viewportSize.width) &&
	     			   ((pos.x + viewportSize.width + amount) > pictureRect.width)) {
	     		   amount = (pictureRect.width - viewportSize.width) - pos.x;
	     	   } else if (((pictureRect == null) || (pictureRect.width < displayPanel.getWidth())) &&
	     			   ((pos.x + viewportSize.width + amount) > (displayPanel.getWidth()))) {
	     		   amount = (displayPanel.getWidth() - viewportSize.width) - pos.x;
	     	   }
	     	   
	     	   pos.x += amount;
	     	   viewport.setViewPosition(pos);
	     	}    
	    } else if (!mwe.isControlDown()) {
	    	if(mwe.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
		     	   int amount = mwe.getUnitsToScroll() * getVerticalScrollBar().getUnitIncrement();                   
		     	   Point pos = this.viewport.getViewPosition();
		     	   
		     	   Dimension viewportSize = this.viewport.getExtentSize();
		     	   
		     	   // Same clamping as the horizontal case, applied to heights.
		     	   if ((pos.y + amount) < 0) {
		     		   amount = (0 - pos.y);
		     	   } else if ((pictureRect != null) && (pictureRect.height > viewportSize.height) &&
		     			   ((pos.y + viewportSize.height + amount) > pictureRect.height)) {
		     		   amount = (pictureRect.height - viewportSize.height) - pos.y;
		     	   } else if (((pictureRect == null) || (pictureRect.height < displayPanel.getHeight())) &&
		     			   ((pos.y + viewportSize.height + amount) > (displayPanel.getHeight()))) {
		     		   amount = (displayPanel.getHeight() - viewportSize.height) - pos.y;
		     	   }
		     	   
		     	   pos.y += amount;
		     	   viewport.setViewPosition(pos);
		     	}
	    }
	}
	
	/**
	 * Scrolls so a 10 by 10 box centred on the point, clamped to the image, stays visible: a box
	 * above or left of the view becomes its top-left, one past the bottom or right aligns with
	 * that edge. With the view at y 0 and height 400, a point at y 405 gives a box from 400 to
	 * 410, so the view moves to y 10.
	 */
	private void showPoint(Point point) {
		if (point != null) {
			int ulX = point.x - 5;
			int ulY = point.y - 5;
			
			if (ulX < 0) {
				ulX = 0;
			} else if (ulX > pictureRect.width) {
				ulX = pictureRect.width;
			}
			
			if (ulY < 0) {
				ulY = 0;
			} else if ((ulY + 10) > pictureRect.height) {
				ulY = pictureRect.height - 10;
			}
			
			boolean xAdjust = false;		
			boolean yAdjust = false;
			
			Rectangle currentViewport = viewport.getViewRect();
			
			if (ulY < currentViewport.y) {
				yAdjust = true;
			} else if ((ulY + 10) > (currentViewport.y + currentViewport.height)) {
				yAdjust = true;	
				ulY = ulY + 10 - (currentViewport.height);
			}
			
			if (ulX < currentViewport.x) {
				xAdjust = true;
			} else if ((ulX + 10) > (currentViewport.x + currentViewport.width)) {
				xAdjust = true;	
				ulX = ulX + 10 - (currentViewport.width);
			}
			
			if (xAdjust && yAdjust) {
				this.viewport.setViewPosition(new Point(ulX,ulY));	
			} else if (xAdjust) {
				this.viewport.setViewPosition(new Point(ulX,currentViewport.y));
			} else if (yAdjust) {
				this.viewport.setViewPosition(new Point(currentViewport.x,ulY));
			}
			
			
		}
	}

	/**
	 * Paints the page image and crop overlay from the outer pane's state; line style and
	 * background depend on depositAtHome.
	 */
	private class DisplayPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private BasicStroke lineStroke;		
		private Color lineColor;
		/**
		 * White at alpha 150 of 255, so the area outside the crop is washed out but still visible.
		 */
		private Color overlay = new Color(
			         255, 255,255, 150); 
		public DisplayPanel() {
			super(true);
			updateDepositAtHome();
		}
		
		public void updateDepositAtHome() {
			if (depositAtHome) {
				lineStroke = new BasicStroke(2);
				lineColor = Color.red;
				setBackground(Color.white);
			} else {
				lineStroke = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER) ;
				lineColor = Color.black;
				setBackground(capEnv.background_color);
			}
		}
		
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D)g;
			// Only the background is drawn unless capEnv.state is "image" and an image is loaded.
			if (capEnv.state.equals("image") && image != null) {
				g2.drawImage(image,0,0,image.getWidth(),image.getHeight(), this);
				// && binds tighter, so the crop shows when cropping is on, or in deposit mode when
				// the current document is already cropped.
				if (cropEnabled || depositAtHome && DocumentManager.isCurrentCropped()) {
					Rectangle rectToDraw = null;
					// A committed rect wins; otherwise a two-click drag in progress is drawn from
					// p1 and p2.
					if (rect != null) {
						rectToDraw = rect; 
					} else if (twoClick && p1 != null && p2 != null) {
						rectToDraw = getRect(p1.x, p1.y, p2.x, p2.y);
					} 
					if (rectToDraw != null) {
						// The overlay covers the image minus the crop, leaving the crop area at
						// full brightness.
						Area outside = new Area(pictureRect);
						outside.subtract(new Area(rectToDraw));
						g2.setColor(overlay);
						g2.fill(outside);
						g2.setColor(lineColor);
						g2.setStroke(lineStroke);
						g2.draw(rectToDraw);
					} 
				}
			}			
		}
	}

	/**
	 * Switches both the viewport and the panel between white and the environment background and
	 * updates the outline style.
	 */
	public void setDepositAtHome(boolean depositAtHome) {
		this.depositAtHome = depositAtHome;
		if (depositAtHome) {
			this.getViewport().setBackground(Color.white);
		} else {
			this.getViewport().setBackground(capEnv.background_color);
		}
		displayPanel.updateDepositAtHome();
		repaint();
	}
}
