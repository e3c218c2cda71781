/*
 * Stand-in for Firebase Cloud Messaging's service, which no registry here serves: an Android
 * service that the push handler extends. Nothing delivers messages to it here; a test calls
 * onMessageReceived and onNewToken itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Gives no binder, while the Firebase service returns its own binder from a final onBind.
        return null;
    }
}
