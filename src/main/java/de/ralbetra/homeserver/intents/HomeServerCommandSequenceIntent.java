package de.ralbetra.homeserver.intents;

import android.content.Intent;

import de.ralbetra.homeserver.model.SequenceAction;

// wird geschickt um mit dem HomeServer eine Sequence im Profil zu steuern
public class HomeServerCommandSequenceIntent extends Intent {
    /**
     * The action is the class name plus "ACTION". The class-prefixed extra keys keep this intent's
     * data apart from the scene intent's identically named fields.
     */
    public static final String actionName = HomeServerCommandSequenceIntent.class.getName()
            + "ACTION";

    private static final String profileIdExtra = HomeServerCommandSequenceIntent.class.getName()
            + "DATA_PROFILEID";
    private static final String sequenceIdExtra = HomeServerCommandSequenceIntent.class.getName()
            + "DATA_SEQUENCEID";
    private static final String actionExtra = HomeServerCommandSequenceIntent.class.getName()
            + "DATA_ACTION";

    /**
     * action must not be null, because getValue is called on it. Only the int code is put into the
     * intent.
     */
    public HomeServerCommandSequenceIntent(long profileId, int sequenceId, SequenceAction action) {
        super(actionName);
        putExtra(profileIdExtra, profileId);
        putExtra(sequenceIdExtra, sequenceId);
        putExtra(actionExtra, action.getValue());
    }

    /**
     * Returns -1 when the profile id is missing. A null action throws NullPointerException here.
     */
    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandSequenceIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getLongExtra(profileIdExtra, -1);
    }

    /**
     * -1 stands for a missing sequence id. The id is stored as int, so the reader must use
     * getIntExtra to match.
     */
    public static int getSequenceId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandSequenceIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getIntExtra(sequenceIdExtra, -1);
    }

    /**
     * A missing code defaults to SequenceAction.NONE's code and is then converted with fromValue.
     * Unknown codes behave however fromValue handles them.
     */
    public static SequenceAction getSequenceAction(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandSequenceIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return SequenceAction.fromValue(intent.getIntExtra(actionExtra,
                SequenceAction.NONE.getValue()));
    }
}
