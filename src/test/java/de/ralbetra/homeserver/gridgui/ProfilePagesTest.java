/*
 * Drives the profile pages as a user would. Rows are tapped by their text through TestApp, the
 * mask's six CustomEditText fields are typed into, and dialogs are answered by button label, while
 * ProfileManager is read directly to check what was stored. Adding goes through the + row to the
 * mask and then its Save row. Save returns to Profiles or, on a name clash or an empty name,
 * leaves a dialog open. Each test starts the activity with no profiles, as emptyNameIsRefused
 * relies on, and TestApp.reset clears state afterwards.
 */
package de.ralbetra.homeserver.gridgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import de.ralbetra.homeserver.TestApp;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.views.CustomEditText;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.manager.ProfileManager;
import de.ralbetra.homeserver.model.PageType;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.receiver.ConnectionEvent;

import homeserver.HomeServerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Profiles page, the profile mask and the profile settings, driven as a user taps and types. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePagesTest {

    private ProfileManager profiles;

    @Before
    public void start() {
        TestApp.startHomeServerActivity();
        profiles = ManagerFactory.getProfileManager();
    }

    @After
    public void reset() {
        TestApp.reset();
    }

    /** Types the values into the mask's fields: name, address 1 to 3, user, password. */
    private static void fillMask(String... values) {
        // Fields are gathered across all rows in row order, and that order is taken as name, the
        // three addresses, user, password.
        List<View> fields = new ArrayList<>();
        for (View row : TestApp.rows()) {
            fields.addAll(TestApp.views(row, v -> v instanceof CustomEditText));
        }
        // Exactly six fields must be present; fields past the number of values given are left as
        // they were.
        assertEquals(6, fields.size());
        for (int i = 0; i < values.length; i++) {
            ((CustomEditText) fields.get(i)).setText(values[i]);
        }
    }

    private static void addProfile(String... values) {
        // The + row opens an empty mask; Save stores the profile and leaves the mask unless a
        // dialog stops it.
        TestApp.tapRow("+");
        assertEquals(PageType.Profile_Mask_Text, GridUiController.getInstance().displayedContent);
        fillMask(values);
        TestApp.tapRow("Save");
    }

    private static void tapDialogButton(String label) {
        // Only the most recent dialog is searched, and its button is found by the visible label,
        // which must match exactly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestApp.find(dialog.getWindow().getDecorView(), label).performClick();
        TestApp.idle();
    }

    @Test
    public void addedProfileIsListedAndStored() {
        addProfile("Home", "127.0.0.1:80", "", "", "admin", "secret");
        assertEquals(PageType.Profiles, GridUiController.getInstance().displayedContent);
        Profile stored = profiles.findProfileByName("Home").get(0);
        assertEquals("127.0.0.1:80", stored.getAddress1());
        assertEquals("secret", stored.getPassword());
        boolean listed = false;
        // Any row may show the name; the |= keeps the result true once it is found.
        for (View row : TestApp.rows()) {
            listed |= TestApp.find(row, "Home") != null;
        }
        assertTrue(listed);
    }

    @Test
    public void emptyNameIsRefused() {
        // Only the name and first address are typed; the empty name must bring up the refusal
        // dialog and leave nothing stored.
        addProfile("", "127.0.0.1:80");
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(TestApp.find(refusal.getWindow().getDecorView(), "Please enter a profile name."));
        assertTrue(profiles.getAllProfiles().isEmpty());
    }

    @Test
    public void existingNameAsksToOverwriteDiscardOrCancel() {
        // The second Home brings up the overwrite question; Cancel keeps the mask open and leaves
        // the stored address at 80.
        addProfile("Home", "127.0.0.1:80");
        addProfile("Home", "127.0.0.1:81");
        tapDialogButton("Cancel");
        assertEquals(PageType.Profile_Mask_Text, GridUiController.getInstance().displayedContent);
        assertEquals("127.0.0.1:80", profiles.findProfileByName("Home").get(0).getAddress1());

        // Saving the still-filled mask again asks once more; Overwrite replaces the stored profile
        // instead of adding one, so the count stays 1.
        TestApp.tapRow("Save");
        tapDialogButton("Overwrite");
        assertEquals(1, profiles.getAllProfiles().size());
        assertEquals("127.0.0.1:81", profiles.findProfileByName("Home").get(0).getAddress1());

        // Discard goes back to Profiles and drops the typed address 82.
        addProfile("Home", "127.0.0.1:82");
        tapDialogButton("Discard");
        assertEquals(PageType.Profiles, GridUiController.getInstance().displayedContent);
        assertEquals("127.0.0.1:81", profiles.findProfileByName("Home").get(0).getAddress1());
    }

    @Test
    public void editModeEditsAndDeletesProfiles() {
        addProfile("Home", "127.0.0.1:80");
        addProfile("Office", "127.0.0.1:90");
        // The Edit row puts the list in edit mode, which adds edit and delete buttons to each
        // profile row.
        TestApp.tapRow("Edit");
        View home = null;
        // The loop keeps the last row showing Home; the Office row does not contain that text.
        for (View row : TestApp.rows()) {
            if (TestApp.find(row, "Home") != null) {
                home = row;
            }
        }
        // Each pair is a view tag and the label the tagged view must show; the tagged view must
        // also hold an ImageView with a drawable.
        for (String[] button : new String[][] {{"edit_icon", "Edit"}, {"delete_icon", "Delete"}}) {
            View shown = TestApp.views(home, v -> button[0].equals(v.getTag())).get(0);
            assertFalse(button[0], TestApp.views(shown, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null).isEmpty());
            assertNotNull(button[0], TestApp.find(shown, button[1]));
        }
        // the row's overlays: the row itself, then edit, then delete
        List<View> overlays = TestApp.views(home, View::hasOnClickListeners);
        // The second-to-last overlay is the edit button, which opens the mask for Home.
        overlays.get(overlays.size() - 2).performClick();
        TestApp.idle();
        assertEquals(PageType.Profile_Mask_Text, GridUiController.getInstance().displayedContent);
        // Only the name and first address are retyped, and Save must store the new address under
        // the same name.
        fillMask("Home", "127.0.0.1:8080");
        TestApp.tapRow("Save");
        assertEquals("127.0.0.1:8080", profiles.findProfileByName("Home").get(0).getAddress1());

        // Edit mode is entered again after the save; the Office row's last overlay is delete,
        // which removes the profile at once without a confirm dialog.
        TestApp.tapRow("Edit");
        for (View row : TestApp.rows()) {
            if (TestApp.find(row, "Office") != null) {
                List<View> buttons = TestApp.views(row, View::hasOnClickListeners);
                buttons.get(buttons.size() - 1).performClick();
            }
        }
        TestApp.idle();
        assertEquals(1, profiles.getAllProfiles().size());
        assertEquals("Home", profiles.getAllProfiles().get(0).getName());
    }

    /** Whether the profile's row on the profile settings page shows the default profile's mark. */
    private static boolean marked(String profile) {
        // Looks only at the first row showing the profile and reports whether its check_icon view
        // has a drawable; the cast needs that tagged view to be an ImageView.
        for (View row : TestApp.rows()) {
            if (TestApp.find(row, profile) != null) {
                return !TestApp.views(row, v -> "check_icon".equals(v.getTag()) && ((ImageView) v).getDrawable() != null).isEmpty();
            }
        }
        throw new AssertionError("no row shows " + profile);
    }

    @Test
    public void defaultProfileConnectsOnTheNextStart() throws Exception {
        // The server is stopped in finally, so a failed assertion does not leave it running.
        HomeServerStandIn server = new HomeServerStandIn(0, "admin", "secret").start();
        try {
            // The first profile points at the server's real port; Other is saved directly through
            // TestApp rather than through the mask.
            addProfile("Stand-in", "127.0.0.1:" + server.getPort(), "", "", "admin", "secret");
            TestApp.saveProfile("Other", "127.0.0.1:1", "", "");
            GridUiController.getInstance().showNewContent(PageType.Profile_Settings);
            TestApp.idle();
            assertFalse(marked("Stand-in"));
            TestApp.tapRow("Stand-in");
            assertTrue(marked("Stand-in"));
            assertFalse(marked("Other"));
            // Turning on the default profile stores the flag that the next start reads along with
            // the chosen profile.
            TestApp.tapRow("Use the default profile");
            assertEquals("Stand-in", profiles.getDefaultProfile().getName());
            assertTrue(ManagerFactory.getSettingsManager().useDefaultProfile());

            // A fresh start must connect on its own; waitFor polls until the last connection event
            // is CONNECTED, and the server must count exactly one session.
            ActivityController<?> restart = TestApp.startHomeServerActivity();
            TestApp.waitFor(() -> ManagerFactory.getHomeServerManager().getLastConnectionEvent() == ConnectionEvent.Type.CONNECTED);
            assertEquals(1, server.getSessionCount());
            restart.pause();
        } finally {
            // The app disconnects before the server stops.
            ManagerFactory.getHomeServerManager().disconnect();
            server.stop();
        }
    }
}
