/*
 * Menu command holding a device group id; unboxing means a null argument throws
 * NullPointerException.
 */
package de.ralbetra.homeserver.model.project;

public class MenuCommandShowDeviceGroup implements MenuCommand {
	public int deviceGroupId;

	public MenuCommandShowDeviceGroup(Integer deviceGroupId) {
		super();
		this.deviceGroupId = deviceGroupId;
	}

}
