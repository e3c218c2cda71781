/*
 * Announces a design change for one profile: the constructor stores the profile id as a long
 * extra, and getProfileId reads it back after checking the action.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

// wird verwendet um anzuzeigen, dass sich das Design eines Profils geändert hat
public class DesignChangedIntent extends Intent {
    public static final String actionName = DesignChangedIntent.class.getName() + "ACTION";

    private static final String profileIdExtra = DesignChangedIntent.class.getName()
            + "DATA_PROFILEID";

    public DesignChangedIntent(long profileId) {
        super(actionName);
        putExtra(profileIdExtra, profileId);
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + DesignChangedIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // Read as a long, matching the putExtra type; a missing extra gives -1.
        return intent.getLongExtra(profileIdExtra, -1);
    }
}
