/*
 * Shows numeric PIN dialogs on the activity's UI thread. One kind checks a typed PIN against a
 * known one and then runs actions; the other collects a new four-digit PIN and sends it to the
 * home server as a value command. Both build the same dialog through getAlertDialogBuilder, show
 * it, disable OK and then give the shown dialog to a text watcher. The watcher gets the EditText
 * while the dialog is built and the dialog only after it is shown, so it needs both before it can
 * react to input.
 */
package de.ralbetra.homeserver.gridgui.engine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.connection.SetValueCommand;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.DialogHelper;
import de.ralbetra.homeserver.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class PinDialogBuilder {
	
	/**
	 * Builds the dialog but does not show it: a number-only field, masked unless ifShowPin is
	 * true, with the watcher attached and OK and Cancel buttons whose own listeners do nothing.
	 */
	private static AlertDialog.Builder getAlertDialogBuilder(String message, PinTextWatcher textWatcher, boolean ifShowPin) {
		AlertDialog.Builder alert = new AlertDialog.Builder(HomeServerActivity.getInstance());
		alert.setMessage(message);
		EditText input = new EditText(HomeServerActivity.getInstance());
		FontUtils.applyFontFace(input);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		if (!ifShowPin) {
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		alert.setView(input);
		// The watcher reads editText rather than the Editable it is passed, so it must hold the
		// field before any text arrives.
		input.addTextChangedListener(textWatcher);
		textWatcher.setEditText(input);
		alert.setPositiveButton(ManagerFactory.getLanguageManager().getLocalization(
				"#ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// nothing
			}
		});

		alert.setNegativeButton(ManagerFactory.getLanguageManager().getLocalization(
				"#esc"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// nothing
			}
		});
		return alert;
	}
	
	/**
	 * Does nothing when there is no activity instance; otherwise OK starts disabled and
	 * DefinePinTextWatcher enables it only at exactly four digits.
	 */
	public static void showModifyPinDialog(final String title, final int tagId, final boolean ifShowPin) {
		final HomeServerActivity activity = HomeServerActivity.getInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					PinTextWatcher watcher = new DefinePinTextWatcher(tagId);
					final AlertDialog alertDialog = DialogHelper.show(getAlertDialogBuilder(title, watcher, ifShowPin));
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					
					alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					// Set last because DefinePinTextWatcher uses the shown dialog to replace the
					// OK button's click handling.
					watcher.setAlertDialog(alertDialog);
				}
			});
		}
	}
	
	/**
	 * Wraps the single action in a one-element list and delegates to the list variant.
	 */
	public static void showEnterPinDialog(final String title, final String currentPin, final Runnable action) {
		showEnterPinDialog(title, currentPin, new ArrayList<Runnable>(){{
			add(action);
		}});
	}
	
	/**
	 * The field is always masked, and EnterPinTextWatcher never re-enables OK, so a correct PIN
	 * closes the dialog by itself and Cancel is the only other way out.
	 */
	public static void showEnterPinDialog(final String title, final String currentPin, final List<Runnable> actions) {
		final HomeServerActivity activity = HomeServerActivity.getInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PinTextWatcher watcher = new EnterPinTextWatcher(currentPin, actions);
					final AlertDialog alertDialog = DialogHelper.show(getAlertDialogBuilder(title, watcher, false));
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					
					alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					watcher.setAlertDialog(alertDialog);
				}
			});
		}
	}
	
	/**
	 * Both fields are set after construction, by getAlertDialogBuilder and then the show methods,
	 * so a watcher cannot work before both setters have run.
	 */
	private static abstract class PinTextWatcher implements TextWatcher {
		protected AlertDialog alertDialog;
		protected EditText editText;
		
		public void setAlertDialog(AlertDialog alertDialog) {
			this.alertDialog = alertDialog;
		}
		
		public void setEditText(EditText editText) {
			this.editText = editText;
		}
	}
	/**
	 * Checks the PIN while it is typed; no button press is involved.
	 */
	private static class EnterPinTextWatcher extends PinTextWatcher {
		private final String currentPin;
		private final List<Runnable> runnables;

		private EnterPinTextWatcher(final String currentPin, final List<Runnable> runnables) {
			this.currentPin = currentPin;
			this.runnables = runnables;
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			String input = editText.getText().toString();
			// At four digits a mismatch, or a null currentPin, tints the field red; a match runs
			// every action in list order and then dismisses.
			if (input.length() == 4) {
				if (currentPin == null || !currentPin.equals(input)) {
					editText.getBackground().setColorFilter(0xFF990000, PorterDuff.Mode.MULTIPLY);
				} else {
					for (Runnable run : runnables) {
						run.run();
					}
					alertDialog.dismiss();
				}
			} else if (input.length() > 4) {
				// A fifth digit starts a new attempt: "12345" becomes "5" and the red tint is
				// cleared, so a wrong PIN need not be deleted by hand.
				input = input.substring(4);
				editText.setTextKeepState(input);
				editText.getBackground().setColorFilter(null);
			} else {
				// Under four digits any earlier error tint is removed.
				editText.getBackground().setColorFilter(null);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// nothing to do
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// nothing to do
		}
	}
	
	/**
	 * Collects a new four-digit PIN for tagId and sends it only when OK is pressed.
	 */
	private static class DefinePinTextWatcher extends PinTextWatcher {
		private final int tagId;

		private DefinePinTextWatcher(final int tagId) {
			this.tagId = tagId;
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			String input = editText.getText().toString();
			if (input.length() == 4) {
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			} else if (input.length() > 4) {
				// Same restart rule as the check dialog: "12345" becomes "5", and OK is disabled
				// again.
				input = input.substring(4);
				editText.setTextKeepState(input);
				editText.getBackground().setColorFilter(null);
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			} else {
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// nothing to do
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// nothing to do
		}
		
		@Override
		public void setAlertDialog(AlertDialog alertDialog) {
			this.alertDialog = alertDialog;
			// Replaces the button's View listener, so the dialog's own empty handler is not used;
			// this one dismisses and sends the text as a SetValueCommand unless tagId equals
			// DEFAULT_TAG_ID, in which case nothing is sent.
			this.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Read before the dismiss call.
					String input = editText.getText().toString();
					alertDialog.dismiss();
					if (tagId != Constants.getInstance().DEFAULT_TAG_ID) {
						SetValueCommand command = new SetValueCommand();
						command.tagId = tagId;
						command.value = input;
						ManagerFactory.getHomeServerManager().sendCommand(command);
					}
				}
			});
		}
	}
}
