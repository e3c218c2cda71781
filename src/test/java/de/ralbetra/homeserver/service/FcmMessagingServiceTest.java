/*
 * Runs FcmMessagingService as Robolectric creates it and checks where a push ends up. When
 * HomeServerActivity has been started, onMessageReceived broadcasts a PushReceivedIntent. Without
 * it, the service posts a notification that opens the activity and sends no broadcast. A new token
 * is broadcast as an FcmTokenModifiedIntent. Results are read back from Robolectric's shadows of
 * the application and the notification manager, and TestApp.reset runs after each test.
 */
package de.ralbetra.homeserver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import de.ralbetra.homeserver.TestApp;
import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.intents.FcmTokenModifiedIntent;
import de.ralbetra.homeserver.intents.PushReceivedIntent;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Push messages handed to the app's push handler as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {

    @After
    public void reset() {
        TestApp.reset();
    }

    private static FcmMessagingService service() {
        // create() runs the service's onCreate before any message is handed to it, as a started
        // service would have.
        return Robolectric.buildService(FcmMessagingService.class).create().get();
    }

    private static RemoteMessage message(String data, String body) {
        // A null argument leaves out the data map or the notification part entirely, so a test can
        // send data only, a body only, both or neither.
        return new RemoteMessage("sender", "push", data == null ? null : Collections.singletonMap("message", data),
                body == null ? null : new RemoteMessage.Notification(body));
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Takes the most recent broadcast; with none sent, get(-1) throws and the test fails right
        // here.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void inTheForegroundTheMessageGoesToTheApp() {
        TestApp.startHomeServerActivity();
        FcmMessagingService service = service();

        service.onMessageReceived(message("Door open", null));
        assertEquals("Door open", PushReceivedIntent.getMessage(lastBroadcast()));
        // When both are present, the notification body wins over the data entry.
        service.onMessageReceived(message("Door open", "Window open"));
        assertEquals("Window open", PushReceivedIntent.getMessage(lastBroadcast()));
        service.onMessageReceived(message(null, null));
        // With neither data nor body, the broadcast message is a single question mark.
        assertEquals("?", PushReceivedIntent.getMessage(lastBroadcast()));
    }

    @Test
    public void inTheBackgroundTheMessageIsANotificationThatOpensTheApp() {
        service().onMessageReceived(message("Door open", null));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Door open", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's channel id is the service's class name.
        assertEquals(FcmMessagingService.class.getName(), notification.getChannelId());
        Intent tap = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeServerActivity.class.getName(), tap.getComponent().getClassName());
        // The background path must not broadcast at all.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void aNewTokenIsSentToTheApp() {
        service().onNewToken("token-1");
        assertEquals("token-1", FcmTokenModifiedIntent.getToken(lastBroadcast()));
    }
}
