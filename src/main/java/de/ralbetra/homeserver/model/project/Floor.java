/*
 * A Room that additionally keeps its child rooms in a public list, empty on construction.
 */
package de.ralbetra.homeserver.model.project;

import java.util.LinkedList;
import java.util.List;

public final class Floor extends Room {
	public List<Room> children = new LinkedList<Room>();

	public Floor() {
		super();
	}

	@Override
	public String toString() {
		return "Floor{\n" + "super=" + super.toString() + ",\n" + "children=" + children + "}";
	}
}
