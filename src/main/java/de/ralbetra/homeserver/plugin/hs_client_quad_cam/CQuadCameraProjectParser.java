package de.ralbetra.homeserver.plugin.hs_client_quad_cam;

import de.ralbetra.homeserver.parser.XmlParser;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Concrete project file parser for the quad-cam plugin.
 */
public class CQuadCameraProjectParser extends XmlParser {
	/**
	* Logging tag
	*/
	private static final String TAG = Log.getLogTag(CQuadCameraProjectParser.class);

	protected List<PluginEntry> cameras;



	/**
	 * Handles a cam element; one without a url attribute is ignored together with its cmd
	 * children.
	 */
	private void cam() {

		String camUrl = getStringAttribute("url");
		if (camUrl != null) {
			camFlag = true;

			String camName = getStringAttribute("titel");
			if (camName == null) {
				camName = " ";
			}
			// The camera id is its position in the list, so cameras must be added in document
			// order.
			newCamera = new Camera(cameras.size(), camName); // the index in the camera list is the id
			newCamera.setUrl(camUrl);

			String refresh = getStringAttribute("refresh");
			if (refresh == null || "".equals(refresh)) {
				// Missing or empty refresh defaults to 60000 ms.
				refresh = "60000";
			}
			newCamera.setRefresh(NumberUtils.parseLong(refresh));

			String btn = getStringAttribute("buttons");
			if (btn == null || "".equals(btn)) {
				btn = "0";
			}
			newCamera.setButtons(NumberUtils.parseInteger(btn));
		}
	}

	private boolean camFlag = false;
	private Camera newCamera;



	/**
	 * Ends the current element, cleans up after.
	 * 
	 * @param namespaceURI
	 *          A Namespace URI, or the empty string.
	 * @param localName
	 *          The local name, or the empty string.
	 * @param qName
	 *          The qualified name, or the empty string.
	 * @throws SAXException
	 *           if an underlying parser exception occurs
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// cmd elements are only collected while inside an accepted cam element.
		if (camFlag) {
			if (localName.equals("cmd") && camFlag) {
				// Attributes are read at element end, so they must still belong to this cmd
				// element.
				Camera.CamCommand cmd = newCamera.new CamCommand();
				cmd.pos = getStringAttribute("pos");
				cmd.text = getStringAttribute("text");
				cmd.tag = getStringAttribute("tag");
				cmd.op = getStringAttribute("op");
				cmd.value = getStringAttribute("value");
				if (newCamera != null) {
					newCamera.addOneCamCommand(cmd);
				}
			}

			if (localName.equals("cam") && camFlag) {
				if (cameras != null) {
					cameras.add(newCamera);
					camFlag = false;
					newCamera = null;
				}
			}

		}
	}



	public List<PluginEntry> getCameras() {
		// Returns a read-only view, or null if parse was never called.
		return (cameras != null) ? Collections.unmodifiableList(cameras) : null;
	}



	@Override
	public void parse(InputSource inputSource) {
		// Each parse starts a fresh list, dropping cameras from any earlier parse.
		cameras = new ArrayList<PluginEntry>();
		try {
			sp.parse(inputSource, this);
		} catch (SAXException e) {
			Log.e(TAG, "LOG00920:", e);
		} catch (IOException e) {
			Log.e(TAG, "LOG00930:", e);
		}
	}



	/**
	 * Starts a new element in the XML document.
	 * 
	 * @param namespaceURI
	 *          The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
	 * @param localName
	 *          The local name (without prefix), or the empty string if Namespace processing is not being performed.
	 * @param qName
	 *          The qualified name (with prefix), or the empty string if qualified names are not available.
	 * @param attributes
	 *          The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object.
	 * @throws SAXException
	 *           if an underlying parser exception occurs
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(namespaceURI, localName, qName, attributes);
		// The level is reset to 1 on every element.
		level = 1;
		if (localName.equals("cam")) {
			cam();
		}
	}



	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(100);
		sb.append("CQuadCameraProjectParser{\nsuper=").append(super.toString());
		sb.append(",\ncameras=").append(cameras);
		sb.append(",\ncamFlag=").append(camFlag);
		sb.append(",\nnewCamera=").append(newCamera);
		sb.append('}');
		return sb.toString();
	}

}
