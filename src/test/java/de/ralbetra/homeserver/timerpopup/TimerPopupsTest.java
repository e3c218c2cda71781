/*
 * Drives the timer popups through the app's UI under Robolectric against the server of the
 * TestApp.StandIn rule. Before each test, openTheOverview connects, taps through Building and
 * Kitchen, then taps the Ceiling light row's last touch area and waits for the timer overview. The
 * tests act only through visible text. shown finds a view by its text, and press climbs to the
 * nearest ancestor with a touch listener and taps it. The dialog helpers fill and confirm the
 * numeric input popups. Results are checked in the pipe-separated commands the server received and
 * in the events it stores for timer 40.
 */
package de.ralbetra.homeserver.timerpopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.ralbetra.homeserver.TestApp;
import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.timerpopup.enums.AstroState;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;

import homeserver.HomeServerStandIn;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The timer popups behind the Ceiling light's timer panel, against the stand-in's timer 40 (enabled by tag 41). */
@RunWith(RobolectricTestRunner.class)
public class TimerPopupsTest {

    @Rule
    public final TestApp.StandIn standIn = new TestApp.StandIn();

    /**
     * Copied from the rule before each test so the wait lambdas can reach it.
     */
    private HomeServerStandIn server;

    @Before
    public void openTheOverview() throws Exception {
        server = standIn.server;
        TestApp.connect(server);
        TestApp.tapRow("Building");
        TestApp.tapRow("Kitchen");
        // get() throws if no row shows Ceiling light, which fails the setup at this point.
        View row = TestApp.rows().stream().filter(r -> TestApp.find(r, "Ceiling light") != null).findFirst().get();
        // The row's touch areas are its views that have a touch listener set, in tree order.
        List<View> areas = TestApp.views(row, v -> Shadows.shadowOf(v).getOnTouchListener() != null);
        // the timer panel is the row's last touch area
        TestApp.tap(areas.get(areas.size() - 1));
        TestApp.waitFor(() -> shown("Timer on") != null);
    }

    private static View root() {
        return HomeServerActivity.getInstance().getWindow().getDecorView();
    }

    /** The shown text view with the text, the popup's before the page's: the popup is drawn last. */
    private static TextView shown(String text) {
        TextView found = null;
        // Keeps the last match in tree order rather than the first, so when the popup and the page
        // show the same text, the popup's view is returned.
        for (View v : TestApp.views(root(), v -> v instanceof TextView && v.isShown())) {
            if (((TextView) v).getText().toString().equals(text)) {
                found = (TextView) v;
            }
        }
        return found;
    }


    /** Taps the popup element that shows the text, and waits until the screen no longer matches the text. */
    private static void press(String text, String thenShown) throws InterruptedException {
        View view = shown(text);
        assertNotNull("no " + text, view);
        // The text view itself may have no listener, so the loop climbs parents until one has. If
        // none does, it fails at the root with a cast or null error.
        while (Shadows.shadowOf(view).getOnTouchListener() == null) {
            view = (View) view.getParent();
        }
        TestApp.tap(view);
        // The wait on a text keeps the steps in order. It returns at once when that text is
        // already shown, as in press("After sunrise", "After sunrise").
        TestApp.waitFor(() -> shown(thenShown) != null);
    }

    /** Whether the popup list's entry with the text bears the check mark shown beside the checked entry. */
    private static boolean checked(String entry) {
        TextView text = shown(entry);
        // An entry counts as checked when a shown ImageView has the same parent and top as the
        // text and starts at or beyond the text's right edge.
        return !TestApp.views(root(), v -> v instanceof android.widget.ImageView && v.isShown()
                && v.getParent() == text.getParent() && v.getTop() == text.getTop() && v.getLeft() >= text.getRight()).isEmpty();
    }

    /** The input popup that opened last, once it shows. */
    private static AlertDialog dialog() throws InterruptedException {
        // The popup opens after the press returns, so this waits for it to be showing.
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types digits into the input popup's field as a user does: each one at its position. */
    private static EditText type(AlertDialog dialog, String digitsAtPositions) {
        EditText field = (EditText) TestApp.views(dialog.getWindow().getDecorView(), v -> v instanceof EditText).get(0);
        for (String step : digitsAtPositions.split(" ")) {
            // Each step is a one-digit position followed by the text to insert, so "02 15" inserts
            // 2 at 0 and then 5 at 1. Only positions 0 to 9 can be expressed.
            int position = step.charAt(0) - '0';
            field.setSelection(position);
            field.getText().insert(position, step.substring(1));
        }
        return field;
    }

    /** Types the text's digits in place of the field's and confirms. */
    private static void ok(AlertDialog dialog, String text) {
        StringBuilder steps = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                // Steps take the digits' own indices, so "08:15" becomes "00 18 31 45" and the
                // colon at index 2 is skipped.
                steps.append(steps.length() == 0 ? "" : " ").append(i).append(text.charAt(i));
            }
        }
        // Before confirming, the field must read exactly the intended text.
        assertEquals(text, type(dialog, steps.toString()).getText().toString());
        ok(dialog);
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Clearing the shadow's latest dialog makes the next dialog() call wait for a new popup
        // instead of returning this closed one.
        ShadowAlertDialog.reset();
    }

    @Test
    public void overviewShowsTheEventAndTheSwitchSendsTheTimerState() throws Exception {
        assertNotNull(shown("On"));
        assertNotNull(shown("Time 07:30"));
        assertNotNull(shown("Mo, Tu, We, Th, Fr  / Always"));

        press("On/Off", "Timer off");
        // Switching off must send both a timer command for 40 and a value for tag 41, the tag that
        // enables the timer.
        TestApp.waitFor(() -> server.getReceived().contains("12|40|0") && server.getReceived().contains("1|41|0"));
        press("On/Off", "Timer on");
        TestApp.waitFor(() -> server.getReceived().contains("12|40|1"));

        press("Close", "Ceiling light");
        TestApp.waitFor(() -> shown("Timer on") == null);
    }

    @Test
    public void newEventIsSetThroughThePopupsSentAndShown() throws Exception {
        press("New", "Next");
        press("Time", "Next");
        ok(dialog(), "08:15");
        TestApp.waitFor(() -> shown("08:15") != null);
        press("Sa", "Next");
        // A selected day is marked by a sibling view tagged selected becoming visible.
        TestApp.waitFor(() -> ((View) shown("Sa").getParent()).findViewWithTag("selected").getVisibility() == View.VISIBLE);

        press("Date", "Range");
        press("Date", "Range");
        ok(dialog(), "24.12.27");
        TestApp.waitFor(() -> shown("24.12.27") != null);
        press("OK", "Next");

        press("Astro", "After sunrise");
        // Fixed time is the checked astro choice until After sunrise is picked.
        assertTrue(checked("Fixed time"));
        press("After sunrise", "After sunrise");
        TestApp.waitFor(() -> checked("After sunrise"));
        assertFalse(checked("Fixed time"));
        press("OK", "Next");

        press("Random", "Next");
        ok(dialog(), "00:20");

        press("Next", "On");
        press("Off", "OK");
        press("OK", "Timer on");

        TestApp.waitFor(() -> server.getTimerEvents(40).size() == 2);
        // The server now holds two events, and the new one is read back under key 2L with the same
        // decoder the app uses.
        TimerPopupModel sent = TimerCommunicationUtils.convertBinDataToModel(40, 2, server.getTimerEvents(40).get(2L));
        assertEquals(8, sent.getMainTimeHours());
        assertEquals(15, sent.getMainTimeMin());
        // The day comes from the typed date 24.12.27.
        assertEquals(24, sent.getCalDate().getDay());
        assertEquals(AstroState.SUNRISE_PLUS_OFFSET, sent.getAstroState());
        assertEquals(20, sent.getRandomTimeInMinutes());
        assertEquals(2, sent.getTimerActionId());
        // The third field of the command is the operation, as the test names call it: 2 for a new
        // event here, 3 for an edit and 1 for a delete below.
        assertTrue(server.getReceived().stream().anyMatch(c -> c.startsWith("13|40|2|0|")));

        // the overview shows one event; its second page shows both
        press("Down", "On");
        assertNotNull(shown("Time 07:30"));
        // With After sunrise chosen, the typed 08:15 is shown as the offset from sunrise, beside
        // the random time.
        assertNotNull(shown("Sunrise +08:15 / Random 00:20"));
        assertNotNull(shown("24.12.27 / Always"));
    }

    @Test
    public void editingSendsOpThreeAndDeletingAsksAndSendsOpOne() throws Exception {
        press("Edit", "07:30");
        // Pressing + moves the time on by one minute, from 07:30 to 07:31.
        press("+", "07:31");
        press("Next", "On");
        press("OK", "Timer on");
        TestApp.waitFor(() -> server.getReceived().stream().anyMatch(c -> c.startsWith("13|40|3|1|")));
        TestApp.waitFor(() -> shown("Time 07:31") != null);

        press("Delete", "Delete this event?");
        // This Delete is the confirmation popup's; shown prefers the last match, so it picks the
        // popup's button over the page's.
        press("Delete", "Timer on");
        TestApp.waitFor(() -> server.getTimerEvents(40).isEmpty());
        assertTrue(server.getReceived().stream().anyMatch(c -> c.startsWith("13|40|1|1|")));
        // With no event left, the Edit control disappears from the overview.
        TestApp.waitFor(() -> shown("Edit") == null);
    }

    @Test
    public void anInvalidTimeIsRefused() throws Exception {
        press("New", "Next");
        press("Time", "Next");
        AlertDialog dialog = dialog();
        // no hour starts with 9
        assertEquals("00:00", type(dialog, "09").getText().toString());
        // An out-of-range hour such as 25 can be typed, but it disables OK.
        assertEquals("25:00", type(dialog, "02 15").getText().toString());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // Typing 3 at position 1 turns the field into the valid 23:00, and OK is enabled again.
        assertEquals("23:00", type(dialog, "13").getText().toString());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }
}
