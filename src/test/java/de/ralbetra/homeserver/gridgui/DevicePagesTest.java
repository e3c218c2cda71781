/*
 * Drives the app, connected to a HomeServerStandIn, through its menu, floor, room and device pages
 * by tapping rows and panel touch areas, then checks traffic in both directions: the exact
 * messages the server received, and the texts, pictures and dialogs the views show after the
 * server echoes or pushes tag values. Each test starts from the connection made in start, and most
 * then open a room page with tapRow, so row and touchArea only see what the current page has laid
 * out. Changes that arrive later are awaited with TestApp.waitFor rather than asserted at once.
 */
package de.ralbetra.homeserver.gridgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import de.ralbetra.homeserver.TestApp;
import de.ralbetra.homeserver.gridgui.engine.GridContentPresenter;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.manager.HomeServerManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.PageType;
import de.ralbetra.homeserver.parser.ClientTemplateParser;
import de.ralbetra.homeserver.template.CommunicationType;

import homeserver.HomeServerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Browsing the stand-in's project and operating its devices. */
@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {

    @Rule
    public final TestApp.StandIn standIn = new TestApp.StandIn();

    private HomeServerStandIn server;

    @Before
    public void start() throws Exception {
        server = standIn.server;
        // Every test begins on the page the connect leaves, which
        // menuTilesAndStatusBarFollowTheLiveTags relies on when it looks up the Kitchen and
        // Building rows without tapping.
        TestApp.connect(server);
    }

    /** The row of the content list, as shown, that holds the text. */
    private static View row(String text) {
        ListView list = GridContentPresenter.getInstance().getContentListView();
        // Only rows currently attached as children of the list are searched, so a row that is not
        // laid out fails the test just like a missing one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The touch areas of a row's panels, left to right. */
    private static List<View> touchAreas(View view) {
        // A view counts as a touch area only when its Robolectric shadow reports a touch listener;
        // views that have only click listeners are left out.
        return TestApp.views(view, v -> Shadows.shadowOf(v).getOnTouchListener() != null);
    }

    private static View touchArea(String rowText, int index) {
        // Index 0 is the row's first touch area; the dimmer test uses 1 to step up and 0 to step
        // down.
        return touchAreas(row(rowText)).get(index);
    }

    private static android.widget.EditText editText(View view) {
        List<View> found = TestApp.views(view, v -> v instanceof android.widget.EditText);
        // Returns the first EditText or null, so callers can also use it to tell whether a popup
        // or PIN dialog is still open.
        return found.isEmpty() ? null : (android.widget.EditText) found.get(0);
    }

    /** The pictures a view shows, in drawing order: a changed LED changes them. */
    private static List<Object> drawables(View view) {
        List<Object> found = new ArrayList<>();
        for (View image : TestApp.views(view, v -> v instanceof android.widget.ImageView)) {
            // The drawables are kept as plain objects so two snapshots can be compared with
            // equals; an ImageView without a picture adds null.
            found.add(((android.widget.ImageView) image).getDrawable());
        }
        return found;
    }

    private void openKitchen() throws Exception {
        TestApp.tapRow("Building");
        // Checking the page after each tap shows which of the two taps failed to navigate.
        assertEquals(PageType.Floors, GridUiController.getInstance().displayedContent);
        TestApp.tapRow("Kitchen");
        assertEquals(PageType.Devices, GridUiController.getInstance().displayedContent);
    }

    @Test
    public void menuFloorsRoomsDevicesAndBack() throws Exception {
        openKitchen();
        // The freshly opened kitchen shows the ceiling light as Off, the state the switch test
        // expects to turn into On after one tap.
        assertNotNull(TestApp.find(row("Ceiling light"), "Off"));
        GridUiController controller = GridUiController.getInstance();
        controller.handleBackButton();
        TestApp.idle();
        // One back step leaves the devices page for the floors page and a second reaches the menu,
        // with TestApp.idle run before each check.
        assertEquals(PageType.Floors, controller.displayedContent);
        controller.handleBackButton();
        TestApp.idle();
        assertEquals(PageType.Menu, controller.displayedContent);
    }

    @Test
    public void switchIsSetByTheServersEchoAndByItsPushes() throws Exception {
        openKitchen();
        TestApp.tap(touchArea("Ceiling light", 0));
        // The message is awaited first and the On text only after it, so the row is expected to
        // change once the server has the message.
        TestApp.waitFor(() -> server.getReceived().contains("1|100|1"));
        TestApp.waitFor(() -> TestApp.find(row("Ceiling light"), "On") != null);

        // A push of 0 on tag 100, the tag in the message just sent, returns the label to Off
        // without any tap.
        server.push(100, "0");
        TestApp.waitFor(() -> TestApp.find(row("Ceiling light"), "Off") != null);
    }

    @Test
    public void sceneIsRecalledAndSequenceStarted() throws Exception {
        openKitchen();
        // At least one ImageView in the Evening row must already show a picture before it is
        // tapped.
        assertTrue(drawables(row("Evening")).stream().anyMatch(java.util.Objects::nonNull));
        TestApp.tap(touchArea("Evening", 0));
        TestApp.waitFor(() -> server.getReceived().contains("21|50|2"));
        TestApp.tap(touchArea("Blinds", 0));
        // Each row sends its own message, so the scene and the blinds are checked against
        // different exact strings.
        TestApp.waitFor(() -> server.getReceived().contains("20|60|1"));
    }

    @Test
    public void dimmerStepsUpAndDown() throws Exception {
        TestApp.tapRow("Building");
        TestApp.tapRow("Living room");
        // The dimmer starts at 40%: touch area 1 raises it to 50 and area 0 lowers it back to 40,
        // so each tap moves 10, and the value goes out with a decimal point, as in 50.0.
        assertNotNull(TestApp.find(row("Dimmer"), "40%"));
        TestApp.tap(touchArea("Dimmer", 1));
        TestApp.waitFor(() -> server.getReceived().contains("1|101|50.0"));
        // The row's percentage follows the new value once it has been sent.
        TestApp.waitFor(() -> TestApp.find(row("Dimmer"), "50%") != null);
        TestApp.tap(touchArea("Dimmer", 0));
        TestApp.waitFor(() -> server.getReceived().contains("1|101|40.0"));
    }

    /**
     * Returns the showing dialog that holds an EditText, or null; dialogs without one are skipped,
     * so null also means the PIN dialog has closed.
     */
    private static android.app.Dialog pinDialog() {
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && editText(shown.getWindow().getDecorView()) != null) {
                return shown;
            }
        }
        return null;
    }

    @Test
    public void actionWithPinRunsOnlyWithTheRightPin() throws Exception {
        openKitchen();
        TestApp.tap(touchArea("Garage door", 0));
        TestApp.waitFor(() -> pinDialog() != null);
        android.app.Dialog dialog = pinDialog();
        android.widget.EditText pin = editText(dialog.getWindow().getDecorView());
        // The PIN is only set as text, with no confirm action, so the dialog must react to the
        // text as it changes.
        pin.setText("9999");
        TestApp.idle();
        // The pause gives a wrongly accepted PIN time to send and close the dialog before the
        // check that it is still showing.
        Thread.sleep(300);
        assertTrue(dialog.isShowing());
        pin.setText("1234");
        TestApp.idle();
        TestApp.waitFor(() -> server.getReceived().contains("1|102|1"));
        // Exactly one message with this prefix shows that the wrong PIN sent nothing and the right
        // one sent once.
        assertEquals(1, server.getReceived().stream().filter(m -> m.startsWith("1|102|")).count());
    }

    @Test
    public void urlCallOnATileWithPinWaitsForThePin() throws Exception {
        // The menu item with a PIN and a URL call is built in code and added to the project, so
        // the menu has to be shown again before its tile can be tapped.
        de.ralbetra.homeserver.model.project.MenuItem door = new de.ralbetra.homeserver.model.project.MenuItem();
        door.text1 = "Door app";
        door.hasPin = true;
        door.pinTag = 300;
        door.menuCommands.add(new de.ralbetra.homeserver.model.project.MenuCommandCallURL("org.example.door"));
        de.ralbetra.homeserver.manager.ManagerFactory.getClientProjectManager().addMenuItem(door);
        GridUiController.getInstance().showNewContent(PageType.Menu);
        TestApp.idle();
        TestApp.tapRow("Door app");
        TestApp.waitFor(() -> pinDialog() != null);
        // A second showing dialog at this point, before the PIN is entered, fails the test.
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(android.app.Dialog::isShowing).count());
        editText(pinDialog().getWindow().getDecorView()).setText("1234");
        // Once the PIN is entered, the PIN dialog must be gone and an alert dialog showing.
        TestApp.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing() && pinDialog() == null);
    }

    @Test
    public void menuTilesAndStatusBarFollowTheLiveTags() throws Exception {
        // The status bar is read from the whole window, while the Kitchen tile's count and the
        // Building tile's pictures come from tags that the pushes below change.
        View root = de.ralbetra.homeserver.android.HomeServerActivity.getInstance().getWindow().getDecorView();
        // the status bar's short form rounds to whole degrees
        assertNotNull(TestApp.find(root, "22 °C"));
        assertNotNull(TestApp.find(root, "7 °C"));
        assertNotNull(TestApp.find(row("Kitchen"), "2"));
        // The Building tile's pictures are saved first, so that after a push of 1 on tag 100 at
        // least one of them must differ.
        List<Object> off = drawables(row("Building"));
        server.push(100, "1");
        TestApp.waitFor(() -> !drawables(row("Building")).equals(off));
        server.push(103, "5");
        // A push of 5 on tag 103 replaces the Kitchen tile's 2 with 5.
        TestApp.waitFor(() -> TestApp.find(row("Kitchen"), "5") != null);
    }

    @Test
    public void menuButtonStartsTheHistoryAfresh() throws Exception {
        openKitchen();
        GridUiController controller = GridUiController.getInstance();
        // Pressing the menu button after the kitchen navigation, then back, still shows the menu,
        // so back finds no earlier page to return to.
        controller.navMenuButtons.get(GridUiController.NAV_BTN_MENU_CLICK).performClick();
        TestApp.idle();
        assertEquals(PageType.Menu, controller.displayedContent);
        controller.handleBackButton();
        TestApp.idle();
        assertEquals(PageType.Menu, controller.displayedContent);
    }

    /** How many temporary receivers watch the tag. */
    private static int watching(long tag) throws ReflectiveOperationException {
        // Reads the manager's private map by reflection; it maps a tag id to its list of temporary
        // receivers, and a tag with no entry counts as zero.
        java.lang.reflect.Field field = HomeServerManager.class.getDeclaredField("tempTagValueReceiverMapping");
        field.setAccessible(true);
        List<?> receivers = ((java.util.Map<Long, List<?>>) field.get(ManagerFactory.getHomeServerManager())).get(tag);
        return receivers == null ? 0 : receivers.size();
    }

    @Test
    public void popupThatClosesOnALogicStopsWatchingItsSlots() throws Exception {
        // the heating popup closes itself once its value is 30
        new ClientTemplateParser().parse(new java.io.ByteArrayInputStream(("<templates><template id=\"setpoint\">"
                + "<panel pos=\"1\" layout=\"device_row\" click=\"1\"><action_up type=\"popup\" id=\"1\" click=\"1\"/></panel>"
                + "<logic id=\"at30\"><slot id=\"value\" compare=\"30\"/></logic>"
                + "<popup id=\"1\" layout=\"popup.content\" close_slot=\"at30\"><button layout=\"popup.close\" type=\"1\" text=\"#OK\"/></popup>"
                + "</template></templates>").getBytes(java.nio.charset.StandardCharsets.UTF_8)), CommunicationType.TAG);
        // The template is parsed before the living room page is opened, so the page is built after
        // it; the count taken before opening is the baseline that closing must restore.
        TestApp.tapRow("Building");
        TestApp.tapRow("Living room");
        View root = de.ralbetra.homeserver.android.HomeServerActivity.getInstance().getWindow().getDecorView();
        int before = watching(104);
        TestApp.tap(touchArea("Heating", 0));
        TestApp.waitFor(() -> TestApp.find(root, "OK") != null);
        // Opening the popup adds at least one temporary receiver on tag 104.
        assertTrue(watching(104) > before);

        // A push of 30 meets the logic's compare value, so the popup closes and the count on tag
        // 104 must fall back to exactly the baseline.
        server.push(104, "30");
        TestApp.waitFor(() -> TestApp.find(root, "OK") == null);
        assertEquals(before, watching(104));
    }

    @Test
    public void popupSendsItsValueAndClosesWithItsButtonAndWithBack() throws Exception {
        TestApp.tapRow("Building");
        TestApp.tapRow("Living room");
        TestApp.tap(touchArea("Heating", 0));
        View root = de.ralbetra.homeserver.android.HomeServerActivity.getInstance().getWindow().getDecorView();
        TestApp.waitFor(() -> editText(root) != null);
        android.widget.EditText value = editText(root);
        // The popup's field starts at 21; the edited 24 goes out on the editor's done action as a
        // message for tag 104.
        assertEquals("21", value.getText().toString());
        value.setText("24");
        value.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        TestApp.waitFor(() -> server.getReceived().contains("1|104|24"));

        // the slider sends the step its release point stands for: 60 % of the way from 5 to 30
        View slider = TestApp.views(root, v -> v instanceof android.widget.ImageView && Shadows.shadowOf(v).getOnTouchListener() != null).get(0);
        long now = android.os.SystemClock.uptimeMillis();
        // The press lands at x 0, the slider's left end; the value comes from where the finger is
        // released.
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 0, 5, 0));
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP,
                slider.getLayoutParams().width * 0.6f, 5, 0));
        // Released at 0.6 of the layout width: 5 + 0.6 × (30 − 5) = 20, which is sent on tag 104
        // and then written back into the field.
        TestApp.waitFor(() -> server.getReceived().contains("1|104|20"));
        TestApp.waitFor(() -> "20".equals(value.getText().toString()));

        // the popup's close button is the last element it draws
        List<View> areas = touchAreas(root);
        TestApp.tap(areas.get(areas.size() - 1));
        // the button's action runs on its own thread
        TestApp.waitFor(() -> editText(root) == null);
        // After the popup closes, the Heating row shows the last sent value, 20 °C.
        TestApp.waitFor(() -> TestApp.find(row("Heating"), "20 °C") != null);

        TestApp.tap(touchArea("Heating", 0));
        TestApp.waitFor(() -> editText(root) != null);
        // Back with the popup open closes only the popup, and the page stays on Devices.
        GridUiController.getInstance().handleBackButton();
        TestApp.idle();
        assertEquals(null, editText(root));
        assertEquals(PageType.Devices, GridUiController.getInstance().displayedContent);
    }
}
