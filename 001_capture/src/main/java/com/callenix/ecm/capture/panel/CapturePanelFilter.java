/*
 * Filters chooser entries by a list of extensions and labels the filter with them. The constructor
 * joins the list into a description such as "Image Files  (*.jpg; *.bmp)". accept lets every
 * directory through, plus any file whose text after the last dot matches a listed type, ignoring
 * case.
 */
package com.callenix.ecm.capture.panel;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class CapturePanelFilter extends FileFilter {
	private List<String> fileType;
	private String description;
	
	public CapturePanelFilter(List<String> fileType, String filterName) {
		this.fileType = fileType;
		StringBuffer desc = new StringBuffer(filterName + " (*.");

		Iterator<String> it = fileType.iterator();
		while (it.hasNext()) {
			String type = it.next();
			if (it.hasNext()) {
				desc.append(type + "; *.");
			} else {
				desc.append(type + ")");
			}
		}
		description = desc.toString();
	}
	/*
	 * Accept all directories and all files of type
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		for (String aFileType : fileType) {
			// With no dot, f is -1, so the whole name is compared with the type.
			int f = file.getName().lastIndexOf('.');
			if (file.getName().substring((f + 1)).equalsIgnoreCase(aFileType)) {
				return true;
			}
		}
		return false;
	}
/*
 * The descriptions of this filter
 * @see javax.swing.filechooser.FileFilter#getDescription()
 */
	@Override
	public String getDescription() {
		return description;
	}

}
