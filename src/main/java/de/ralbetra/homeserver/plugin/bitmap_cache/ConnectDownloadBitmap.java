/*
 * Fetches an image over a URLConnection and decodes it into a Bitmap. Basic authentication is
 * added when the url carries user info.
 */
package de.ralbetra.homeserver.plugin.bitmap_cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.MemoryUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class ConnectDownloadBitmap  {
    
	/** Class tag used for the log. */
    private static final String TAG = Log.getLogTag(ConnectDownloadBitmap.class);
    

	/**
	 * downloads the bitmap.
	 * 
	 * @param url
	 *            Link to the image
	 * 
	 * @return The downloaded bitmap
	 */
	
    public Bitmap downloadBitmap(String url) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        if (url != null) {
        	
        	try {
               	// A malformed url throws MalformedURLException, which is an IOException, so it is
               	// logged and null is returned.
               	URL _url = new URL(url);
                URLConnection ucon = _url.openConnection();
            	String userInfo = _url.getUserInfo();
            	if (userInfo!=null  &&  !TextUtils.isEmpty(userInfo)) {
                    String basicAuth = "Basic " + Base64.encodeToString(_url.getUserInfo().getBytes(), Base64.NO_WRAP);
                	ucon.setRequestProperty ("Authorization", basicAuth);
                }
            	// URLConnection reads both timeouts as milliseconds.
            	ucon.setConnectTimeout(Constants.getInstance().CONNECT_TIMEOUT);
            	ucon.setReadTimeout(Constants.getInstance().READ_TIMEOUT);
                inputStream = (InputStream) ucon.getContent();
            } catch (IOException e) {
            	Log.e(TAG, "LOG00870:", e);
            }
            
	    	if (inputStream != null) {
	    		// Frees memory before the full decode, as getBitmap does before decoding a cached
	    		// file.
	    		MemoryUtils.handleLowMemoryCondition();
    	        try {
	    	        BitmapFactory.Options options = new BitmapFactory.Options();
	    	        options.inPurgeable = false;
	    	        // This returns null for data it cannot decode, and bitmap then stays null.
	    	        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		        } catch(Exception e) {
		        	Log.e(TAG, "LOG00880: decodeStream(inputStream)", e);
		        } finally {
		        	// The stream is closed on every path, and any error while closing is
		        	// swallowed.
		        	IOUtils.closeQuietly(inputStream);
		        }
	    	}
        }
        // Null if the url was null, the connection failed, or the data could not be decoded; the
        // stream is closed after decoding.
        return bitmap;
    }
}
