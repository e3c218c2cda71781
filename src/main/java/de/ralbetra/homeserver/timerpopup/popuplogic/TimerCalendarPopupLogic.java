/*
 * Edits the calendar restriction of a timer event, which is either one date or a start and end
 * timeframe, never both. GUI commands open CalendarInputPopupBuilder or
 * CalendarTimeframeInputPopupBuilder with this object as the DateDialogObserver. The dialog later
 * calls dateEntered or timeframeEntered, which write changedModel and push the date text and
 * visibility flag to the registry receivers. Delete clears both values and refreshes the same way.
 * Unlike the base class, getModel writes changedModel into initialModel on every call.
 */
package de.ralbetra.homeserver.timerpopup.popuplogic;

import de.ralbetra.homeserver.connection.SetValueCommand;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.service.TimerHeader;
import de.ralbetra.homeserver.timerpopup.TimerPopupStateManager;
import de.ralbetra.homeserver.timerpopup.TimerStringUtils;
import de.ralbetra.homeserver.timerpopup.enums.CalModeSlots;
import de.ralbetra.homeserver.timerpopup.enums.FunctionSlots;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupDate;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;
import de.ralbetra.homeserver.timerpopup.popupDialogs.CalendarInputPopupBuilder;
import de.ralbetra.homeserver.timerpopup.popupDialogs.CalendarTimeframeInputPopupBuilder;
import de.ralbetra.homeserver.timerpopup.popupDialogs.DateDialogObserver;
import de.ralbetra.homeserver.util.Log;

public class TimerCalendarPopupLogic extends SingleModelPopupLogic implements DateDialogObserver {

	static final String TAG = Log.getLogTag(TimerCalendarPopupLogic.class);

	/**
	 * Creates the logic for the calendar popup window
	 * @param initialModel the initial model for the timer event
	 */
	public TimerCalendarPopupLogic(TimerPopupModel initialModel) {
		super(initialModel);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#isDownButtonEnabled()
	 */
	@Override
	public boolean isDownButtonEnabled() {
		// This popup shows no list, so both arrows stay disabled.
		return false;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#isUpButtonEnabled()
	 */
	@Override
	public boolean isUpButtonEnabled() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#isCommitButtonEnabled()
	 */
	@Override
	public boolean isCommitButtonEnabled() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#getInitValueForReceiverSlot(java.lang.String)
	 */
	@Override
	public String getInitValueForReceiverSlot(String slot) {
		// Serves only the date text and the visibility flag; any other slot gets null.
		if (slot.equals(CalModeSlots.CAL_MODE_DATE_TEXT.getSlot())) {
			return TimerStringUtils.getCalDateText(changedModel);
		} else if (slot.equals(FunctionSlots.ELEMENT_VISIBLE.getSlot())) {
			return changedModel.isCalModeEnabled() ? "1" : "0";
		} else {
			return null;
		}
	}
	/**
	 * Copies the changes into the initial model and returns it.
	 */
	@Override
	public TimerPopupModel getModel(int index) {
		// The index is ignored. Each call commits, so a later revertChanges restores the values
		// just copied rather than the ones the popup opened with.
		initialModel.copyValuesFromModel(changedModel);
		return initialModel;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#onReceive(de.ralbetra.homeserver.connection.SetValueCommand)
	 */
	@Override
	public void onReceive(SetValueCommand command) {
		if (command.slot.equals(CalModeSlots.CAL_MODE_ENTER_DATE.getSlot())) {
			String title = ManagerFactory.getLanguageManager().getLocalization("#uhr_event_date");
			CalendarInputPopupBuilder dialog = new CalendarInputPopupBuilder();
			// A new single date starts from the placeholder "00.00.00". The range dialog below
			// uses "00.00.00-00.00.00".
			dialog.showEnterDateDialog(title, "00.00.00", this);
		} else if (command.slot.equals(CalModeSlots.CAL_MODE_ENTER_TIMESPAN.getSlot())) {
			String title = ManagerFactory.getLanguageManager().getLocalization("#uhr_event_range");
			CalendarTimeframeInputPopupBuilder dialog = new CalendarTimeframeInputPopupBuilder();
			dialog.showEnterDateDialog(title, "00.00.00-00.00.00", this);
		}else if (command.slot.equals(CalModeSlots.CAL_MODE_MODIFY.getSlot())) {
            // A set single date opens the single-date dialog; otherwise the range dialog opens.
            // Both are prefilled with the current text from getCalDateText.
            if (changedModel.getCalDate() != null) {
                String title = ManagerFactory.getLanguageManager().getLocalization("#uhr_event_date");
                CalendarInputPopupBuilder dialog = new CalendarInputPopupBuilder();
                dialog.showEnterDateDialog(title, TimerStringUtils.getCalDateText(changedModel), this);
            } else {
                String title = ManagerFactory.getLanguageManager().getLocalization("#uhr_event_range");
                CalendarTimeframeInputPopupBuilder dialog = new CalendarTimeframeInputPopupBuilder();
                dialog.showEnterDateDialog(title, TimerStringUtils.getCalDateText(changedModel), this);
            }
		} else if (command.slot.equals(CalModeSlots.CAL_MODE_DELETE.getSlot())) {
			// Both values are cleared. updateUI then always sends the visibility flag, but sends
			// the date text only if getCalDateText is non-null.
			changedModel.setCalDate(null);
			changedModel.setTimeFrame(null, null);
			updateUI();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#update(de.ralbetra.homeserver.timerpopup.models.TimerPopupModel)
	 */
	@Override
	public void update(TimerPopupModel model) {

	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#updateTimerHeader(de.ralbetra.homeserver.service.TimerHeader)
	 */
	@Override
	public void updateTimerHeader(TimerHeader timerHeader) {

	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popupDialogs.DateDialogObserver#dateEntered(de.ralbetra.homeserver.timerpopup.models.TimerPopupDate)
	 */
	@Override
	public void dateEntered(TimerPopupDate date) {
		changedModel.setCalDate(date);
		// Clearing the timeframe keeps date and range exclusive; timeframeEntered does the
		// reverse.
		changedModel.setTimeFrame(null, null);
		updateUI();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popupDialogs.DateDialogObserver#timeframeEntered(de.ralbetra.homeserver.timerpopup.models.TimerPopupDate,
	 *      de.ralbetra.homeserver.timerpopup.models.TimerPopupDate)
	 */
	@Override
	public void timeframeEntered(TimerPopupDate start, TimerPopupDate end) {
		changedModel.setCalDate(null);
		changedModel.setTimeFrame(start, end);
		updateUI();
	}

	/**
	 * Pushes changedModel's state to the registry receivers. The date text is skipped when
	 * getCalDateText returns null, while the visibility flag is always sent as "1" or "0".
	 */
	private void updateUI() {
		if (TimerStringUtils.getCalDateText(changedModel) != null) {
			TimerPopupStateManager.getTimerObserverRegistry().notifyReceivers(
					CalModeSlots.CAL_MODE_DATE_TEXT.getSlot(), TimerStringUtils.getCalDateText(changedModel));
		}
		String calModeVisible = changedModel.isCalModeEnabled() ? "1" : "0";
		TimerPopupStateManager.getTimerObserverRegistry().notifyReceivers(FunctionSlots.ELEMENT_VISIBLE.getSlot(),
				calModeVisible);
	}

}
