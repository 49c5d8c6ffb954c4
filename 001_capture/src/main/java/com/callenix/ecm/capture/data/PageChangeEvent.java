/*
 * Event handed to page change listeners; its source is the page manager that fired it, and it
 * carries a painted flag and a page number.
 */
package com.callenix.ecm.capture.data;

import java.util.EventObject;

public class PageChangeEvent extends EventObject
{
  private static final long serialVersionUID = 1L;
  private boolean painted = false;
  private int pageNumber;

  public PageChangeEvent(Object source)
  {
    super(source);
  }

  /**
   * Reads and writes of painted lock on the event, so a flag set on one thread is seen on another.
   */
  public boolean isPainted() {
    synchronized (this) {
      return this.painted;
    }
  }

  public void paint(boolean painted) {
    synchronized (this) {
      this.painted = painted;
    }
  }

  public int getPageNumber() {
    return this.pageNumber;
  }

  /**
   * The page removed event sets this to the removed page's zero-based index.
   */
  public void setPageNumber(int pageNumber) {
    this.pageNumber = pageNumber;
  }
}
