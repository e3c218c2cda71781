package de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv;

import de.ralbetra.homeserver.connection.PluginHttpRequest;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;

public class CamArchivListHttpRequest extends PluginHttpRequest {

  private static final String TAG = Log.getLogTag(CamArchivListHttpRequest.class);

  protected long archiveID;

  /**
   * archiveID stays 0 until setArchiveID is called.
   */
  public CamArchivListHttpRequest() {}

  public CamArchivListHttpRequest(long id) {
    setArchiveID(id);
  }

  @Override
  public String generateRequest() {
    String id = new StringBuilder("/").append(Long.toString(archiveID)).toString();
    HomeServerContext context = HomeServerContext.getInstance();
    // The session key is appended unchanged as the whole query string.
    String credentials = context.getSessionKey();
    StringBuilder builder = new StringBuilder("http://").append(context.getAddress()).append("/quad/camarch/list").append(id)
        .append("?").append(credentials);
    return builder.toString();
  }

  public void setArchiveID(long archiveID) {
    this.archiveID = archiveID;
  }

}
