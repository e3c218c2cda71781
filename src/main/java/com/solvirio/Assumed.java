package com.solvirio;

/**
 * Checks for states the caller must already hold; all of them log the exception before throwing
 * it.
 */
public final class Assumed
{
	/** @param expected if this is not equals the actual the method will throw an Exception with the message. */
	public static final void equal( final long expected, final long actual, final String message )
	{
		if( expected != actual )
		{
			// For expected 3 and actual 5 with message "count", the text reads "count 3 and 5 are
			// not the equal".
			final IllegalStateException ise = new IllegalStateException( message + " " + expected + " and " + actual + " are not the equal" );
			android.util.Log.e( Assumed.TAG, "LOG00410:", ise );
			throw ise;
		}
	}

	/** Checks if the type is a direct instance. This means if it is a super class method will throw an Exception. */
	public static final void isInstance( final Object value, final Class< ? > type, final String message )
	{
		// Throws a NullPointerException when value is null, before any type comparison is made.
		final Class< ? > valueType = value.getClass();
		// Identity of Class objects is compared, so a subclass instance fails even though
		// instanceof would accept it. The message argument is not used in the thrown text.
		if( valueType != type )
		{
			final IllegalStateException ise = new IllegalStateException( "object should be of type «" + type.getName() + "»  but is of type «." + valueType.getName() + "»" );
			android.util.Log.e( Assumed.TAG, "LOG00440:", ise );
			throw ise;
		}
	}

	/** Checks if a integer value is a natural number (0 and higher). */
	public static final void isNatural( final int value, final String message )
	{
		if( value < 0 )
		{
			// Throws IllegalArgumentException, not IllegalStateException, unlike the other checks
			// in this class.
			final IllegalArgumentException iae = new IllegalArgumentException( message + " " + value + " is not greater or equal zero." );
			android.util.Log.e( Assumed.TAG, "LOG00141:", iae );
			throw iae;
		}
	}

	/** Checks if a object not is set. This means if the object is not null the method will throw a <code>IllegalStateException</code> with the message */
	public static final void isNull( final Object value, final String message )
	{
		if( value != null )
		{
			// The text says "should not be null", yet it is thrown when the value is set.
			final IllegalStateException ise = new IllegalStateException( message + " should not be null" );
			android.util.Log.e( Assumed.TAG, "LOG00146:", ise );
			throw ise;
		}
	}

	/** Checks if a object is true. If it is false the method will throw a <code>IllegalStateException</code> with the message */
	public static final void isTrue( final boolean value, final String message )
	{
		if( !value )
		{
			final IllegalStateException ise = new IllegalStateException( message + " should be true." );
			android.util.Log.e( Assumed.TAG, "LOG00450:", ise );
			throw ise;
		}
	}

	/** Checks if a object is set. If it is <code>null</code> the method will throw a <code>IllegalStateException</code> with the message */
	public static final void notNull( final Object value, final String message )
	{
		if( value == null )
		{
			final IllegalStateException ise = new IllegalStateException( message + " should not be null" );
			android.util.Log.e( Assumed.TAG, "LOG00460:", ise );
			throw ise;
		}
	}

	// PRIVATE ====================================================================================
	private static final String TAG = Assumed.class.getName();

	private Assumed()
	{
		super();
		assert false : "Should never be called";
	}
}
