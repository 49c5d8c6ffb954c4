/*
 * Runnable base class whose subclasses set the volatile runner; terminate forwards to runner once
 * it is set and otherwise does nothing.
 */
package com.callenix.ecm.capture.applet;

public abstract class ServiceRunnable implements Runnable
{
	protected volatile ServiceInvoker runner = null;
	
	public void terminate()
	{
		if (runner != null)
		{
			runner.terminate();
		}
	}
	
	@Override
	public abstract void run();

}
