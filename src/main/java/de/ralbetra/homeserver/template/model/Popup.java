/*
 * A Container that adds an Area, the background, cell and grid strings, and an optional CaseSet
 * stored by setCloseCaseSet.
 */
package de.ralbetra.homeserver.template.model;

import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.template.cases.CaseSet;

public class Popup extends Container
{
	public  Area    area;
	protected     CaseSet    closeCaseSet;
	public String  background;
	public String  cell;
	public String  grid;

	public Popup(int id)
	{
		super(id);
		closeCaseSet = null;
	}

	/**
	 * Copies background, cell, grid and the CaseSet by reference but not area, which stays null.
	 * Container copies no elements.
	 */
	public Popup(Popup origin)
	{
		super(origin);
		this.background = origin.background;
		this.cell = origin.cell;
		this.closeCaseSet = origin.closeCaseSet;
		this.grid = origin.grid;
	}

	public void setCloseCaseSet(CaseSet caseSet)
	{
		closeCaseSet = caseSet;
	}

	@Override
	public String toString()
	{
		return "Popup{\n" + "super=" + super.toString() + ",\n" + "background='" + background + "',\n" + "cell='" + cell + "',\n" + "area=" + area + ",\n" + "grid='" + grid + "',\n" + "closeCaseSet=" + closeCaseSet + "}";
	}
}
