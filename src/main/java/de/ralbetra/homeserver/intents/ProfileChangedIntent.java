/*
 * Announces a change to one profile by carrying its id as a long extra under this class's own
 * action; getProfileId reads it back.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

// wird verwendet um anzuzeigen, dass sich ein Profil geändert hat
public class ProfileChangedIntent extends Intent {
    public static final String actionName = ProfileChangedIntent.class.getName() + "ACTION";

    private static final String profileIdExtra = ProfileChangedIntent.class.getName()
            + "DATA_PROFILEID";

    public ProfileChangedIntent(long profileId) {
        super(actionName);
        putExtra(profileIdExtra, profileId);
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + ProfileChangedIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // Returns -1 if the id is missing; an intent with another action throws
        // IllegalArgumentException.
        return intent.getLongExtra(profileIdExtra, -1);
    }
}
