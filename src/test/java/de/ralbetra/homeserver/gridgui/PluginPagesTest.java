/*
 * Opens plug-in pages by instance id through GridUiController.showPlugIn and checks what the
 * HomeServerStandIn's data makes appear. The pages under test are a weather station that updates
 * when the server pushes a tag, a message archive listed newest first, a camera picture with its
 * button, and a camera archive whose viewer steps through its pictures. Views are found by
 * searching the activity's window for texts, adapter types or solid-colour bitmaps. Pictures and
 * lists arrive over the network, so the tests poll with TestApp.waitFor instead of asserting
 * straight after idle, and they check the app's requests through server.getReceived.
 */
package de.ralbetra.homeserver.gridgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import de.ralbetra.homeserver.TestApp;
import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.adapter.WeatherStationArrayAdapter;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.model.PageType;

import homeserver.HomeServerStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plug-in pages, against the stand-in's plug-in instances. */
@RunWith(RobolectricTestRunner.class)
public class PluginPagesTest {

    @Rule
    public final TestApp.StandIn standIn = new TestApp.StandIn();

    private HomeServerStandIn server;

    @Before
    public void start() throws Exception {
        server = standIn.server;
        TestApp.connect(server);
    }

    /**
     * The adapter is asked for a fresh view of position 0 rather than a child of the list, so the
     * check does not depend on layout; the loop only ever returns its first match.
     */
    private static View weatherPanel() {
        View root = HomeServerActivity.getInstance().getWindow().getDecorView();
        for (View list : TestApp.views(root, v -> v instanceof ListView && ((ListView) v).getAdapter() instanceof WeatherStationArrayAdapter)) {
            ListView panels = (ListView) list;
            return panels.getAdapter().getView(0, null, panels);
        }
        throw new AssertionError("no weather panels");
    }

    @Test
    public void weatherStationShowsItsLiveValues() throws Exception {
        GridUiController.getInstance().showPlugIn(9, 0);
        TestApp.idle();
        assertEquals(PageType.Plugin, GridUiController.getInstance().displayedContent);
        View panel = weatherPanel();
        assertNotNull(TestApp.find(panel, "Outside"));
        assertNotNull(TestApp.find(panel, "Temperature"));
        // The temperature is shown with one decimal and its unit, the humidity as a whole number
        // with a percent sign.
        assertNotNull(TestApp.find(panel, "7.0 °C"));
        assertNotNull(TestApp.find(panel, "Humidity"));
        assertNotNull(TestApp.find(panel, "64 %"));
        // The pushed value for tag 201 must reach the panel view built earlier, so the view
        // updates in place, and waitFor polls until it shows 9.5 °C.
        server.push(201, "9.5");
        TestApp.waitFor(() -> TestApp.find(panel, "9.5 °C") != null);
    }

    /** The first list shown whose adapter is of the type, once it has the count of rows. */
    private static ListView list(Class<?> adapterType, int rows) throws InterruptedException {
        View root = HomeServerActivity.getInstance().getWindow().getDecorView();
        // The supplier runs the search again on each call, so the wait sees lists that appear or
        // fill in later; a list counts only once its adapter holds at least the given number of
        // rows.
        java.util.function.Supplier<java.util.List<View>> lists = () -> TestApp.views(root,
                v -> v instanceof ListView && adapterType.isInstance(((ListView) v).getAdapter()) && ((ListView) v).getAdapter().getCount() >= rows);
        TestApp.waitFor(() -> !lists.get().isEmpty());
        // After the wait the search runs once more and the first match in window order is
        // returned.
        return (ListView) lists.get().get(0);
    }

    @Test
    public void messageArchiveListsTheMessagesNewestFirst() throws Exception {
        GridUiController.getInstance().showPlugIn(8, 0);
        TestApp.idle();
        ListView messages = list(de.ralbetra.homeserver.gridgui.adapter.MessageLogArrayAdapter.class, 2);
        // Row 0 must hold the newest message, so the archive is sorted newest first.
        View newest = messages.getAdapter().getView(0, null, messages);
        assertNotNull(TestApp.find(newest, "Smoke alarm tested"));
        assertNotNull(TestApp.find(newest, "14.12.2026 06:30:00"));
        assertNotNull(TestApp.find(messages.getAdapter().getView(1, null, messages), "Window open in the kitchen"));
        // The archive request line must appear exactly as the server recorded it.
        assertTrue(server.getReceived().contains("GET /quad/msg/81/2147483647"));
    }

    @Test
    public void cameraShowsThePictureAndItsButtonSendsItsValue() throws Exception {
        GridUiController.getInstance().showPlugIn(5, 0);
        TestApp.idle();
        View root = HomeServerActivity.getInstance().getWindow().getDecorView();
        // A picture is recognised by its pixel at (1,1) having the expected colour, so the wait
        // ends only when the downloaded image is decoded and shown.
        TestApp.waitFor(() -> showsPicture(root, 0xff2878c8));
        assertTrue(server.getReceived().contains("GET /quad/cam/entrance.png"));

        // the button's click overlay lies beside it, over the picture
        View buttons = (View) TestApp.find(root, "Open").getParent().getParent();
        // The label's grandparent holds the button together with its overlay; clicking what
        // TestApp.clickable finds there must make the server receive the button's value message.
        TestApp.clickable(buttons).performClick();
        TestApp.waitFor(() -> server.getReceived().contains("1|102|1"));
    }

    /** Whether a shown picture inside the view is the solid colour. */
    private static boolean showsPicture(View view, int color) {
        // Only shown ImageViews holding a BitmapDrawable count, and reading the pixel at (1,1)
        // needs bitmaps of at least 2 by 2.
        return !TestApp.views(view, v -> v instanceof android.widget.ImageView && v.isShown()
                && ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v).getDrawable()).getBitmap().getPixel(1, 1) == color).isEmpty();
    }

    @Test
    public void cameraArchiveShowsThumbnailsAndStepsThroughThePictures() throws Exception {
        GridUiController.getInstance().showPlugIn(6, 0);
        TestApp.idle();
        ListView thumbnails = list(de.ralbetra.homeserver.gridgui.adapter.CamArchiveListArrayAdapter.class, 1);
        // newest first, two a row
        TestApp.waitFor(() -> thumbnails.getChildCount() > 0 && showsPicture(thumbnails.getChildAt(0), 0xffdcc828)
                && showsPicture(thumbnails.getChildAt(0), 0xff3cb43c));
        // The first row of thumbnails must carry the newest picture's time.
        View first = thumbnails.getChildAt(0);
        assertNotNull(TestApp.find(first, "14.12.2026 07:30:00"));

        // Clicking the first row opens the viewer; the wait needs the counter 1/3, the colour and
        // a TouchImageView, so the clicks that follow land on an open viewer.
        TestApp.clickable(first).performClick();
        View root = HomeServerActivity.getInstance().getWindow().getDecorView();
        TestApp.waitFor(() -> TestApp.find(root, "1/3") != null && showsPicture(root, 0xffdcc828)
                && !TestApp.views(root, v -> v instanceof de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv.TouchImageView).isEmpty());
        // the picture's menu: close, left and right
        menuControls(root, "1/3").get(2).performClick();
        // Index 2 (right) moves to picture 2 of 3, and its colour and time must change with it.
        TestApp.waitFor(() -> TestApp.find(root, "2/3") != null && showsPicture(root, 0xff3cb43c));
        assertNotNull(TestApp.find(root, "14.12.2026 07:15:00"));
        // Index 1 (left) goes back to 1/3, then index 0 closes the viewer, which must remove every
        // TouchImageView.
        menuControls(root, "2/3").get(1).performClick();
        TestApp.waitFor(() -> TestApp.find(root, "1/3") != null);
        menuControls(root, "1/3").get(0).performClick();
        TestApp.idle();
        assertTrue(TestApp.views(root, v -> v instanceof de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv.TouchImageView).isEmpty());
    }

    /**
     * Collects the clickable views under the counter's parent in tree order; callers rely on that
     * order being close, left, right, and on the counter text to locate the menu.
     */
    private static java.util.List<View> menuControls(View root, String counter) {
        return TestApp.views((View) TestApp.find(root, counter).getParent(), View::hasOnClickListeners);
    }
}
