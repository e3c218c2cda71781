/*
 * Tracks whether any activity of the app is visible by counting start and stop callbacks;
 * isInForeground reads the shared static count, which is above zero between an activity's onStart
 * and onStop. Only the started and stopped callbacks do anything, and they take effect only once
 * an instance is registered with the Application.
 */
package de.ralbetra.homeserver.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Counts the app's started activities, to tell whether the app is in the foreground.
 */
public final class ForegroundState implements android.app.Application.ActivityLifecycleCallbacks {

    private static int startedActivities;

    public static boolean isInForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
