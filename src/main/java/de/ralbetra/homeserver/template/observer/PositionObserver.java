package de.ralbetra.homeserver.template.observer;

/**
 * Get informed about changes which effect the position of a rule's gui element.
 */
public interface PositionObserver {

	/**
	 * Called when the element's top position coordinate has been changed.
	 * 
	 * @param top
	 *            the new top position
	 * @param min
	 *            the minimum value to be applied
	 * @param max
	 *            the maximum value to be applied
	 */
	void topChanged(int top, int min, int max);

	/**
	 * Called when the element's left position coordinate has been changed.
	 * 
	 * @param left
	 *            the new left position
	 * @param min
	 *            the minimum value to be applied
	 * @param max
	 *            the maximum value to be applied
	 */
	void leftChanged(int left, int min, int max);

	/**
	 * Called when the element's right position coordinate has been changed.
	 * 
	 * @param right
	 *            the new right position
	 * @param min
	 *            the minimum value to be applied
	 * @param max
	 *            the maximum value to be applied
	 */
	void rightChanged(int right, int min, int max);

	/**
	 * Called when the element's bottom position coordinate has been changed.
	 * 
	 * @param bottom
	 *            the new bottom position
	 * @param min
	 *            the minimum value to be applied
	 * @param max
	 *            the maximum value to be applied
	 */
	void bottomChanged(int bottom, int min, int max);

}
