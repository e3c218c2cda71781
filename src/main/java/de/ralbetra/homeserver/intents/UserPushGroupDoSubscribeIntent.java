/*
 * Requests a push group subscription by carrying a group key and a group password, with no profile
 * id, in an Intent. Static getters read each value back from any Intent whose action equals this
 * class's action, and they throw IllegalArgumentException otherwise.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * GETTER METHODS FOR this Intent, a request to subscribe to a push group.
 */
public class UserPushGroupDoSubscribeIntent extends Intent {

    /**
     * Class name with "ACTION" appended; both getters compare the Intent's action against it.
     */
    public final static String action = UserPushGroupDoSubscribeIntent.class.getName() + "ACTION";

    /**
     * Keys are prefixed with this class's name, so they differ from the group key extras of the
     * other push group intents.
     */
    private static final String groupKeyExtra = UserPushGroupDoSubscribeIntent.class.getName() + "DATA_GROUPKEY";
    private static final String groupPassExtra = UserPushGroupDoSubscribeIntent.class.getName() + "DATA_GROUPPASS";

    public UserPushGroupDoSubscribeIntent(String groupKey, String groupPass) {
        super(action);
        putExtra(groupKeyExtra, groupKey);
        putExtra(groupPassExtra, groupPass);
    }

    public static String getGroupKey(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + UserPushGroupDoSubscribeIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns null when no group key was stored.
        return intent.getStringExtra(groupKeyExtra);
    }

    public static String getGroupPass(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + UserPushGroupDoSubscribeIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns null when no group password was stored.
        return intent.getStringExtra(groupPassExtra);
    }

}
