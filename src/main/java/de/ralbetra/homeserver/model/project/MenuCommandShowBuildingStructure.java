/*
 * Menu command carrying only an isHierarchic flag, set from the constructor argument.
 */
package de.ralbetra.homeserver.model.project;

public class MenuCommandShowBuildingStructure implements MenuCommand {
	public boolean isHierarchic;

	public MenuCommandShowBuildingStructure(boolean isHirarchic) {
		super();
		this.isHierarchic = isHirarchic;
	}

}
