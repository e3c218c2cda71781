package de.ralbetra.homeserver.receiver;

import de.ralbetra.homeserver.service.TimerHeader;

/**
 * Base class for a TimerHeaderReceiver.
 * A TimerHeaderReceiver can be registered to receive TimerHeaders for a
 * given timer ID.
 * <br>
 * A TimerHeaderReceiver is notified about a TimerHeader by overriding
 * the {@link #onReceive(TimerHeader)} method.
 */
public abstract class TimerHeaderReceiver {
	/** TimerHeaderReceiver ID */
	private long id = 0x7FFFFFFF;
	
	/**
	 * Base constructor.
	 * Sets the ID to a default value = {@link Integer#MAX_VALUE}.
	 */
	public TimerHeaderReceiver() {
		// EMPTY
	}

	/**
	 * Constructor using a custom ID. 
	 * @param id The ID of the header receiver.
	 */
	public TimerHeaderReceiver(int id) {
		// The int is widened to long, so any int ID, negative ones included, is kept exactly.
		this.id = id;
	}

	/**
	 * Constructor using a custom ID; a null ID is stored as -1.
	 * @param id The ID of the header receiver.
	 */
	public TimerHeaderReceiver(Long id) {
		// Unboxing a null Long would throw, so null maps to -1, which differs from the no-argument
		// default of Integer.MAX_VALUE.
		this.id = id == null ? -1 : id;
	}
	
	/**
	 * @return The ID of this receiver
	 */
	public long getId() {
		return id;
	}

	/**
	 * Receive TimerHeader.
	 * @param timerHeader The timer header which is received
	 */
	public abstract void onReceive(final TimerHeader timerHeader);
}
