/*
 * Builds the addresses of one archived picture from the shared server context. generateRequest
 * appends the session key as the query string, and generateBaseUrl returns the same address
 * without it. For archive 42 and picture 7 the path is /quad/camarch/pic/42/7.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv;

import de.ralbetra.homeserver.connection.PluginHttpRequest;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;

public class CamArchivPicHttpRequest extends PluginHttpRequest {

  private static final String TAG = Log.getLogTag(CamArchivPicHttpRequest.class);

  protected long archiveID;
  protected int picID;

  /**
   * Archive and picture ids stay 0 until their setters are called.
   */
  public CamArchivPicHttpRequest() {}

  public CamArchivPicHttpRequest(long archiveID, int picID) {
    setArchiveID(archiveID);
    setPicID(picID);
  }

  /**
   * Each call reads the server address from HomeServerContext again, so a changed address takes
   * effect on the next call.
   */
  public String generateBaseUrl() {
    String archId = new StringBuilder("/").append(Long.toString(archiveID)).toString();
    String picId = new StringBuilder("/").append(Integer.toString(picID)).toString();
    HomeServerContext context = HomeServerContext.getInstance();
    return new StringBuilder("http://").append(context.getAddress()).append("/quad/camarch/pic").append(archId).append(picId)
        .toString();
  }


  @Override
  public String generateRequest() {
    String archId = new StringBuilder("/").append(Long.toString(archiveID)).toString();
    String picId = new StringBuilder("/").append(Integer.toString(picID)).toString();
    HomeServerContext context = HomeServerContext.getInstance();
    String credentials = context.getSessionKey();
    StringBuilder builder = new StringBuilder("http://").append(context.getAddress()).append("/quad/camarch/pic").append(archId)
        .append(picId).append("?").append(credentials);
    return builder.toString();
  }

  public void setArchiveID(long archiveID) {
    this.archiveID = archiveID;
  }

  public void setPicID(int picID) {
    this.picID = picID;
  }
}
