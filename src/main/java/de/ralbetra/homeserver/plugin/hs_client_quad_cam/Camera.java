package de.ralbetra.homeserver.plugin.hs_client_quad_cam;

import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A camera entry of the quad-cam plugin, read from the project data.
 */
public class Camera extends PluginEntry {

	private static String TAG = Log.getLogTag(Camera.class);
	private long refresh;
	private String url;
	private int buttons;
	private final List<CamCommand> camCommands = new ArrayList<CamCommand>();



	/**
	 * Creates a new instance.
	 * 
	 * @param intnr
	 *          the intnr corresponds to the index in the plugins entries list
	 * @param name
	 *          the name visible to the user
	 */
	public Camera(int intnr, String name) {
		// intnr must match the entry's index in the plugin's entry list.
		super(intnr, name);
	}



	/**
	 * A button command: tag is parsed as the target address, op and value are passed to the
	 * set-value command.
	 */
	public class CamCommand {
		public String pos, text;
		public String tag;
		public String op;
		public String value;
	}



	public void addOneCamCommand(CamCommand cmd) {
		camCommands.add(cmd);
	}



	public int getButtons() {
		return buttons;
	}



	public List<CamCommand> getCamCommands() {
		// Read-only view; commands can only be added through addOneCamCommand.
		return Collections.unmodifiableList(camCommands);
	}



	public long getRefresh() {
		return refresh;
	}



	public String getUrl() {
		return url;
	}



	public void setButtons(int buttons) {
		this.buttons = buttons;
	}



	public void setRefresh(long refresh) {
		this.refresh = refresh;
	}



	public void setUrl(String url) {
		this.url = url;
	}
}
