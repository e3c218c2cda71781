/*
 * SAX parser that turns the plugin's project file into CamArchive entries. parse starts a fresh
 * list on every call. startElement passes each camarchive or camarchiv element under archive to
 * camarchive, which adds an entry when its attributes are usable. getCamArchives returns a
 * read-only view, or null before the first parse.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv;

import de.ralbetra.homeserver.parser.XmlParser;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CQuadCamArchProjectParser extends XmlParser {

  private static final String TAG = Log.getLogTag(CQuadCamArchProjectParser.class);

  protected List<PluginEntry> camArchives;

  private void camarchive() {
    int id = getIntegerAttribute("id", 0);
    String name = getStringAttribute("title");
    long archiveId = getLongAttribute("archid", 0);

    // An entry needs a nonzero id, a title and a nonzero archid. Because 0 is also the fallback
    // for both numbers, id="0" is dropped just like a missing id.
    if (id != 0 && name != null && archiveId != 0) {
      CamArchive camArchive = new CamArchive(id, name, archiveId);
      if (camArchives != null) {
        camArchives.add(camArchive);
      }

    }
  }

  public List<PluginEntry> getCamArchives() {
    return camArchives != null ? Collections.unmodifiableList(camArchives) : null;
  }

  @Override
  public void parse(InputSource input) {
    camArchives = new ArrayList<PluginEntry>();

    try {
      sp.parse(input, this);
    }
    catch (SAXException e) {
      Log.e(TAG, "LOG00960:", e);
    }
    catch (IOException e) {
      Log.e(TAG, "LOG00970:", e);
    }
  }

  @Override
  public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
    super.startElement(uri, localName, name, attributes);
    // The level counter starts at 1 for every element and rises once the archive step matches.
    level = 1;
    if (isTag("archive")) {
      level++;
      if (isTag("camarchive") || isTag("camarchiv")) { // beide Schreibweisen werden akzeptiert
        if (isCurrentTag()) {
          camarchive();
        }
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("CQuadCamArchProjectParser").append('{');
    builder.append("\nsuper=").append(super.toString());
    builder.append(",\ncamArchives=").append(camArchives);
    builder.append('}');
    return builder.toString();
  }

}
