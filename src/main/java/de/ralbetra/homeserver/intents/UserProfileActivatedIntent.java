/*
 * Builds an Intent carrying the id of an activated profile under a key prefixed with this class's
 * name. No getter is defined here.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * Intent sent when a profile is activated.
 */
public class UserProfileActivatedIntent extends Intent {

    public final static String action = UserProfileActivatedIntent.class.getName() + "ACTION";

    private static final String profileIdExtra = UserProfileActivatedIntent.class.getName() + "DATA_PROFILEID";

    public UserProfileActivatedIntent(long profileId) {
        super(action);
        putExtra(profileIdExtra, profileId);
    }

}
