/*
 * Callback that receives a duration entered as a total number of minutes.
 */
package de.ralbetra.homeserver.timerpopup.popupDialogs;

public interface RandomSettingsObserver {

	void newRandomTimeInMinutesEntered(int minutes);
}
