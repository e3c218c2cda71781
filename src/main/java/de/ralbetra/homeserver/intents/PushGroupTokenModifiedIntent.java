/*
 * Builds an Intent carrying a profile id and a new push group token under keys prefixed with this
 * class's name. No static getters are defined in this class, unlike most of its neighbours.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * Intent sent when the push group token was modified.
 */
public class PushGroupTokenModifiedIntent extends Intent {

    public final static String action = PushGroupTokenModifiedIntent.class.getName() + "ACTION";

    private static final String profileIdExtra = PushGroupTokenModifiedIntent.class.getName() + "DATA_PROFILEID";
    private static final String tokenExtra = PushGroupTokenModifiedIntent.class.getName() + "DATA_TOKEN";

    public PushGroupTokenModifiedIntent(long profileId, String token) {
        super(action);
        putExtra(profileIdExtra, profileId);
        putExtra(tokenExtra, token);
    }

}
