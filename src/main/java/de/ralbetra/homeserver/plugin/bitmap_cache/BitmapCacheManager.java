/*
 * Front end for the static BitmapFileCache. Each call wraps the url in a new CacheImageReference
 * with this manager's current downloader, timeout and plugin position, so the setters only affect
 * later calls.
 */
package de.ralbetra.homeserver.plugin.bitmap_cache;

import android.widget.ImageView;

import de.ralbetra.homeserver.util.Log;

public class BitmapCacheManager {

    /** Class tag used for the log. */
    private static String TAG = Log.getLogTag(BitmapCacheManager.class);

	private ConnectDownloadBitmap connectionReference;
	/**
	 * Defaults to 0. The timeout sweep in BitmapFileCache skips references with a timeout of 0 or
	 * less, so images do not expire until this is set.
	 */
	private long cacheTimeOut;
	
    public BitmapCacheManager() {
    	this.connectionReference = new ConnectDownloadBitmap();
    }
    
	public void setCacheTimeOutMS(long cacheTimeOut) {
		this.cacheTimeOut = cacheTimeOut;
	}
	
	public void setConnectionCallbackRef(ConnectDownloadBitmap connectRef) {
		this.connectionReference = connectRef;
	}

	public void displayImage(String url, ImageView imageView, int plugPosInContPres) {
		// A null or empty url, or a null view, is ignored without any message.
		if (url!=null && url.length()>0 && imageView!=null) {
			BitmapFileCache.displayImage(new CacheImageReference(url, imageView, connectionReference, cacheTimeOut, plugPosInContPres));
		}
	}
	/**
	 * The null view cancels display. If the url is already queued, displayImage copies the null
	 * onto the queued reference; otherwise the queue worker drops this reference when it polls it.
	 */
	public void doNotShowImage(String url) {
		BitmapFileCache.displayImage(new CacheImageReference(url, null, connectionReference, cacheTimeOut, -1));
	}
	
	public void removeBitmapFromCache(String url) {
		BitmapFileCache.removeBitmapFromCache(new CacheImageReference(url, null, connectionReference, cacheTimeOut, -1));
	}
	
    public void onLowMemory() {
    	Log.d(TAG, "+ onLowMemory");
    	Log.d(TAG, "- onLowMemory");
    }
}
