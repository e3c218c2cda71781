/*
 * Holds a device's id, name, template id, timer id and tag, visibility flag and visible slot,
 * optionally backed by an InternalDevice. Once an InternalDevice is set, getId, getTagId,
 * getTimerId and getTimerTag read from it and getTemplateId prefers its template id. Without one
 * they fall back to the local id, Constants' DEFAULT_TAG_ID, or 0. Every constructor starts
 * visibleSlot at DEFAULT_TAG_ID, and equals and hashCode use the same eight fields.
 */
package de.ralbetra.homeserver.model.project;

import com.solvirio.Required;

import de.ralbetra.homeserver.util.Constants;

public class Device implements IDevice {
	protected int id;
	protected int visibleSlot;
	protected InternalDevice internalDevice;
	protected String name, templateId;
	public boolean visibleinandroid;
	protected int timerId, timerTag;

	public Device(int id, InternalDevice internalDevice, String name, String templateId, int timerId, int timerTag, boolean visibleInIphone) {
		super();

		this.id = id;
		this.internalDevice = internalDevice;
		this.name = name;
		this.templateId = templateId;
		this.timerId = timerId;
		this.timerTag = timerTag;
		this.visibleinandroid = visibleInIphone;
		this.visibleSlot = Constants.getInstance().DEFAULT_TAG_ID;
	}

	public Device(String templateId) {
		super();
		this.templateId = templateId;
		this.visibleSlot = Constants.getInstance().DEFAULT_TAG_ID;
		this.name = "";
		this.visibleinandroid = true;
	}

	public Device() {
		super();
		this.visibleSlot = Constants.getInstance().DEFAULT_TAG_ID;
		this.name = "";
		this.visibleinandroid = true;
	}

	public Device(int id) {
		super();
		this.id = id;
		this.visibleSlot = Constants.getInstance().DEFAULT_TAG_ID;
		this.name = "";
		this.visibleinandroid = true;
	}

	/**
	 * Copies the id from diNet only when it is non-null; with null, id stays 0 and the getters use
	 * the local fallbacks.
	 */
	public Device(InternalDevice diNet) {
		super();
		this.internalDevice = diNet;
		if (this.internalDevice != null) {
			this.id = diNet.id;
		}
		this.visibleSlot = Constants.getInstance().DEFAULT_TAG_ID;
		this.name = "";
		this.visibleinandroid = true;
	}

	/**
	 * Compares the raw id field rather than getId(), and the getClass() check keeps a Device from
	 * ever equalling a FavouriteDevice or InternalDevice with the same fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Device other = (Device) obj;
		if (id != other.id) return false;
		if (internalDevice == null) {
			if (other.internalDevice != null) return false;
		} else
			if (!internalDevice.equals(other.internalDevice)) return false;
		if (name == null) {
			if (other.name != null) return false;
		} else
			if (!name.equals(other.name)) return false;
		if (templateId == null) {
			if (other.templateId != null) return false;
		} else
			if (!templateId.equals(other.templateId)) return false;
		if (timerId != other.timerId) return false;
		if (timerTag != other.timerTag) return false;
		if (visibleinandroid != other.visibleinandroid) return false;
		if (visibleSlot != other.visibleSlot) return false;
		return true;
	}

	/**
	 * Prefers the InternalDevice's id, which can differ from this.id if setId was called after
	 * setInternalDevice.
	 */
	@Override
	public int getId() {
		if (internalDevice != null) {
			return internalDevice.getId();
		} else {
			return this.id;
		}
	}

	public InternalDevice getInternalDevice() {
		return this.internalDevice;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public int getTagId(String slot) {
		if (internalDevice == null) {
			// Falls device noch nicht von MuS aufgelöst wurde
			return Constants.getInstance().DEFAULT_TAG_ID;
		} else {
			return internalDevice.getTagId(slot);
		}
	}

	/**
	 * Order of resolution is the InternalDevice's templateId field, then the local templateId,
	 * then an empty string, so the result is never null; e.g. internal null and local "t1" returns
	 * "t1".
	 */
	public String getTemplateId() {
		String s;
		if (internalDevice != null && internalDevice.templateId != null) {
			s = internalDevice.templateId;
		} else if (templateId != null) {
			s = templateId;
		} else {
			s = "";
		}
		assert s != null : "kann / darf hier nicht mehr null sein.";
		return s;
	}

	/**
	 * Returns 0 when unresolved, whereas getTimerTag returns DEFAULT_TAG_ID in the same case; the
	 * local timerId field is never consulted here.
	 */
	public int getTimerId() {
		if (internalDevice == null) {
			return 0;
		} else {
			return internalDevice.getTimerId();
		}
	}

	public int getTimerTag() {
		if (internalDevice == null) {
			// Falls device noch nicht von MuS aufgelöst wurde
			return Constants.getInstance().DEFAULT_TAG_ID;
		} else {
			return internalDevice.getTimerTag();
		}
	}

	public int getVisibleSlot() {
		return this.visibleSlot;
	}

	/**
	 * Mixes the same eight fields as equals with the multiplier 31, so equal devices hash alike;
	 * the boolean contributes 1231 or 1237.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		result = prime * result + ((internalDevice == null) ? 0 : internalDevice.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((templateId == null) ? 0 : templateId.hashCode());
		result = prime * result + timerId;
		result = prime * result + timerTag;
		result = prime * result + (visibleinandroid ? 1231 : 1237);
		result = prime * result + visibleSlot;
		return result;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Requires a non-null argument, because id is copied from it; null raises a
	 * NullPointerException.
	 */
	public void setInternalDevice(InternalDevice internalDevice) {
		this.internalDevice = internalDevice;
		this.id = internalDevice.id;
	}

	/**
	 * @param name
	 *           the name to set<br>
	 */
	public void setName(String name) {
		Required.notNull(name);
		this.name = name;
	}

	public void setVisibleSlot(int visibleSlot) {
		this.visibleSlot = visibleSlot;
	}

	@Override
	public String toString() {
		return "Device{\n" + "super=" + super.toString() + ",\n" + "id=" + id + ",\n" + "internalDevice=" + internalDevice + ",\n" + "name='" + name + "',\n" + "templateId='" + templateId + "',\n" + "timerId=" + timerId + ",\n" + "timerTag=" + timerTag + ",\n" + "visibleInIphone=" + visibleinandroid + ",\n" + "visibleSlot=" + visibleSlot + "}";
	}
}
