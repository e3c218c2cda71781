/*
 * Wraps Android calls that exist only from certain API levels. Each call checks
 * Build.VERSION.SDK_INT, so older devices skip it.
 */
package de.ralbetra.homeserver.util;

import android.os.Build;
import android.os.StrictMode;
import android.view.Window;
import android.view.WindowManager;

public final class ApiHelper {
    @SuppressWarnings("unused")
    private final static String TAG = Log.getLogTag(ApiHelper.class);

    public static void setFlagHardwareAccelerated(Window window) {
        // Below level 11, the window flags are left unchanged.
        if (Build.VERSION.SDK_INT >= 11)
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    public static void setStrictModePermitNetwork() {
        // Sets the calling thread's policy to one that permits network access. Below level 9,
        // nothing happens.
        if (Build.VERSION.SDK_INT >= 9)
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork()
                    .build());
    }
}
