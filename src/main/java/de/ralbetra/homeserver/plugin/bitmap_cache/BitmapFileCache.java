package de.ralbetra.homeserver.plugin.bitmap_cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solvirio.OS;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.android.R;
import de.ralbetra.homeserver.gridgui.engine.GridContentPresenter;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.util.FileUtils;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.MemoryUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide file cache with one background loader thread; cache files are named by
 * url.hashCode(), so two urls with equal hash codes share a file.
 */
public class BitmapFileCache {
    private static String TAG = Log.getLogTag(BitmapFileCache.class);
    private static volatile File cacheDir;
	/**
	 * Upper bound for the folder: 25*1024*1024 = 26,214,400 bytes.
	 */
	private static long MAX_CACHE_SIZE = 25*1024*1024; 
    private static long lastTimeOut;
    private static AtomicBoolean initFlag = new AtomicBoolean(false);
    private static Queue<CacheImageReference> imageReferenceQueue = new LinkedBlockingQueue<CacheImageReference>();
    private static volatile Thread imageLoaderThread;
    private static boolean threadRunning;
    private static List<TimeoutBitmapRef> timeoutArray = new Vector<TimeoutBitmapRef>();
    
    private static class TimeoutBitmapRef {
    	public long timeStamp;
    	CacheImageReference cachedImage;
    	
    	TimeoutBitmapRef(long timeStamp, CacheImageReference cache) {
    		this.timeStamp = timeStamp;
    		this.cachedImage = cache;
    	}
    }

    /**
     * Keeps at most one entry per url; a repeated url is moved to the end with a fresh timestamp,
     * which keeps recently shown images out of eviction.
     */
    private static void AddTimeStampToBitmap( CacheImageReference cache) {
    	for(int i = 0; i < timeoutArray.size(); i++) {
    		if (timeoutArray.get(i).cachedImage.url.equals(cache.url)) {
    			timeoutArray.remove(i);
    			timeoutArray.add(new TimeoutBitmapRef(System.currentTimeMillis(), cache));
    			return;
    		}
    	}
    	timeoutArray.add(new TimeoutBitmapRef(System.currentTimeMillis(), cache));
		
	}
    
	/**
	 * Evicts the entry with the oldest timestamp until the folder is under MAX_CACHE_SIZE; stops
	 * when no entries remain, even if untracked files still exceed the limit.
	 */
	private static void CheckCacheFreeSpace() {
    	while (true) {
    		if (folderSize() < MAX_CACHE_SIZE) {
    			break;
    		}
    	    TimeoutBitmapRef oldestRef = null;
    	    // Starting at now means an entry stamped in the same millisecond is not picked; the
    	    // empty-list check below ends the loop in that case.
    	    long oldestTimeStamp = System.currentTimeMillis();
	    	for(int i = 0; i < timeoutArray.size(); i++) {
	    		TimeoutBitmapRef ref = timeoutArray.get(i);
	    		if (ref.timeStamp < oldestTimeStamp) {
	    			oldestRef = ref;
	    			oldestTimeStamp = ref.timeStamp;
	    		}
	    	}
	    	if (oldestRef != null) {
	    		removeBitmapFromCache(oldestRef.cachedImage);
	    	}
	    	if (timeoutArray.size() == 0) {
	    		break;
	    	}
    	}
	}
	
	/**
     * Removes the bitmap from the file-cache.
     *  
     * @param url
     *  		url of the image
     */
    private static void removeBitmapFromFileCache(String url) {
        if (url==null)
            return;
        
        // Must match the naming in getBitmap, or the file would not be found.
        String filename = String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);
        if (f.exists()) {
            if (!f.delete()) {
            }
        }
        
        deleteTimeStampToBitmap(url);
    }
    
    /**
     * 
     * Delete TimeStamp
     */
    private static void deleteTimeStampToBitmap(String url) {
    	for(int i = 0; i < timeoutArray.size(); i++) {
    		if (timeoutArray.get(i).cachedImage.url.equals(url)) {
    			timeoutArray.remove(i) ;
    			Log.d(TAG, "deleteTimeStampToBitmap - TimeStamp removed");
    			break;
    		}
    	}
    }
    
    /**
     * Returns the size of the complete folder
	 * @return Size of the folder in bytes
     */
	public static long folderSize() {
		long length = 0;
        File f1 = cacheDir;
		for (File file : f1.listFiles()) {
			if (file.isFile()) {
				length += file.length();
			}
		}
		return length;
	}
	
    /**
     * initialize the BitmapFileCache.
     * 
     * 
     */
	private static synchronized void init() {
    	// Runs once per process; later calls return at once, even if the first call found cacheDir
    	// already set.
    	if (initFlag.getAndSet(true)) {
    		return;
    	}
    	if (cacheDir == null) {
    		cacheDir = OS.getCacheDirectory(HomeServerContext.getInstance());
    		// Clears files left from an earlier run before the folder is recreated, so no stale
    		// images are shown and the size count starts at zero.
    		emptyCacheFolder();
    		FileUtils.makeDirectory(cacheDir);

    		if (imageLoaderThread == null) {
    			threadRunning = true;
    			Thread thread = new Thread(new ImageQueueManager());
    			// Set priority
    			thread.setPriority(Thread.NORM_PRIORITY-1);
    			// Start thread
    			thread.start();
    			imageLoaderThread = thread;
    		}
    		lastTimeOut = System.currentTimeMillis();
    	}
    }


    /**
     * Returns the bitmap from the cache (if the url was set before in the call of method
     * {@link BitmapFileCache#displayImage(CacheImageReference)}).
     * 
     * @param cache
     * 		information on image
     * @return The bitmap or null
     */

    private static Bitmap getBitmap(CacheImageReference cache) {

        String url = cache.url;
        // the url may carry credentials in its user-info part, so they are left out of the log
        Log.v(TAG, "getBitmap url: " + url.replaceFirst("//[^/@]*@", "//"));
        // identifier for bitmap-file in cache
        String filename = String.valueOf(url.hashCode());			
        String filePath = cacheDir.getPath() + "/" + filename;
        
        Bitmap imageBitmap = null;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Tries the disk copy first; a missing or undecodable file yields null and triggers a
        // download.
        options.inPurgeable = true;
        
        MemoryUtils.handleLowMemoryCondition();
        
        try {
            imageBitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
        	Log.e(TAG, "LOG00830: decoding failed", e);
        }
        if (imageBitmap == null) {
            // the url was not downloaded before: 
            // downloads the file from the url and stores it to the cache folder:
            imageBitmap = cache.httpConnectionReference.downloadBitmap(url);
            if (imageBitmap != null) {
            	File file = new File(cacheDir, filename);
            	// Only successful downloads are written; a failed download is retried on the next
            	// request for that url.
            	writeFile(imageBitmap, file);
            }
        }
        return imageBitmap;
    }
    
    /**
     * Stores the bitmap to the given file. 
     * 
     * @param bitmap 
     * 		Bitmap
     * @param file
     * 		Cache-file
     */
    private static void writeFile(Bitmap bitmap, File file) {
    	BufferedOutputStream out = null;
        try {
        	out = new BufferedOutputStream(new FileOutputStream(file));
            // PNG is lossless, so the quality value 80 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
        } catch (Exception e) {
        	Log.e(TAG, "LOG00860:", e);
        } finally {
        	if (out != null)
        		try {
        			out.close();
        		} catch (Exception e) {
                	Log.e(TAG, "LOG00850:", e);
        		}
        }
    }

    
    /**
     * Displays the image on the imageview in the given reference information.
     * (If the bitmap must be loaded, then the image is loaded in a separate thread.)
     * 
     * @param cache
     *   information on image
     */
    public static void displayImage(CacheImageReference cache) {
    	// The url check runs without the lock; a duplicate just retargets the queued entry to the
    	// new view, so the latest view wins and only one load happens.
    	init();
    	// is the url already in the queue?
    	Iterator<CacheImageReference> itr = imageReferenceQueue.iterator();
    	while (itr.hasNext() ) {
    		CacheImageReference ref = itr.next();
   			if (ref.url.equals(cache.url)) {
   				// use the new reference-information (e.g. with another image-view).
   				ref.imageView = cache.imageView;
   				return;
   			}
    	}
    	// add reference-information to the queue:
    	synchronized (imageReferenceQueue) {
	    	imageReferenceQueue.add(cache);
	    	imageReferenceQueue.notifyAll();
    	}
    }

    /**
     * Invalidate the cache, e.g. delete all files in the cache-folder.
     */
    public static void emptyCacheFolder() {
    	if (cacheDir!=null && cacheDir.exists()) {
	    	FileUtils.delete(cacheDir);
	    	FileUtils.makeDirectory(cacheDir);
    	}
    }
       
    private static void TestCacheTimeOut() {
    	// Remove all cached images whose timeout has elapsed (checked at most every 2 seconds)
		long currentTime = System.currentTimeMillis();
		// Runs at most once every 2000 ms, however often the loader loop calls it.
		if (lastTimeOut + 2000 <= currentTime) {
			int i = 0;
    		lastTimeOut = currentTime;
			while (i < timeoutArray.size()) {
				TimeoutBitmapRef ref = timeoutArray.get(i);
        		// A timeout of zero or less means the entry never expires.
        		if (ref.cachedImage.timeOut <= 0) {
        			i++;
        			continue;
        		}
				// Removal shrinks the list, so i stays the same to check the element that moved
				// into this slot.
				if (ref.cachedImage.timeOut + ref.timeStamp < currentTime) {
					removeBitmapFromCache(ref.cachedImage);
				} else {
					i++;
				}
			}
    	}

    }
        
    /**
     * This class is responsible for showing or hiding the progress bar on a plugin.
     *
     */
    private static class DisplayProgressBar implements Runnable {
        int pluginPosInContPres;
        boolean displayProgressBar;

        /**
         * Constructor
         * 
         * @param pluginPosInContPres
         * 			pluginPosition where the ProgressBar shall be placed
         * @param displayProgressBar
         * 			show/not show ProgressBar
         */
        public DisplayProgressBar(int pluginPosInContPres, boolean displayProgressBar) {
            this.pluginPosInContPres = pluginPosInContPres;
            this.displayProgressBar = displayProgressBar;
        }

        @Override
        public void run() {
   		 	GridContentPresenter.getInstance().showLoadingScreenOnPluginOnPosition(pluginPosInContPres, displayProgressBar);
        }    	
    }
    
    /**
     * Shows or hides the progressBar on the plugin at the given position (on the UI thread).
     *
     */
    public static void showProgressBar(int pluginPosInContPres, boolean displayProgressBar) {

 	    DisplayProgressBar obj = new DisplayProgressBar(pluginPosInContPres, displayProgressBar);
 	    HomeServerActivity.getInstance().runOnUiThread(obj);
    }

    
    /**
     * This class is responsible for display the image in the image view of the GUI.
     *
     */
    private static class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        int pluginPosInContPres;

        public BitmapDisplayer(Bitmap b, ImageView v) {
            this.bitmap = b;
            this.imageView = v;
        }

        @Override
        public void run() {
		    // Resource id used as the key for the previously shown bitmap, so it can be recycled
		    // once it has been replaced.
		    Object tag = imageView.getTag(R.id.gira_tag_bitmap); // tag with old bitmap: 
        	// set the bitmap of the imageView:
            if (bitmap != null  &&  !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
                // set it as a tag to delete and free it later: 
                imageView.setTag(R.id.gira_tag_bitmap, bitmap);
                showProgressBar(pluginPosInContPres, false);
                // Recycled after the new bitmap is set, so the view never draws a recycled bitmap.
                if (tag instanceof Bitmap) {
                	// recycle: removes the reference to the bitmap, and free the reserved area in memory:
	                ((Bitmap) tag).recycle();
                }
            }
        }
    }

    /**
     * This class processes the queued image references: loads, scales and displays the bitmaps.
     *
     */
    private static class ImageQueueManager implements Runnable {
    	public ImageQueueManager() {
    		
    	}
        @Override
        public void run() {
            try {
		        // Polls every 200 ms when idle; the notifyAll in displayImage does not wake it
		        // because it never waits on the queue.
		        while(threadRunning) {
		            if (imageReferenceQueue.isEmpty() == false) {
			        	// get the first item from the queue:
		            	CacheImageReference cache;
		            	synchronized (imageReferenceQueue) {
		            		cache = imageReferenceQueue.poll();
		            	}
		            	// check if the imageView is still valid?
			            if (cache.imageView == null || cache.imageView.getTag(R.id.gira_tag_drawble_map) != null) {
			            	continue;
			            }
			    	    // get the bitmap for this item:
			        	Bitmap bitmap = getBitmap(cache);
		            	// scale the bitmap, if wanted:
			        	Bitmap scaledBitmap;
		            	if (cache.imageView != null  &&  bitmap != null) {
	    			        Integer desiredWidth = (Integer)cache.imageView.getTag(R.id.cell_width);
	    			        Integer desiredHeight = (Integer)cache.imageView.getTag(R.id.cell_height);
	    			        if (desiredWidth != null  &&  desiredHeight != null) {
	    			        	// Uses the larger of the two shrink factors so the result fits in
	    			        	// both bounds and keeps its aspect ratio; e.g. 800x600 into
	    			        	// 400x400 gives factors 2 and 1.5, so the result is 400x300.
	    			        	double sizeFactorWidth = (double)bitmap.getWidth()/desiredWidth;
	    			        	double sizeFactorHeight = (double)bitmap.getHeight()/desiredHeight;
	    			        	double sizeFactor  = sizeFactorHeight > sizeFactorWidth ?  sizeFactorHeight : sizeFactorWidth;
			        	        scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth()/sizeFactor), (int)(bitmap.getHeight()/sizeFactor), true);
			        	        // Recycled right away because only the scaled copy is used after
			        	        // this point.
			        	        if (scaledBitmap != bitmap) {
			        	        	bitmap.recycle();
			        	        }
	    			        } else {
	    			        	scaledBitmap = bitmap;
	    			        }
		            	} else {
		            		scaledBitmap = bitmap;
		            	}
		            	// if the imageView is still valid?
		            	if (cache.imageView != null  &&  cache.imageView.getTag(R.id.gira_tag_drawble_map) == null) {
		            		// yes: so simply display the bitmap on the GUI:
		            		showImageInView(scaledBitmap,cache);
		            		if(scaledBitmap != null  && cache != null) {
		            			AddTimeStampToBitmap(cache);
		            			CheckCacheFreeSpace();
		            		}
		            		else
		            		{
		            			if(cache != null && cache.imageView != null){
		          		    		// On a failed load, the "cam_error" icon sized to the view
		          		    		// height is shown in its place.
		          		    		Drawable drawable = ManagerFactory.getIconManager().getDrawableHeightOnlyN("cam_error", cache.imageView.getHeight());
		          		    		if (drawable != null){
		          		    			BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
		          		    			Bitmap b = bitmapDrawable.getBitmap();
		          		    			showImageInView(b,cache);	
		          		    		}
		            			}
		            		}
		            	} else {
		            		// no: free the memory and to nothing else:
		            		if (scaledBitmap != null) {
		            			scaledBitmap.recycle();
		            		}
		            		// Skips TestCacheTimeOut and the interrupt check for this pass; they
		            		// run on a later pass.
		            		continue;
		            	}
		            }
		            else {
		            	Thread.sleep(200);
		            }
		            TestCacheTimeOut();
		            
		            // Thread.interrupted() clears the interrupt flag; the flag is set again after
		            // the loop ends.
		            if (Thread.interrupted())
		                break;
	            }
            	threadRunning = false;
            	Thread.currentThread().interrupt();
            } catch (InterruptedException e) {
            	Log.e(TAG, "LOG00840:", e);
            }
        }
    }
    
    /**
     * Display the bitmap if no newer image-url already exists for the given imageView. 
     * (because otherwise the parallel thread would generate a flickering).
     *   
     * @param b
     * 	the bitmap
     * @param cache
     *  information on image
     */
    private static void showImageInView(Bitmap b, CacheImageReference cache) {
    	ImageView imageView = cache.imageView;
        Iterator<CacheImageReference> itr = imageReferenceQueue.iterator();
        while (itr.hasNext()) {
        	CacheImageReference ref = itr.next();
       		// A queued null-view entry for this url comes from doNotShowImage and suppresses
       		// display.
       		if (ref.url.equals(cache.url)  &&  ref.imageView == null) {
       			// this means: in the meantime the image has been invalidated.
       			// so it does not present a good idea to display it in the GUI.
       			return;
       		}
       	}
        // display the bitmap on the UI thread:
        BitmapDisplayer display = new BitmapDisplayer(b, imageView);
        display.pluginPosInContPres = cache.plugPosInContPres;
        HomeServerActivity.getInstance().runOnUiThread(display);
    }
    
    public static void removeBitmapFromCache(CacheImageReference cache) {
    	init();
		removeBitmapFromFileCache(cache.url);
    }
}
