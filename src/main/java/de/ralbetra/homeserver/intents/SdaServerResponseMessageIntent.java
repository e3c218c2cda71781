/*
 * Packs a profile id, a message text and an int error code returned by the server into an Intent,
 * and reads them back through static getters. Each getter takes any Intent but requires its action
 * to equal this class's action, throwing IllegalArgumentException otherwise.
 */
package de.ralbetra.homeserver.intents;

import android.content.Intent;

/**
 * GETTER METHODS FOR this Intent, which carries a message returned by the SDA server.
 */
public class SdaServerResponseMessageIntent extends Intent {

    /**
     * Class name followed directly by "ACTION"; every getter compares against it.
     */
    public final static String action = SdaServerResponseMessageIntent.class.getName() + "ACTION";

    private static final String profileIdExtra = SdaServerResponseMessageIntent.class.getName() + "DATA_PROFILEID";
    private static final String methodExtra = SdaServerResponseMessageIntent.class.getName() + "DATA_METHOD";
    private static final String messageExtra = SdaServerResponseMessageIntent.class.getName() + "DATA_MESSAGE";
    private static final String errorCodeExtra = SdaServerResponseMessageIntent.class.getName() + "DATA_ERRORCODE";

    /**
     * The error code is an int here, unlike the long used in PushGroupResponseMessageIntent, so it
     * is stored as an int extra.
     */
    public SdaServerResponseMessageIntent(long profileId, String message, int errorCode) {
        super(action);
        putExtra(profileIdExtra, profileId);
        putExtra(messageExtra, message);
        putExtra(errorCodeExtra, errorCode);
    }

    public static long getProfileId(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + SdaServerResponseMessageIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns -1 when no profile id was stored.
        return intent.getLongExtra(profileIdExtra, -1);
    }

    public static String getMessage(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + SdaServerResponseMessageIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Returns null when no message was stored.
        return intent.getStringExtra(messageExtra);
    }

    public static int getErrorCode(Intent intent) {
        if (!intent.getAction().equals(action)) {
            throw new IllegalArgumentException("Intent should be " + SdaServerResponseMessageIntent.class.getName() + " and not " + intent.getClass().getName());
        }
        // Reads the value as an int to match the int stored by the constructor, and returns 0 when
        // it is absent.
        return intent.getIntExtra(errorCodeExtra, 0);
    }

}
