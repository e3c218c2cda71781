/*
 * Handles the timer setup popup for one model, working on the initialModel and changedModel pair
 * from SingleModelPopupLogic. A weekday press flips that day in changedModel. The registry's
 * receivers are then notified against initialModel, which is afterwards brought level with
 * changedModel. Slot init values are rendered from initialModel as "1"/"0" flags, a time string,
 * or an astro icon index. Up and down are disabled in this popup.
 */
package de.ralbetra.homeserver.timerpopup.popuplogic;

import de.ralbetra.homeserver.connection.SetValueCommand;
import de.ralbetra.homeserver.service.TimerHeader;
import de.ralbetra.homeserver.timerpopup.TimerObserverRegistry;
import de.ralbetra.homeserver.timerpopup.TimerPopupStateManager;
import de.ralbetra.homeserver.timerpopup.TimerStringUtils;
import de.ralbetra.homeserver.timerpopup.enums.AstroState;
import de.ralbetra.homeserver.timerpopup.enums.FunctionSlots;
import de.ralbetra.homeserver.timerpopup.enums.ModeSlots;
import de.ralbetra.homeserver.timerpopup.enums.WeekdaySlots;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;

public class TimerSetupPopupLogic extends SingleModelPopupLogic {
	public TimerSetupPopupLogic(TimerPopupModel model) {
		super(model);
	}

	@Override
	public boolean isUpButtonEnabled() {
		return false;
	}

	@Override
	public boolean isDownButtonEnabled() {
		return false;
	}

	@Override
	public boolean isCommitButtonEnabled() {
		return true;
	}

	@Override
	public void onReceive(SetValueCommand svCommand) {
		// Only weekday slots change changedModel; any other slot reaches the notify step with the
		// model unchanged.
		updateWeekdayModelData(svCommand);
		
		TimerObserverRegistry observerRegistry = TimerPopupStateManager.getTimerObserverRegistry();
		// initialModel is the model compared against here, so it is overwritten only after the
		// receivers have been notified.
		changedModel.notifyReceiversForChangedFields(observerRegistry.getReceivers(), this.initialModel);
		this.initialModel.copyValuesFromModel(changedModel);
	}

	@Override
	public String getInitValueForReceiverSlot(String slot) {
		String result = null;

		// Slots are tried in this order: weekday, mode button, main time, astro icon. An unmatched
		// slot returns null.
		WeekdaySlots mappedWeekdaySlot = WeekdaySlots.getMappingForSlot(slot);
		if (mappedWeekdaySlot != null) {
			result = this.initialModel.getWeekdayState(mappedWeekdaySlot) ? "1" : "0";
		}
		else {
			ModeSlots mappedModeSlot = ModeSlots.getMappingForSlot(slot);
			if (mappedModeSlot != null)
				result = getValueForButton(mappedModeSlot, this.initialModel);
			else if (FunctionSlots.FIELD_MAIN_TIME.getSlot().equals(slot)) {
				String astroPrefix = TimerStringUtils.getAstroTimePraefix(this.initialModel);
				result = astroPrefix + TimerStringUtils.getTimeString(this.initialModel);
			}
			else if (FunctionSlots.FIELD_ASTRO_MODE_ICON.getSlot().equals(slot)) {
				// The astro state id is shifted down by one, e.g. id 2 becomes "1".
				result = (AstroState.getIdForState(this.initialModel.getAstroState()) - 1) + "";
			}
		}

		return result;
	}

	/**
	 * Any mode slot other than the four buttons below yields null.
	 */
	private String getValueForButton(ModeSlots mappedModeSlot, TimerPopupModel model) {
		String result = null;

		if (mappedModeSlot == ModeSlots.BUTTON_DATE_TIME_MODE) {
			result = (model.isCalModeEnabled()) ? "1" : "0";
		}
		else if (mappedModeSlot == ModeSlots.BUTTON_FILTER_MODE) {
			result = (model.isFilterModeEnabled()) ? "1" : "0";
		}
		else if (mappedModeSlot == ModeSlots.BUTTON_RANDOM_MODE) {
			result = (model.isRandomModeEnabled()) ? "1" : "0";
		}
		else if (mappedModeSlot == ModeSlots.BUTTON_ASTRO_MODE) {
			result = (model.isAstroModeEnabled()) ? "1" : "0";
		}

		return result;
	}

	@Override
	public void update(TimerPopupModel model) {
		TimerObserverRegistry observerRegistry = TimerPopupStateManager.getTimerObserverRegistry();
		// The incoming model is compared against changedModel before changedModel takes its
		// values; initialModel is left untouched here.
		model.notifyReceiversForChangedFields(observerRegistry.getReceivers(), changedModel);
		
		this.changedModel.copyValuesFromModel(model);
	}

	private void updateWeekdayModelData(SetValueCommand svCommand) {
		WeekdaySlots mappedWeekdaySlot = WeekdaySlots.getMappingForSlot(svCommand.slot);

		if (mappedWeekdaySlot != null) {
			// Each press flips the stored state, so two presses on the same day restore it.
			boolean newState = !this.changedModel.getWeekdayState(mappedWeekdaySlot);
			this.changedModel.setWeekDayButton(mappedWeekdaySlot, newState);
		}
	}

	@Override
	public void updateTimerHeader(TimerHeader timerHeader) {
		// Do nothing
	}
}
