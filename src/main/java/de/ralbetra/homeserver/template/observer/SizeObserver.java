package de.ralbetra.homeserver.template.observer;

/**
 * Get informed about changes which effect the size of a rule's gui element.
 */
public interface SizeObserver {

	/**
	 * Called when the element's width has been changed.
	 * 
	 * @param width
	 *            the new width for the element
	 * @param min
	 *            the minimum value to be applied
	 * @param max
	 *            the maximum value to be applied
	 */
	void widthChanged(int width, int min, int max);

	/**
	 * Called when the element's height has been changed.
	 * 
	 * @param height
	 *            the new height for the element
	 * @param min
	 *            the minimum value to be applied
	 * @param max
	 *            the maximum value to be applied
	 */
	void heightChanged(int height, int min, int max);

}
