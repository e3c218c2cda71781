package com.solvirio;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * This class contains some convenient methods for developing software on Android. Some methods
 * help to write android version depending code, some others are for calling Android API methods.
 */
public final class OS
{
	/** @return the internal or external cache directory. */
	@SuppressWarnings( "unchecked" )
	public static final File getCacheDirectory( final Context context )
	{
		File retval = null;
		final String state = Environment.getExternalStorageState();

		// getExternalCacheDir exists only from API level 8, so it is called through reflection to
		// stay loadable on older levels.
		if( OS.isAndroid22() && state.equals( Environment.MEDIA_MOUNTED ) )
		{
			try
			{
				final Class clazz = Class.forName( "android.content.Context" );
				retval = ( File )clazz.getMethod( "getExternalCacheDir" ).invoke( context );
			}
			catch( final Throwable t )
			{
				android.util.Log.e( OS.TAG, t.toString() );
			}
		}
		if( retval == null )
		{
			retval = context.getCacheDir();
		}
		// The result of mkdirs is ignored; it is false when the directory already exists.
		retval.mkdirs();
		return retval;
	}

	/** @return <code>true</code> this device has at least android 2.2 installed. */
	public static final boolean isAndroid22()
	{
		final boolean retval = Build.VERSION.SDK_INT >= 8;
		return retval;
	}

	private OS()
	{
		super();
	}

	private static final String TAG = OS.class.getName();
}
