/*
 * Thread that runs a ServiceRunnable and keeps a reference to it, so callers can terminate it or
 * reach its ServiceInvoker.
 */
package com.callenix.ecm.capture.applet;

public class ServiceInvokerThread extends Thread
{
	private ServiceRunnable runnable;
	
	public ServiceInvokerThread(ServiceRunnable runnable)
	{
		super(runnable);
		this.runnable = runnable;
	}
	
	public void terminate()
	{
		this.runnable.terminate();
	}
	
	public ServiceInvoker getServiceInvoker() {
		return this.runnable.runner;
	}

}
