/*
 * XmlParser handed the plugin's local design by the instance constructor; its parse override reads
 * nothing from the input and keeps no state.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_meldungsarchive;

import de.ralbetra.homeserver.parser.XmlParser;

import org.xml.sax.InputSource;

/**
 * This class will parse the design.xml resource to get the plugin configuration informations.
 */
public class CQuadMsgArchReaderDesignParser extends XmlParser
{
    @Override
    public void parse(final InputSource is)
    {

    }
}
