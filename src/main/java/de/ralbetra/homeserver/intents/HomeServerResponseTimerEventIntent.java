/*
 * Carries the home server's result for a timer event: profile, timer and event ids, an int
 * operation and a string payload, with the same layout as the timer event command. Its action and
 * extra keys come from its own class name, so a receiver registered for the command does not get
 * these. Each of the five static getters checks the action, then returns one extra or its default.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

// wird geschickt, wenn der HomeServer das Ergebnis einer Timer Event Aktualisierung meldet
public class HomeServerResponseTimerEventIntent extends Intent {
    public static final String actionName = HomeServerResponseTimerEventIntent.class.getName()
            + "ACTION";

    private static final String profileIdExtra = HomeServerResponseTimerEventIntent.class.getName()
            + "DATA_PROFILEID";
    private static final String timerIdExtra = HomeServerResponseTimerEventIntent.class.getName()
            + "DATA_TIMERID";
    private static final String eventIdExtra = HomeServerResponseTimerEventIntent.class.getName()
            + "DATA_EVENTID";
    private static final String operationExtra = HomeServerResponseTimerEventIntent.class
            .getName() + "DATA_OPERATION";
    private static final String binDataExtra = HomeServerResponseTimerEventIntent.class.getName()
            + "DATA_BINDATA";

    /**
     * Ids go in as longs, operation as an int and binData as a String; each getter uses the
     * matching typed read, so a changed type here makes the read fall back to its default.
     */
    public HomeServerResponseTimerEventIntent(long profileId, long timerId, long eventId,
            int operation, String binData) {
        super(actionName);
        putExtra(profileIdExtra, profileId);
        putExtra(timerIdExtra, timerId);
        putExtra(eventIdExtra, eventId);
        putExtra(operationExtra, operation);
        putExtra(binDataExtra, binData);
    }

    public static long getProfileId(Intent intent) {
        // Throws NullPointerException, not IllegalArgumentException, if the intent has no action.
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerResponseTimerEventIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // -1 when the profile id is missing.
        return intent.getLongExtra(profileIdExtra, -1);
    }

    public static long getTimerId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerResponseTimerEventIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getLongExtra(timerIdExtra, -1);
    }

    public static long getEventId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerResponseTimerEventIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getLongExtra(eventIdExtra, -1);
    }

    public static int getOperation(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerResponseTimerEventIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // -1 when the operation is missing, the same default the ids use.
        return intent.getIntExtra(operationExtra, -1);
    }

    public static String getBinData(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerResponseTimerEventIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // Null when no payload was stored; the string is returned unchanged.
        return intent.getStringExtra(binDataExtra);
    }
}
