/*
 * A Container that also keeps an ordered list of Action objects, a Sensitivity and the usedOn and
 * usedParam settings. Actions are added one by one and are handed out as a read-only view that
 * reflects later additions.
 */
package de.ralbetra.homeserver.template.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Panel extends Container
{
	private          Sensitivity   sensitivity;
	private final    List<Action>  actions = new ArrayList<>();
	private          int           usedOn = 0;
	private          String        usedParam = "";

	/**
	 * The only constructor, so unlike Popup a Panel cannot be copied. sensitivity starts null,
	 * usedOn starts at 0 and usedParam starts empty.
	 */
	public Panel(int id)
	{
		super(id);
	}

	public void addAction(Action action)
	{
		actions.add(action);
	}

	public List<Action> getActions()
	{
		return Collections.unmodifiableList(actions);
	}

	public Sensitivity getSensitivity()
	{
		return sensitivity;
	}

	public int getUsedOn()
	{
		return usedOn;
	}

	public String getUsedParam()
	{
		return usedParam;
	}

	public void setSensitivity(Sensitivity sensitivity)
	{
		this.sensitivity = sensitivity;
	}

	public void setUsedOn(int usedOn)
	{
		this.usedOn = usedOn;
	}

	public void setUsedParam(String usedParam)
	{
		this.usedParam = usedParam;
	}
	@Override
	public String toString()
	{
		return "Panel{\n" + "super=" + super.toString() + ",\n" + "actions=" + actions + ",\n" + "sensitivity=" + sensitivity + ",\n" + "usedParam='" + usedParam + "',\n" + "usedOn=" + usedOn + "}";
	}
}
