/*
 * A mutable bean extending Entity, with three addresses, credentials, and system and project ids.
 */
package de.ralbetra.homeserver.model;

/**
 * A connection profile: where a HomeServer is reached (up to three addresses) and with which
 * credentials; stored in system.db by ProfileDao.
 */
public class Profile extends Entity {

	/**
	 * The addresses are never null: they start empty and each setter turns null into an empty
	 * string, so callers can call isEmpty directly.
	 */
	private String address1 = "";

	private String address2 = "";

	private String address3 = "";

	/**
	 * Username and password have no such default and may be null.
	 */
	private String username;

	private String password;

	private String systemId;

	private String projectId;

	public Profile() {
		super();
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1 == null ? "" : address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2 == null ? "" : address2;
	}

	public String getAddress3() {
		return address3;
	}

	public void setAddress3(String address3) {
		this.address3 = address3 == null ? "" : address3;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	@Override
	public String toString() {
		// The password is left out of this text; the addresses appear in order.
		return "Profile{\n" + "super=" + super.toString() + ",\n" + "address1='" + address1 + "',\n" + "address2='" + address2 + "',\n"
				+ "address3='" + address3 + "',\n" + "username='" + username + "',\n" + "systemId='" + systemId + "',\n" + "projectId='"
				+ projectId + "'" + "}";
	}
}
