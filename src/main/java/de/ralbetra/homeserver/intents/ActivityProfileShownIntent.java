/*
 * Carries a profile id under the action built from the class name, and reads it back from any
 * Intent whose action matches.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

// wird gesendet, nachdem ein Profil gezeigt wurde
public class ActivityProfileShownIntent extends Intent {
    public static final String actionName = ActivityProfileShownIntent.class.getName() + "ACTION";

    private static final String profileIdExtra = ActivityProfileShownIntent.class.getName()
            + "DATA_PROFILEID";

    public ActivityProfileShownIntent(long profileId) {
        super(actionName);
        putExtra(profileIdExtra, profileId);
    }

    /**
     * Static, so it works on any received Intent; only the action is checked, and a missing id
     * reads as -1.
     */
    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + ActivityProfileShownIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getLongExtra(profileIdExtra, -1);
    }

}
