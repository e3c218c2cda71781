/*
 * Callback that receives the hours and minutes entered in the time dialog.
 */
package de.ralbetra.homeserver.timerpopup.popupDialogs;

public interface EnterTimeObserver {

	void newTimeEntered(int hours, int minutes);
}
