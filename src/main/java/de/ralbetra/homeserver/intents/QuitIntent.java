package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * ACTION NAME FOR Quit Intents.
 * <p/>
 * There are no dataParts of this Intent.
 */
public class QuitIntent extends Intent {

    /**
     * Action is the class name plus "ACTION". It carries no extras.
     */
    public final static String action = QuitIntent.class.getName() + "ACTION";

    public QuitIntent() {
        super(action);
    }

}
