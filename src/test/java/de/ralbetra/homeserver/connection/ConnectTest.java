/*
 * Drives connections through the Profiles page against the HomeServerStandIn server supplied by
 * the TestApp.StandIn rule. Each test starts the activity, saves a profile, taps its row, and then
 * waits for a connection event, a dialog or a message the server received. Success is read from
 * the HomeServerManager's last connection event. The server's received list and session count show
 * what went over the socket.
 */
package de.ralbetra.homeserver.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import de.ralbetra.homeserver.TestApp;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.manager.HomeServerManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.PageType;
import de.ralbetra.homeserver.receiver.ConnectionEvent;

import homeserver.HomeServerStandIn;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Connecting with a profile from the Profiles page, against the HomeServer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Rule
    public final TestApp.StandIn standIn = new TestApp.StandIn();

    private HomeServerStandIn server;

    @Before
    public void start() throws Exception {
        // The rule provides the server; this method only keeps a reference so the helpers can read
        // its port and its received messages.
        server = standIn.server;
    }

    private String address() {
        return "127.0.0.1:" + server.getPort();
    }

    private static boolean connected() {
        return ManagerFactory.getHomeServerManager().getLastConnectionEvent() == ConnectionEvent.Type.CONNECTED;
    }

    private void tapProfile(String name, String address, String password) throws Exception {
        TestApp.startHomeServerActivity();
        TestApp.saveProfile(name, address, "admin", password);
        // The Profiles page is shown explicitly and the looper is idled before tapping, so the
        // newly saved row is in the list when it is looked up by name.
        GridUiController.getInstance().showNewContent(PageType.Profiles);
        TestApp.idle();
        TestApp.tapRow(name);
    }

    @Test
    public void tappingAProfileLogsInDownloadsAndShowsTheMenu() throws Exception {
        tapProfile("Stand-in", address(), "secret");
        TestApp.waitFor(() -> GridUiController.getInstance().displayedContent == PageType.Menu);
        // The project downloaded from the server yields two menu items, and the received list must
        // hold "94||" and the request for the project file.
        assertEquals(2, ManagerFactory.getClientProjectManager().getAllMenuItems().size());
        assertTrue(server.getReceived().contains("94||"));
        assertTrue(server.getReceived().contains("GET /quad/client/client_project.xml"));

        // the files are kept for the profile: the next connect fetches none
        int downloads = server.getReceived().size();
        // The received count taken before reconnecting marks where the second connect's messages
        // begin, so the final check searches only those for GET requests.
        HomeServerManager manager = ManagerFactory.getHomeServerManager();
        manager.disconnect();
        // Waiting for zero sessions makes sure the old socket is gone before the same profile
        // connects again.
        TestApp.waitFor(() -> server.getSessionCount() == 0);
        manager.connect(ManagerFactory.getProfileManager().findProfileByName("Stand-in").get(0));
        TestApp.waitFor(ConnectTest::connected);
        assertFalse(server.getReceived().subList(downloads, server.getReceived().size()).stream().anyMatch(m -> m.startsWith("GET ")));
    }

    @Test
    public void wrongPasswordAsksForTheCredentialsAndTheRightOneConnects() throws Exception {
        tapProfile("Stand-in", address(), "wrong");
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog credentials = ShadowDialog.getLatestDialog();
        // The password field is found by the wrong password it still shows; after Save, the stored
        // profile must hold the corrected password.
        EditText password = (EditText) TestApp.find(credentials.getWindow().getDecorView(), "wrong");
        password.setText("secret");
        TestApp.find(credentials.getWindow().getDecorView(), "Save").performClick();
        TestApp.waitFor(ConnectTest::connected);
        assertEquals("secret", ManagerFactory.getProfileManager().findProfileByName("Stand-in").get(0).getPassword());
    }

    @Test
    public void addressWithoutServerSaysConnectionFailed() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port, and closing the socket at once leaves that port
        // with no listener, so the connect attempt fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        tapProfile("Nowhere", "127.0.0.1:" + closedPort, "secret");
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Connection failed") != null);
        assertFalse(connected());
    }

    @Test
    public void quietConnectionIsKeptByPings() throws Exception {
        // With a 300 ms read timeout, the quiet second that follows spans more than three
        // timeouts; the connection must survive it on a single session after "99||" has arrived.
        TestApp.useConfig("READ_TIMEOUT", "300");
        tapProfile("Stand-in", address(), "secret");
        TestApp.waitFor(ConnectTest::connected);
        TestApp.waitFor(() -> server.getReceived().contains("99||"));
        Thread.sleep(1000);
        assertTrue(connected());
        assertEquals(1, server.getSessionCount());
    }

    @Test
    public void disconnectClosesTheSocket() throws Exception {
        tapProfile("Stand-in", address(), "secret");
        TestApp.waitFor(ConnectTest::connected);
        // Exactly one session is open while connected, so the later drop to zero comes from the
        // disconnect.
        assertEquals(1, server.getSessionCount());
        ManagerFactory.getHomeServerManager().disconnect();
        TestApp.waitFor(() -> server.getSessionCount() == 0);
    }
}
