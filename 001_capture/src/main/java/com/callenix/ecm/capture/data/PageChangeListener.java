package com.callenix.ecm.capture.data;

/**
 * Receives page navigation, document and page add and remove notices from PageManager.
 */
public abstract interface PageChangeListener
{
  public abstract void processPageChange(PageChangeEvent event);

  public abstract void documentAdded(PageChangeEvent event);

  public abstract void pageAdded(PageChangeEvent event);

  public abstract void pageRemoved(PageChangeEvent event);
}
