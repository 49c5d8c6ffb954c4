/*
 * Manages the ordered pages of one document, with a parallel list of thumbnail paths kept at the
 * same indices, plus the current page, the page count and submission flags. addPage, remove,
 * getPage and curPage count pages from 1, while movePage and getThumbnail take 0-based indices.
 * Adding, replacing and removing pages also delete the replaced image and thumbnail files on disk.
 * Changes go to the listeners returned by DocumentManager. Moving forward from a page, and
 * validating all pages, first checks each page's size and raises a size error event on failure.
 */
package com.callenix.ecm.capture.data;

import com.callenix.ecm.capture.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PageManager
{
  private List<Page> allPages = null;
  private List<String> thumbnails = null;
  /**
   * Current page, counted from 1; 0 means no page is selected.
   */
  private int curPage = 0;
  /**
   * Kept in step by add, move and remove rather than read from the list; replacing a page leaves
   * it unchanged.
   */
  private int numPages = 0;
  /**
   * 0 means no limit.
   */
  private int maxPages = 0;
  private boolean eachPageAsSequence = false;
  private String documentName;
  private int documentIndex;
  /**
   * Static counter shared by every instance, used to number unnamed documents.
   */
  private static int documentNumbering = 0;
  private boolean documentSubmitted = false;
  private boolean documentBeingSubmitted = false;

  public static void reinitializeNumbering()
  {
    documentNumbering = 0;
  }

  public int getCurPage()
  {
    return this.curPage;
  }

  public void setCurPage(int curPage)
  {
    setCurPage(curPage, true);
  }

  /**
   * Throws past the page limit. Moving forward from a real page first validates that page; if it
   * fails, a size error is raised for it and curPage stays put. Moving back or to the same page,
   * or having no real current page, skips the check.
   */
  public void setCurPage(int curPage, boolean fireEvent) {
    if ((this.maxPages != 0) && (curPage > this.maxPages))
      throw new ArrayIndexOutOfBoundsException("Page is beyond the maximum number of pages.");
    if ((currentIsPage()) && (curPage > this.curPage)) {
      if (!validateCurrent()) {
        fireInvalidSizeEvent(this.curPage);
      }
      else {
        Log.debug("setting curpage...");
        this.curPage = curPage;
        if (fireEvent)
          firePageChangeEvent();
      }
    }
    else {
      Log.debug("setting curpage...");
      this.curPage = curPage;
      if (fireEvent)
        firePageChangeEvent(); 
    }
  }

  public int getNumPages() { return this.numPages; }

  /**
   * Counts pages that are not still unfilled templates.
   */
  public int getRealPages()
  {
    int count = 0;
    for (Iterator<Page> it = this.allPages.iterator(); it.hasNext(); ) { Page p = it.next();
      if (!p.isTemplate()) count++; }
    return count;
  }

  /**
   * Sums the size recorded on each page.
   */
  public int getTotalSize()
  {
    int size = 0;
    for (Iterator<Page> it = this.allPages.iterator(); it.hasNext(); ) { Page p = it.next();
      size += p.getCurrentSize(); }
    return size;
  }

  protected PageManager(String documentName)
  {
    this.documentName = documentName;
    this.allPages = new ArrayList<Page>();
    this.thumbnails = new ArrayList<String>();
    this.documentSubmitted = false;
  }

  /**
   * Takes the next shared number and names the document from it: after reinitializeNumbering, the
   * first such document is "Document 0" and the next is "Document 1".
   */
  protected PageManager() {
    this(null);
    this.documentIndex = (documentNumbering++);
    this.documentName = ("Document " + this.documentIndex);
  }

  /**
   * location counts from 1; any value past the end appends, so location 5 with 2 pages adds page 3
   * and fires a page added event. A page that is or was a template is filled in place and its
   * thumbnail replaced. Any other page is swapped for a new one, and the old page's modified,
   * brightened and thumbnail files are deleted.
   */
  public Page addPage(int location, boolean renderable, String fileType, String original, String modified, String brightened, String thumbnail, String captureMethod)
  {
    Page pg = null;
    Log.debug("allPages.size(): " + this.allPages.size() + "\tLocation: " + location);
    if (location > this.allPages.size())
    {
      pg = new Page(renderable, fileType, original, modified, brightened, captureMethod);
      this.allPages.add(pg);
      this.thumbnails.add(thumbnail);
      this.numPages += 1;
      firePageAddedEvent();
    }
    else if (this.allPages.get(location - 1).isTemplate())
    {
      pg = this.allPages.get(location - 1).replaceTemplate(renderable, fileType, original, modified, brightened, captureMethod);
      this.thumbnails.set(location - 1, thumbnail);
    }
    else if (this.allPages.get(location - 1).wasTemplate())
    {
      pg = this.allPages.get(location - 1).replaceTemplate(renderable, fileType, original, modified, brightened, captureMethod);
      this.thumbnails.set(location - 1, thumbnail);
    }
    else {
      pg = new Page(renderable, fileType, original, modified, brightened, captureMethod);
      Page pgChk = this.allPages.remove(location - 1);
      new File(pgChk.getModified()).delete();
      if (pgChk.getBrightened() != null) {
        new File(pgChk.getBrightened()).delete();
      }
      // The original file is deleted only for scanned pages; for other capture methods it stays on
      // disk.
      if ("SCAN".equalsIgnoreCase(pgChk.getCaptureMethod())) {
        new File(pgChk.getOriginal()).delete();
      }
      this.allPages.add(location - 1, pg);
      new File(this.thumbnails.remove(location - 1)).delete();
      this.thumbnails.add(location - 1, thumbnail);
    }
    // Every path ends here so validate measures the new capture instead of reusing an earlier
    // result.
    pg.invalidate();
    return pg;
  }

  public void movePage(int fromIndex, int toIndex)
  {
    movePage(fromIndex, this, toIndex);
  }

  /**
   * Indices count from 0, and a target index at or past the end appends. Both counters and both
   * lists change together, and no event fires. A null target leaves everything unchanged.
   */
  public void movePage(int fromIndex, PageManager toDoc, int toIndex)
  {
    if (toDoc == null) {
      return;
    }

    // Page and thumbnail are removed at the same index so the two lists stay aligned.
    Page pg = this.allPages.remove(fromIndex);
    String thumbNail = this.thumbnails.remove(fromIndex);
    this.numPages -= 1;
    toDoc.numPages += 1;

    if (toIndex >= toDoc.allPages.size()) {
      toDoc.allPages.add(pg);
      toDoc.thumbnails.add(thumbNail);
    } else {
      toDoc.allPages.add(toIndex, pg);
      toDoc.thumbnails.add(toIndex, thumbNail);
    }
  }

  /**
   * pageNBR counts from 1. If the last page was current, the current page steps back, so removing
   * page 3 of 3 while on it leaves curPage at 2. The thumbnail file is deleted, and the event
   * reports the 0-based index.
   */
  public Page remove(int pageNBR)
  {
    new File(this.thumbnails.remove(pageNBR - 1)).delete();
    if (this.curPage == this.numPages)
      this.curPage -= 1;
    this.numPages -= 1;
    Page page = this.allPages.remove(pageNBR - 1);

    firePageRemovedEvent(pageNBR - 1);
    return page;
  }

  public Page getPage(int page)
  {
    return this.allPages.get(page - 1);
  }

  /**
   * Returns null when no page is selected.
   */
  public Page getCurrentPage()
  {
    if (this.curPage == 0) return null;
    return this.allPages.get(this.curPage - 1);
  }

  /**
   * Also false when curPage is past numPages.
   */
  public boolean isCurrentRenderable()
  {
    if ((this.curPage == 0) || (this.curPage > this.numPages)) {
      return false;
    }
    return this.allPages.get(this.curPage - 1).isRenderable();
  }

  /**
   * Checks against the list size, not numPages.
   */
  private boolean currentIsPage()
  {
    return (this.curPage != 0) && (this.curPage <= this.allPages.size());
  }

  public boolean currentPageHasTemplate() {
    return (currentIsPage()) && ((this.allPages.get(this.curPage - 1).isTemplate()) || (this.allPages.get(this.curPage - 1).wasTemplate()));
  }

  public boolean isCurrentTemplate() {
    return (currentIsPage()) && (this.allPages.get(this.curPage - 1).isTemplate());
  }

  public boolean isCurrentCropped() {
    return (currentIsPage()) && (isCurrentRenderable()) && (this.allPages.get(this.curPage - 1).isCropped());
  }

  /**
   * Needs a selected current page (curPage at least 1), as do the file name, scale, brightness and
   * validateCurrent accessors below.
   */
  public String getCurrentTemplate()
  {
    return this.allPages.get(this.curPage - 1).getTemplateImage();
  }

  public String getCurrentThumb()
  {
    if (this.curPage == 0) return null;
    return this.thumbnails.get(this.curPage - 1);
  }

  /**
   * Counts from 0, unlike getPage.
   */
  public String getThumbnail(int pageIdx) {
    return this.thumbnails.get(pageIdx);
  }

  /**
   * Deletes each page's files and each non-null thumbnail, empties both lists, and resets the
   * count and the current page to 0.
   */
  public void removeAllFiles()
  {
    for (Iterator<Page> i = this.allPages.iterator(); i.hasNext(); )
    {
      Page pg = i.next();
      new File(pg.getOriginal()).delete();
      new File(pg.getModified()).delete();
      if (pg.getBrightened() != null) {
        new File(pg.getBrightened()).delete();
      }
      i.remove();
    }

    for (Iterator<String> i = this.thumbnails.iterator(); i.hasNext(); )
    {
      String thumb = i.next();
      if (thumb != null) {
        new File(thumb).delete();
      }
      i.remove();
    }

    this.numPages = 0;
    this.curPage = 0;
  }

  public int size()
  {
    return this.allPages.size();
  }

  public String getCurrentFileName()
  {
    return this.allPages.get(this.curPage - 1).getCurrent();
  }

  public String getModifiedFileName()
  {
    return this.allPages.get(this.curPage - 1).getModified();
  }

  public String getBrightenedFileName()
  {
    return this.allPages.get(this.curPage - 1).getBrightened();
  }

  public String getOriginalFileName()
  {
    return this.allPages.get(this.curPage - 1).getOriginal();
  }

  public double getScaleFactor()
  {
    return this.allPages.get(this.curPage - 1).getZoomFactor();
  }

  public float getBrightnessFactor()
  {
    return this.allPages.get(this.curPage - 1).getBrightnessFactor();
  }

  public void setBrightnessFactor(float brightnessFactor)
  {
    this.allPages.get(this.curPage - 1).setBrightnessFactor(brightnessFactor);
  }

  public boolean validateCurrent()
  {
    return this.allPages.get(this.curPage - 1).validate();
  }

  /**
   * Checks pages in order. The first failing page becomes current, page change and size error
   * events fire for its number counted from 1, and checking stops with false.
   */
  public boolean validateAll() {
    int idx = 1;
    for (Iterator<Page> it = this.allPages.iterator(); it.hasNext(); ) { Page p = it.next();
      if (!p.validate()) {
        this.curPage = idx;
        firePageChangeEvent();
        fireInvalidSizeEvent(idx);
        return false;
      }
      idx++;
    }
    return true;
  }

  /**
   * Each fire method builds one event with this manager as its source and hands it to every
   * registered listener in turn.
   */
  private synchronized void firePageChangeEvent() {
    PageChangeEvent pce = new PageChangeEvent(this);
    for (PageChangeListener pcl : DocumentManager.getPageChangeListeners()) {
      pcl.processPageChange(pce);
    }
  }

  private synchronized void firePageAddedEvent() {
    PageChangeEvent pce = new PageChangeEvent(this);
    for (PageChangeListener pcl : DocumentManager.getPageChangeListeners()) {
      pcl.pageAdded(pce);
    }
  }

  private synchronized void firePageRemovedEvent(int pageNumber) {
    PageChangeEvent pce = new PageChangeEvent(this);
    pce.setPageNumber(pageNumber);
    for (PageChangeListener pcl : DocumentManager.getPageChangeListeners()) {
      pcl.pageRemoved(pce);
    }
  }

  private synchronized void fireInvalidSizeEvent(int pageNum) {
    PageSizeErrorEvent pse = new PageSizeErrorEvent(this, pageNum);
    for (PageSizeErrorListener pl : DocumentManager.getPageSizeErrorListeners())
      pl.processPageSizeError(pse);
  }

  public boolean isEachPageAsSequence()
  {
    return this.eachPageAsSequence;
  }

  public void setEachPageAsSequence(boolean eachPageAsSequence) {
    this.eachPageAsSequence = eachPageAsSequence;
  }

  /**
   * Returns the live list, so changes made through it skip the counters and events.
   */
  public List<Page> getAllPages() {
    return this.allPages;
  }

  public int getMaxPages() {
    return this.maxPages;
  }

  /**
   * Lowers the current page to the new limit when it is past it; a limit of 0 leaves it as is.
   */
  public void setMaxPages(int maxPages) {
    this.maxPages = maxPages;
    if ((maxPages != 0) && (this.curPage > maxPages))
      this.curPage = maxPages;
  }

  /**
   * Uses the given list itself as the page list, sets the limit and the count to its size, and
   * fills the thumbnails with empty strings so each page has a slot at the same index.
   */
  public void setTemplates(List<Page> pages)
  {
    setMaxPages(pages.size());
    this.numPages = pages.size();
    this.allPages = pages;
    this.thumbnails.clear();
    for (int i = 0; i < this.numPages; i++)
      this.thumbnails.add("");
  }

  public int getDocumentIndex()
  {
    return this.documentIndex;
  }

  public String getDocumentName() {
    return this.documentName;
  }

  public void setDocumentName(String name) {
    this.documentName = name;
  }

  public boolean isDocumentSubmitted() {
    return this.documentSubmitted;
  }

  public void setDocumentSubmitted(boolean submitted) {
    this.documentSubmitted = submitted;
  }

  public boolean isDocumentBeingSubmitted() {
    return this.documentBeingSubmitted;
  }

  public void setDocumentBeingSubmitted(boolean beingSubmitted) {
    this.documentBeingSubmitted = beingSubmitted;
  }
}
