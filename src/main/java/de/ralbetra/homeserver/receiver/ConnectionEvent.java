package de.ralbetra.homeserver.receiver;

/**
 * This interface is implemented by all classes that will receive connection events from the HomeServerManager.
 * 
 */
public interface ConnectionEvent {

    /**
     * As soon as a {@link ConnectionEvent} is fired, this method will be triggered on the listener.
     * 
     * @param type
     *            the type of {@link ConnectionEvent}
     * @param description
     *            detail
     */
    public void onReceive(Type type, Detail description);
    /**
     * <pre>
     * CONNECTING //triggered, if connection is being established
     * CONNECTED //triggered, if connection was successfully established
     * DISCONNECTING //triggered, if connection is being torn down
     * DISCONNECTED //triggered, if connection was successfully torn down
     * CONNECTION_FAILED //triggered, if connection failed - will try to reestablish connection
     * RECONNECTING //triggered, if connection needs to be reestablished
     * DOWNLOADING //triggered, while parsing project file - if this state takes too long, user should decide if he want to cancel or wait.
     * READING_DATA //triggered, while reading properties from client_*.xml provided by download. User should have option to cancel
     * </pre>
     */
    public enum Type {
        /** Constant for event-type to indicate that the connection is being established */
        CONNECTING,
        /** Constant for event-type to indicate that the connection was successfully established */
        CONNECTED,
        /** Constant for event-type to indicate that the connection is being torn down */
        DISCONNECTING,
        /** Constant for event-type to indicate that the connection was successfully torn down */
        DISCONNECTED,
        /** Constant for event-type to indicate that the connection failed - and will try to reconnect */
        CONNECTION_FAILED,
        /** Constant for event-type to indicate that the connection needs to be reestablished */
        RECONNECTING,
        /** Constant for event-type to indicate that the project file is being downloaded/parsed */
        DOWNLOADING,
        /** Constant for event-type to indicate that the client_**RoomId**.xml is being parsed. */
        READING_DATA
    }

    /**
     * Constants for event descriptions
     * NONE //no event-detail
     * LOGIN_SUCCESSFULL //login was successful and user is allowed to touch some functions
     * LOGIN_FAILED //login failed, wrong credentials in header
     * ATTEMPTS_EXHAUSTED //login-attempts for the server are exhauste - user has to decide for save and retry
     * NETWORK_UNAVAILABLE //network is not available/not working - should not be used as there's a separate event for network status
     * USER_REQUEST //user requested this change by explicitly changing the profile
     * WRONG_CREDENTIALS //actual credentials are wrong
     * INVALID_SERVER //given server/network-address is not matched with a homeserver
     * CORRUPTED_DATA //data from client_*.xml are corrupted and can't be parsed
     */
    public enum Detail {
        /** No Event-Detail */
        NONE,
        /** Login was successful and user is allowed to touch some functions*/
        LOGIN_SUCCESSFULL,
        /** Login failed, wrong credentials */
        LOGIN_FAILED,
        /** Login-attempts for the server are exhausted - user has to decide for save and retry */
        ATTEMPTS_EXHAUSTED,
        /** Network is not available/not working - should not be used as there's a separate event for network status */
        NETWORK_UNAVAILABLE,
        /** User requested this change by explicitly changing the profile */
        USER_REQUEST,
        /** Actual credentials are wrong */
        WRONG_CREDENTIALS,
        /** Server/network-address is not matched with a homeserver */
        INVALID_SERVER,
        /** Data from client_*.xml are corrupted */
        CORRUPTED_DATA
    }
}
