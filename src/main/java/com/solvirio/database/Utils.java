/*
 * Inspects SQLite schema through the sqlite_master table. tableExist counts matching table rows,
 * getColumns pulls quoted names out of the table's CREATE statement with a regex, and columnExist
 * searches that list ignoring case. Each query binds the table name as parameter ?1 and closes its
 * cursor in a finally block.
 */
package com.solvirio.database;

import android.database.sqlite.SQLiteDatabase;

import de.ralbetra.homeserver.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils
{
	/** @return <code>true</code> if the table contains such a column (case independent). */
	public final static boolean columnExist( final SQLiteDatabase database, final String tableName, final String columnName )
	{
		Log.d( TAG, "+ columnExist\n database   = %1$s\n tableName  = “%2$s”\n columnName = “%3$s”", database, tableName, columnName );
		boolean retval = false;

		// A null list means no table of that name was found, so the result stays false.
		final List< String > columns = Utils.getColumns( database, tableName );
		if( columns != null )
		{
			for( final String column : columns )
			{
				if( column.equalsIgnoreCase( columnName ) )
				{
					retval = true;
					break;
				}
			}
		}
		Log.d( TAG, "- columnExist\n retval    = %1$b", retval );
		return retval;
	}

	/** @return the quoted column names found in the table's SQL, or <code>null</code> if there is no such table. */
	public final static List< String > getColumns( final SQLiteDatabase database, final String tableName )
	{
		Log.d( TAG, "+ getColumns\n database  = %1$s\n tableName = “%2$s”", database, tableName );
		List< String > retval = null;

		// The cursor is closed once the statement has been read.
		final android.database.Cursor delegate = database.rawQuery( Utils.Get_Columns, new String[]{ tableName } );
		final Cursor cursor = new Cursor( delegate );
		try
		{
			// With no row, retval stays null rather than becoming an empty list, which is how
			// callers tell a missing table from one with no matched columns.
			if( cursor.moveToFirst() )
			{
				retval = new LinkedList< String >();

				final String sql = cursor.getString( 0 );
				Log.d( TAG, "> sql    = %1$s", sql );
				// Only names wrapped in double quotes or square brackets are found, each matched
				// lazily up to the next closing quote or bracket; a quoted table name in the
				// statement is collected as well.
				final Matcher matcher = Utils.Find_Columns.matcher( sql );
				while( matcher.find() )
				{
					final String column = matcher.group( 1 );
					Log.d( TAG, "> column = %1$s", column );
					retval.add( column );
				}
			}
		}
		finally
		{
			delegate.close();
		}
		Log.d( TAG, "- getColumns\n retval    = %1$s", retval );
		return retval;
	}

	/** @return <code>true</code> if the table exists in the database. */
	public final static boolean tableExist( final SQLiteDatabase database, final String tableName )
	{
		Log.d( TAG, "+ tableExist\n database  = %1$s\n tableName = “%2$s”", database, tableName );

		final android.database.Cursor delegate = database.rawQuery( Utils.Table_Exist, new String[]{ tableName } );
		final Cursor cursor = new Cursor( delegate );

		final Boolean retval;
		try
		{
			// COUNT(*) > 0 yields 1 or 0, which getBoolean maps to true or false; null arises only
			// if no row comes back.
			retval = cursor.moveToFirst() ? cursor.getBoolean( 0 ) : null;
		}
		finally
		{
			delegate.close();
		}
		Log.d( TAG, "- tableExist\n retval    = %1$b", retval );
		// Unboxing is guarded, so a missing row gives false instead of a NullPointerException.
		return retval == null ? false : retval;
	}
	// PRIVATE ====================================================================================
	private static final String TAG = Log.getLogTag( Utils.class );
	private static final String Table_Exist = "SELECT COUNT(*) > 0 FROM \"sqlite_master\" WHERE \"type\" = 'table' AND \"name\" = ?1";
	private static final String Get_Columns = "SELECT \"SQL\" FROM \"sqlite_master\" WHERE \"type\" = 'table' AND \"name\" = ?1";
	private static final Pattern Find_Columns = Pattern.compile( "[\"\\[](.+?)[\"\\]]" );

	private Utils()
	{
		super();
	}
}
