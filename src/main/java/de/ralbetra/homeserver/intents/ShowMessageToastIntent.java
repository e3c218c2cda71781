/*
 * Carries the text of a toast message in an Intent. The static getter reads it back after checking
 * that the action matches this class's action, and it throws IllegalArgumentException otherwise.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * GETTER METHODS FOR this Intent, used to show a toast.
 */
public class ShowMessageToastIntent extends Intent {

    public final static String action = ShowMessageToastIntent.class.getName() + "ACTION";

    private static final String textExtra = ShowMessageToastIntent.class.getName() + "DATA_TEXT";

    public ShowMessageToastIntent(String text) {
        super(action);
        putExtra(textExtra, text);
    }

    public static String getText(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + ShowMessageToastIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns null when no text extra was stored.
        return intent.getStringExtra(textExtra);
    }

}
