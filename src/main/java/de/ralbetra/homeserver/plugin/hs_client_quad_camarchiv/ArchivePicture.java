/*
 * Holds one archived camera picture: a numeric id, which the presenter uses to find, request and
 * navigate pictures, and a date string taken from the picture list.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv;

public class ArchivePicture {
  public String date;
  public int picID;

  public ArchivePicture() {
    super();

  }

  public ArchivePicture(int picID, String date) {
    this();
    this.setPicID(picID);
    this.setDate(date);
  }

  public String getDate() {
    return date;
  }

  public int getPicID() {
    return picID;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setPicID(int picID) {
    this.picID = picID;
  }

}
