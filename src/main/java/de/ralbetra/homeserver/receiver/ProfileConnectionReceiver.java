/*
 * Reacts to connection events from the home server manager for the temporary profile being
 * connected. A disconnect caused by wrong credentials opens a dialog to edit the username and
 * password and reconnect. A disconnect for an invalid server or exhausted attempts shows an alert
 * that leads back to the profile list. Corrupted project data offers either a reconnect or a
 * return to the profile list. Every handled case unregisters this receiver from the manager.
 */
package de.ralbetra.homeserver.receiver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.manager.HomeServerManager;
import de.ralbetra.homeserver.manager.LanguageManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.PageType;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.util.Log;

/**
 * Listens on Events of the {@link HomeServerManager} and shows a {@link Dialog} to let the user
 * change the password.
 */
public class ProfileConnectionReceiver implements ConnectionEvent {

    private static final String TAG = Log.getLogTag(ProfileConnectionReceiver.class);

    private Dialog dialog = null;

    /**
     * The profile is fetched once, when the receiver is created, and every dialog below edits and
     * reconnects with that same object.
     */
    private final Profile profile = ManagerFactory.getProfileManager().tmpProfile;

    /*
     * (non-Javadoc)
     * @see de.ralbetra.homeserver.receiver.ConnectionEvent#onReceive(de.ralbetra.homeserver.receiver.ConnectionEvent.Type,
     * de.ralbetra.homeserver.receiver.ConnectionEvent.Detail)
     */
    @Override
    public void onReceive(Type type, Detail description) {
        // The manager is captured by the button listeners, which unregister this receiver through
        // it when the user answers.
        final HomeServerManager homeServerManager = ManagerFactory.getHomeServerManager();

        if (ConnectionEvent.Type.DISCONNECTED == type && ConnectionEvent.Detail.WRONG_CREDENTIALS == description) {
            homeServerManager.unregisterReceiver(this);

            // A credentials dialog still on screen from an earlier event is dismissed first, so
            // only one is shown at a time.
            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }

            // The dialog stacks the username field, password field, Save button and Cancel button
            // vertically, each with weight 1. Both fields are prefilled from the stored profile.
            dialog = new Dialog(HomeServerActivity.getInstance());
            LinearLayout linearLayout = new LinearLayout(HomeServerActivity.getInstance());
            linearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                                                                LayoutParams.WRAP_CONTENT));

            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.RIGHT);
            final EditText editTextUsername = new EditText(HomeServerActivity.getInstance());

            editTextUsername.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editTextUsername.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            editTextUsername.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
            editTextUsername.setText(profile.getUsername());
            linearLayout.addView(editTextUsername);
            final EditText editTextPasswd = new EditText(HomeServerActivity.getInstance());
            editTextPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editTextPasswd.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            editTextPasswd.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
            editTextPasswd.setText(profile.getPassword());
            linearLayout.addView(editTextPasswd);

            Button buttonSave = new Button(HomeServerActivity.getInstance());
            buttonSave.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
            buttonSave.setText(ManagerFactory.getLanguageManager().getLocalization("#save"));

            buttonSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Save stores the typed credentials in the profile and persists it before
                    // reconnecting, so the new connection uses them.
                    profile.setUsername(editTextUsername.getText().toString());
                    profile.setPassword(editTextPasswd.getText().toString());
                    ManagerFactory.getProfileManager().saveProfile();

                    homeServerManager.unregisterReceiver(ProfileConnectionReceiver.this);
                    GridUiController.getInstance().connectWithProfile(profile, true);
                    // This is the dialog field. It is nulled after closing so the CONNECTED branch
                    // and a later wrong-credentials event do not touch a closed dialog.
                    dialog.cancel();
                    dialog = null;
                }
            });

            linearLayout.addView(buttonSave);

            Button buttonCancel = new Button(HomeServerActivity.getInstance());
            buttonCancel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
            buttonCancel.setText(ManagerFactory.getLanguageManager().getLocalization("#Profile.Cancel"));

            buttonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog; the profile stays unchanged and no reconnect
                    // is started.
                    homeServerManager.unregisterReceiver(ProfileConnectionReceiver.this);
                    dialog.cancel();
                    dialog = null;
                }
            });

            linearLayout.addView(buttonCancel);

            dialog.setTitle(ManagerFactory.getLanguageManager().getLocalization("#Dialog.InvalidCredentials"));
            dialog.setContentView(linearLayout);
            dialog.show();
        } else if (ConnectionEvent.Type.DISCONNECTED == type && (ConnectionEvent.Detail.INVALID_SERVER == description || ConnectionEvent.Detail.ATTEMPTS_EXHAUSTED == description)) {
            // The alert cannot be cancelled, and its only button returns to the profile list.
            Log.e(TAG, "LOG01880: Connection Error : %1$s", description);
            homeServerManager.unregisterReceiver(this);
            final AlertDialog.Builder builder = new AlertDialog.Builder(HomeServerActivity.getInstance());
            builder.setTitle(ManagerFactory.getLanguageManager().getLocalization("#Dialog.ConnectionFailed"));
            builder.setPositiveButton(ManagerFactory.getLanguageManager().getLocalization("#ok"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Here dialog is the listener parameter, not the field, so a credentials
                    // dialog held in the field is not affected.
                    dialog.cancel();
                    GridUiController.getInstance().showNewContent(PageType.Profiles);
                }
            });

            builder.setCancelable(false);
            builder.show();
        } else if (ConnectionEvent.Type.READING_DATA == type && ConnectionEvent.Detail.CORRUPTED_DATA == description) {
            Log.e(TAG, "LOG01881: Connection Error : %1$s", description + "; connection failed due corrupted profile-data; " + "client_design.xml");
            homeServerManager.unregisterReceiver(this);
            LanguageManager languageManager = ManagerFactory.getLanguageManager();

            // Non-cancelable alert: the OK button sets the profile's system and project ids to
            // empty strings and reconnects, and the ESC button returns to the profile list.
            new AlertDialog.Builder(HomeServerActivity.getInstance())
                .setTitle(languageManager.getLocalization("#DownloadedProjectDataCorruptedTitle"))
                .setMessage(languageManager.getLocalization("#DownloadedProjectDataCorruptedMain"))
                .setNegativeButton(languageManager.getLocalization("#OK"), new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        profile.setSystemId("");
                        profile.setProjectId("");
                        GridUiController.getInstance().connectWithProfile(profile, true);
                    }
                })
                .setPositiveButton(languageManager.getLocalization("#ESC"), new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        GridUiController.getInstance().showNewContent(PageType.Profiles);
                    }
                })
                .setCancelable(false)
                .show();
        } else if (ConnectionEvent.Type.CONNECTED == type) {
            // On a successful connection the receiver unregisters and closes any credentials
            // dialog still open.
            homeServerManager.unregisterReceiver(this);

            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }
        } else if (ConnectionEvent.Detail.ATTEMPTS_EXHAUSTED == description) {
            // Reached for ATTEMPTS_EXHAUSTED with any type except DISCONNECTED, which the second
            // branch already handles. For example, RECONNECTING with ATTEMPTS_EXHAUSTED only
            // unregisters and shows no dialog. Unmatched pairs, such as CONNECTING with NONE,
            // leave the receiver registered.
            homeServerManager.unregisterReceiver(this);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(100)
            .append("ProfileConnectionReceiver")
                .append("{\nsuper=").append(super.toString())
                .append(",\nprofile=").append(profile)
                .append(",\ndialog=").append(dialog)
                .append('}').toString();
    }
}
