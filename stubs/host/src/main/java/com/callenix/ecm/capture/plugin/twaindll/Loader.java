package com.callenix.ecm.capture.plugin.twaindll;

import com.callenix.ecm.capture.applet.EnterpriseCaptureApplet;
import com.callenix.ecm.capture.applet.IPluginLoader;
import com.callenix.ecm.capture.data.CaptureEnvironment;
import com.callenix.ecm.capture.data.PluginEventListener;
import com.callenix.ecm.capture.util.CaptureConstants;
import com.callenix.ecm.capture.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the TWAIN scanner plugin (archive TwainDll.jar), which is not in this repository.
 * It is the applet's main plugin; its persistable JTwain.jar holds the scan service stand-in. The
 * scanner sources are the sub-folders of the feeder folder that the property twain.feeder names
 * (a -D option of the page's JVM, or a line of ~/.ehdc/ehdcprops.txt).
 */
public class Loader implements IPluginLoader {

	private static final String FEEDER = "twain.feeder";

	private Map<String, String> jarLocations = new HashMap<String, String>();

	public String getServicesJar() {
		return null;
	}

	public Collection<String> getJarLocations() {
		return jarLocations.values();
	}

	public Collection<String> getPersistables() {
		return Collections.singletonList(CaptureConstants.JTWAIN_JAR);
	}

	public void setJarLocation(String key, String path) {
		jarLocations.put(key, path);
	}

	public String getServiceInvoker() {
		return null;
	}

	public boolean isContinueOnError() {
		return false;
	}

	/**
	 * Hands the feeder folder on to the scan service through the properties file it reads.
	 */
	public void initializePlugin(EnterpriseCaptureApplet applet) {
		String feeder = System.getProperty(FEEDER);
		if (feeder != null) {
			Utils.setFileProperty(new File(CaptureEnvironment.getInstance().propfile), FEEDER, feeder);
		}
	}

	/**
	 * The sources' names in name order, separated by CaptureConstants.DELIM; empty without a
	 * feeder folder.
	 */
	public String getSourceList() {
		File feeder = new File(System.getProperty(FEEDER, ""));
		String[] sources = feeder.list();
		if (sources == null) {
			return "";
		}
		Arrays.sort(sources);
		StringBuilder list = new StringBuilder();
		for (String source : sources) {
			if (new File(feeder, source).isDirectory()) {
				list.append(list.length() == 0 ? "" : CaptureConstants.DELIM).append(source);
			}
		}
		return list.toString();
	}

	public boolean isMainPlugin() {
		return true;
	}

	public boolean requires32BitJava() {
		return false;
	}

	public PluginEventListener getPluginEventListener() {
		return null;
	}
}
