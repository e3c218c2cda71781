/*
 * Reports a connection state change for one profile: the profile id plus a state and a detail
 * value. State and detail travel as int codes from getCode and are rebuilt with fromCode on read,
 * with UNDEFINED's code as the fallback when an extra is missing. Each getter checks the action
 * first.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

import de.ralbetra.homeserver.connection.HomeServerConnectionDetail;
import de.ralbetra.homeserver.connection.HomeServerConnectionState;

// wird geschickt, wenn sich der Verbindungsstatus ändert
public class HomeServerConnectionIntent extends Intent {
    public static final String actionName = HomeServerConnectionIntent.class.getName() + "ACTION";

    private static final String profileIdExtra = HomeServerConnectionIntent.class.getName()
            + "DATA_PROFILEID";
    private static final String stateExtra = HomeServerConnectionIntent.class.getName()
            + "DATA_STATE";
    private static final String detailExtra = HomeServerConnectionIntent.class.getName()
            + "DATA_DETAIL";

    /**
     * state and detail must not be null, because getCode is called on both.
     */
    public HomeServerConnectionIntent(long profileId, HomeServerConnectionState state,
            HomeServerConnectionDetail detail) {
        super(actionName);
        putExtra(profileIdExtra, profileId);
        // Read back with getIntExtra, so the code must stay an int to round-trip.
        putExtra(stateExtra, state.getCode());
        putExtra(detailExtra, detail.getCode());
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerConnectionIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        return intent.getLongExtra(profileIdExtra, -1);
    }

    public static HomeServerConnectionState getState(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerConnectionIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // A missing state becomes UNDEFINED's code before conversion; what fromCode returns for an
        // unknown code is decided by HomeServerConnectionState.
        return HomeServerConnectionState.fromCode(intent.getIntExtra(stateExtra,
                HomeServerConnectionState.UNDEFINED.getCode()));
    }

    public static HomeServerConnectionDetail getDetail(Intent intent) {
        if (!intent.getAction().equals(actionName)) {
            throw new IllegalArgumentException("Intent should be "
                    + HomeServerConnectionIntent.class.getName() + " and not "
                    + intent.getClass().getName());
        }
        // Same pattern for the detail, with HomeServerConnectionDetail.UNDEFINED as the fallback.
        return HomeServerConnectionDetail.fromCode(intent.getIntExtra(detailExtra,
                HomeServerConnectionDetail.UNDEFINED.getCode()));
    }
}
