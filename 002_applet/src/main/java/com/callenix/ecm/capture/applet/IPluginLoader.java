/*
 * Declares what a plugin loader provides: jar locations and persistable names, a services jar and
 * invoker, error and 32-bit requirements, a source list that may throw
 * DeviceCommunicationException, an event listener, and initialization against the applet.
 */
package com.callenix.ecm.capture.applet;

import com.callenix.ecm.capture.data.PluginEventListener;
import com.callenix.ecm.capture.exception.DeviceCommunicationException;

import java.util.Collection;

public interface IPluginLoader {
	public String getServicesJar();	
	
	public Collection<String> getJarLocations(); 
	
	public Collection<String> getPersistables();
	
	public void setJarLocation(String key, String path);
		
	public String getServiceInvoker();
	
	public boolean isContinueOnError();

	public void initializePlugin(EnterpriseCaptureApplet applet);
	
	public String getSourceList() throws DeviceCommunicationException;
	
	public boolean isMainPlugin();

	public boolean requires32BitJava();
	
	public PluginEventListener getPluginEventListener();
	
}
