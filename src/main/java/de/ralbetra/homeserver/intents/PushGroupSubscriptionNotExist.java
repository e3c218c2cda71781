/*
 * Carries only a profile id for the case where a push group subscription does not exist. The
 * static getter accepts any Intent, but it throws IllegalArgumentException unless the action
 * equals this class's action.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * GETTER METHODS FOR this Intent, sent when a push group subscription does not exist.
 */
public class PushGroupSubscriptionNotExist extends Intent {

    public final static String action = PushGroupSubscriptionNotExist.class.getName() + "ACTION";

    private static final String profileIdExtra = PushGroupSubscriptionNotExist.class.getName() + "DATA_PROFILEID";

    public PushGroupSubscriptionNotExist(long profileId) {
        super(action);
        putExtra(profileIdExtra, profileId);
    }

    /**
     * Reads the long stored by the constructor and returns -1 when it is absent.
     */
    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + PushGroupSubscriptionNotExist.class.getName() + " and not " + intent.getClass().getName());
        }
        return intent.getLongExtra(profileIdExtra, -1);
    }

}
