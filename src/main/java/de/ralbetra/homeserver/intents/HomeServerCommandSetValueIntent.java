/*
 * Carries a request to set one field value on the home server: profile id and tag id as longs,
 * value and slot as strings. The constructor writes all four extras under keys prefixed with the
 * class name, and each static getter reads one of them back after checking the action. Getters
 * only read extras, so they may be called in any order and repeatedly on the same intent.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

// wird geschickt um mit dem HomeServer einen Feldwert zu setzen
public class HomeServerCommandSetValueIntent extends Intent {
    public static final String actionName = HomeServerCommandSetValueIntent.class.getName()
            + "ACTION";

    private static final String profileIdExtra = HomeServerCommandSetValueIntent.class.getName()
            + "DATA_PROFILEID";
    private static final String tagIdExtra = HomeServerCommandSetValueIntent.class.getName()
            + "DATA_TAGID";
    private static final String valueExtra = HomeServerCommandSetValueIntent.class.getName()
            + "DATA_VALUE";
    private static final String slotExtra = HomeServerCommandSetValueIntent.class.getName()
            + "DATA_SLOT";

    public HomeServerCommandSetValueIntent(long profileId, long tagId, String value, String slot) {
        super(actionName);
        putExtra(profileIdExtra, profileId);
        putExtra(tagIdExtra, tagId);
        putExtra(valueExtra, value);
        putExtra(slotExtra, slot);
    }

    public static long getProfileId(Intent intent) {
        // An intent with no action makes getAction return null, so this comparison throws
        // NullPointerException rather than IllegalArgumentException.
        if (!intent.getAction().equals(actionName)) {
            // The message names the argument's runtime class, not its action.
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandSetValueIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getLongExtra(profileIdExtra, -1);
    }

    public static long getTagId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandSetValueIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // A missing tag id reads as -1, the same default as the profile id.
        return intent.getLongExtra(tagIdExtra, -1);
    }

    public static String getValue(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandSetValueIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // Null when the extra is absent; a null value or slot passed to the constructor also comes
        // back as null.
        return intent.getStringExtra(valueExtra);
    }

    public static String getSlot(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandSetValueIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getStringExtra(slotExtra);
    }
}
