/*
 * Copies every byte from an input stream to an output stream in chunks, and leaves both streams
 * open and unflushed.
 */
package com.solvirio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IO
{
	public static final void copyStream( final InputStream is, final OutputStream os )
		throws IOException
	{
		final byte[] buffer = new byte[ 1024 * 16 ];
		for( ;; )
		{
			final int count = is.read( buffer );
			// A count of -1 marks end of stream; any read may fill the 16 KiB buffer only partly,
			// so just count bytes are written.
			if( count == -1 )
			{
				return;
			}
			os.write( buffer, 0, count );
		}
	}

	// PRIVATE ====================================================================================
	private static final String TAG = IO.class.getName();

	private IO()
	{
	}
}
