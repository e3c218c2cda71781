/*
 * Requests removal of a push group subscription by carrying only its group key in an Intent. The
 * static getter reads the key back after checking the action and throws IllegalArgumentException
 * when it differs.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * GETTER METHODS FOR this Intent, a request to unsubscribe from a push group.
 */
public class UserPushGroupDoUnsubscribeIntent extends Intent {

    public final static String action = UserPushGroupDoUnsubscribeIntent.class.getName() + "ACTION";

    private static final String groupKeyExtra = UserPushGroupDoUnsubscribeIntent.class.getName() + "DATA_GROUPKEY";

    public UserPushGroupDoUnsubscribeIntent(String groupKey) {
        super(action);
        putExtra(groupKeyExtra, groupKey);
    }

    public static String getGroupKey(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + UserPushGroupDoUnsubscribeIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns null when no group key was stored.
        return intent.getStringExtra(groupKeyExtra);
    }

}
