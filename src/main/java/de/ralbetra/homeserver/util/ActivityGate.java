/*
 * Returns true only while the activity is neither finishing nor destroyed, checked at the moment
 * of the call.
 */
package de.ralbetra.homeserver.util;

import android.app.Activity;

/**
 * Whether an activity may still start the next one.
 */
public final class ActivityGate {

    private ActivityGate() {
    }

    public static boolean isReady(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
