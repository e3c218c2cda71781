/*
 * Abstract receiver keyed by an ID: a subclass supplies onReceive, and whatever dispatches app
 * events can tell receivers apart through getId.
 */
package de.ralbetra.homeserver.receiver;

/**
 * Base class for an AppEventReceiver.
 * An AppEventReceiver can be registered to receive AppEvents.
 * <br>
 * An AppEventReceiver expects notification about an app event by overriding
 * the {@link #onReceive(String)} method.
 */
public abstract class AppEvent {
	/** ID of the receiver */
	private String id = "";

	/**
	 * Base constructor
	 */
	public AppEvent() {
		// EMPTY
	}

	/**
	 * Constructor using an ID
	 * @param id The ID to set for this receiver
	 */
	public AppEvent(String id) {
		// The ID is stored as given, so a null ID replaces the empty-string default.
		this.id = id;
	}

	/**
	 * Get the ID of this receiver
	 * @return The ID set for this receiver
	 */
	public String getId() {
		// This is the empty string when the no-argument constructor was used.
		return id;
	}

	/**
	 * Receive a notification about an app event.
	 *
	 * @param eventValue The value of the notified app event.
	 */
	public abstract void onReceive(String eventValue);
}
