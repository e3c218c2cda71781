/*
 * XML parser to which the camera-archive instance hands the plugin's local design resource.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv;

import de.ralbetra.homeserver.parser.XmlParser;

import org.xml.sax.InputSource;

public class CQuadCamArchDesignParser extends XmlParser {

  @Override
  public void parse(InputSource input) {
  }

}
