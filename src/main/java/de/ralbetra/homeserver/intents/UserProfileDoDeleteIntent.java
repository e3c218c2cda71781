/*
 * Requests deletion of one profile by carrying its id in an Intent. The static getter throws
 * IllegalArgumentException unless the Intent's action equals this class's action.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * GETTER METHODS FOR this Intent, a request to delete a profile.
 */
public class UserProfileDoDeleteIntent extends Intent {

    public final static String action = UserProfileDoDeleteIntent.class.getName() + "ACTION";

    private static final String profileIdExtra = UserProfileDoDeleteIntent.class.getName() + "DATA_PROFILEID";

    public UserProfileDoDeleteIntent(long profileId) {
        super(action);
        putExtra(profileIdExtra, profileId);
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + UserProfileDoDeleteIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns -1 when no profile id was stored.
        return intent.getLongExtra(profileIdExtra, -1);
    }

}
