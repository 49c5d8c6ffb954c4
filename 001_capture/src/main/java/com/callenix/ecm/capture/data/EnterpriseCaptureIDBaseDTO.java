/*
 * Holds the three integer keys (transaction, sequence and item) that identify one captured item.
 * The capture DTOs extend it and share its serializable state and getters.
 */
package com.callenix.ecm.capture.data;

import java.io.Serializable;

public class EnterpriseCaptureIDBaseDTO implements Serializable
{
    private static final long serialVersionUID = 1516877546793847241L;
    private int transID;
    private int sequenceID;
    private int itemID;

    @Override
    public String toString()
    {
        return "EnterpriseCaptureIDBaseDTO [transID=" + this.transID + ", sequenceID=" + this.sequenceID + ", itemID=" + this.itemID + "]";
    }

    /**
     * Protected, so only subclasses or code in this package build it; all three IDs start at 0
     * until set.
     */
    protected EnterpriseCaptureIDBaseDTO()
    {
    }

    public int getItemID()
    {
        return this.itemID;
    }

    public void setItemID(int itemID)
    {
        this.itemID = itemID;
    }

    public int getSequenceID()
    {
        return this.sequenceID;
    }

    public void setSequenceID(int sequenceID)
    {
        this.sequenceID = sequenceID;
    }

    public int getTransID()
    {
        return this.transID;
    }

    public void setTransID(int transID)
    {
        this.transID = transID;
    }
}
