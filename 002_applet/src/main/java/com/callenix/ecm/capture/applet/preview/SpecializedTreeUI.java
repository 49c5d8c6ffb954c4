/*
 * Tree UI that draws plus and minus images in place of the default expand controls on rows that
 * have children.
 */
package com.callenix.ecm.capture.applet.preview;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

public class SpecializedTreeUI extends BasicTreeUI {
	
	private ImageIcon plus = new ImageIcon(
			getClass().getClassLoader().getResource("com/callenix/ecm/capture/resources/plus.gif"));
	
	private ImageIcon minus = new ImageIcon(
			getClass().getClassLoader().getResource("com/callenix/ecm/capture/resources/minus.gif"));
	
	public SpecializedTreeUI() {
		super();
	}
	
	
	/**
	 * Returns a new delegate for each component, as Swing's UI lookup expects from this static
	 * factory.
	 */
	public static ComponentUI createUI(JComponent c) {
	    return new SpecializedTreeUI();
	}
	
	@Override
	protected void paintExpandControl(Graphics g, Rectangle clipBounds,
            Insets insets, Rectangle bounds, TreePath path,
            int row, boolean isExpanded, boolean hasBeenExpanded,
            boolean isLeaf) {
		
		int clipMinX = clipBounds.x;
		int clipMaxX = clipBounds.x + (clipBounds.width - 1);
		int clipMaxY = clipBounds.y + (clipBounds.height - 1);
		
		// Example: bounds.x 30 with a right child indent of 13 gives a control column starting at
		// x 17.
		int boxLeftX = bounds.x - getRightChildIndent();
		int boxLeftMinX = bounds.x - getHorizontalLegBuffer();
		int hCenter = bounds.y + bounds.height / 2;
		
		// skip controls outside the clip area
		if (hCenter < clipBounds.y || hCenter > clipMaxY) {
			return;
		}
		
		if (boxLeftMinX < clipMinX || boxLeftX > clipMaxX) {
			return;
		}
		
		// Continuing the example with insets.left 0 and a clip starting at 0, x stays 17. With
		// bounds.y 40 and height 20, hCenter is 50, so the icon is drawn at (13, 46), 4 pixels
		// left of and above that point.
		int clipLeftY = Math.max(Math.max(insets.left, boxLeftX), clipMinX);
		int clipLeftMinY = Math.min(Math.max(insets.left, boxLeftMinX), clipMaxX);
		
		// Leaf rows draw no control.
		if (!isLeaf) {
			if (isExpanded) {
				minus.paintIcon(tree, g, clipLeftY - 4, hCenter - 4);
			} else {
				plus.paintIcon(tree, g, clipLeftY - 4, hCenter - 4);
			}
		}
	}

}
