/*
 * Requests a connection for one profile by carrying its id in an Intent. The static getter reads
 * the id back only when the action matches this class's action, and it throws
 * IllegalArgumentException otherwise.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * GETTER METHODS FOR this Intent, a request to connect a profile.
 */
public class UserProfileDoConnectIntent extends Intent {

    public final static String action = UserProfileDoConnectIntent.class.getName() + "ACTION";

    private static final String profileIdExtra = UserProfileDoConnectIntent.class.getName() + "DATA_PROFILEID";

    public UserProfileDoConnectIntent(long profileId) {
        super(action);
        putExtra(profileIdExtra, profileId);
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + UserProfileDoConnectIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns -1 when no profile id was stored.
        return intent.getLongExtra(profileIdExtra, -1);
    }

}
