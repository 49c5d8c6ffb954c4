/*
 * Keeps a static registry of documents, each a PageManager holding pages, and forwards page
 * operations to whichever document is current. initialize must run first, because it creates the
 * document list and both listener lists that status, addPage, setTemplates, setCurrentDocument and
 * the listener methods use. Most forwarding methods create a fresh current document when none is
 * set. Only addPage, setTemplates, setCurrentDocument and createEmptyDocument put a document into
 * allDocuments, and each addition notifies every PageChangeListener through documentAdded.
 * setErrorDocument and revertToPreviousCurrentDocument swap a scratch document in and back out.
 */
package com.callenix.ecm.capture.data;

import com.callenix.ecm.capture.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages multiple documents (PageManager instances), each holding
 * a collection of Pages, and delegates page operations to the current document.
 */
public class DocumentManager {

	/**
	 * The document that the forwarding methods act on; it can sit outside allDocuments, as after
	 * createNewDocument or setErrorDocument.
	 */
	private static PageManager currentDocument;
	/**
	 * Saved by setErrorDocument for revertToPreviousCurrentDocument; null until the first
	 * setErrorDocument call.
	 */
	private static PageManager previousCurrentDocument;
	private static PageManager errorDocument;
	/**
	 * Documents known to the registry, in the order they were added; null until initialize.
	 */
	private static List<PageManager> allDocuments;
	private static List<PageChangeListener> listeners;
	private static List<PageSizeErrorListener> dimListeners;

	protected DocumentManager() {
		// only static members are used
	}
	
	/**
	 * Logs the document count, then each document's index, name and page count, then each page's
	 * size and current file name; both counters start at 1.
	 */
	public static void status() {
		Log.info("allDocuments.size: " + allDocuments.size());
		int docCnt = 1;
		for (PageManager docObj : allDocuments) {
			Log.info("Document (" + docObj.getDocumentIndex() + ","
					+ docObj.getDocumentName() + ") [" + docCnt + "].size: "
					+ docObj.getNumPages());
			int pageCnt = 1;
			for (Page pageObj : docObj.getAllPages()) {
				Log.info("Page " + pageCnt + " (" + pageObj.getCurrentSize()
						+ "B ).currentName: " + pageObj.getCurrent());
				pageCnt++;
			}
			docCnt++;
		}
	}

	/**
	 * Replaces any earlier lists, dropping all earlier listeners and documents. The new current
	 * document it leaves is not yet in allDocuments.
	 */
	public static void initialize() {
		allDocuments = new ArrayList<PageManager>();
		listeners = new ArrayList<PageChangeListener>();
		dimListeners = new ArrayList<PageSizeErrorListener>();
		// Initialize the file count
		PageManager.reinitializeNumbering();
		createNewDocument();
    }

	/**
	 * Like the forwarding methods below, this creates an empty current document when none is set,
	 * so these calls never act on null; that document stays outside allDocuments.
	 */
	public static int getCurPage() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getCurPage();
	}

	public static void setCurPage(int i) {
		if(currentDocument == null) {
			createNewDocument();
		}
		currentDocument.setCurPage(i);
	}

	public static void setCurPage(int i, boolean notify) {
		if(currentDocument == null) {
			createNewDocument();
		}
		currentDocument.setCurPage(i, notify);
	}

    public static boolean validateCurrent() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.validateCurrent();
	}

	public static int getNumPages() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getNumPages();
	}
	
	public static int getRealPages() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getRealPages();
	}
    
	public static int getTotalSize() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getTotalSize();
	}

	/**
	 * Unpacks info field by field; rendered and performingRescan are not passed on.
	 */
	public static Page addPage(DocumentInformation info, String templateLine) {
		return addPage(
				info.startPage, 
				info.renderable, 
				info.fileType, 
				info.original, 
				info.modified, 
				info.brightened, 
				info.thumbnail, 
				templateLine);
	}
	
	public static Page addPage(int startSequence, boolean renderableImage,
			String mmFormat, String originalName, String currentName,
			String brightenedName, String thumbnailName, String templateLine) {
		if(currentDocument == null) {
			createNewDocument();
		}
		
		// Registers the current document when it gets a page, which fires documentAdded; a
		// document made by createNewDocument or setErrorDocument joins allDocuments here.
		if (!allDocuments.contains(currentDocument)) {
			addDocument(currentDocument);
		}
		
		return currentDocument.addPage(
				startSequence, 
				renderableImage, 
				mmFormat, 
				originalName, 
				currentName, 
				brightenedName, 
				thumbnailName, 
				templateLine);
	}

	public static void movePage(int selectedIndex, int droppedIndex) {
		if(currentDocument == null) {
			createNewDocument();
		}
		currentDocument.movePage(selectedIndex, droppedIndex);
	}

	public static Page getCurrentPage() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getCurrentPage();
	}

	public static boolean isCurrentRenderable() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.isCurrentRenderable();
	}

	/**
	 * True while the document is submitted or still being submitted.
	 */
	public static boolean isCurrentSubmitted() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.isDocumentSubmitted() || currentDocument.isDocumentBeingSubmitted();
	}
	
	public static void setDocumentSubmitted(boolean bDoc) {
		if(currentDocument == null) {
			createNewDocument();
		}
		currentDocument.setDocumentSubmitted(bDoc);
	}

	public static boolean currentPageHasTemplate() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.currentPageHasTemplate();
	}
   
	public static boolean isCurrentTemplate() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.isCurrentTemplate();
	}
    
	public static boolean isCurrentCropped() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.isCurrentCropped();
	}
    
	public static String getCurrentTemplate() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getCurrentTemplate();
	}
    
	public static String getCurrentThumb() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getCurrentThumb();
	}
    
	public static String getThumbnail(int index) {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getThumbnail(index);
	}
    
	public static void removeAllFiles() {
		if(currentDocument == null) {
			createNewDocument();
		}
		currentDocument.removeAllFiles();
	}
    
	public static String getCurrentFileName() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getCurrentFileName();
	}

	public static String getModifiedFileName() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getModifiedFileName();
	}

	public static String getBrightenedFileName() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getBrightenedFileName();
	}

	public static String getOriginalFileName() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getOriginalFileName();
	}
    
	public static double getScaleFactor() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getScaleFactor();
	}
    
	public static float getBrightnessFactor() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getBrightnessFactor();
	}

	public static void setBrightnessFactor(float brightnessFactor) {
		if(currentDocument == null) {
			createNewDocument();
		}
		
		currentDocument.setBrightnessFactor(brightnessFactor);
    }

	public static void addPageChangeListener(PageChangeListener lis) {
        listeners.add(lis);
    }

	/**
	 * Removes one matching registration; removing a listener that was never added does nothing.
	 */
	public static void removePageChangeListener(PageChangeListener lis) {
        listeners.remove(lis);
    }

	/**
	 * Returns the live list, so callers see later additions and removals.
	 */
	static List<PageChangeListener> getPageChangeListeners() {
        return listeners;
    }

	public static void addPageSizeErrorListener(PageSizeErrorListener lis) {
		dimListeners.add(lis);
	}

	public static void removePageSizeErrorListener(PageSizeErrorListener lis) {
		dimListeners.remove(lis);
	}

	static List<PageSizeErrorListener> getPageSizeErrorListeners() {
		return dimListeners;
	}

	public static boolean validateAll() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.validateAll();
	}
    
	public static boolean isEachPageAsSequence() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.isEachPageAsSequence();
	}

	public static void setEachPageAsSequence(boolean eachPageAsSequence) {
		if(currentDocument == null) {
			createNewDocument();
		}
		
		currentDocument.setEachPageAsSequence(eachPageAsSequence);
    }

	public static List<Page> getAllPages() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getAllPages();
	}

	public static int getMaxPages() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getMaxPages();
	}

	public static void setMaxPages(int maxPages) {
		if(currentDocument == null) {
			createNewDocument();
		}
		currentDocument.setMaxPages(maxPages);
    }

	public static void setTemplates(List<Page> allTemplates) {
		if(currentDocument == null) {
			createNewDocument();
		}
		currentDocument.setTemplates(allTemplates);
		
		// Registers the document after its templates are set, so documentAdded listeners already
		// see them.
		if (!allDocuments.contains(currentDocument)) {
			addDocument(currentDocument);
		}
    }
    
	public static int size() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.size();
	}

	public static Page remove(int pageNbr) {
		if(currentDocument == null) {
			createNewDocument();
		}
		Log.debug("removing page: " + pageNbr);
				
		return currentDocument.remove(pageNbr);
	}

	public static Page getPage(int i) {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getPage(i);
	}
    
	public static int getDocumentIndex() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getDocumentIndex();
	}
	
	public static String getDocumentName() {
		if(currentDocument == null) {
			createNewDocument();
		}
		return currentDocument.getDocumentName();
	}

	public static void setDocumentName(String documentName) {
		if(currentDocument == null) {
			createNewDocument();
		}
		
		currentDocument.setDocumentName(documentName);

    }
	
    /*
     * This method creates a new empty document (without adding it to all documents)
     * and makes this new document the current document. The document that was
     * current before is remembered for revertToPreviousCurrentDocument().
     * @param none
     * @return PageManager - the new error document
     */
	public static PageManager setErrorDocument() { 
		errorDocument = new PageManager("Error Document");
		// A second call without a revert in between saves the first error document here, so the
		// document before it can no longer be restored.
		previousCurrentDocument = currentDocument;
		currentDocument = errorDocument;
		return currentDocument;
	}
    
    /*
     * Makes the document that was current before setErrorDocument() was called
     * the current document again.
     * @param none 
     * @return PageManager - the previous current document
     **/
	public static PageManager revertToPreviousCurrentDocument() {
		
		// If setErrorDocument was never called, this sets the current document to null, and the
		// next forwarding call creates a new empty one.
		currentDocument = previousCurrentDocument;
		return currentDocument;
	}

	public static void createNewDocument() { 
		
		// Replaces the current document without saving the old one and without adding the new one
		// to allDocuments.
		currentDocument = new PageManager();
	}
	
	public static void createEmptyDocument() { 
		
		createNewDocument();
		// Unlike createNewDocument, this registers the new document at once and notifies the
		// listeners.
		addDocument(currentDocument);
	}

	public static void removeDocument(PageManager removePM) { 
		
		// Deletes the document's files before dropping it. currentDocument is left unchanged even
		// when it is removePM, and no listener is notified.
		removePM.removeAllFiles();
		allDocuments.remove(removePM);
	}
	
    public static List<PageManager> getAllDocuments(){
    	return allDocuments;
    }
    
    public static int getDocumentCount(){
    	// Checks for null, so it returns 0 before initialize, while getAllDocuments returns null
    	// then.
    	return (allDocuments == null) ? 0 : allDocuments.size();
    }
    
    public static PageManager getCurrentDocument() {
    	// Does not create a document on demand, unlike the forwarding methods, so this can return
    	// null.
    	return currentDocument;
    }

    /*
     * Set the current document by document/page manager
     * @param docMgr PageManager which would be set as the current document
     * 
     * @return none
     */
    public static void setCurrentDocument(PageManager docMgr) {  
    	
    	// An unknown document is registered first, which fires documentAdded, and then made
    	// current; previousCurrentDocument is not touched.
    	if (!allDocuments.contains(docMgr)) {
			addDocument(docMgr);
		}
    	currentDocument = docMgr;
    }
    
	private static void addDocument(PageManager docMgr) { 
		
		// Adds without a duplicate check, so callers test contains first. One PageChangeEvent
		// built for docMgr goes to every listener in registration order.
		allDocuments.add(docMgr);
		PageChangeEvent changePage = new PageChangeEvent(docMgr);
        for (PageChangeListener listener : listeners) {
            listener.documentAdded(changePage);
        }        
	}
}
