package de.ralbetra.homeserver.plugin.hs_client_quad_cam;

import de.ralbetra.homeserver.parser.XmlParser;

import org.xml.sax.InputSource;

/**
 * The design parser for the quad-cam plugin.
 */
public class CQuadCameraDesignParser extends XmlParser {

	/**
	 * Intentionally empty, so the design file is handed to this parser but none of its content is
	 * read.
	 */
	@Override
	public void parse(InputSource inputSource) {
		// this plugin doesn't use any resource from the design file
	}
}
