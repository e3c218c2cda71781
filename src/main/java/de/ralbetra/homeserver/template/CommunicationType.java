/*
 * Lists four communication kinds, NONE, TAG, TIMER and PLUGIN, with no behaviour attached.
 */
package de.ralbetra.homeserver.template;

@SuppressWarnings("javadoc")
public enum CommunicationType {

	NONE,
	TAG,
	TIMER,
	PLUGIN;
}
