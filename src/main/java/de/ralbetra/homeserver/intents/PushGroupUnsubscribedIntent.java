/*
 * Packs the profile id and group key of an unsubscribed push group into an Intent and reads them
 * back through static getters. Both getters require the Intent's action to equal this class's
 * action and throw IllegalArgumentException otherwise.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * GETTER METHODS FOR this Intent, sent when a push group was unsubscribed.
 */
public class PushGroupUnsubscribedIntent extends Intent {

    /**
     * Class name with "ACTION" appended; the getters compare against it.
     */
    public final static String action = PushGroupUnsubscribedIntent.class.getName() + "ACTION";

    private static final String profileIdExtra = PushGroupUnsubscribedIntent.class.getName() + "DATA_PROFILEID";
    private static final String groupKeyExtra = PushGroupUnsubscribedIntent.class.getName() + "DATA_GROUPKEY";

    public PushGroupUnsubscribedIntent(long profileId, String groupKey) {
        super(action);
        putExtra(profileIdExtra, profileId);
        putExtra(groupKeyExtra, groupKey);
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + PushGroupUnsubscribedIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns -1 when no profile id was stored.
        return intent.getLongExtra(profileIdExtra, -1);
    }

    public static String getGroupKey(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + PushGroupUnsubscribedIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns null when no group key was stored.
        return intent.getStringExtra(groupKeyExtra);
    }

}
