/*
 * Receives Firebase Cloud Messaging pushes and registration tokens and passes them on to the app.
 * onMessageReceived creates the notification channel on the first message, takes the text from the
 * data payload or the notification body, and calls showNotification. That method sends the text to
 * the app as a PushReceivedIntent when the app is in the foreground. Otherwise it posts a
 * notification that opens HomeServerActivity. onNewToken forwards each token as an
 * FcmTokenModifiedIntent.
 */
package de.ralbetra.homeserver.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.ralbetra.homeserver.Vendor;
import de.ralbetra.homeserver.android.Application;
import de.ralbetra.homeserver.android.ForegroundState;
import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.android.R;
import de.ralbetra.homeserver.android.VendorConfig;
import de.ralbetra.homeserver.intents.FcmTokenModifiedIntent;
import de.ralbetra.homeserver.intents.PushReceivedIntent;
import de.ralbetra.homeserver.util.LogUtil;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class FcmMessagingService extends FirebaseMessagingService {

    private static final String LOG_TAG = LogUtil.getTag(FcmMessagingService.class);

    /**
     * The class name doubles as the channel id, which links the channel created here to every
     * notification built in showNotification.
     */
    private static final String CHANNEL_ID = FcmMessagingService.class.getName();

    private static boolean channelCreated = false;

    private static Uri getResourceUri(Context context, int id) {
        return Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE
                        + "://"
                        + context.getResources().getResourcePackageName(id)
                        + '/'
                        + context.getResources().getResourceTypeName(id)
                        + '/'
                        + context.getResources().getResourceEntryName(id)
        );
    }

    private static String getNotificationTitle() {
        return VendorConfig.VENDOR == Vendor.FELLER ? "FELLER Notification" : "GIRA Notification";
    }

    /**
     * Channels exist only from Android O (API 26). On older versions this method does nothing, and
     * the builder's own sound, lights and priority take effect instead.
     */
    private static void createNotificationChannel2(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes.Builder audioAttrBuilder = new AudioAttributes.Builder();
            audioAttrBuilder.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION);
            audioAttrBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
            audioAttrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getNotificationTitle(), NotificationManager.IMPORTANCE_HIGH);
            channel.canBypassDnd();
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setSound(getResourceUri(ctx, R.raw.gira_push), audioAttrBuilder.build());

            NotificationManager NM = ctx.getSystemService(NotificationManager.class);
            NM.createNotificationChannel(channel);
        }
    }

    private int getNotificationIcon() {
        // From Lollipop on, small icons are drawn as white silhouettes, so the white push icon is
        // picked. Older versions get the launcher icon.
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (VendorConfig.VENDOR == Vendor.FELLER) {
            return useWhiteIcon ? R.mipmap.ic_push_icon_feller : R.mipmap.ic_launcher_feller;
        } else {
            return useWhiteIcon ? R.drawable.ic_push_icon : R.drawable.ic_launcher;
        }
    }

    /**
     * Show push message
     *
     * @param message the message
     */
    public void showNotification(String message) {
        // While the app is in the foreground, no system notification is posted and only the intent
        // carries the text.
        if (ForegroundState.isInForeground()) {
            PushReceivedIntent pushIntent = new PushReceivedIntent(message);
            Application.getInstance().sendIntent(pushIntent);
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The millisecond time is cast to int before it is negated, which keeps only its low
            // 32 bits. For example, 4294967297 ms becomes 1 and then -1. The value serves as both
            // request code and notification id.
            int requestID = (int) new Date().getTime() * -1;

            Intent pushIntent = new Intent(getApplicationContext(), HomeServerActivity.class);
            pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Android 12 and later require a mutability flag. UPDATE_CURRENT replaces the extras
            // of a matching pending intent.
            PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), requestID, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Priority, lights and sound set on the builder matter only below Android O. From O
            // on, the channel named by CHANNEL_ID decides them.
            NotificationCompat.Builder nb = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(getNotificationTitle())
                    .setPriority(NotificationCompat.PRIORITY_MAX)

                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true)

                    .setLights(Color.RED, 300, 1000)

                    .setSound(getResourceUri(this, R.raw.gira_push))

                    .setTicker(message)
                    .setContentText(message)
                    .setContentIntent(intent);
            notificationManager.notify(requestID, nb.build());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.log(LOG_TAG, "+ onCreate");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The channel is created on the first message. The static flag is set first, so later
        // messages in the same process skip this step.
        if (!channelCreated) {
            channelCreated = true;

            Context context = getApplicationContext();

            createNotificationChannel2(context);
        }

        Map<String, String> data = remoteMessage.getData();
        String messageType = remoteMessage.getMessageType();
        String senderJid = remoteMessage.getFrom();

        LogUtil.log(LOG_TAG, "+ onMessageReceived type=" + remoteMessage.getMessageType() + ", notification=" + remoteMessage.getNotification() + ", data=" + data);

        JSONObject json = new JSONObject(data);
        LogUtil.log(LOG_TAG, json.toString());

        String text = null;
        if (data.size() > 0) {
            text = data.get("message");
        }

        // A notification body, when present, overrides the message key of the data payload.
        if (remoteMessage.getNotification() != null) {
            text = remoteMessage.getNotification().getBody();
        }

        // Missing or empty text still raises an alert, which shows "?".
        if (text == null || text.length() == 0) {
            text = "?";
        }
        showNotification(text);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        LogUtil.log(LOG_TAG, "+ FCM onNewToken " + token);

        // The new token is handed to the app as an intent, and this service keeps no copy.
        FcmTokenModifiedIntent intent = new FcmTokenModifiedIntent(token);
        Application.getInstance().sendIntent(intent);
    }
}
