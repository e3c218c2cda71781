package de.ralbetra.homeserver.intents;

import android.content.Intent;

// wird gesendet, um anzuzeigen, dass der User mit den Controls interagiert hat
public class ActivityUserInteractionIntent extends Intent {
    /**
     * The action is the class name plus "ACTION". It carries no extras; the broadcast itself is
     * the whole message.
     */
    public static final String actionName = ActivityUserInteractionIntent.class.getName()
            + "ACTION";

    public ActivityUserInteractionIntent() {
        super(actionName);
    }
}
