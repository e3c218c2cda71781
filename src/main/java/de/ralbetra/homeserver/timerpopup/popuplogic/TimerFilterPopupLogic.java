/*
 * Drives a paged list popup for choosing a timer filter, editing only the changedModel copy. The
 * constructor selects and triggers the entry matching the model's current filter. A pressed row is
 * converted to an absolute index, triggered and stored as the new filter, while the up and down
 * pressed slots page the list. Slot queries return arrow availability, the checked filter id, or
 * element texts read directly from filterStrings. Commit is always enabled, and no list size is
 * enforced.
 */
package de.ralbetra.homeserver.timerpopup.popuplogic;

import de.ralbetra.homeserver.connection.SetValueCommand;
import de.ralbetra.homeserver.service.TimerHeader;
import de.ralbetra.homeserver.timerpopup.enums.Filter;
import de.ralbetra.homeserver.timerpopup.enums.PopupListSlots;
import de.ralbetra.homeserver.timerpopup.lists.TimerFilterList;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;
import de.ralbetra.homeserver.util.Log;

import java.util.List;

public class TimerFilterPopupLogic extends SingleModelPopupLogic {


	private final List<String> filterStrings;
	private final TimerFilterList list;
	private static final String TAG = Log.getLogTag(TimerFilterPopupLogic.class);

	/**
	 * Creates a new TimerFilterPopupLogic
	 */
	public TimerFilterPopupLogic(TimerPopupModel initialModel, List<String> filterStrings) {
		super(initialModel);
		this.filterStrings = filterStrings;
		// The size is not checked here. A text slot whose index is not below filterStrings' size
		// throws IndexOutOfBoundsException when queried.
		list = new TimerFilterList(filterStrings);


		int id = Filter.getIdForFilter(initialModel.getFilter());
		list.setSelectedElement(id);
		// Marks the current filter in the list before any command arrives.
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
            int id = Filter.getIdForFilter(initialModel.getFilter());
            // Ids up to 5 are sent as text, for example id 2 gives "2". A larger id falls through
            // to the element text lookup for this slot, giving a filter string, or null if the
            // slot has no text index.
            if (id <= 5) {
                returnVal = "" + id;
            } else {
                int arrayIndex = PopupListSlots.getElementTextIndexForSlot(slot);
                returnVal = arrayIndex != -1 ? filterStrings.get(arrayIndex) : null;
            }
        } else {
            int arrayIndex = PopupListSlots.getElementTextIndexForSlot(slot);
            returnVal = arrayIndex != -1 ? filterStrings.get(arrayIndex) : null;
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
				Log.e(TAG, "LOG01320:", e);
				return;
			}
			// The row id is relative to the visible page. The absolute index is what Filter maps
			// to a filter.
			int absoluteEntryIndex = list.getAbsoluteEntryIndex(listId);
			list.triggerReceiverForSelectedListElement(absoluteEntryIndex);
			changedModel.setFilter(Filter.getFilterForListId(absoluteEntryIndex));

		} else if (command.slot.equals(PopupListSlots.BUTTON_UP_PRESSED.getSlot())) {
			// Up and down arrive here as the PopupListSlots pressed slots rather than literal
			// names, and they move whole pages.
			list.decCurrentPage();
		} else if (command.slot.equals(PopupListSlots.BUTTON_DOWN_PRESSED.getSlot())) {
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
