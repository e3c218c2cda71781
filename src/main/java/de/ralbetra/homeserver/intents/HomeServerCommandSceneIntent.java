/*
 * Packs a scene command for the home server (profile id, scene id and scene action) into one
 * Intent and unpacks it on the receiving side. The action enum travels as its int code and is
 * turned back into a SceneAction by fromValue. Each static getter first checks that the intent's
 * action equals actionName, so passing an intent of another class throws IllegalArgumentException.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

import de.ralbetra.homeserver.model.SceneAction;

// wird geschickt um mit dem HomeServer eine Szene im Profil zu steuern
public class HomeServerCommandSceneIntent extends Intent {
    /**
     * The class name with ACTION appended directly, giving
     * de.ralbetra.homeserver.intents.HomeServerCommandSceneIntentACTION; receivers must filter on
     * this exact string.
     */
    public static final String actionName = HomeServerCommandSceneIntent.class.getName() + "ACTION";

    private static final String profileIdExtra = HomeServerCommandSceneIntent.class.getName()
            + "DATA_PROFILEID";
    private static final String sceneIdExtra = HomeServerCommandSceneIntent.class.getName()
            + "DATA_SCENEID";
    private static final String actionExtra = HomeServerCommandSceneIntent.class.getName()
            + "DATA_ACTION";

    /**
     * action must not be null, since getValue is called on it; sceneId is stored as an int and
     * must be read with getIntExtra.
     */
    public HomeServerCommandSceneIntent(long profileId, int sceneId, SceneAction action) {
        super(actionName);
        putExtra(profileIdExtra, profileId);
        putExtra(sceneIdExtra, sceneId);
        putExtra(actionExtra, action.getValue());
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandSceneIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getLongExtra(profileIdExtra, -1);
    }

    public static int getSceneId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandSceneIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // A missing scene id reads as -1.
        return intent.getIntExtra(sceneIdExtra, -1);
    }

    /**
     * A missing code falls back to SceneAction.NONE's code before being mapped back through
     * fromValue. What fromValue returns for an unknown code is decided by SceneAction.
     */
    public static SceneAction getSceneAction(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerCommandSceneIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return SceneAction.fromValue(intent.getIntExtra(actionExtra, SceneAction.NONE.getValue()));
    }
}
