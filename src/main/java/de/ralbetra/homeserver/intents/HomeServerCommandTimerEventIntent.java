/*
 * Bundles a timer event command for the home server: profile, timer and event ids as longs, an int
 * operation and a string payload. The constructor writes the five extras, and five static getters
 * each read one back after confirming the action matches actionName. The operation code and
 * payload are passed through unchanged; their meaning is left to the sender and the receiver.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

// wird geschickt um mit dem HomeServer ein Timer Event zu bearbeiten
public class HomeServerCommandTimerEventIntent extends Intent {
    /**
     * Because the key is built from the class name, it differs from the response class's action,
     * so a filter for one does not match the other.
     */
    public static final String actionName = HomeServerCommandTimerEventIntent.class.getName()
            + "ACTION";

    private static final String profileIdExtra = HomeServerCommandTimerEventIntent.class.getName()
            + "DATA_PROFILEID";
    private static final String timerIdExtra = HomeServerCommandTimerEventIntent.class.getName()
            + "DATA_TIMERID";
    private static final String eventIdExtra = HomeServerCommandTimerEventIntent.class.getName()
            + "DATA_EVENTID";
    private static final String operationExtra = HomeServerCommandTimerEventIntent.class.getName()
            + "DATA_OPERATION";
    private static final String binDataExtra = HomeServerCommandTimerEventIntent.class.getName()
            + "DATA_BINDATA";

    /**
     * operation is stored with putExtra(int) and binData as a String; changing either type
     * requires changing the matching getter too, or the read returns its default.
     */
    public HomeServerCommandTimerEventIntent(long profileId, long timerId, long eventId,
            int operation, String binData) {
        super(actionName);
        putExtra(profileIdExtra, profileId);
        putExtra(timerIdExtra, timerId);
        putExtra(eventIdExtra, eventId);
        putExtra(operationExtra, operation);
        putExtra(binDataExtra, binData);
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandTimerEventIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getLongExtra(profileIdExtra, -1);
    }

    public static long getTimerId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandTimerEventIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getLongExtra(timerIdExtra, -1);
    }

    public static long getEventId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandTimerEventIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // Each long id defaults to -1 when absent, so a missing id can't be told apart from a sent
        // -1.
        return intent.getLongExtra(eventIdExtra, -1);
    }

    public static int getOperation(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandTimerEventIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // A missing operation also reads as -1.
        return intent.getIntExtra(operationExtra, -1);
    }

    public static String getBinData(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandTimerEventIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // Null if no payload was stored.
        return intent.getStringExtra(binDataExtra);
    }
}
