/*
 * Reports a field value coming from the home server: profile id, tag id, value string and an
 * isResponse flag. It mirrors the set-value command's extras but adds the flag and drops the slot.
 * Its keys are prefixed with its own class name, so the two classes don't share keys. Static
 * getters read each extra back after checking the action.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

// wird geschickt, wenn der HomeServer einen Feldwert meldet
public class HomeServerResponseSetValueIntent extends Intent {
    public static final String actionName = HomeServerResponseSetValueIntent.class.getName()
            + "ACTION";

    private static final String profileIdExtra = HomeServerResponseSetValueIntent.class.getName()
            + "DATA_PROFILEID";
    private static final String tagIdExtra = HomeServerResponseSetValueIntent.class.getName()
            + "DATA_TAGID";
    private static final String valueExtra = HomeServerResponseSetValueIntent.class.getName()
            + "DATA_VALUE";
    private static final String isResponseExtra = HomeServerResponseSetValueIntent.class.getName()
            + "DATA_ISRESPONSE";

    /**
     * value may be null; it is stored as is, and getValue then returns null.
     */
    public HomeServerResponseSetValueIntent(long profileId, long tagId, String value,
            boolean isResponse) {
        super(actionName);
        putExtra(profileIdExtra, profileId);
        putExtra(tagIdExtra, tagId);
        putExtra(valueExtra, value);
        putExtra(isResponseExtra, isResponse);
    }

    public static long getProfileId(Intent intent) {
        // Calling a getter on an intent of another class throws IllegalArgumentException; an
        // intent without an action throws NullPointerException.
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerResponseSetValueIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getLongExtra(profileIdExtra, -1);
    }

    public static long getTagId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerResponseSetValueIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // A missing tag id reads as -1.
        return intent.getLongExtra(tagIdExtra, -1);
    }

    public static String getValue(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerResponseSetValueIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // Null when the extra is absent.
        return intent.getStringExtra(valueExtra);
    }

    public static boolean isResponse(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerResponseSetValueIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // A missing flag reads as false, the same as a flag sent as false.
        return intent.getBooleanExtra(isResponseExtra, false);
    }
}
