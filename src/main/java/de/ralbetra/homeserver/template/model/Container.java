/*
 * Abstract base for GUI containers. Each has an int id, a list of GuiElement objects and a layout
 * string, and Panel and Popup extend it.
 */
package de.ralbetra.homeserver.template.model;

import de.ralbetra.homeserver.gridgui.model.GuiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Container
{
	private int                 id       = -1;
	/**
	 * Public and mutable, so code can bypass addElement. getElements returns only a read-only
	 * view, which still reflects later additions.
	 */
	public List<GuiElement> elements = new ArrayList<>();
	private String              layout   = "";

	protected Container(int id)
	{
		super();
		this.id = id;
	}

	/**
	 * Copies id and layout only; the copy starts with its own empty element list.
	 */
	protected Container(Container origin)
	{
		this(origin.id);
		this.layout = origin.layout;
	}
	public void addElement (GuiElement element)  {
		elements.add(element);
	}

	public List<GuiElement> getElements ()  {
		return Collections.unmodifiableList(elements);
	}

	public int getId()
	{
		return id;
	}

	public String getLayout()
	{
		return layout;
	}

	public void setLayout(String layout)
	{
		this.layout = layout;
	}

	@Override
	public String toString()
	{
		return "Container{\n" + "super=" + super.toString() + ",\n" + "elements=" + elements + ",\n" + "layout='" + layout + "',\n" + "id=" + id + "}";
	}
}
