/*
 * Packs the profile id, group key and group name of a subscribed push group into an Intent, and
 * reads them back through static getters. Each getter takes any Intent but first requires its
 * action to equal this class's action, throwing IllegalArgumentException otherwise.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * GETTER METHODS FOR this Intent, sent when a push group was subscribed.
 */
public class PushGroupSubscribedIntent extends Intent {

    /**
     * Class name followed directly by "ACTION"; each getter compares the Intent's action against
     * it.
     */
    public final static String action = PushGroupSubscribedIntent.class.getName() + "ACTION";

    /**
     * Each key is prefixed with this class's name, keeping it distinct from the keys of the other
     * intents.
     */
    private static final String profileIdExtra = PushGroupSubscribedIntent.class.getName() + "DATA_PROFILEID";
    private static final String groupKeyExtra = PushGroupSubscribedIntent.class.getName() + "DATA_GROUPKEY";
    private static final String groupNameExtra = PushGroupSubscribedIntent.class.getName() + "DATA_GROUPNAME";

    public PushGroupSubscribedIntent(long profileId, String groupKey, String groupName) {
        super(action);
        putExtra(profileIdExtra, profileId);
        putExtra(groupKeyExtra, groupKey);
        putExtra(groupNameExtra, groupName);
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + PushGroupSubscribedIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns -1 when no profile id was stored.
        return intent.getLongExtra(profileIdExtra, -1);
    }

    public static String getGroupKey(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + PushGroupSubscribedIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns null when the Intent holds no group key extra.
        return intent.getStringExtra(groupKeyExtra);
    }

    public static String getGroupName(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + PushGroupSubscribedIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns null when the Intent holds no group name extra.
        return intent.getStringExtra(groupNameExtra);
    }

}
