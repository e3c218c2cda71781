/*
 * Wraps an Android cursor so that columns holding SQL NULL come back as null rather than as a
 * default value. Booleans are read from integer columns, and callers still close the cursor
 * through the public delegate.
 */
package com.solvirio.database;

public class Cursor
{

	public final android.database.Cursor delegate;

	public Cursor( final android.database.Cursor delegate )
	{
		this.delegate = delegate;
	}

	public Boolean getBoolean( final int column )
	{
		// SQL NULL gives null, any nonzero integer such as 1 or -1 gives true, and 0 gives false.
		final Boolean retval = this.delegate.isNull( column ) ? null : this.delegate.getInt( column ) != 0;
		return retval;
	}

	public String getString( final int column )
	{
		final String retval = this.delegate.isNull( column ) ? null : this.delegate.getString( column );
		return retval;
	}

	/** @see android.database.Cursor#moveToFirst() */
	public boolean moveToFirst()
	{
		final boolean retval = this.delegate.moveToFirst();
		return retval;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append( "ContentValues{" ).append( '\n' ).append( "delegate=" ).append( this.delegate ).append( "}" );
		return sb.toString();
	}
	// PRIVATE ====================================================================================
	private static final String TAG = Cursor.class.getName();
}
