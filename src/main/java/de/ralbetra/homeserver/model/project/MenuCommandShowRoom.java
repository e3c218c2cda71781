/*
 * Menu command that carries a single room id.
 */
package de.ralbetra.homeserver.model.project;

public class MenuCommandShowRoom implements MenuCommand {
	public int roomId;

	public MenuCommandShowRoom(int roomId) {
		super();
		this.roomId = roomId;
	}

}
