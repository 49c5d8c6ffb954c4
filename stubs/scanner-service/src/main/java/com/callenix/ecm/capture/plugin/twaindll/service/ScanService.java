package com.callenix.ecm.capture.plugin.twaindll.service;

import com.callenix.ecm.capture.service.CaptureService;
import com.callenix.ecm.capture.util.CaptureConstants;
import com.callenix.ecm.capture.util.Utils;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the TWAIN scan service and the scanner behind it, which are not in this repository
 * and need a device. The "scanner" is a feeder folder named by the property twain.feeder; each of
 * its sub-folders is a source, and the source picked (twaindevice) holds the pages as image files,
 * scanned in name order. Each page is drawn in the parameters' pixel type and saved as
 * &lt;path&gt;&lt;startingPage + n&gt;.
 */
public class ScanService extends CaptureService {

	public ScanService(String filename, String propsFileName, String parmsFileName) {
		super(filename, propsFileName, parmsFileName);
	}

	/**
	 * Tasks 2 and 3 scan, 4, 7 and 12 end the device session.
	 *
	 * @return the exit status
	 */
	int scan() throws IOException {
		String task = parms.getTask();
		if (CaptureConstants.DONE.equals(task) || CaptureConstants.CLEANUP.equals(task)
				|| CaptureConstants.DEVICE_DONE.equals(task)) {
			output(CaptureConstants.PROCESS_NORMAL_EXIT, "Device session ended");
			return 0;
		}
		String source = System.getProperty("twaindevice");
		File[] pages = source == null ? null : new File(System.getProperty("twain.feeder", ""), source)
				.listFiles(new FileFilter() {
					public boolean accept(File file) {
						String extension = Utils.getExtension(file);
						return file.isFile() && extension != null && ImageIO.getImageReadersBySuffix(extension).hasNext();
					}
				});
		if (pages == null || pages.length == 0) {
			output(CaptureConstants.DEVICE_STATUS_NOT_DETECTED, "No pages in scanner source " + source);
			return 1;
		}
		Arrays.sort(pages);
		BufferedReader operator = new BufferedReader(new InputStreamReader(System.in));
		for (int n = 0; n < pages.length; n++) {
			if (n > 0) {
				output(CaptureConstants.INSERT_PAGE, "Insert page " + (n + 1));
				String answer = operator.readLine();
				if (answer == null || "stop".equalsIgnoreCase(answer.trim())) {
					break;
				}
			}
			BufferedImage scanned = ImageIO.read(pages[n]);
			BufferedImage page = new BufferedImage(scanned.getWidth(), scanned.getHeight(), parms.getBuffImagePixelType());
			page.getGraphics().drawImage(scanned, 0, 0, null);
			String name = filename + (parms.getStartingPage() + n);
			ImageIO.write(page, "jpg", new File(name));
			output(CaptureConstants.PAGE_READY, name);
		}
		output(CaptureConstants.ALL_SCAN_DONE, "All pages scanned");
		return 0;
	}

	public static void main(String[] args) throws IOException {
		System.exit(new ScanService(args[0], args[1], args[2]).scan());
	}
}
