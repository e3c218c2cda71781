package de.ralbetra.homeserver.receiver;

import de.ralbetra.homeserver.service.TimerEvent;

/**
 * Base class for a TimerEventReceiver.
 * A TimerEventReceiver can be registered to receive TimerEvents for a given timer.
 * <br>
 * A TimerEventReceiver is notified about a TimerEvent by overriding
 * the {@link #onTimerUpdateFromServer(TimerEvent)} method.
 */
public abstract class TimerEventReceiver {
	/** TimerEventReceiver ID */
	private long id = 0x7FFFFFFF;
	
	/**
	 * Base constructor.
	 * Sets the ID to a default value = {@link Integer#MAX_VALUE}.
	 */
	public TimerEventReceiver() {
		// EMPTY
	}
	
	/**
	 * Constructor using a custom ID; a null ID is stored as -1.
	 * @param id The ID of the event receiver.
	 */
	public TimerEventReceiver(Long id) {
		// The default ID 0x7FFFFFFF equals Integer.MAX_VALUE, while a null ID becomes -1 instead,
		// so both differ from real IDs supplied by callers.
		this.id = id == null ? -1 : id;
	}

	/**
	 * Notify a timer event.
	 * @param event The timer event to notify
	 */
	public abstract void onTimerUpdateFromServer(final TimerEvent event);
}
