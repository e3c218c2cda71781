/*
 * Provides a static null check that logs an AssertionError with the given message and then throws
 * it, so the failure reaches the Android log before any caller can catch it.
 */
package com.solvirio;

public final class Asserted
{
	public static final void notNull( final Object _object, final String _message )
	{
		if( _object == null )
		{
			final AssertionError ae = new AssertionError( _message + " should not be null" );
			android.util.Log.e( Asserted.TAG, "LOG00320:", ae );
			throw ae;
		}
	}
	// PRIVATE ====================================================================================
	private static final String TAG = Asserted.class.getName();

	private Asserted()
	{
		super();
		assert false : "Should never be called";
	}
}
