/*
 * Gives stored entities an id and a name, and a validation that accepts everything unless a
 * subclass overrides it.
 */
package de.ralbetra.homeserver.model;

import com.solvirio.database.IValidatable;

/**
 * Base of everything a DAO stores in one table row; an ID of -1 marks an entity that has not been
 * persisted yet.
 */
public class Entity implements IValidatable {

	/**
	 * -1 until setId is called.
	 */
	private long id = -1L;

	private String name;

	public Entity() {
		super();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A plain entity has nothing to check.
	 */
	@Override
	public boolean isValid(StringBuffer error) {
		// Always true; nothing is written to the error buffer.
		return true;
	}

	@Override
	public String toString() {
		// super.toString is Object's version: the class name and hash.
		return "Entity{\n" + "super=" + super.toString() + ",\n" + "id=" + id + ",\n" + "name='" + name + "'" + "}";
	}
}
