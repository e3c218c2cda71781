/*
 * Read-only device accessors for id, name, template, slot tags and timer.
 */
package de.ralbetra.homeserver.model.project;

public interface IDevice {
	public int getId();

	public String getName();

	public int getTagId(String slot);

	public String getTemplateId();

	public int getTimerId();

	public int getTimerTag();
}
