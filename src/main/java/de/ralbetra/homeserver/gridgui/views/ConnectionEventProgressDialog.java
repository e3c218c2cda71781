/*
 * Turns connection events into one indeterminate progress dialog: connecting and downloading
 * events show the dialog or change its text, while a connect, a disconnect, a failure or corrupted
 * data closes it. Closing also unregisters this listener from the HomeServerManager. A successful
 * connect builds the UI right after the dialog closes. The optional Cancel button unregisters both
 * this listener and the companion receiver before it cancels the connect.
 */
package de.ralbetra.homeserver.gridgui.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.manager.HomeServerManager;
import de.ralbetra.homeserver.manager.LanguageManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.receiver.ConnectionEvent;
import de.ralbetra.homeserver.receiver.ProfileConnectionReceiver;

/**
 * Shows progress while a profile connects and downloads; once connected it builds the UI. The
 * failures are told by the {@link ProfileConnectionReceiver} registered beside it.
 */
public class ConnectionEventProgressDialog implements ConnectionEvent {

	private final Profile profile;

	private final GridUiController controller;

	private final ProfileConnectionReceiver profileConnectionReceiver;

	private final ProgressDialog dialog;

	public ConnectionEventProgressDialog(Profile profile, GridUiController controller, boolean isCancelable,
			ProfileConnectionReceiver profileConnectionReceiver) {
		this.profile = profile;
		this.controller = controller;
		this.profileConnectionReceiver = profileConnectionReceiver;
		dialog = new ProgressDialog(HomeServerActivity.getInstance());
		dialog.setIndeterminate(true);
		// Back presses and outside touches never dismiss it; only Cancel, when added, or a closing
		// event ends it.
		dialog.setCancelable(false);
		if (isCancelable) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ManagerFactory.getLanguageManager().getLocalization("#Profile.Cancel"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							final HomeServerManager manager = ManagerFactory.getHomeServerManager();
							// Unregisters both listeners itself and dismisses directly, since
							// close() would unregister only this one.
							manager.unregisterReceiver(ConnectionEventProgressDialog.this);
							manager.unregisterReceiver(ConnectionEventProgressDialog.this.profileConnectionReceiver);
							manager.cancelConnect();
							dialog.dismiss();
						}
					});
		}
	}

	@Override
	public void onReceive(Type type, Detail description) {
		final LanguageManager languageManager = ManagerFactory.getLanguageManager();
		switch (type) {
		case CONNECTING:
		case RECONNECTING:
			show(languageManager.getLocalization("#Dialog.Connecting"));
			break;
		case DOWNLOADING:
			show(languageManager.getLocalization("#Dialog.Downloading"));
			break;
		case READING_DATA:
			// Corrupted data ends the progress without a message; other reading events keep
			// showing the download text.
			if (description == Detail.CORRUPTED_DATA) {
				close();
			} else {
				show(languageManager.getLocalization("#Dialog.Downloading"));
			}
			break;
		case CONNECTED:
			// Dismisses the dialog and unregisters this listener before the UI is built.
			close();
			controller.buildUI();
			break;
		case DISCONNECTED:
		case CONNECTION_FAILED:
			close();
			break;
		default:
			break;
		}
	}

	private void show(String message) {
		// The title is the profile's name, or no title for a null profile.
		dialog.setTitle(profile != null ? profile.getName() : null);
		dialog.setMessage(message);
		// Later events reuse the open dialog and only change its texts.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void close() {
		// Unregisters even when the dialog never showed, so any closing event ends this object's
		// part.
		ManagerFactory.getHomeServerManager().unregisterReceiver(this);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
