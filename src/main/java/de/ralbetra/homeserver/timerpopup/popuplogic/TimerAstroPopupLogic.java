/*
 * Drives a list popup for choosing one of five astro states, editing only the changedModel copy.
 * The constructor rejects any list whose size is not five. It then selects and triggers the entry
 * matching the model's current astro state. A pressed row is converted to an absolute index,
 * triggered on the TimerAstroList and stored as the new astro state. The "ta_up" and "ta_down"
 * slots page the list. Commit is always enabled.
 */
package de.ralbetra.homeserver.timerpopup.popuplogic;

import de.ralbetra.homeserver.connection.SetValueCommand;
import de.ralbetra.homeserver.service.TimerHeader;
import de.ralbetra.homeserver.timerpopup.enums.AstroState;
import de.ralbetra.homeserver.timerpopup.enums.PopupListSlots;
import de.ralbetra.homeserver.timerpopup.lists.TimerAstroList;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;
import de.ralbetra.homeserver.util.Log;

import java.util.List;

public class TimerAstroPopupLogic extends SingleModelPopupLogic {

	private final List<String> astroStrings;
	private final TimerAstroList list;
	private static final String TAG = Log.getLogTag(TimerAstroPopupLogic.class);

	/**
	 * Creates a new TimerAstroPopupLogic
	 *
	 * @param astroStrings
	 *            List of the 5 astro-Elements
	 */
	public TimerAstroPopupLogic(TimerPopupModel initialModel, List<String> astroStrings) {
		super(initialModel);
		this.astroStrings = astroStrings;
		// Exactly five strings are required, because getInitValueForReceiverSlot indexes this list
		// directly by slot.
		if (astroStrings.size() != 5) {
			throw new IllegalArgumentException("Astrostrings List must contain 5 Strings");
		}
		list = new TimerAstroList(astroStrings);

		int id = AstroState.getIdForState(initialModel.getAstroState());
		list.setSelectedElement(id);
		// Marks the current state in the list before any command arrives.
		list.triggerReceiverForSelectedListElement(id);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#isDownButtonEnabled()
	 */
	@Override
	public boolean isDownButtonEnabled() {
		return list.isDownEnabled();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#isUpButtonEnabled()
	 */
	@Override
	public boolean isUpButtonEnabled() {
		return list.isUpEnabled();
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
        String returnVal;
		if (PopupListSlots.BUTTON_UP_ACTIVE.getSlot()
                .equals(slot)) {
            returnVal = list.isUpEnabled() ? "1" : "0";
        } else if (PopupListSlots.BUTTON_DOWN_ACTIVE.getSlot()
                .equals(slot)) {
            returnVal = list.isDownEnabled() ? "1" : "0";
        } else if (PopupListSlots.LIST_ELEMENT_CHECKED.getSlot()
                .equals(slot)) {
            int id = AstroState.getIdForState(initialModel.getAstroState());
            // Ids greater than 5 are sent as "0". Any other id is sent as its decimal text, for
            // example 3 gives "3".
            returnVal = id <= 5 ? "" + id : "0";
        } else {
            // Any other slot is tried as an element text slot. Its index reads astroStrings
            // directly, independent of the current page, and a slot with no index yields null.
            int arrayIndex = PopupListSlots.getElementTextIndexForSlot(slot);
            returnVal = arrayIndex != -1 ? astroStrings.get(arrayIndex) : null;
        }
		return returnVal;

	}

	/**
	 * {@inheritDoc}
	 *
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#onReceive(de.ralbetra.homeserver.connection.SetValueCommand)
	 */
	@Override
	public void onReceive(SetValueCommand command) {
		if (command.slot.equals(PopupListSlots.LIST_ELEMENT_PRESSED.getSlot())) {
			Integer listId = null;
			try {
				// A null or non-numeric value throws NumberFormatException, which is logged and
				// the command dropped.
				listId = Integer.parseInt(command.value);
			} catch (NumberFormatException e) {
				Log.e(TAG, "LOG01310:", e);
				return;
			}
			// The received id is relative to the visible page. The list converts it to the
			// absolute index that AstroState maps to a state.
			int absoluteEntryIndex = list.getAbsoluteEntryIndex(listId);
			list.triggerReceiverForSelectedListElement(absoluteEntryIndex);
			changedModel.setAstroState(AstroState.getStateForListId(absoluteEntryIndex));
		} else if (command.slot.equals("ta_up")) {
			// Pages backward; "ta_down" below pages forward.
			list.decCurrentPage();
		} else if (command.slot.equals("ta_down")) {
			list.incCurrentPage();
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

}
