/*
 * Carries the data that BitmapFileCache needs for one image request.
 */
package de.ralbetra.homeserver.plugin.bitmap_cache;

import android.widget.ImageView;

public class CacheImageReference {
	public String url;
	public ImageView imageView;
	public ConnectDownloadBitmap httpConnectionReference;
	/**
	 * This is in milliseconds, counted from the last successful display, before the cache file is
	 * deleted. A value of 0 or less means the file never expires.
	 */
	public long timeOut;
	public int plugPosInContPres;
	
	/**
	 * Constructor
	 * 
	 * @param url
	 * @param imageView
	 * @param httpReference
	 * @param timeOut
	 * @param plugPosInContPres
	 */
	public CacheImageReference(String url, ImageView imageView, ConnectDownloadBitmap httpReference, long timeOut, int plugPosInContPres) {
		this.url = url;
		this.imageView = imageView;
		this.httpConnectionReference = httpReference;
		this.timeOut = timeOut;
		this.plugPosInContPres = plugPosInContPres;
	}
}
