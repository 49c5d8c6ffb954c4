/*
 * Gathers the hooks a plugin can react to into one concrete base class: thirteen operations each
 * get an onBefore and an onAfter hook, and the applet's lifecycle adds onInitialize,
 * onAfterAppletLoad, onDestroy and onAfterUploadError. Every hook receives the same kind of
 * PluginEvent, whose named data objects and applet reference are what a hook has to learn what the
 * operation is working on. Because the bodies are empty rather than abstract, a plugin overrides
 * just the hooks it cares about and inherits no-ops for the rest.
 */
package com.callenix.ecm.capture.data;

import com.callenix.ecm.capture.exception.PluginEventException;

/**
 * Base class of a plugin's event listener: one method for each event that PluginEventLauncher
 * fires. Each does nothing until a plugin overrides it; throwing PluginEventException stops the
 * operation that fired the event.
 */
public class PluginEventListener
{
	/**
	 * The after hooks and then the before hooks are listed alphabetically by operation; their
	 * order in this class has no effect on when they are fired.
	 */
	public void onAfterBeginCrop(PluginEvent event) throws PluginEventException
	{
	}

	public void onAfterCancelCrop(PluginEvent event) throws PluginEventException
	{
	}

	public void onAfterCapture(PluginEvent event) throws PluginEventException
	{
	}

	public void onAfterChangeBrightness(PluginEvent event) throws PluginEventException
	{
	}

	public void onAfterCompleteCapture(PluginEvent event) throws PluginEventException
	{
	}

	public void onAfterCompleteCrop(PluginEvent event) throws PluginEventException
	{
	}

	public void onAfterPageChange(PluginEvent event) throws PluginEventException
	{
	}

	public void onAfterReceiveImage(PluginEvent event) throws PluginEventException
	{
	}

	public void onAfterRemovePage(PluginEvent event) throws PluginEventException
	{
	}

	public void onAfterResetPage(PluginEvent event) throws PluginEventException
	{
	}

	public void onAfterRotatePage(PluginEvent event) throws PluginEventException
	{
	}

	public void onAfterStartOperation(PluginEvent event) throws PluginEventException
	{
	}

	public void onAfterUpload(PluginEvent event) throws PluginEventException
	{
	}

	public void onBeforeBeginCrop(PluginEvent event) throws PluginEventException
	{
	}

	public void onBeforeCancelCrop(PluginEvent event) throws PluginEventException
	{
	}

	public void onBeforeCapture(PluginEvent event) throws PluginEventException
	{
	}

	public void onBeforeChangeBrightness(PluginEvent event) throws PluginEventException
	{
	}

	public void onBeforeCompleteCapture(PluginEvent event) throws PluginEventException
	{
	}

	public void onBeforeCompleteCrop(PluginEvent event) throws PluginEventException
	{
	}

	public void onBeforePageChange(PluginEvent event) throws PluginEventException
	{
	}

	public void onBeforeReceiveImage(PluginEvent event) throws PluginEventException
	{
	}

	public void onBeforeRemovePage(PluginEvent event) throws PluginEventException
	{
	}

	public void onBeforeResetPage(PluginEvent event) throws PluginEventException
	{
	}

	public void onBeforeRotatePage(PluginEvent event) throws PluginEventException
	{
	}

	public void onBeforeStartOperation(PluginEvent event) throws PluginEventException
	{
	}

	/**
	 * HomeDepositValidationPluginEventListener overrides this hook; its test shows a front and
	 * back pair in different size bands refused here with PluginEventException and both image
	 * files left unchanged.
	 */
	public void onBeforeUpload(PluginEvent event) throws PluginEventException
	{
	}

	public void onDestroy(PluginEvent event) throws PluginEventException
	{
	}

	public void onInitialize(PluginEvent event) throws PluginEventException
	{
	}

	public void onAfterAppletLoad(PluginEvent event) throws PluginEventException
	{
	}

	/**
	 * Has no onBefore counterpart, unlike the operation hooks above.
	 */
	public void onAfterUploadError(PluginEvent event) throws PluginEventException
	{
	}
}
