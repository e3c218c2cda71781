/*
 * Checks how pages build their grid views from the design: overlays and the content list get
 * margins and sizes copied from design areas, navigation overlays switch pages, unreadable font
 * colours fall back, a pressed panel shows a foreground until it is released, and the plug-in
 * title strip lays its items out side by side. Some tests only start the activity and others also
 * connect a HomeServerStandIn; stop resets the app after every test and stops the server only if
 * connect started one.
 */
package de.ralbetra.homeserver.gridgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.ralbetra.homeserver.TestApp;
import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.engine.GridContentPresenter;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.Font;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.views.devsmartLib.HorizontalListView;
import de.ralbetra.homeserver.model.PageType;
import de.ralbetra.homeserver.util.FontUtils;

import homeserver.HomeServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The grid views as the pages build them from the design. */
@RunWith(RobolectricTestRunner.class)
public class GridViewsTest {

    private HomeServerStandIn server;

    @After
    public void stop() throws Exception {
        TestApp.reset();
        if (server != null) {
            server.stop();
        }
    }

    private static void assertPlacedAt(Area area, View view) {
        // Placement is by FrameLayout margins: the area's x and y must equal the left and top
        // margins, and its width and height the layout size.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(area.x, params.leftMargin);
        assertEquals(area.y, params.topMargin);
        assertEquals(area.width, params.width);
        assertEquals(area.height, params.height);
    }

    @Test
    public void pageIsLaidOutAtTheDesignsAreasAndItsButtonsClick() {
        TestApp.startHomeServerActivity();
        GridUiController controller = GridUiController.getInstance();
        GuiElement menu = null;
        // The menu element is found by id in the design; if several ids matched, the last one
        // would be used.
        for (GuiElement element : controller.getIntegrator().getDesign()) {
            if (GridUiController.NAV_BTN_MENU.equals(element.id)) {
                menu = element;
            }
        }
        View menuOverlay = controller.navMenuButtons.get(GridUiController.NAV_BTN_MENU_CLICK);
        assertPlacedAt(menu.area, menuOverlay);
        // A y above 0 makes sure the matching margins are not just zeros.
        assertTrue(menu.area.y > 0);
        assertPlacedAt(controller.getIntegrator().getContentArea(), GridContentPresenter.getInstance().getContentListView());

        // Before any tap, the page shown after start is Profiles.
        assertEquals(PageType.Profiles, controller.displayedContent);
        View system = null;
        for (GuiElement element : controller.getIntegrator().getDesign()) {
            if ("nav_system".equals(element.id)) {
                // The system overlay is found among the menu overlay's siblings by the position of
                // the nav_system area.
                system = overlayAt(((ViewGroup) menuOverlay.getParent()), element.area);
            }
        }
        system.performClick();
        TestApp.idle();
        assertEquals(PageType.System, controller.displayedContent);
    }

    private static View overlayAt(ViewGroup parent, Area area) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            // A child matches on left and top margin alone, and only if it has click listeners, so
            // other views at the same spot are skipped.
            if (child.hasOnClickListeners() && params.leftMargin == area.x && params.topMargin == area.y) {
                return child;
            }
        }
        throw new AssertionError("no overlay at " + area);
    }

    private void connect() throws Exception {
        server = new HomeServerStandIn(0, "admin", "secret").start();
        TestApp.connect(server);
    }

    @Test
    public void unreadableFontColoursFallBackInsteadOfFailing() {
        TestApp.startHomeServerActivity();
        GuiText text = new GuiText();
        // Every colour of the font is unreadable; applyFont must still finish, with white text and
        // a zero shadow radius.
        text.font = new Font("broken", "#zz", 10, "#zz", "#zz", "#zz", 1, 1);
        TextView view = new TextView(HomeServerActivity.getInstance());
        FontUtils.applyFont(view, text, new Area(0, 0, 100, 20));
        assertEquals(Color.WHITE, view.getCurrentTextColor());
        assertEquals(0, view.getShadowRadius(), 0);
    }

    @Test
    public void pressedPanelShowsItsOverlayUntilReleased() throws Exception {
        connect();
        // Id 20 is the Kitchen device group in the project ProjectFilesTest reads from
        // HomeServerStandIn, so the first row has a touch area.
        GridUiController.getInstance().showNewContent(PageType.Devices, properties(20));
        TestApp.idle();
        ListView list = GridContentPresenter.getInstance().getContentListView();
        View area = TestApp.views(list.getChildAt(0), v -> Shadows.shadowOf(v).getOnTouchListener() != null).get(0);
        long now = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The foreground is set on the down event and cleared by the up event 50 ms later, with no
        // idle in between.
        assertNotNull(area.getForeground());
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(area.getForeground());
    }

    private static de.ralbetra.homeserver.util.HomeServerProperties properties(int id) {
        de.ralbetra.homeserver.util.HomeServerProperties properties = new de.ralbetra.homeserver.util.HomeServerProperties();
        properties.put("id", id);
        return properties;
    }

    @Test
    public void horizontalListShowsThePlugInTitles() throws Exception {
        connect();
        HorizontalListView titles = (HorizontalListView) TestApp.views(
                de.ralbetra.homeserver.android.HomeServerActivity.getInstance().getWindow().getDecorView(),
                v -> v instanceof HorizontalListView).get(0);
        assertEquals(5, titles.getAdapter().getCount());
        // The list creates its children in a layout pass, so it is measured and laid out at 1000 ×
        // 60 before the children are counted.
        titles.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        titles.layout(0, 0, 1000, 60);
        assertEquals(5, titles.getChildCount());
        // The second item starts at or after the first one's right edge, so the two do not
        // overlap.
        assertTrue(titles.getChildAt(1).getLeft() >= titles.getChildAt(0).getRight());
    }

}
