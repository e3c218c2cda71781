/*
 * Menu command pairing a plugin id with a position, both set by the constructor.
 */
package de.ralbetra.homeserver.model.project;

public class MenuCommandShowPlugin implements MenuCommand {
	public int pluginId;
	public int pos;

	public MenuCommandShowPlugin(int pluginId, int pos) {
		super();
		this.pluginId = pluginId;
		this.pos = pos;
	}

}
