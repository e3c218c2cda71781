package com.solvirio;

/**
 * Argument checks that throw IllegalArgumentException after logging it.
 */
public final class Required
{
	/** Checks if an integer value is not negative. If it is the method will throw a <code>IllegalArgumentException</code> with the message. */
	public static final void isNatural( final int value, final String message )
	{
		if( value < 0 )
		{
			final IllegalArgumentException iae = new IllegalArgumentException( message + " " + value + " is not greater or equal zero." );
			android.util.Log.e( Required.TAG, "LOG00141:", iae );
			throw iae;
		}
	}

	/**
	 * Checks if a <code>String</code> object is set and contains a non empty content.
	 * If it is <code>null</code> or empty the method will throw a <code>IllegalArgumentException</code> with the message
	 */
	public static final void notEmpty( final String value, final String message )
	{
		// Whitespace counts as empty: "  " is trimmed to "" and rejected, the same as null.
		final boolean empty = value == null;
		final String data = empty ? "" : value.trim();
		if( empty || data.length() == 0 )
		{
			// The same text is used for empty input as for null input.
			final IllegalArgumentException iae = new IllegalArgumentException( message + " should not be null" );
			android.util.Log.e( Required.TAG, "LOG00146:", iae );
			throw iae;
		}
	}

	/**
	 * Uses the default name "value", so the message reads "value should not be null".
	 */
	public static final void notNull( final Object value )
	{
		Required.notNull( value, "value" );
	}

	/** Checks if a object is set. If it is <code>null</code> the method will throw a <code>IllegalArgumentException</code> with the message */
	public static final void notNull( final Object value, final String message )
	{
		if( value == null )
		{
			final IllegalArgumentException iae = new IllegalArgumentException( message + " should not be null" );
			android.util.Log.e( Required.TAG, "LOG00146:", iae );
			throw iae;
		}
	}

	// PRIVATE ====================================================================================
	private static final String TAG = Required.class.getName();

	private Required()
	{
		super();
		assert false : "Should never be called";
	}
}
