package de.ralbetra.homeserver.template.observer;

/**
 * Observes the text related changes for a text
 */
public interface TextRuleObserver extends RuleObserver {

	/**
	 * Called when the color has been changed.
	 * 
	 * @param color
	 *            the new color
	 */
	void colorChanged(String color);

}
