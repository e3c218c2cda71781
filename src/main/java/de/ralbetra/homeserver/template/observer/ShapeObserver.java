package de.ralbetra.homeserver.template.observer;

import de.ralbetra.homeserver.gridgui.model.GuiShape;

/**
 * Get informed about changes for a rule's shape.
 */
public interface ShapeObserver extends RuleObserver {

	/**
	 * Called when the gui shape type has been changed.
	 * 
	 * @param type
	 *            The new gui shape type.
	 */
	public void typeChanged(GuiShape.Type type);

	/**
	 * Called when the gui shape color has been changed.
	 * 
	 * @param color
	 *            The new gui shape color.
	 */
	public void colorChanged(String color);

	/**
	 * Called when the gui shape thickness has been changed.
	 * 
	 * @param thickness
	 *            The new gui shape thickness.
	 */
	public void thicknessChanged(int thickness);

	/**
	 * Called when the gui shape margin has been changed.
	 * 
	 * @param margin
	 *            The new gui shape margin.
	 */
	public void marginChanged(int margin);

	/**
	 * Called when the shape's red value has been changed.
	 * 
	 * @param value
	 *            The new red value.
	 */
	public void slotRedChanged(int value);

	/**
	 * Called when the shape's green value has been changed.
	 * 
	 * @param value
	 *            The new green value.
	 */
	public void slotGreenChanged(int value);

	/**
	 * Called when the shape's blue value has been changed.
	 * 
	 * @param value
	 *            The new blue value.
	 */
	public void slotBlueChanged(int value);

	/**
	 * Called when the shape's white value has been changed; value is the tag value parsed as an
	 * integer, 0 if unparsable.
	 */
	public void slotWhiteChanged(int value);

	/**
	 * Called when the shape's alpha value has been changed; value is parsed the same way, 0 if
	 * unparsable.
	 */
	public void slotAlphaChanged(int value);

	/**
	 * Called when the shape's KNX 3-byte value has been changed; delivered as a single int parsed
	 * from the tag value, not split into parts.
	 */
	public void slotKnx3byteChanged(int value);

}
