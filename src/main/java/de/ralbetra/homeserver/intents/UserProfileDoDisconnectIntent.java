/*
 * Requests disconnection of one profile by carrying its id in an Intent. The static getter reads
 * it back only after checking that the action matches this class's action, and it throws
 * IllegalArgumentException otherwise.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * GETTER METHODS FOR this Intent, a request to disconnect a profile.
 */
public class UserProfileDoDisconnectIntent extends Intent {

    public final static String action = UserProfileDoDisconnectIntent.class.getName() + "ACTION";

    private static final String profileIdExtra = UserProfileDoDisconnectIntent.class.getName() + "DATA_PROFILEID";

    public UserProfileDoDisconnectIntent(long profileId) {
        super(action);
        putExtra(profileIdExtra, profileId);
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + UserProfileDoDisconnectIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns -1 when no profile id was stored.
        return intent.getLongExtra(profileIdExtra, -1);
    }

}
