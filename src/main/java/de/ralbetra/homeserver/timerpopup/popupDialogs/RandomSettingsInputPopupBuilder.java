/*
 * Builds and shows a numeric time-entry dialog whose value is reported to a RandomSettingsObserver
 * as one total in minutes. The flow matches the time dialog. showEnterRandomTimeDialog stores
 * initText in the shared static formattedText. On the UI thread it then builds and shows the
 * dialog, disables OK for text that fails isValidTime, and gives the watcher the dialog. The OK
 * handler reads formattedText at click time rather than the EditText, expecting hours at positions
 * 0-1 and minutes at 3-4.
 */
package de.ralbetra.homeserver.timerpopup.popupDialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.util.Log;

public class RandomSettingsInputPopupBuilder extends AbstractTimePopupBuilder {

	static final String TAG = Log.getLogTag(RandomSettingsInputPopupBuilder.class);

	static AlertDialog.Builder getAlertDialogBuilder(String title,
			final RandomSettingsInputWatcher watcher, final RandomSettingsObserver observer) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeServerActivity.getInstance());

		builder.setTitle(title);
		EditText input = new EditText(HomeServerActivity.getInstance());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Suppresses the fullscreen extract editor, so the dialog stays visible while typing in
		// landscape.
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		input.setText(formattedText);

		builder.setView(input);
		input.addTextChangedListener(watcher);
		watcher.setEditText(input);

		builder.setPositiveButton(ManagerFactory.getLanguageManager().getLocalization("#ok"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String hours = formattedText.substring(0, 2);
						String minutes = formattedText.substring(3, 5);
						int h = Integer.parseInt(hours);
						int m = Integer.parseInt(minutes);
						// Converts to one minute count, for example "01:45" gives 1*60+45 = 105.
						int minInMin = h*60+m;
						observer.newRandomTimeInMinutesEntered(minInMin);
					}
				});

		builder.setNegativeButton(ManagerFactory.getLanguageManager().getLocalization("#esc"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						return;
					}
				});
		return builder;
	}

	public static void showEnterRandomTimeDialog(final String title, final String initText, final RandomSettingsObserver observer) {

        // Must be set before the posted Runnable builds the dialog, which reads it for the
        // EditText's initial text.
        formattedText=initText;

		HomeServerActivity.getInstance().runOnUiThread(new Runnable() {

			public void run() {
				EnterDateWatcher watcher = new EnterDateWatcher();

				AlertDialog dialog = getAlertDialogBuilder(title, watcher, observer).show();
				if (!isValidTime(initText)) {
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
				// Asks for the soft keyboard to show as soon as the dialog window takes focus.
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				// Handed over after show(), once the dialog and its buttons exist.
				watcher.setAlertDialog(dialog);
			}
		});
	}
}
