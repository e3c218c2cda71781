package de.ralbetra.homeserver.timerpopup.models;

import java.util.List;

/**
 * Interface for notifies about changed models.
 * 
 *
 */
public interface TimerModelChangedObserver {
	
	/**
	 * Method which is called when the models have been changed.
	 * @param models List with all timer models.
	 */
	public void modelsChanged(List<TimerPopupModel> models);

}
