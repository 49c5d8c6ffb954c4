package com.callenix.ecm.capture.data;

/**
 * Notified when a page's image size falls outside its template bounds.
 */
public abstract interface PageSizeErrorListener
{
  public abstract void processPageSizeError(PageSizeErrorEvent event);
}
