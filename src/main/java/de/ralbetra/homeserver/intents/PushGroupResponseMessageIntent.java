/*
 * Packs a push group server response (profile id, server method code, message text and error code)
 * into an Intent and reads those values back through static getters. The getters take any Intent,
 * so a receiver can pass the received one without casting. Each getter first compares the Intent's
 * action with this class's action and throws IllegalArgumentException when they differ. The values
 * are therefore only readable from intents built by this constructor or carrying the same action
 * and extra keys.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

import de.ralbetra.homeserver.connection.PushServerMethod;

/**
 * GETTER METHODS FOR this Intent, which carries a push group response message.
 */
public class PushGroupResponseMessageIntent extends Intent {

    /**
     * Built by plain concatenation with no separator, giving
     * "de.ralbetra.homeserver.intents.PushGroupResponseMessageIntentACTION"; receivers can filter
     * on it, and every getter checks against it.
     */
    public final static String action = PushGroupResponseMessageIntent.class.getName() + "ACTION";

    /**
     * Each extra key starts with this class's name, so it differs from the keys of the other
     * intent classes in this package even where the suffix, such as DATA_PROFILEID, is the same.
     */
    private static final String profileIdExtra = PushGroupResponseMessageIntent.class.getName() + "DATA_PROFILEID";
    private static final String methodExtra = PushGroupResponseMessageIntent.class.getName() + "DATA_METHOD";
    private static final String messageExtra = PushGroupResponseMessageIntent.class.getName() + "DATA_MESSAGE";
    private static final String errorCodeExtra = PushGroupResponseMessageIntent.class.getName() + "DATA_ERRORCODE";

    /**
     * The method must not be null, because its int code is stored rather than the enum value
     * itself.
     */
    public PushGroupResponseMessageIntent(long profileId, PushServerMethod method, String message, long errorCode) {
        super(action);
        putExtra(profileIdExtra, profileId);
        putExtra(methodExtra, method.getCode());
        putExtra(messageExtra, message);
        putExtra(errorCodeExtra, errorCode);
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + PushGroupResponseMessageIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns -1 when the profile id extra is absent.
        return intent.getLongExtra(profileIdExtra, -1);
    }

    public static PushServerMethod getMethod(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + PushGroupResponseMessageIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // A missing method extra falls back to the code of UNDEFINED, which is then passed through
        // fromCode like any stored code.
        return PushServerMethod.fromCode(intent.getIntExtra(methodExtra, PushServerMethod.UNDEFINED.getCode()));
    }

    public static String getMessage(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + PushGroupResponseMessageIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        return intent.getStringExtra(messageExtra);
    }

    public static long getErrorCode(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + PushGroupResponseMessageIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // The constructor stores the error code as a long, so it must be read with getLongExtra; 0
        // is returned when it is absent.
        return intent.getLongExtra(errorCodeExtra, 0);
    }

}
