/*
 * Static broadcaster that passes each plugin lifecycle event to every listener collected from the
 * plugin loaders, in list order. setListeners replaces the shared listener list and stores the
 * loaders. Until then the list is empty, so every dispatch does nothing. Each dispatch loops over
 * the same static list. A PluginEventException from a listener propagates to the caller and ends
 * the loop. onDestroy also deletes each loader's persistable files under the capture environment's
 * jar root, after notifying the listeners.
 */
package com.callenix.ecm.capture.applet;

import com.callenix.ecm.capture.data.CaptureEnvironment;
import com.callenix.ecm.capture.data.PluginEvent;
import com.callenix.ecm.capture.data.PluginEventListener;
import com.callenix.ecm.capture.exception.PluginEventException;
import com.callenix.ecm.capture.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PluginEventLauncher
{
	/**
	 * Starts empty, so events sent before setListeners reach nobody. setListeners swaps in a new
	 * list rather than appending, so listeners from an earlier call are dropped.
	 */
	private static List<PluginEventListener> eventListeners = new ArrayList<PluginEventListener>();
	
	/**
	 * Stays null until setListeners gets a non-null list. While null, onDestroy returns before any
	 * file cleanup.
	 */
	private static List<IPluginLoader> pluginLoaders = null;

	/**
	 * A listener that throws stops the loop, so listeners later in the list never see the event.
	 * The same holds for every dispatch method below.
	 */
	public static void onAfterBeginCrop(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onAfterBeginCrop(event);
		}
	}

	public static void onAfterCancelCrop(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onAfterCancelCrop(event);
		}
	}

	public static void onAfterCapture(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onAfterCapture(event);
		}
	}

	public static void onAfterChangeBrightness(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onAfterChangeBrightness(event);
		}
	}

	public static void onAfterCompleteCapture(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onAfterCompleteCapture(event);
		}
	}

	public static void onAfterCompleteCrop(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onAfterCompleteCrop(event);
		}
	}

	public static void onAfterPageChange(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onAfterPageChange(event);
		}
	}

	public static void onAfterReceiveImage(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onAfterReceiveImage(event);
		}
	}

	public static void onAfterRemovePage(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onAfterRemovePage(event);
		}
	}

	public static void onAfterResetPage(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onAfterResetPage(event);
		}
	}

	public static void onAfterRotatePage(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onAfterRotatePage(event);
		}
	}

	public static void onAfterStartOperation(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onAfterStartOperation(event);
		}
	}

	public static void onAfterUpload(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onAfterUpload(event);
		}
	}

	/**
	 * The onBefore variants use the same loop as the onAfter ones. The caller gets any listener's
	 * exception before the remaining listeners run.
	 */
	public static void onBeforeBeginCrop(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onBeforeBeginCrop(event);
		}
	}

	public static void onBeforeCancelCrop(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onBeforeCancelCrop(event);
		}
	}

	public static void onBeforeCapture(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onBeforeCapture(event);
		}
	}

	public static void onBeforeChangeBrightness(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onBeforeChangeBrightness(event);
		}
	}

	public static void onBeforeCompleteCapture(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onBeforeCompleteCapture(event);
		}
	}

	public static void onBeforeCompleteCrop(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onBeforeCompleteCrop(event);
		}
	}

	public static void onBeforePageChange(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onBeforePageChange(event);
		}
	}

	public static void onBeforeReceiveImage(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onBeforeReceiveImage(event);
		}
	}

	public static void onBeforeRemovePage(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onBeforeRemovePage(event);
		}
	}

	public static void onBeforeResetPage(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onBeforeResetPage(event);
		}
	}

	public static void onBeforeRotatePage(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onBeforeRotatePage(event);
		}
	}

	public static void onBeforeStartOperation(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onBeforeStartOperation(event);
		}
	}

	public static void onBeforeUpload(PluginEvent event) throws PluginEventException
	{
		// Logs the listener list and its size before dispatching, which shows whether setListeners
		// has registered anything by the time an upload starts.
		Log.debug("onBeforeUpload is called...");
		Log.debug("eventListeners: " + eventListeners
			+ "\tsize: " + eventListeners.size());

		for (PluginEventListener listener : eventListeners)
		{
			listener.onBeforeUpload(event);
		}
		
		Log.debug("onBeforeUpload is completed.");
	}

	public static void onDestroy(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			// Listeners are notified before the file cleanup, so they still find the persistable
			// files on disk.
			listener.onDestroy(event);
		}
		
		// This runs before the null check, so the cast happens even when no loaders are set. A
		// data object of another type fails here with ClassCastException.
		CaptureEnvironment capEnv = (CaptureEnvironment) event.getDataObject("capEnv");
		//deletes each loader's persistable files from the jar root
		if (pluginLoaders == null)
		{
			return;
		}
		for(IPluginLoader loader : pluginLoaders)
		{
			// Loaders that report no persistables are skipped. getPersistables is called once for
			// this check and again for the loop.
			if(loader.getPersistables() == null)
			{
				continue;
			}
			for(String persistable : loader.getPersistables())
			{
				try
				{
					// The path is the jar root joined to the persistable name with the platform
					// separator, e.g. jarroot "/cap" and "cfg.dat" give "/cap/cfg.dat" on Unix.
					File file = new File(capEnv.jarroot + File.separator + persistable);
					// File.delete returns false rather than throwing for a missing or undeletable
					// file, so such files are passed over without a log entry. Only thrown
					// exceptions, such as a SecurityException, reach the catch.
					file.delete();
				}
				catch(Exception e)
				{
					// The exception is logged, and the loop goes on to the remaining files and
					// loaders.
					Log.exception(e);
				}
			}
		}
	}
	
	public static void onInitialize(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onInitialize(event);
		}
	}
	
	public static void onAfterAppletLoad(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onAfterAppletLoad(event);
		}
	}

	public static void onAfterUploadError(PluginEvent event) throws PluginEventException
	{
		for (PluginEventListener listener : eventListeners)
		{
			listener.onAfterUploadError(event);
		}
	}

	/**
	 * Stores the plugin loaders and collects the event listeners of those
	 * loaders that provide one. A null list leaves the current state unchanged.
	 */
	public static void setListeners(List<IPluginLoader> pluginLoaders)
	{
		if(pluginLoaders == null)
			return;
		
		PluginEventLauncher.pluginLoaders = pluginLoaders;
		
		// A fresh list is built rather than clearing the old one, so any code still holding the
		// previous list does not see it change.
		eventListeners = new ArrayList<PluginEventListener>();
		for(IPluginLoader loader : pluginLoaders)
		{
			// Loaders without a listener are left out of eventListeners, but they stay in
			// pluginLoaders, so onDestroy still deletes their persistables.
			if (loader.getPluginEventListener() != null)
			{
				eventListeners.add(loader.getPluginEventListener());
			}
		}		
	}
}
