/*
 * Callback for the date dialogs, which receives either one date or a start and end timeframe.
 */
package de.ralbetra.homeserver.timerpopup.popupDialogs;

import de.ralbetra.homeserver.timerpopup.models.TimerPopupDate;

public interface DateDialogObserver {
	void dateEntered(TimerPopupDate date);

	void timeframeEntered(TimerPopupDate start, TimerPopupDate end);
}
