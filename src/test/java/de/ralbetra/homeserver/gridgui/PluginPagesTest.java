package de.ralbetra.homeserver.gridgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
        assertNotNull(TestApp.find(panel, "7.0 °C"));
        server.push(201, "9.5");
        TestApp.waitFor(() -> TestApp.find(panel, "9.5 °C") != null);
    }
}
