/*
 * Device that adds a slot-to-Connection map and a key-to-parameter map. getTagId looks up a slot's
 * Connection tag and otherwise returns DEFAULT_TAG_ID. A linked Device delegates its tag and timer
 * getters here. Its own timer and template getters read the local fields directly, with no further
 * delegation.
 */
package de.ralbetra.homeserver.model.project;

import de.ralbetra.homeserver.util.Constants;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class InternalDevice extends Device {
	/**
	 * Keyed by Connection.slot; adding a second connection with the same slot replaces the first.
	 */
	private final Map<String, Connection> connections = new HashMap<String, Connection>();
	protected Map<String, String> parameter = new HashMap<String, String>();

	public void addConnection(Connection c) {
		connections.put(c.slot, c);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	public Connection getConnection(String slot) {
		return connections.get(slot);
	}

	public Collection<Connection> getConnections() {
		return connections.values();
	}

	public String getParameter(String key) {
		return getParameter(key, "1");
	}

	/**
	 * A stored "null" string counts as missing, so getParameter("k", "d") returns "d" when k is
	 * absent or maps to "null"; the one-argument form defaults to "1".
	 */
	public String getParameter(String key, String defaultParameter) {
		String value = parameter.get(key);
		if (value != null) {
			if ("null".equals(value)) value = null;
		}

		return value != null ? value : defaultParameter;
	}

	/**
	 * Ermittelt die an der Stelle <code>slot</code> angeschlossene Tag-Id.<br>
	 * 
	 * @param slot <br>
	 *           Slot des Geräts. Kann null sein.<br>
	 * @return tagId, die Tag-Id, die mit <code>slot</code> assoziiert ist oder die defaultTagId wenn <code>slot</code>
	 *         null ist oder nicht gefunden wird.<br>
	 */
	public int getTagId(String slot) {
		// The default is overridden only when slot is non-null and a Connection is registered for
		// it; e.g. an unknown slot yields DEFAULT_TAG_ID.
		int tagId = Constants.getInstance().DEFAULT_TAG_ID;
		if (slot != null) {
			Connection connection = connections.get(slot);
			if (connection != null) {
				tagId = connection.tag;
			}
		}

		return tagId;
	}

	/**
	 * Never returns null; an unset templateId yields an empty string.
	 */
	public String getTemplateId() {
		return templateId == null ? "" : templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public int getTimerId() {
		return timerId;
	}

	public void setTimerId(int timerId) {
		this.timerId = timerId;
	}

	public int getTimerTag() {
		return timerTag;
	}

	public void setTimerTag(int timerTag) {
		this.timerTag = timerTag;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public void setParameter(String key, String value) {
		parameter.put(key, value);

	}

	@Override
	public String toString() {
		return "InternalDevice{\n" + "super=" + super.toString() + ",\n" + "connections=" + connections + ",\n" + "parameter=" + parameter + "}";
	}
}
