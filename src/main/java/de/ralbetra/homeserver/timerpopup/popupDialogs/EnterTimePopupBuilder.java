/*
 * Builds and shows a numeric time-entry dialog and reports the entered hours and minutes to an
 * EnterTimeObserver. showEnterTimeDialog stores the initial text in the shared static
 * formattedText. Then, on the UI thread, it builds the dialog through getAlertDialogBuilder, shows
 * it, and links a watcher to both the EditText and the dialog. The OK handler parses formattedText
 * as it stands when clicked, not the EditText, with two-digit hours at positions 0-1 and minutes
 * at 3-4. Cancel only closes the dialog.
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

public class EnterTimePopupBuilder extends AbstractTimePopupBuilder {


	static AlertDialog.Builder getAlertDialogBuilder(String title,
			final RandomSettingsInputWatcher watcher, final EnterTimeObserver observer) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeServerActivity.getInstance());

		builder.setTitle(title);
		EditText input = new EditText(HomeServerActivity.getInstance());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		input.setText(formattedText);

		builder.setView(input);
		input.addTextChangedListener(watcher);
		watcher.setEditText(input);

		builder.setPositiveButton(ManagerFactory.getLanguageManager().getLocalization("#ok"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Fixed positions: "07:30" gives hours "07" and minutes "30", so h=7 and
						// m=30. A shorter text throws StringIndexOutOfBoundsException, and
						// non-digits throw NumberFormatException.
						String hours = formattedText.substring(0, 2);
						String minutes = formattedText.substring(3, 5);
						int h = Integer.parseInt(hours);
						int m = Integer.parseInt(minutes);
						observer.newTimeEntered(h, m);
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

	public static void showEnterTimeDialog(final String title, final String initText, final EnterTimeObserver observer) {

        // Assigned before posting to the UI thread, so getAlertDialogBuilder, which runs later
        // inside run(), fills the EditText with this text.
        formattedText=initText;

		HomeServerActivity.getInstance().runOnUiThread(new Runnable() {

			public void run() {
				EnterDateWatcher watcher = new EnterDateWatcher();

				AlertDialog dialog = getAlertDialogBuilder(title, watcher, observer).show();
				// OK starts disabled when the initial text fails isValidTime. getButton is called
				// after show(), because AlertDialog creates its buttons only once shown.
				if (!isValidTime(initText)) {
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				watcher.setAlertDialog(dialog);
			}
		});
	}
}
