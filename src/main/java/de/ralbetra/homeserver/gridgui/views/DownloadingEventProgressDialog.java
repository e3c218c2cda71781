/*
 * A ConnectionEventProgressDialog with its cancel flag fixed to false.
 */
package de.ralbetra.homeserver.gridgui.views;

import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.receiver.ProfileConnectionReceiver;

/**
 * The progress of a silent reconnect: like a connect from the profile list, but it cannot be
 * cancelled.
 */
public class DownloadingEventProgressDialog extends ConnectionEventProgressDialog {

	public DownloadingEventProgressDialog(Profile profile, GridUiController controller, ProfileConnectionReceiver profileConnectionReceiver) {
		// False adds no Cancel button; because the parent also disables cancelling, only a closing
		// event dismisses it.
		super(profile, controller, false, profileConnectionReceiver);
	}
}
