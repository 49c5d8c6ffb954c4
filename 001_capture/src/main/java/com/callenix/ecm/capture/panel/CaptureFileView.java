/*
 * Gives the file chooser each file's own platform icon, taken from the default FileSystemView's
 * system icon for that file.
 */
package com.callenix.ecm.capture.panel;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

/**
 * FileView to get icon for a file
 */
public class CaptureFileView extends FileView {
    @Override
    public Icon getIcon(File f) {
        return FileSystemView.getFileSystemView().getSystemIcon(f);
    }
}
