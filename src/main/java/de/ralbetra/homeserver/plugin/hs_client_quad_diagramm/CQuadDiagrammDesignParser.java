/*
 * XML parser that the diagram instance hands the plugin's local design to; its parse override
 * keeps no state.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm;

import de.ralbetra.homeserver.parser.XmlParser;

import org.xml.sax.InputSource;

public class CQuadDiagrammDesignParser extends XmlParser {
    @Override
    public void parse(InputSource inputStream) {

    }
}
