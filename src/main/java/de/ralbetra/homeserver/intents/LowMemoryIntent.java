package de.ralbetra.homeserver.intents;

import android.content.Intent;

// wird gesendet, um anzuzeigen, dass der Arbeitsspeicher knapp ist
public class LowMemoryIntent extends Intent {
    /**
     * The action is the class name plus "ACTION". There are no extras.
     */
    public static final String actionName = LowMemoryIntent.class.getName() + "ACTION";

    public LowMemoryIntent() {
        super(actionName);
    }
}
