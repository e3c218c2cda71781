/*
 * A plain project room with a name, a visibility flag and group ids, which ClientProjectManager
 * keeps by id.
 */
package de.ralbetra.homeserver.model.project;

/**
 * A room of the project; a Floor is a room that holds other rooms.
 */
public class Room {
	public int id;

	/** The device group listed when the room is opened; null if it has none. */
	public Integer deviceGroupId;

	public long groupId;

	private String name;

	/**
	 * Rooms start visible until setVisible(false) is called.
	 */
	private boolean visible = true;

	public Room() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public String toString() {
		// super.toString is Object's class name and hash, since Room extends nothing.
		return "Room{\n" + "super=" + super.toString() + ",\n" + "id=" + id + ",\n" + "deviceGroupId=" + deviceGroupId + ",\n" + "groupId="
				+ groupId + ",\n" + "name='" + name + "',\n" + "visible=" + visible + "}";
	}
}
