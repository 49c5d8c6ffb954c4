/*
 * Receives notice when a page's measured size falls outside its template bounds.
 */
package com.callenix.ecm.capture.data;

public interface PageSizeErrorListener
{
  public void processPageSizeError(PageSizeErrorEvent event);
}
