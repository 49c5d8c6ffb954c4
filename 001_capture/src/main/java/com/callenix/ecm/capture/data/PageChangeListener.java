/*
 * Callbacks for a change of current page and for documents or pages being added or removed.
 */
package com.callenix.ecm.capture.data;

public interface PageChangeListener
{
  public void processPageChange(PageChangeEvent event);

  public void documentAdded(PageChangeEvent event);

  public void pageAdded(PageChangeEvent event);

  public void pageRemoved(PageChangeEvent event);
}
