package com.callenix.ecm.capture.data;

/**
 *  This class manages information about a given/single document page
 */
public class DocumentInformation {

    /**
     * A start page of -1 means no starting position has been set.
     */
    public int startPage = -1;
    public boolean renderable = true;
    public boolean rendered = false;
    public boolean performingRescan = false;
    public String fileType = null;
    public String original = null;
    public String modified = null;
    public String brightened = null;
    public String thumbnail = null;

}
