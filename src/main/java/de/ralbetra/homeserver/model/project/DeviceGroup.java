/*
 * A plain holder that ClientProjectManager looks up by id, resolving its devices in place.
 */
package de.ralbetra.homeserver.model.project;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of devices, as a room or a menu tile shows it.
 */
public class DeviceGroup {
	public int id;

	public String text;

	public long groupId;

	public boolean visibleinandroid;

	/**
	 * getDevices returns this list directly, so its Device objects are the ones that
	 * ClientProjectManager links to their records.
	 */
	private final List<Device> devices = new ArrayList<Device>();

	public void addDevice(Device device) {
		devices.add(device);
	}

	public List<Device> getDevices() {
		return devices;
	}

	public String getName() {
		return text;
	}

	@Override
	public String toString() {
		return "DeviceGroup{\n" + "super=" + super.toString() + ",\n" + "id=" + id + ",\n" + "text='" + text + "',\n" + "groupId=" + groupId
				+ ",\n" + "devices=" + devices + "}";
	}
}
