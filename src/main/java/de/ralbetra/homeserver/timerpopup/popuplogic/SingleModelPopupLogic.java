package de.ralbetra.homeserver.timerpopup.popuplogic;

import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;

/**
 * This class can be used for windows, which do only one work on a single TimerPopupModel-object.<br><br>
 * This means all the changes that are done  to the data, are done to the "changedModel". <br>
 * If all the changes on this "changedModel" are safe, the commitChanges() must be called. With this, all the changes will be
 * written to the original model
 * If calling the revertChanges()-Method, all the changes done on the changedModel will be undone.
 */
public abstract class SingleModelPopupLogic implements ITimerPopupLogic {

	TimerPopupModel initialModel;
	TimerPopupModel changedModel;

	/**
	 * changedModel is a separate copy, so edits leave initialModel untouched until commitChanges.
	 */
	public SingleModelPopupLogic(TimerPopupModel initModel) {
		this.initialModel = initModel;
		changedModel = new TimerPopupModel(0L, 0L);
		changedModel.copyValuesFromModel(initModel);
	}

	/**
	 * {@inheritDoc}
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#commitChanges()
	 */
	@Override
	public void commitChanges() {
		// Copies edits into the original model object held by the caller.
		initialModel.copyValuesFromModel(changedModel);
	}

	/**
	 * {@inheritDoc}
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#getModel(int)
	 */
	@Override
	public TimerPopupModel getModel(int index) {
		// The index is ignored; this logic holds only one model.
		return changedModel;
	}

	/**
	 * {@inheritDoc}
	 * @see de.ralbetra.homeserver.timerpopup.popuplogic.ITimerPopupLogic#revertChanges()
	 */
	@Override
	public void revertChanges() {
		// Discards edits by overwriting the working copy with the original values.
		changedModel.copyValuesFromModel(initialModel);
	}


}
