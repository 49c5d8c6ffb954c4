/*
 * Event raised when a page fails its size check; it carries the manager as source and the failing
 * page's number, counted from 1.
 */
package com.callenix.ecm.capture.data;

import java.util.EventObject;

public class PageSizeErrorEvent extends EventObject
{
  private static final long serialVersionUID = 1L;
  private int pageNum;

  public PageSizeErrorEvent(Object source, int pageNum)
  {
    super(source);
    this.pageNum = pageNum;
  }

  public int getPageNum() {
    return this.pageNum;
  }
}
