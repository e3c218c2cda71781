package de.ralbetra.homeserver.timerpopup.popuplogic;

import de.ralbetra.homeserver.connection.SetValueCommand;
import de.ralbetra.homeserver.service.TimerHeader;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;

/**
 * Logic behind one timer popup window, answering slot queries from the GUI and holding edits until
 * commit or revert.
 */
public interface ITimerPopupLogic {

	 boolean isDownButtonEnabled();

	 boolean isUpButtonEnabled();

	 boolean isCommitButtonEnabled();

	 /**
	 * Initializes a receiver with value to the given slot.
	 * @param slot the slot
	 * @return value to send
	 */
	 String getInitValueForReceiverSlot(String slot);

	 /**
	 * Processes the given command that was received from the gui.
	 */
	 void onReceive(SetValueCommand command);

	 /**
	 * Updates the data from the given model.
	 */
	 void update(TimerPopupModel model);

	 /**
	 * Returns the model.
	 */
	 TimerPopupModel getModel(int index);

	 /**
	 * Reverts the changes that have been made to the original model.
	 * (and forgets all the changes.)
	 */
	 void revertChanges();

	 /**
	 * Commits all the changes.
	 */
	 void commitChanges();

	 /**
	 * Updates the View based on a data from a {@link TimerHeader}-object
	 */
	 void updateTimerHeader(TimerHeader timerHeader);

}
