/*
 * Drives the timer overview popup by wrapping a TimerEventList, which holds the paging position
 * and the timer's active flag, and maps popup input onto it. The constructor builds the list and
 * registers it as a model-changed observer with the shared registry from TimerPopupStateManager.
 * Incoming commands either toggle the timer or page the list. A toggle is pushed to the home
 * server both as a tag value and as a timer header command. Model lookups read the timer's models
 * from the HomeServerManager, indexed by the list's current position.
 */
package de.ralbetra.homeserver.timerpopup.popuplogic;

import de.ralbetra.homeserver.connection.SetValueCommand;
import de.ralbetra.homeserver.connection.TimerHeaderCommand;
import de.ralbetra.homeserver.manager.HomeServerManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.service.TimerHeader;
import de.ralbetra.homeserver.timerpopup.TimerPopupStateManager;
import de.ralbetra.homeserver.timerpopup.enums.TimerEventListSlots;
import de.ralbetra.homeserver.timerpopup.lists.TimerEventList;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.util.List;

public class TimerOverviewPopupLogic implements ITimerPopupLogic {
	@SuppressWarnings("unused")
	private final static String TAG = Log.getLogTag(TimerOverviewPopupLogic.class);

	private final long timerId;
	private final long timerTag;
	private final TimerEventList list;

	public TimerOverviewPopupLogic(long timerId,
			long timerTag,
			boolean isTimerEnabled,
			List<String> eventNames) {
		this.timerId = timerId;
		this.timerTag = timerTag;
		this.list = new TimerEventList(timerId, timerTag, eventNames);
		// The caller supplies the initial active flag. Later header updates and tag values
		// override it through toggleActive.
		this.list.setActive(isTimerEnabled);

		// Each instance adds one observer here. commitChanges and revertChanges only unregister
		// the list's receiver.
		TimerPopupStateManager.getTimerObserverRegistry().registerModelChangedObserver(list);
	}

	@Override
	public void updateTimerHeader(TimerHeader timerHeader) {
		this.list.toggleActive(timerHeader.activity);
	}

	@Override
	public void commitChanges() {
		// The receiver is unregistered only while the manager reports receivers for this timer
		// tag. revertChanges does the same thing.
		if (ManagerFactory.getHomeServerManager().getTagValueReceiversForTag(timerTag) != null) {
			this.list.unregisterReceiver();
		}
	}

	public int getCurrentPage() {
		return this.list.getCurrentPage();
	}

	public int getFirstShownElementIndex() {
		return this.list.getFirstShownElementIndex();
	}

	@Override
	public String getInitValueForReceiverSlot(String slot) {
		String result = null;

		// Resets the list to element 0 for every slot asked about, before the slot is matched.
		this.list.refreshForElementIndex(0);

		if (TimerEventListSlots.TIMER_IS_ACTIVE.getSlot().equals(slot)) {
			HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();
			TimerHeader timerHeader = homeServerManager.getTimerHeader(this.timerId);

			// A live tag value takes precedence over the stored header. "1" activates, "0"
			// deactivates, and any other text (parsed to -1, e.g. "abc") leaves the flag as it
			// was. Only a null value falls back to the header's activity flag.
			String currentValue = homeServerManager.getValue(this.timerTag);
			if (currentValue != null) {
				int intValue = NumberUtils.parseInteger(currentValue, -1);

				if (intValue == 1)
					this.list.toggleActive(true);
				else if (intValue == 0) this.list.toggleActive(false);
			}
			else {
				this.list.toggleActive(timerHeader.activity);
			}
		}

		// result is never assigned, so callers get null; the method works only through its effect
		// on the list.
		return result;
	}

	@Override
	public TimerPopupModel getModel(int childIdx) {
		TimerPopupModel result = null;

		HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();
		List<TimerPopupModel> timerModels = homeServerManager.getTimerModels(timerId);

		int firstShownIdx = this.list.getFirstShownElementIndex();
		// With an empty list, no model is looked up and null is returned.
		if (this.list.getElementCount() != 0) {
			int currentPage = this.list.getCurrentPage();
			// On page 0, every child index yields the first model. On later pages, child 1 maps to
			// firstShownIdx and child 2 to the next index, e.g. firstShownIdx 3 gives models 3 and
			// 4. Any other child index yields null.
			if (currentPage == 0) {
				result = timerModels.get(0);
			}
			else {
				switch (childIdx) {
					case 1:
						result = timerModels.get(firstShownIdx);
						break;
					case 2:
						result = timerModels.get(firstShownIdx + 1);
						break;
				}
			}
		}

		return result;
	}

	@Override
	public boolean isCommitButtonEnabled() {
		return true;
	}

	@Override
	public boolean isDownButtonEnabled() {
		return this.list.isDownEnabled();
	}

	@Override
	public boolean isUpButtonEnabled() {
		return this.list.isUpEnabled();
	}

	@Override
	public void onReceive(SetValueCommand svCommand) {
		if (svCommand.slot.equals("toggle_timer")) {
			// The flag is flipped on the list first, so both sends below carry the new state.
			this.list.toggleActive(!list.isTimerActive());

			this.commitTagValueToHomeServer(timerTag);
			this.commitTimerHeaderToHomeServer(this.list.getTimerId(), this.list.isTimerActive());
		}
		else if (svCommand.slot.equals("up") && this.list.isUpEnabled()) {
			this.list.decFirstShownElementIndex();
		}
		else if (svCommand.slot.equals("down") && this.list.isDownEnabled()) {
			this.list.incFirstShownElementIndex();
		}
	}

	private void commitTagValueToHomeServer(long timerTag) {
		// A tag of 0 skips only this send; onReceive still sends the header command.
		if (timerTag != 0) {
			SetValueCommand command = new SetValueCommand();
			// The long tag is narrowed to int for the command.
			command.tagId = (int) timerTag;
			if (this.list.isTimerActive())
				command.value = "1";
			else
				command.value = "0";
			ManagerFactory.getHomeServerManager().sendCommand(command);
		}
	}

	@Override
	public void revertChanges() {
		if (ManagerFactory.getHomeServerManager().getTagValueReceiversForTag(timerTag) != null)
			this.list.unregisterReceiver();
	}

	public void setListPosition(int currentPage, int firstShownElementIndex) {
		this.list.setListPosition(currentPage, firstShownElementIndex);
	}

	@Override
	public void update(TimerPopupModel model) {
		// Do nothing
	}

	/**
	 * Sends the active state of the timer to the HomeServer
	 * 
	 * @param timerId Id of the timer to update
	 * @param isTimerActive whether the timer is active or not
	 */
	private void commitTimerHeaderToHomeServer(long timerId,
			boolean isTimerActive) {
		HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();
		TimerHeader timerHeader = homeServerManager.getTimerHeader(timerId);
		if (timerHeader == null) {
		}

		// The command carries only the id and the active flag taken from the list.
		TimerHeaderCommand timerHeaderCommand = new TimerHeaderCommand();
		timerHeaderCommand.timerId = timerId;
		timerHeaderCommand.isActive = isTimerActive;

		homeServerManager.sendCommand(timerHeaderCommand);
	}
}
