/*
 * Announces that a profile was deleted, carrying its id as a long extra; getProfileId returns it
 * only for intents with this class's action.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

// wird verwendet um anzuzeigen, dass ein Profil gelöscht wurde
public class ProfileDeletedIntent extends Intent {
    public static final String actionName = ProfileDeletedIntent.class.getName() + "ACTION";

    private static final String profileIdExtra = ProfileDeletedIntent.class.getName()
            + "DATA_PROFILEID";

    public ProfileDeletedIntent(long profileId) {
        super(actionName);
        // Stored as a long, so it must be read with getLongExtra, as getProfileId does.
        putExtra(profileIdExtra, profileId);
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + ProfileDeletedIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getLongExtra(profileIdExtra, -1);
    }
}
