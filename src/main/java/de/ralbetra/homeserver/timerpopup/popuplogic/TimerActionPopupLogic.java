/*
 * Drives a scrollable list popup for choosing a timer action, editing only the changedModel copy
 * kept by SingleModelPopupLogic. Incoming GUI commands either shift the visible window or select
 * an entry. A selection is converted from its visible row to an absolute index, stored as the
 * changed action id and announced through the TimerObserverRegistry receivers. Slot queries answer
 * from the TimerActionList: arrow availability and the texts of four visible rows. The checked id
 * and OK state are taken from initialModel rather than changedModel. Commit and revert come from
 * the base class.
 */
package de.ralbetra.homeserver.timerpopup.popuplogic;

import de.ralbetra.homeserver.connection.SetValueCommand;
import de.ralbetra.homeserver.service.TimerHeader;
import de.ralbetra.homeserver.timerpopup.TimerObserverRegistry;
import de.ralbetra.homeserver.timerpopup.TimerPopupStateManager;
import de.ralbetra.homeserver.timerpopup.enums.PopupListSlots;
import de.ralbetra.homeserver.timerpopup.lists.TimerActionList;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.util.List;

public class TimerActionPopupLogic extends SingleModelPopupLogic {

	private final TimerActionList timerActionList;
	private static final String TAG = Log.getLogTag(TimerActionPopupLogic.class);


	public TimerActionPopupLogic(TimerPopupModel popupModel, List<String> actions) {
		super(popupModel);
		timerActionList = new TimerActionList(actions);

		// An action id of 0 counts as nothing selected and maps to -1. Any other id, negative ones
		// included, is passed to the list unchanged.
		if (popupModel.getTimerActionId()!=0) {
			timerActionList.setSelectedElement(popupModel.getTimerActionId());
		} else {
			timerActionList.setSelectedElement(-1);

		}

	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#isDownButtonEnabled()
	 */
	@Override
	public boolean isDownButtonEnabled() {
		return timerActionList.isDownEnabled();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#isUpButtonEnabled()
	 */
	@Override
	public boolean isUpButtonEnabled() {
		return timerActionList.isUpEnabled();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#isCommitButtonEnabled()
	 */
	@Override
	public boolean isCommitButtonEnabled() {
		// True when the committed model already holds a positive action id, or when the list
		// currently has a checked element other than -1.
		return (initialModel != null && initialModel.getTimerActionId() > 0)
				|| (timerActionList != null && timerActionList.getElementChecked() != -1);

	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#getInitValueForReceiverSlot(java.lang.String)
	 */
	@Override
	public String getInitValueForReceiverSlot(String slot) {
	    if (PopupListSlots.BUTTON_UP_ACTIVE.getSlot()
                .equals(slot)) {
            return timerActionList.isUpEnabled() ? "1" : "0";
        } else if (PopupListSlots.BUTTON_DOWN_ACTIVE.getSlot()
                .equals(slot)) {
            return timerActionList.isDownEnabled() ? "1" : "0";
        } else if (PopupListSlots.ELEMENT1_TEXT.getSlot()
                .equals(slot)) {
            // The four rows show consecutive entries from the first shown index. With first index
            // 3 and five actions, rows 1 and 2 show entries 3 and 4, and rows 3 and 4 get indexes
            // 5 and 6, which are empty.
            return getListElement(timerActionList.getFirstShownElementIndex());
        } else if (PopupListSlots.ELEMENT2_TEXT.getSlot()
                .equals(slot)) {
            return getListElement(timerActionList.getFirstShownElementIndex() + 1);
        } else if (PopupListSlots.ELEMENT3_TEXT.getSlot()
                .equals(slot)) {
            return getListElement(timerActionList.getFirstShownElementIndex() + 2);
        } else if (PopupListSlots.ELEMENT4_TEXT.getSlot()
                .equals(slot)) {
            return getListElement(timerActionList.getFirstShownElementIndex() + 3);
        } else if (PopupListSlots.LIST_ELEMENT_CHECKED.getSlot()
                .equals(slot)) {
            // Read from initialModel, so it reflects the stored action, not one just picked. Any
            // id that is not positive is sent as "0".
            return initialModel != null && initialModel.getTimerActionId() > 0 ? "" + initialModel.getTimerActionId() : "0";
        } else if (PopupListSlots.BUTTON_OK_ACTIVE.getSlot()
                .equals(slot)) {
            return initialModel != null && initialModel.getTimerActionId() > 0 ? "1" : "0";
        } else {
            // null for any slot this popup does not serve.
            return null;
        }

	}

	/**
	 * Returns an empty string for a null list or for an index at or beyond its size, so rows past
	 * the end stay blank.
	 */
	private String getListElement(int index) {
		return (timerActionList.getListElements() != null && timerActionList.getListElements().size() > index) ? timerActionList
				.getListElements().get(index) : "";
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#onReceive(de.ralbetra.homeserver.connection.SetValueCommand)
	 */
	@Override
	public void onReceive(SetValueCommand command) {
		if (PopupListSlots.LIST_ELEMENT_PRESSED.getSlot()
				.equals(command.slot)) {

			// Unparsable values default to -1, so they are ignored exactly like a literal -1.
			int listElement = NumberUtils.parseInteger(command.value, -1);
			if (listElement == -1) {
				return;
			}
			// Translates the pressed row into an absolute list index. A result of -1 leaves the
			// model and list untouched.
			int elementIndex = timerActionList.getAbsoluteEntryIndex(listElement);

			if (elementIndex != -1) {
				timerActionList.triggerReceiverForSelectedListElement(elementIndex);

				TimerObserverRegistry reg = TimerPopupStateManager.getTimerObserverRegistry();
				changedModel.setTimerActionId(elementIndex);
				// Called after setTimerActionId, so the notification sees the new id. It uses the
				// registry's receivers and initialModel as arguments.
				changedModel.notifyReceiversForChangedFields(reg.getReceivers(), initialModel);
			}
		} else if (command.slot.equals("up")) {
			// The literal "up" and "down" slots only shift the first shown element index; they do
			// not change the selection.
			timerActionList.decFirstShownElementIndex();
		} else if (command.slot.equals("down")) {
			timerActionList.incFirstShownElementIndex();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#update(de.ralbetra.homeserver.timerpopup.models.TimerPopupModel)
	 */
	@Override
	public void update(TimerPopupModel popupModel) {

	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#updateTimerHeader(de.ralbetra.homeserver.service.TimerHeader)
	 */
	@Override
	public void updateTimerHeader(TimerHeader timerHeader) {

	}

}
