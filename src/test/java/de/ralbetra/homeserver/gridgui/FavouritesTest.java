/*
 * Drives favourites end to end against a HomeServerStandIn. With favourites mode switched on, the
 * test taps two devices on the page for group id 20 and confirms each dialog. On the Favourites
 * page it then uses each entry's toolbox to move, rename and delete, and checks after every step
 * the ordered names that FavouriteManager returns. Every helper calls TestApp.idle after a click,
 * so dialogs and page changes have settled before the next lookup.
 */
package de.ralbetra.homeserver.gridgui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import de.ralbetra.homeserver.TestApp;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.manager.FavouriteManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.PageType;
import de.ralbetra.homeserver.model.project.IDevice;
import de.ralbetra.homeserver.util.HomeServerProperties;

import homeserver.HomeServerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Favourites kept through the favourites mode of the device pages. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Rule
    public final TestApp.StandIn standIn = new TestApp.StandIn();

    private HomeServerStandIn server;

    @Before
    public void start() throws Exception {
        server = standIn.server;
        TestApp.connect(server);
    }

    /** Taps the row with the text in favourites mode, where the whole row is one button. */
    private static void tapInFavouritesMode(String text) {
        // Rows are scanned in order and the first row whose subtree contains the text is used, so
        // a later row with the same text is never reached.
        for (View row : TestApp.rows()) {
            if (TestApp.find(row, text) != null) {
                List<View> buttons = TestApp.views(row, View::hasOnClickListeners);
                // The last click-listening view in the row is taken as the row's button, which in
                // favourites mode is the one that adds the device or opens its toolbox.
                buttons.get(buttons.size() - 1).performClick();
                TestApp.idle();
                return;
            }
        }
        // Reached only when no row shows the text, and the failure names the text that was looked
        // for.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Clicks a button of the latest dialog by DialogInterface constant, for example
     * BUTTON_POSITIVE to confirm; a ClassCastException follows if the latest dialog is not an
     * AlertDialog.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestApp.idle();
    }

    /**
     * Tapping the row opens the toolbox dialog, then the view whose text equals the action label
     * is clicked inside that dialog's decor view.
     */
    private static void toolbox(String device, String action) {
        tapInFavouritesMode(device);
        Dialog toolbox = ShadowDialog.getLatestDialog();
        TestApp.find(toolbox.getWindow().getDecorView(), action).performClick();
        TestApp.idle();
    }

    /**
     * The names are read fresh from FavouriteManager on each call, so the assertions see the
     * current order, which is the order the move actions change.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (IDevice device : ManagerFactory.getFavouriteManager().getFavorites()) {
            names.add(device.getName());
        }
        return names;
    }

    @Test
    public void favouritesAreAddedRenamedMovedAndDeleted() {
        FavouriteManager favourites = ManagerFactory.getFavouriteManager();
        // The mode is switched before the page is built, so the device rows are laid out as single
        // buttons.
        favourites.toogleFavouriteMode();
        HomeServerProperties kitchen = new HomeServerProperties();
        kitchen.put("id", 20);
        GridUiController.getInstance().showNewContent(PageType.Devices, kitchen);
        TestApp.idle();
        // Each tap opens a confirm dialog and the positive answer adds the device, so the order of
        // the taps gives the order Ceiling light, Evening.
        tapInFavouritesMode("Ceiling light");
        answer(DialogInterface.BUTTON_POSITIVE);
        tapInFavouritesMode("Evening");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Ceiling light", "Evening"), names());

        GridUiController.getInstance().showNewContent(PageType.Favourites);
        TestApp.idle();
        // Up on the second entry swaps it with the first, and Down then swaps it back.
        toolbox("Evening", "Up");
        assertEquals(List.of("Evening", "Ceiling light"), names());
        toolbox("Evening", "Down");
        assertEquals(List.of("Ceiling light", "Evening"), names());

        toolbox("Ceiling light", "Rename");
        ((EditText) TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ceiling light")).setText("Kitchen light");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Kitchen light", "Evening"), names());

        toolbox("Evening", "Delete");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Kitchen light"), names());

        // After restore the list must still read Kitchen light alone, so both the rename and the
        // delete must outlast it.
        favourites.restore();
        assertEquals(List.of("Kitchen light"), names());
    }
}
