package de.ralbetra.homeserver.util;

/**
 * Enum to store different connection types/states of network connectivity.
 */
public enum NetworkConnectionType {
    /**
     * Use when the connection state has not been determined yet.
     */
    UNDEFINED,
    OFFLINE,
    WLAN,
    MOBILE,
    ETHERNET,
    ONLINE_UNKNOWN_TRANSPORT
}
