package de.ralbetra.homeserver.receiver;

/**
 * Base class for a ConnectionEventReceiver.
 * A ConnectionEventReceiver can be registered to receive ConnectionEvents.
 * <br>
 * A ConnectionEventReceiver is notified about a ConnectionEvent by overriding
 * the {@link #onReceive(ConnectionEvent, ConnectionDetail)} method.
 */
public abstract class ConnectionEventReceiver {
	/**
	 * Different types of connection events which might be received
	 */
	public enum ConnectionEvent {
		/** The service is connecting */
		CONNECTING,
		/** The service is connected */
		CONNECTED,
		/** The service is disconnecting */
		DISCONNECTING,
		/** The service is disconnected */
		DISCONNECTED,
		/** The service could not connect */
		CONNECTION_FAILED,
		/** The service is reconnecting */
		RECONNECTING,
		/** The service is downloading data */
		DOWNLOADING,
		/** The service is reading data */
		READING_DATA
	}
	
	/**
	 * Details of a connection event.
	 */
	public enum ConnectionDetail {
		/** The event has no further information */
		NONE,
		/** A login was successful */
		LOGIN_SUCCESSFULL,
		/** A login failed */
		LOGIN_FAILED,
		/** No more login attempts allowed */
		ATTEMPTS_EXHAUSTED,
		/** No network is available */
		NETWORK_UNAVAILABLE,
		/** The user requested the disconnect */
		USER_REQUEST,
		/** The user entered wrong credentials */
		WRONG_CREDENTIALS,
		/** The user entered an invalid server */
		INVALID_SERVER,
		/** The data on the HomeServer are corrupted */
		CORRUPTED_DATA
	}
	
	/**
	 * Notify a connection event.
	 * 
	 * @param event The event that occurred for the service
	 * @param detail The detail of the connection event.
	 */
	public abstract void onReceive(final ConnectionEvent event, final ConnectionDetail detail);
}
