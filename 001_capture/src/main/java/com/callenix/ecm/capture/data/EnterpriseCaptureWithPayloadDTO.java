/*
 * Extends the capture DTO with the raw file bytes and a thumbnail image as byte arrays, so the
 * content travels with its metadata.
 */
package com.callenix.ecm.capture.data;

public class EnterpriseCaptureWithPayloadDTO extends EnterpriseCaptureDTO
{
  private static final long serialVersionUID = -8794586172680804793L;
  private byte[] m_filePayload;
  private byte[] thumbNail;

  public EnterpriseCaptureWithPayloadDTO()
  {
  }

  /**
   * Hands the existing DTO to the parent's copy constructor; both byte arrays start null.
   */
  public EnterpriseCaptureWithPayloadDTO(EnterpriseCaptureDTO baseDTO)
  {
    super(baseDTO);
  }

  /**
   * Keeps the caller's array reference, so later changes to that array show through this object.
   */
  public void setFilePayload(byte[] byteArray)
  {
    this.m_filePayload = byteArray;
  }

  public byte[] getFilePayload()
  {
    return
      this.m_filePayload;
  }

  public byte[] getThumbNail()
  {
    return this.thumbNail;
  }

  public void setThumbNail(byte[] thumbNail)
  {
    this.thumbNail = thumbNail;
  }
}
