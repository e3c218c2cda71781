/*
 * Records one navigation step as an id string plus a HomeServerProperties bag created in the
 * constructor. put, remove, getInt, getValues and addHomeServerProperties all forward to that bag,
 * so every caller holding this object works on the same property state. getPageType maps the id to
 * a PageType, and listPos is stored for the caller to set and read.
 */
package de.ralbetra.homeserver.model;

import de.ralbetra.homeserver.util.HomeServerProperties;

import java.io.Serializable;
import java.util.HashMap;

public class HistoryCommand implements Serializable {

	private static final long serialVersionUID = 1L;
	private final HomeServerProperties homeServerProperties;
	private String id;
	private int listPos;

	public HistoryCommand(String id) {
		super();
		this.id = "";
		this.id = id;
		this.homeServerProperties = new HomeServerProperties();
	}

	public void addHomeServerProperties(HomeServerProperties properties) {
		homeServerProperties.addHomeServerProperties(properties);
	}

	public HomeServerProperties getHomeServerProperties() {
		return homeServerProperties;
	}

	public String getId() {
		return id;
	}

	/**
	 * Delegates to PageType.value, which compares the id with each constant's image ignoring case
	 * and throws IllegalArgumentException when none matches; e.g. "FLOORS" gives Floors.
	 */
	public PageType getPageType() {
		return PageType.value(id);
	}

	public int getInt(String key, int defaultValue) {
		return homeServerProperties.getInt(key, defaultValue);
	}

	public int getListPos() {
		return listPos;
	}

	public void setListPos(int listPos) {
		this.listPos = listPos;
	}

	public HashMap<String, Serializable> getValues() {
		return homeServerProperties.getValues();
	}

	/**
	 * Unlike getPageType, this compares the id exactly and case-sensitively.
	 */
	public boolean isInstanceOf(String compareString) {
		return id.equals(compareString);
	}

	public void put(String key, Serializable value) {
		homeServerProperties.put(key, value);
	}

	public void remove(String key) {
		homeServerProperties.remove(key);
	}

	@Override
	public String toString() {
		return "HistoryCommand{\nsuper=" + super.toString() + ",\nhomeServerProperties=" + homeServerProperties + ",\n" + "id='" + id + "',\nlistPos=" + listPos + "}";
	}
}
