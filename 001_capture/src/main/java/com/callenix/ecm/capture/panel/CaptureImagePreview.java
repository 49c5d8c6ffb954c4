/*
 * Draws a preview of the file selected in a JFileChooser, which it follows as a property listener
 * once listenTo is called. A directory change or a new selection sets the file field and clears
 * preview. loadImage then rebuilds the image, either at once if the component is showing or on the
 * next paint. Images wider than the panel are scaled down to fit it. Narrower files are shown as
 * their system icon at double width, with a caption under it.
 */
package com.callenix.ecm.capture.panel;

import com.callenix.ecm.capture.imageutils.IconOp;
import com.callenix.ecm.capture.util.Log;

import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * File chooser preview
 *
 */

public class CaptureImagePreview extends JComponent implements PropertyChangeListener {
    private static final long serialVersionUID = 1L;

    ImageIcon preview = null;
    String previewText = null;
    File file = null;
    int xDim = 400;
    /**
     * Height is half the width, so the default preferred size is 400 by 200.
     */
    int yDim = xDim/2;

    public CaptureImagePreview() {
        setPreferredSize(new Dimension(xDim, yDim));
    }

    public void listenTo(JFileChooser fc) {
        fc.addPropertyChangeListener(this);
    }

    public void loadImage() {
        if (file == null) {
            preview = null;
            return;
        }

        ImageIcon tmpIcon = new ImageIcon(file.getPath());
        Log.debug("99,tmpIcon is: "+tmpIcon+(tmpIcon!=null?tmpIcon.getImage().toString():""));
        Log.debug("99,tmpIcon is: "+tmpIcon+(tmpIcon!=null?" height:"+tmpIcon.getIconHeight()+" width:"+tmpIcon.getIconWidth():""));
        if(tmpIcon != null) {
            // Images wider than xDim-10 (390 pixels by default) are scaled to exactly 390 wide,
            // and the -1 height keeps the aspect ratio, so a 780 by 600 image becomes 390 by 300.
            if(tmpIcon.getIconWidth() > xDim-10) {
                preview = new ImageIcon(tmpIcon.getImage().getScaledInstance(xDim-10, -1, java.awt.Image.SCALE_DEFAULT));
                previewText = null;
            } else { //no need to miniaturize
                // Otherwise the file's system icon is turned into an image and stretched to twice
                // its width, with the height following the ratio, and a caption is set to go below
                // it.
                preview = new ImageIcon(IconOp.iconToImage(FileSystemView.getFileSystemView().getSystemIcon(file)));
                preview = new ImageIcon(preview.getImage().getScaledInstance(preview.getImage().getWidth(null)*2, -1, java.awt.Image.SCALE_DEFAULT));
                previewText = "Image preview unavailable.";
            }
        }
    }

    //Listen for events from the file chooser component.
    public void propertyChange(PropertyChangeEvent e) {
        boolean update = false;
        String prop = e.getPropertyName();

        //If the directory changed, don't show an image.
        if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
            file = null;
            update = true;
        //If a file became selected, find out which one.
        } else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
            file = (File) e.getNewValue();
            update = true;
        }

        //Update the preview accordingly.
        if (update) {
            // Cleared even when hidden, so paintComponent rebuilds the preview from the new file
            // the next time the component paints.
            preview = null;
            if (isShowing()) {
                loadImage();
                repaint();
            }
        }
    }

    /**
     * Paints lazily by rebuilding a null preview first. The icon is centred, with y clamped to 0
     * and x to at least 5, so an icon larger than the panel starts at the top and near the left
     * edge instead of off the panel.
     */
    protected void paintComponent(Graphics g) {
        if (preview == null) {
            loadImage();
        }
        if (preview != null) {
            int x = getWidth()/2 - preview.getIconWidth()/2;
            int y = getHeight()/2 - preview.getIconHeight()/2;

            if (y < 0) {
                y = 0;
            }

            if (x < 5) {
                x = 5;
            }
            preview.paintIcon(this, g, x, y);
            if(previewText != null) {
                // The caption baseline sits 13 pixels below the icon's bottom edge and 58 pixels
                // left of the icon's x.
                g.drawString(previewText, x-58, y+preview.getIconHeight()+13);
            }
        }
    }
}
