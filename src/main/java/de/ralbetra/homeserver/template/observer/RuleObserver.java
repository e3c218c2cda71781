package de.ralbetra.homeserver.template.observer;

/**
 * Get informed about changes for a rule's gui element.
 */
public interface RuleObserver {

	/**
	 * Called when the content has been changed.
	 * 
	 * @param content
	 *            The new content.
	 */
	void contentChanged(String content);

	/**
	 * Called when the enabled flag has been changed.
	 * 
	 * @param enableFlag
	 *            True when the element has to be enabled.
	 */
	void enableFlagChanged(boolean enableFlag);

	/**
	 * Called when the visible flag has been changed.
	 * 
	 * @param visibleFlag
	 *            True when the element has to be visible.
	 */
	void visibleFlagChanged(boolean visibleFlag);
}
