/*
 * Carries the result of a capture request for one item: the inherited transaction, sequence and
 * item IDs, a success flag and a message, hold amount and duration text, and document and
 * thumbnail URLs. Each overloaded constructor sets the IDs and then a growing set of optional
 * fields. Fields a constructor does not set stay null or false until their setters are called.
 */
package com.callenix.ecm.capture.data;

import java.io.Serializable;

public class EnterpriseCaptureResponseDTO extends EnterpriseCaptureIDBaseDTO implements Serializable
{
  private static final long serialVersionUID = 1L;
  private boolean successful;
  private String message;
  /**
   * Hold amount and duration are kept as text, and no constructor sets them; only their setters
   * do.
   */
  private String holdAmount;
  private String holdDuration;
  private String documentURL;
  private String thumbnailURL;

  @Override
  public String toString()
  {
    // The document URL is not part of this string.
    return "EnterpriseCaptureResponseDTO [successful=" + this.successful + ", message=" + this.message + ", holdAmount=" + this.holdAmount + ", holdDuration=" + this.holdDuration
        + ", thumbnailURL=" + this.thumbnailURL + "]";
  }

  public String getThumbnailURL()
  {
    return this.thumbnailURL;
  }

  public void setThumbnailURL(String thumbnailURL)
  {
    this.thumbnailURL = thumbnailURL;
  }

  public String getHoldAmount()
  {
    return this.holdAmount;
  }

  public void setHoldAmount(String holdAmount)
  {
    this.holdAmount = holdAmount;
  }

  public String getHoldDuration()
  {
    return this.holdDuration;
  }

  public void setHoldDuration(String holdDuration)
  {
    this.holdDuration = holdDuration;
  }

  /**
   * Sets the IDs through the inherited setters because the base fields are private; successful
   * stays false and message stays null.
   */
  public EnterpriseCaptureResponseDTO(int TransactionID, int SequenceID, int ItemID)
  {
    super.setTransID(TransactionID);
    super.setSequenceID(SequenceID);
    super.setItemID(ItemID);
  }

  public EnterpriseCaptureResponseDTO(int TransactionID, int SequenceID, int ItemID, boolean Successful, String Message)
  {
    super.setTransID(TransactionID);
    super.setSequenceID(SequenceID);
    super.setItemID(ItemID);
    this.successful = Successful;
    this.message = Message;
  }

  public EnterpriseCaptureResponseDTO(int TransactionID, int SequenceID, int ItemID, boolean Successful, String Message, String ThumbnailURL)
  {
    super.setTransID(TransactionID);
    super.setSequenceID(SequenceID);
    super.setItemID(ItemID);
    this.successful = Successful;
    this.message = Message;
    this.thumbnailURL = ThumbnailURL;
  }

  /**
   * The document URL comes before the thumbnail URL here, while the six-argument form puts the
   * thumbnail URL in that position.
   */
  public EnterpriseCaptureResponseDTO(int TransactionID, int SequenceID, int ItemID, boolean Successful, String Message, String DocumentURL, String ThumbnailURL)
  {
    super.setTransID(TransactionID);
    super.setSequenceID(SequenceID);
    super.setItemID(ItemID);
    this.successful = Successful;
    this.message = Message;
    this.thumbnailURL = ThumbnailURL;
    this.documentURL = DocumentURL;
  }

  /**
   * Leaves every field at its default: IDs 0, successful false and all strings null.
   */
  public EnterpriseCaptureResponseDTO()
  {
  }

  public String getMessage()
  {
    return this.message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public boolean isSuccessful()
  {
    return this.successful;
  }

  public void setSuccessful(boolean successful)
  {
    this.successful = successful;
  }

  public String getDocumentURL()
  {
    return this.documentURL;
  }

  public void setDocumentURL(String documentURL)
  {
    this.documentURL = documentURL;
  }
}
