/*
 * Registries filled while the project is parsed and queried afterwards. Rooms are hooked under
 * floors as they arrive, and a room with an unknown parent goes under the building. getFloor(0)
 * builds the building view from those hooks plus every room that was never hooked. Device groups
 * keep their plain devices until getDeviceGroup attaches the full records by id.
 */
package de.ralbetra.homeserver.manager;

import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.model.project.DeviceGroup;
import de.ralbetra.homeserver.model.project.Floor;
import de.ralbetra.homeserver.model.project.InternalDevice;
import de.ralbetra.homeserver.model.project.MenuItem;
import de.ralbetra.homeserver.model.project.Room;
import de.ralbetra.homeserver.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the project that ClientProjectParser read from client_project.xml: menu, building,
 * device groups, devices and header tags.
 */
public final class ClientProjectManager {

	private final Map<Integer, DeviceGroup> deviceGroups = new HashMap<Integer, DeviceGroup>();

	private final Map<Integer, InternalDevice> devices = new HashMap<Integer, InternalDevice>();

	/**
	 * Keeps insertion order, which becomes the order of unhooked rooms in the building.
	 */
	private final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();

	private final Map<Integer, Floor> floors = new HashMap<Integer, Floor>();

	/** Rooms and floors that were hooked under a parent. */
	private final Set<Room> hooked = new HashSet<Room>();

	private final List<MenuItem> menuItems = new ArrayList<MenuItem>();

	private final Map<String, Integer> headers = new HashMap<String, Integer>();

	/** The whole building (id 0): explicit children of 0 and everything without a parent. */
	private final Floor building = new Floor();

	public void reset() {
		deviceGroups.clear();
		devices.clear();
		rooms.clear();
		floors.clear();
		hooked.clear();
		menuItems.clear();
		headers.clear();
		// The building is final, so its children are cleared in place.
		building.children.clear();
	}

	public void addDeviceGroup(DeviceGroup deviceGroup) {
		deviceGroups.put(deviceGroup.id, deviceGroup);
	}

	public void addDevice(InternalDevice device) {
		devices.put(device.getId(), device);
	}

	public void addRoom(Room room) {
		rooms.put(room.id, room);
	}

	public void addFloor(Floor floor) {
		floors.put(floor.id, floor);
	}

	/**
	 * Hooks the room under its parent floor; an unknown parent is the building.
	 */
	public void addRoomToFloor(Integer parentId, Room room) {
		// A parent floor must be added before its rooms; otherwise the room lands under the
		// building.
		Floor parent = parentId == null ? null : floors.get(parentId);
		if (parent == null) {
			parent = building;
		}
		parent.children.add(room);
		// Marks the room so that getFloor(0) does not add it a second time as an unhooked room.
		hooked.add(room);
	}

	public void addMenuItem(MenuItem menuItem) {
		menuItems.add(menuItem);
	}

	public void addHeader(String key, Integer tag) {
		headers.put(key, tag);
	}

	/**
	 * The tag of a status bar value ("temp_in", "temp_out", "status_connection"); the default tag
	 * when the project names none.
	 */
	public int getTagIdForHeader(String key) {
		final Integer tag = headers.get(key);
		// A project without a temp_out header gets DEFAULT_TAG_ID for that key.
		return tag != null ? tag : Constants.getInstance().DEFAULT_TAG_ID;
	}

	public List<MenuItem> getAllMenuItems() {
		return menuItems;
	}

	/**
	 * The group with its devices resolved to their full records; null if there is none.
	 */
	public DeviceGroup getDeviceGroup(int id) {
		final DeviceGroup group = deviceGroups.get(id);
		if (group != null) {
			// Resolution happens on each lookup and changes the shared group's devices in place.
			for (Device device : group.getDevices()) {
				populateInternalDevice(device);
			}
		}
		return group;
	}

	/**
	 * The floor with the given id; 0 is the whole building.
	 */
	public Floor getFloor(int id) {
		if (id != 0) {
			// Other ids come only from the floor map and give null when absent; a plain room id
			// also gives null.
			return floors.get(id);
		}
		// Builds a new Floor on each call: the building's hooked children first, then the unhooked
		// rooms in insertion order. Room 5 hooked under the building and unhooked room 7 give [5,
		// 7].
		final List<Room> top = new ArrayList<Room>();
		for (Room room : rooms.values()) {
			if (!hooked.contains(room)) {
				top.add(room);
			}
		}
		final Floor result = new Floor();
		result.children.addAll(building.children);
		result.children.addAll(top);
		return result;
	}

	public boolean isFloor(int id) {
		return floors.containsKey(id);
	}

	public boolean isRoom(int id) {
		// An id found in both maps counts as a floor, not a room.
		return rooms.containsKey(id) && !floors.containsKey(id);
	}

	/**
	 * Attaches the full record of the device with the same id, if the project has one.
	 */
	public void populateInternalDevice(Device device) {
		// A device that is already linked keeps its record; an unknown id leaves the device
		// unlinked.
		if (device.getInternalDevice() == null) {
			final InternalDevice internalDevice = devices.get(device.getId());
			if (internalDevice != null) {
				device.setInternalDevice(internalDevice);
			}
		}
	}
}
