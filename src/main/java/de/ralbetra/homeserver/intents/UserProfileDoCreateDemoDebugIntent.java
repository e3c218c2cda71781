package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * ACTION NAME FOR Intents requesting creation of a demo debug profile.
 * <p/>
 * There are no dataParts of this Intent.
 */
public class UserProfileDoCreateDemoDebugIntent extends Intent {

    /**
     * Action is the class name plus "ACTION". Only the action identifies the request.
     */
    public final static String action = UserProfileDoCreateDemoDebugIntent.class.getName() + "ACTION";

    public UserProfileDoCreateDemoDebugIntent() {
        super(action);
    }

}
