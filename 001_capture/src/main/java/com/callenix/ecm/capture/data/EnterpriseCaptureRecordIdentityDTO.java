/*
 * Adds party identity text (an ID, a name and a type description) to the inherited transaction,
 * sequence and item keys, as a serializable record with plain getters and setters.
 */
package com.callenix.ecm.capture.data;

import java.io.Serializable;

public class EnterpriseCaptureRecordIdentityDTO extends EnterpriseCaptureIDBaseDTO implements Serializable
{

  /**
   * Fixed serialization version ID, kept apart from the base class's own ID.
   */
  private static final long serialVersionUID = 1L;
  private String partyID;
  private String partyName;
  private String partyTypeDescription;

  @Override
  public String toString()
  {
     // Prints only the party fields; the inherited ID fields are not part of this string.
     return "EnterpriseCaptureRecordIdentityDTO [partyID=" + this.partyID + ", partyName=" + this.partyName + ", partyTypeDescription=" + this.partyTypeDescription
        + ", getPartyID()=" + getPartyID() + "]";
  }

  public String getPartyID()
  {
    return this.partyID;
  }

  public void setPartyID(String partyID)
  {
    this.partyID = partyID;
  }

  public String getPartyName()
  {
    return this.partyName;
  }

  public void setPartyName(String partyName)
  {
    this.partyName = partyName;
  }

  public String getPartyTypeDescription()
  {
    return this.partyTypeDescription;
  }

  public void setPartyTypeDescription(String partyTypeDescription)
  {
    this.partyTypeDescription = partyTypeDescription;
  }
}
