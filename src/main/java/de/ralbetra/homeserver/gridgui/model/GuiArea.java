/*
 * A grid element with no fields of its own: the full constructor sets the inherited id, column,
 * row and spans, and DatabaseManager keeps it in a table of its own.
 */
package de.ralbetra.homeserver.gridgui.model;

/**
 * A named region of a design's grid, such as "main" or "plugin1".
 */
public class GuiArea extends GuiElement {

	public GuiArea() {
		super();
	}

	public GuiArea(final String id, final Integer col, final Integer row, final Integer colSpan, final Integer rowSpan) {
		super();
		this.id = id;
		this.col = col;
		this.row = row;
		this.colSpan = colSpan;
		this.rowSpan = rowSpan;
	}

	@Override
	public String toString() {
		return "GuiArea{\nsuper=" + super.toString() + "}";
	}
}
