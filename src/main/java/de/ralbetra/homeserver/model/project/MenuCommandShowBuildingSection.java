/*
 * Menu command naming a floor by id with an isHierarchic flag, both kept in public fields.
 */
package de.ralbetra.homeserver.model.project;

public class MenuCommandShowBuildingSection implements MenuCommand {
	public int floorId;
	public boolean isHierarchic;

	public MenuCommandShowBuildingSection(int floorId, boolean isHierarchic) {
		super();
		this.floorId = 0;
		this.floorId = floorId;
		this.isHierarchic = isHierarchic;
	}

}
