/*
 * Carries a command to switch one timer of a profile on or off: profile and timer ids as longs and
 * an isActive flag. Static getters read each extra back, and each one refuses intents whose action
 * is not actionName.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

// wird geschickt um mit dem HomeServer einen Timer zu aktivieren oder deaktivieren
public class HomeServerCommandTimerHeaderIntent extends Intent {
    public static final String actionName = HomeServerCommandTimerHeaderIntent.class.getName()
            + "ACTION";

    private static final String profileIdExtra = HomeServerCommandTimerHeaderIntent.class.getName()
            + "DATA_PROFILEID";
    private static final String timerIdExtra = HomeServerCommandTimerHeaderIntent.class.getName()
            + "DATA_TIMERID";
    private static final String isActiveExtra = HomeServerCommandTimerHeaderIntent.class.getName()
            + "DATA_ISACTIVE";

    /**
     * Ids are stored as longs and must be read with getLongExtra; the flag is stored as a boolean
     * and read with getBooleanExtra.
     */
    public HomeServerCommandTimerHeaderIntent(long profileId, long timerId, boolean isActive) {
        super(actionName);
        putExtra(profileIdExtra, profileId);
        putExtra(timerIdExtra, timerId);
        putExtra(isActiveExtra, isActive);
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandTimerHeaderIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getLongExtra(profileIdExtra, -1);
    }

    public static long getTimerId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandTimerHeaderIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // A missing timer id reads as -1.
        return intent.getLongExtra(timerIdExtra, -1);
    }

    public static boolean isActive(Intent intent) {
        // Throws NullPointerException instead when the intent has no action at all.
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandTimerHeaderIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // A missing flag reads as false, so it is indistinguishable from isActive sent as false.
        return intent.getBooleanExtra(isActiveExtra, false);
    }
}
