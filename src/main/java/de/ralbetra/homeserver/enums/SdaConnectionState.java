package de.ralbetra.homeserver.enums;

/**
 * Enumeration reflecting the SDA connection state of a homeserver profile.
 */
public enum SdaConnectionState {

    /**
     * The underlying connection is offline.
     */
    NOT_CONNECTED(0),

    /**
     * The access module cannot be reached.
     */
    ACCESS_MODULE_NOT_REACHABLE(1),

    /**
     * The underlying connection is connected to portal successfully.
     */
    CONNECTED_PORTAL(2),

    /**
     * The underlying connection is connected to HomeServer successfully.
     */
    CONNECTED_HS(3),

    /**
     * The HomeServer cannot be reached.
     */
    HS_NOT_REACHABLE(4),

    /**
     * An unknown error has occurred.
     */
    UNKNOWN_ERROR(5),

    /**
     * The provided ShortConnectorId or the HomeServerAddress of the SDA profile is invalid.
     */
    INVALID_SHORT_CONNECTOR_ID_OR_HOMESERVER_ADDRESS(6),

    /**
     * The provided activation code of the SDA profile is invalid.
     */
    INVALID_ACTIVATION_CODE(7),

    /**
     * Credentials are blocked by the administrator.
     */
    CREDENTIALS_BLOCKED_BY_ADMINISTRATOR(8),

    /**
     * An internal error in the access module has occurred.
     */
    ACCESS_MODULE_INTERNAL_ERROR(9);

    /**
     * The code is stored but never read in this enum.
     */
    private final int code;

    SdaConnectionState(int code) {
        this.code = code;
    }

}
