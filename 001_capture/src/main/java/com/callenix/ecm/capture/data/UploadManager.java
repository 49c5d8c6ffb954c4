/*
 * Holds the captured pages for an upload, taken from DocumentManager when built, together with a
 * 1-based page cursor, a per-page-sequence flag, client information and a cookie. Every file-name
 * accessor reads the page at curPage-1, so setCurPage must first be given a value from 1 to the
 * page count. persist writes the whole object with Java serialization to a temporary file and
 * returns that file's path. deserialize reads such a file back, and builds a fresh instance from
 * DocumentManager when no name is given or reading fails.
 */
package com.callenix.ecm.capture.data;

import com.callenix.ecm.capture.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class UploadManager implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Pages in upload order; they are written out with this object, so Page must be serializable
     * for persist to succeed.
     */
    private List<Page> fileNames = null;
    /**
     * 1-based cursor into fileNames; 0 means no page is selected.
     */
    private int curPage = 0;
    private boolean eachPageAsSequence = false;
    private ClientInformation clientInfo = null;
    private String cookie;
    public UploadManager() {
        fileNames = DocumentManager.getAllPages();
        eachPageAsSequence = DocumentManager.isEachPageAsSequence();
    }
    
    public boolean isUnmodifiedFile(){
        boolean isUnmodified = true;
        // With no page selected or the cursor past the end, the page counts as modified.
        if(fileNames == null || curPage == 0 ||  curPage > fileNames.size()) return false;
        Page page = fileNames.get(curPage-1);
        // Names such as "scanorig2.pg3" mark a derived copy, so they count as modified.
        isUnmodified = !page.getOriginal().matches(".*orig[0123456789]*[.]pg[0123456789]*");
        // Any crop, or any brightness factor other than exactly 1.0f, also counts as a
        // modification.
        isUnmodified = isUnmodified && !page.isCropped() && page.getBrightnessFactor() == 1.0f;
        return isUnmodified;
    }

    public int getCurPage() {
        return curPage;
    }
    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }
    public int getNumPages(){
        return fileNames.size();
    }

    public static UploadManager deserialize(String filename){
        UploadManager fm = null;
        if(filename == null){
            fm = new UploadManager();
        }else{
            File upmgrfile = new File(filename);
            // Any failure here, such as a missing file, a class mismatch or a failed cast, falls
            // back to a new instance instead of propagating.
            try (ObjectInputStream fis = new ObjectInputStream(new FileInputStream(upmgrfile))) {
                fm = (UploadManager)fis.readObject(); 
            } catch (Exception e) {
                Log.warning("Exception thrown trying to retrieve UploadManager instance from " + filename + ": " + e.getMessage());
                Log.exception(e);
                fm = new UploadManager();
            }
        }
        return fm;
    }
    public String getCurrentFileName() {
        // Renderable pages use their current working copy; other pages fall back to the original
        // file.
        if (fileNames.get(curPage-1).isRenderable())
            return fileNames.get(curPage-1).getCurrent();
        else 
            return fileNames.get(curPage-1).getOriginal();
    }
    public String getModifiedFileName() {
        return fileNames.get(curPage-1).getModified();
    }
    public String getBrightenedFileName() {
        return fileNames.get(curPage-1).getBrightened();
    }
    public String getOriginalFileName() {
        return fileNames.get(curPage-1).getOriginal();
    }
    public String getFileType() {
        return fileNames.get(curPage-1).getFileType();
    }
    
    public String persist(String dirname){
        File tempFile=null;
        try {
            // The file is created inside dirname with a unique name; deleteOnExit removes it when
            // the JVM exits normally, so it only carries state within one run.
            tempFile=File.createTempFile("fnMgr", ".tmp", new File(dirname));
            tempFile.deleteOnExit();
            try (ObjectOutputStream oos=new ObjectOutputStream(new FileOutputStream(tempFile))) {
                oos.writeObject(this);
                oos.flush();
            }
            tempFile.deleteOnExit();
        } catch (IOException e) {
            Log.exception(e);
        }
     return tempFile.getAbsolutePath();   
    }
    public boolean isEachPageAsSequence() {
        return eachPageAsSequence;
    }
    public void setEachPageAsSequence(boolean eachPageAsSequence) {
        this.eachPageAsSequence = eachPageAsSequence;
    }
    public ClientInformation getClientInfo() {
        return clientInfo;
    }
    public void setClientInfo(ClientInformation clientInfo) {
        this.clientInfo = clientInfo;
    }
    public String getCookie() {
        return cookie;
    }
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
    public List<Page> getFileNames() {
        return fileNames;
    }
    public void setFileNames(List<Page> fileNames) {
        this.fileNames = fileNames;
    }
}
