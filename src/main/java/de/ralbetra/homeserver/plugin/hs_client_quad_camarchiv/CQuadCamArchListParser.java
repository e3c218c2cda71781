/*
 * SAX parser for the picture list of one camera archive. startElement follows the data, camarch
 * and pic elements. A camarch element with a count attribute creates the list, and each later pic
 * with a usable id appends an ArchivePicture. parse reverses the list after the document has been
 * read, and getArchivePictures hands out a trimmed read-only view.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv;

import de.ralbetra.homeserver.parser.XmlParser;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

// Parst die Archivliste eines Kameraarchivs.
public class CQuadCamArchListParser extends XmlParser {
  private static final String TAG = Log.getLogTag(CQuadCamArchListParser.class);

  private ArrayList<ArchivePicture> archivPics;

  /**
   * Each camarch element with a count starts a fresh list of that capacity, which drops the
   * pictures from any earlier parse. Without a count, the previous list, or null, is kept.
   */
  private void camarch() {
    Integer temp = getIntegerAttribute("count");
    if (temp != null) {
      archivPics = new ArrayList<ArchivePicture>(temp.intValue());
    }
  }

  public List<ArchivePicture> getArchivePictures() {

    if (null != archivPics) {
      archivPics.trimToSize();
      return Collections.unmodifiableList(archivPics);
    }
    // Null here means that no camarch element with a count has been seen yet.
    return null;
  }

  @Override
  public void parse(InputSource source) {
    try {
      sp.parse(source, this);
      if (archivPics != null) {
        // Reverses document order: pics with ids 5, 6 and 7 come out as 7, 6, 5.
        Collections.reverse(archivPics);
      }
    }
    catch (SAXException e) {
      Log.e(TAG, "LOG00940:", e);
    }
    catch (IOException e) {
      Log.e(TAG, "LOG00950:", e);
    }
  }

  private void pic() {
    // Pics are ignored until a camarch element has created the list.
    if (archivPics != null) {

      final String ID = "id";
      int keyID = NumberUtils.parseInteger(getStringAttribute(ID), Integer.MIN_VALUE);

      // A pic whose id comes back as the fallback Integer.MIN_VALUE is skipped.
      if (keyID != Integer.MIN_VALUE) {
        ArchivePicture archivePic = new ArchivePicture(keyID, getStringAttribute("date"));
        archivPics.add(archivePic);
      }
    }
  }

  @Override
  public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
    super.startElement(uri, localName, name, attributes);
    // The level counter restarts at 0 for every element and rises by one after each matched path
    // step, before the next isTag check.
    level = 0;
    if (isTag("data")) {
      level++;
      if (isTag("camarch")) {
        if (isCurrentTag()) {
          camarch();
        }
        else {
          level++;
          if (isTag("pic")) {
            if (isCurrentTag()) {
              pic();
            }
          }
        }
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("CQuadCamArchListParser").append('{');
    builder.append("\nsuper=").append(super.toString());
    builder.append(",\narchivPics=").append(archivPics);
    builder.append('}');
    return builder.toString();
  }

}
