/*
 * Packs a command to fetch an authentication key, made of a profile id, a short id and an
 * activation key, into an Intent. Static getters read each value back from any Intent. Each getter
 * checks that the action equals this class's action first and throws IllegalArgumentException on a
 * mismatch. Absent string extras come back as null, and an absent profile id comes back as -1.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * GETTER METHODS FOR this Intent, a command to get an authentication key from the SDA server.
 */
public class SdaServerCommandGetAuthenticationKey extends Intent {

    /**
     * Class name with "ACTION" appended; every getter checks the Intent's action against this
     * value.
     */
    public final static String action = SdaServerCommandGetAuthenticationKey.class.getName() + "ACTION";

    /**
     * Keys are prefixed with this class's name, so they stay distinct from the identically
     * suffixed keys of the other intents.
     */
    private static final String profileIdExtra = SdaServerCommandGetAuthenticationKey.class.getName() + "DATA_PROFILEID";
    private static final String shortIdExtra = SdaServerCommandGetAuthenticationKey.class.getName() + "DATA_SHORTID";
    private static final String activationKeyExtra = SdaServerCommandGetAuthenticationKey.class.getName() + "DATA_ACTIVATIONKEY";

    public SdaServerCommandGetAuthenticationKey(long profileId, String shortId, String activationKey) {
        super(action);
        putExtra(profileIdExtra, profileId);
        putExtra(shortIdExtra, shortId);
        putExtra(activationKeyExtra, activationKey);
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + SdaServerCommandGetAuthenticationKey.class.getName() + " and not " + intent.getClass().getName());
        }
        // Falls back to -1 when no profile id was stored.
        return intent.getLongExtra(profileIdExtra, -1);
    }

    public static String getShortId(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + SdaServerCommandGetAuthenticationKey.class.getName() + " and not " + intent.getClass().getName());
        }
        // Falls back to null when no short id was stored.
        return intent.getStringExtra(shortIdExtra);
    }

    public static String getActivationKey(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + SdaServerCommandGetAuthenticationKey.class.getName() + " and not " + intent.getClass().getName());
        }
        // Falls back to null when no activation key was stored.
        return intent.getStringExtra(activationKeyExtra);
    }

}
