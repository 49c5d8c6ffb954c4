/*
 * Registers the home deposit validation listener with the capture applet through IPluginLoader.
 * Only getPluginEventListener returns something: the same listener instance on every call. Every
 * other query returns null or false, and initializePlugin and setJarLocation do nothing.
 */
package com.callenix.ecm.capture.plugin.hdval;

import com.callenix.ecm.capture.applet.EnterpriseCaptureApplet;
import com.callenix.ecm.capture.applet.IPluginLoader;
import com.callenix.ecm.capture.data.PluginEventListener;
import com.callenix.ecm.capture.exception.DeviceCommunicationException;

import java.util.Collection;

/**
 * Plugin loader that supplies the home deposit validation event listener.
 */
public class Loader implements IPluginLoader
{
   
   /**
    * Created once with the loader, so every event the applet dispatches through this plugin
    * reaches one shared listener.
    */
   protected HomeDepositValidationPluginEventListener eventListener = new HomeDepositValidationPluginEventListener();
   
   /** {@inheritDoc} */
   @Override
   public Collection<String> getJarLocations()
   {
      // No jar locations are declared; null is returned rather than an empty collection, as
      // getPersistables below also does.
      return null;
   }
   
   /** {@inheritDoc} */
   @Override
   public Collection<String> getPersistables()
   {
      return null;
   }
   
   /** {@inheritDoc} */
   @Override
   public PluginEventListener getPluginEventListener()
   {
      return eventListener;
   }
   
   /** {@inheritDoc} */
   @Override
   public String getServiceInvoker()
   {
      return null;
   }
   
   /** {@inheritDoc} */
   @Override
   public String getServicesJar()
   {
      return null;
   }
   
   /** {@inheritDoc} */
   @Override
   public String getSourceList() throws DeviceCommunicationException
   {
      return null;
   }
   
   /** {@inheritDoc} */
   @Override
   public void initializePlugin(final EnterpriseCaptureApplet applet)
   {
   }
   
   /** {@inheritDoc} */
   @Override
   public boolean isContinueOnError()
   {
      return false;
   }
   
   /** {@inheritDoc} */
   @Override
   public boolean isMainPlugin()
   {
      return false;
   }
   
   /** {@inheritDoc} */
   @Override
   public boolean requires32BitJava()
   {
      return false;
   }
   
   /** {@inheritDoc} */
   @Override
   public void setJarLocation(final String fileName, final String filePath)
   {
   }
   
}
