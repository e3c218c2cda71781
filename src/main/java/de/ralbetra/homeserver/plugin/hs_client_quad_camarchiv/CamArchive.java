/*
 * Plugin entry for one camera archive. Besides the id and name from the project file, it holds the
 * archive id used in requests, the latest picture list and its own list parser, which is reused on
 * every refresh.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.plugin.bitmap_cache.ConnectDownloadBitmap;
import de.ralbetra.homeserver.util.HomeServerContext;

import java.util.Date;
import java.util.List;

public class CamArchive extends PluginEntry {
  public long archiveId;
  public List<ArchivePicture> archivPics;

  public Drawable currentPictureN = null;
  public Date currentTimestampN = null;
  public String currentPicIdStringN = null;
  public CQuadCamArchListParser parser = new CQuadCamArchListParser();

  /**
   * Download helper that appends '?' and the session key to any URL before downloading, so the URL
   * must not already carry a query.
   */
  public class CamArchivConnectionDecorator extends ConnectDownloadBitmap {

    @Override
    public Bitmap downloadBitmap(String url) {
      return super.downloadBitmap(url + "?" + HomeServerContext.getInstance().getSessionKey());
    }

  }

  public CamArchive(int id, String name, long archiveId) {
    super(id, name);
    this.id = id;
    this.archiveId = archiveId;
  }

  @Override
  @Deprecated
  public String getName() {
    return name;
  }

}
