/*
 * Menu command carrying a tag id, an action type string and a numeric value, stored unchanged from
 * the constructor.
 */
package de.ralbetra.homeserver.model.project;

public class MenuCommandAction implements MenuCommand {

	public int tagId;
	public String actionType;
	public double value;

	public MenuCommandAction(int tagId, String actionType, double value) {
		super();
		this.tagId = tagId;
		this.actionType = actionType;
		this.value = value;
	}

}
