/*
 * Carries the home server's answer about one timer: profile and timer ids, the active flag, an
 * event count and a highest event id. The constructor stores all five extras under keys built from
 * the class name, and each static getter checks the action before reading its value. Missing
 * numbers read as -1 and a missing flag reads as false, so callers can't distinguish absent values
 * from those values sent explicitly.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

// wird geschickt, wenn der HomeServer das Ergebnis einer Timer Aktualisierung meldet
public class HomeServerResponseTimerHeaderIntent extends Intent {
    public static final String actionName = HomeServerResponseTimerHeaderIntent.class.getName()
            + "ACTION";

    private static final String profileIdExtra = HomeServerResponseTimerHeaderIntent.class
            .getName() + "DATA_PROFILEID";
    private static final String timerIdExtra = HomeServerResponseTimerHeaderIntent.class.getName()
            + "DATA_TIMERID";
    private static final String isActiveExtra = HomeServerResponseTimerHeaderIntent.class.getName()
            + "DATA_ISACTIVE";
    private static final String eventCountExtra = HomeServerResponseTimerHeaderIntent.class
            .getName() + "DATA_EVENTCOUNT";
    private static final String maxEventIdExtra = HomeServerResponseTimerHeaderIntent.class
            .getName() + "DATA_MAXEVENTID";

    /**
     * eventCount and maxEventId are ints and are read with getIntExtra; the ids are longs.
     */
    public HomeServerResponseTimerHeaderIntent(long profileId, long timerId, boolean isActive,
            int eventCount, int maxEventId) {
        super(actionName);
        putExtra(profileIdExtra, profileId);
        putExtra(timerIdExtra, timerId);
        putExtra(isActiveExtra, isActive);
        putExtra(eventCountExtra, eventCount);
        putExtra(maxEventIdExtra, maxEventId);
    }

    public static long getProfileId(Intent intent) {
        // The exception message names the runtime class of the argument rather than its action.
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerResponseTimerHeaderIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getLongExtra(profileIdExtra, -1);
    }

    public static long getTimerId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerResponseTimerHeaderIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getLongExtra(timerIdExtra, -1);
    }

    public static boolean isActive(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerResponseTimerHeaderIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // False when the flag is absent.
        return intent.getBooleanExtra(isActiveExtra, false);
    }

    public static int getEventCount(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerResponseTimerHeaderIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // Returns -1 if the count is missing, so a count of 0 is only seen when it was sent.
        return intent.getIntExtra(eventCountExtra, -1);
    }

    public static int getMaxEventId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerResponseTimerHeaderIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // Also -1 when missing; it is read separately from the count and not compared with it.
        return intent.getIntExtra(maxEventIdExtra, -1);
    }
}
