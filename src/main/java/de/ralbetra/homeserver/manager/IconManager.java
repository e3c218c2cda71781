/*
 * Supplies icons as Drawables for the current design: it first looks for a nine-patch PNG, trying
 * name suffixes in an order chosen by screen density, then renders an SVG to a bitmap of the
 * requested size, and finally falls back to the bundled no_gfx.svg. The sources are two zip
 * archives opened by flush, plus files reached through FileManager, which serve as a disk cache
 * when ICON_CACHE_DISK_ENABLED is set. Rendered bitmaps and nine-patch bitmaps sit in two
 * in-memory maps, and SVG names that failed are blacklisted. flush swaps in empty maps, clears the
 * blacklists and recycles the old bitmaps on a background thread after a delay; flush is
 * synchronized, but the lookup methods are not.
 */
package de.ralbetra.homeserver.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import de.ralbetra.homeserver.connection.HomeServerConnector;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.ErrorHelper;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipException;

import org.anddev.andengine.extension.svg.SVGParser;
import org.anddev.andengine.extension.svg.adt.SVG;
import org.anddev.andengine.extension.svg.adt.SVGDirectColorMapper;
import org.anddev.andengine.extension.svg.exception.SVGParseException;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.IOUtils;

public final class IconManager {

	private static final String TAG = Log.getLogTag(IconManager.class);
	/**
	 * Waits, then recycles every non-null bitmap of the replaced cache maps and empties them; the
	 * maps are no longer reachable from the manager, so nothing else adds to them.
	 */
	private static class RecycleBitmaps implements Runnable {
		private final HashMap<String, Bitmap> oldSvgs;
		private final HashMap<String, Bitmap> oldPngs;

		private RecycleBitmaps(final HashMap<String, Bitmap> oldSvgs,
				final HashMap<String, Bitmap> oldPngs) {
			this.oldSvgs = oldSvgs;
			this.oldPngs = oldPngs;
		}

		private void recycleBitmaps(final Iterable<Bitmap> svgs) {
			for (final Bitmap curSVG : svgs) {
				if (curSVG != null) {
					curSVG.recycle();
				}
			}
		}

		@Override
		public void run() {
			try {
				// 5 * 1000 ms = 5 s; if interrupted, the error is logged and recycling starts at
				// once.
				Thread.sleep(5 * DateUtils.SECOND_IN_MILLIS);
			} catch (final InterruptedException ex) {
				Log.e(TAG, "LOG00470:", ex);
			}
			recycleBitmaps(oldSvgs.values());
			recycleBitmaps(oldPngs.values());
			oldSvgs.clear();
			oldPngs.clear();
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder(100);
			builder.append(TAG);
			builder.append("{super=");
			builder.append(super.toString());
			builder.append(", oldPngs=");
			builder.append(oldPngs);
			builder.append(", oldSvgs=");
			builder.append(oldSvgs);
			builder.append('}');
			return builder.toString();
		}
	}
	/**
	 * Name suffixes tried in order by getNinePatchDrawable; "" stands for the unsuffixed name.
	 */
	private final String[] densityOrder;
	/**
	 * Set while one low-memory retry is in progress, so a second OutOfMemoryError during that
	 * retry yields null instead of recursing again; getBitmapFromStorage and renderSvg share it.
	 */
	private final AtomicBoolean lowMemoryRecursion = new AtomicBoolean(false);
	private final FileManager fileManager;

	private final Collection<String> pngBlackList = new ArrayList<String>();
	/**
	 * Nine-patch bitmaps keyed by name plus density suffix, e.g. "button_h".
	 */
	private HashMap<String, Bitmap> pngs = new HashMap<String, Bitmap>();

	private ZipFile pngZipFile;

	private final Collection<String> svgBlackList = new ArrayList<String>();
	/**
	 * Rendered SVG bitmaps keyed "WxH-name.png", e.g. "48x0-lamp.png".
	 */
	private HashMap<String, Bitmap> svgs = new HashMap<String, Bitmap>();
	private ZipFile svgZipFile;

	/**
	 * Density example: at 240 dpi a lookup tries "_h", "", "_x", "_m", "_l"; an unlisted density
	 * such as 213 tries only "" and "_m".
	 */
	IconManager(final DisplayMetrics metrics, final FileManager fileManager) {
		super();

		this.fileManager = fileManager;

		switch (metrics.densityDpi) {
		case 120: // DENSITY_LOW
			densityOrder = new String[] { "_l", "", "_m", "_h", "_x" };
			break;
		case 160: // DENSITY_DEFAULT
			densityOrder = new String[] { "_m", "", "_h", "_l", "_x" };
			break;
		case 240: // DENSITY_HIGH
			densityOrder = new String[] { "_h", "", "_x", "_m", "_l" };
			break;
		case 320: // DENSITY_XHIGH
		case 480: // DENSITY_XXHIGH
			densityOrder = new String[] { "_x", "", "_h", "_m", "_l" };
			break;
		default: // unsupported
			densityOrder = new String[] { "", "_m" };
		}

		// Opens the archives and starts with empty caches.
		flush();
	}

	/**
	 * Reopens both design archives and resets all caches. If a file is absent or fails to open,
	 * its field keeps the archive it held before, and the error dialog below may appear.
	 */
	public synchronized void flush() {
		boolean hasSvgZip = false;
		boolean hasPngZip = false;

		File file;

		try {
			if ((file = fileManager.getLocalFile("/quad/client/design_"
					+ Constants.getInstance().DESIGN_ID
					+ "/client_icons.svg.zip")) != null) {
				svgZipFile = new ZipFile(file);
				hasSvgZip = true;
			}
		} catch (final ZipException e) {
			Log.e(TAG, "LOG00430:", e);
		} catch (final IOException e) {
			Log.e(TAG, "LOG00440:", e);
		}

		try {
			if ((file = fileManager.getLocalFile("/quad/client/design_"
					+ Constants.getInstance().DESIGN_ID
					+ "/client_icons.png.zip")) != null) {
				pngZipFile = new ZipFile(file);
				hasPngZip = true;
			}
		} catch (final ZipException e) {
			Log.e(TAG, "LOG00450:", e);
		} catch (final IOException e) {
			Log.e(TAG, "LOG00460:", e);
		}

		// The dialog appears when either archive is missing, unless the connector reports that
		// loading can be retried after canceling.
		if ((!hasSvgZip || !hasPngZip) && !HomeServerConnector.canBeReloadedAfterCanceling()) {
			ErrorHelper.showError("#Dialog.Error", "#Dialog.IconsNotFound",
					false);
		}

		// nicht sofort alle Bitmaps wegwerfen
		// m√ºsssen sonst bei Darstellung des View
		// fehlen

		HashMap<String, Bitmap> oldSvgs = svgs;
		// The old maps are handed to RecycleBitmaps instead of being cleared, so bitmaps handed
		// out earlier stay valid for the delay.
		HashMap<String, Bitmap> oldPngs = pngs;

		svgs = new HashMap<String, Bitmap>();
		pngs = new HashMap<String, Bitmap>();

		// Names that failed before get a fresh try against the new archives.
		pngBlackList.clear();
		svgBlackList.clear();

		new Thread(new RecycleBitmaps(oldSvgs, oldPngs)).start();
	}

	/**
	 * Lookup order: memory cache, then the disk copy (only if disk caching is on), then parsing
	 * and rendering the SVG. A fresh render is stored in both caches. A recycled cached bitmap
	 * counts as missing. A null result blacklists the name itself, not the size-specific key, so
	 * later requests for that name at any size skip straight to null until flush.
	 */
	private Bitmap getBitmap(final String keyName, final int width,
			final int height) {
		Bitmap retval = null;

		if (!svgBlackList.contains(keyName) && (keyName != null)) {
			// Example: width 48, height 0, keyName "lamp" gives "48x0-lamp.png".
			final String imgkey = String.format("%dx%d-%s.png", width, height,
					keyName);

			if (((retval = getBitmapFromCache(imgkey)) == null)
					|| retval.isRecycled()) {
				if (Constants.getInstance().ICON_CACHE_DISK_ENABLED) {
					retval = getBitmapFromStorage(imgkey);
				}
				if (retval == null) {
					final SVG svg = getSvg(keyName);

					if (null != svg) {
						if ((retval = renderSvg(svg, width, height)) != null) {
							saveBitmapToCache(imgkey, retval);
							saveBitmapToStorage(imgkey, retval);
						}
					}
				} else {
					// A disk hit is put into the memory cache only, because it is already on disk.
					saveBitmapToCache(imgkey, retval);
				}
			}

			if (retval == null) {
				svgBlackList.add(keyName);
			}
		}

		return retval;
	}

	private Bitmap getBitmapFromCache(final String imgkey) {
		return svgs.get(imgkey);
	}

	/**
	 * Decodes "svg/png/<imgkey>"; a missing file yields null. On OutOfMemoryError, unless a retry
	 * is already running, it asks the application to free memory and retries once.
	 */
	private Bitmap getBitmapFromStorage(final String imgkey) {
		Bitmap retval = null;

		Log.d(TAG, "+ getBitmapFromStorage\n > key    : %1$s", imgkey);

		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();

			options.inPurgeable = false;

			retval = BitmapFactory.decodeStream(fileManager
					.getInputStream("svg/png/" + imgkey), null, options);
		} catch (final java.lang.OutOfMemoryError e) {
			if (!lowMemoryRecursion.getAndSet(true)) {
				HomeServerContext.getInstanceAsApplication().onLowMemory();
				retval = getBitmapFromStorage(imgkey);
				lowMemoryRecursion.set(false);
			}
		} catch (final FileNotFoundException e) {
			// // NOOP
		}

		Log.d(TAG, "- getBitmapFromStorage\n > retval   : %1$s", retval);

		return retval;
	}

	/**
	 * Width 0 lets renderSvg derive the width from the SVG aspect ratio.
	 */
	public Drawable getDrawableHeightOnlyN(final String keyName, final int height) {
		return getDrawableN(keyName, 0, height);
	}

	/**
	 * Returns null for a null or empty name; otherwise strips ".xaml", then tries a nine-patch,
	 * then an SVG bitmap, then no_gfx.svg. With width and height both 0, the SVG step is skipped,
	 * and no_gfx renders to nothing, so only a nine-patch can be returned.
	 */
	public Drawable getDrawableN(final String keyName, final int width,
			final int height) {
		Drawable retval;

		if ((keyName == null) || TextUtils.isEmpty(keyName)) {
			Log.v(TAG, "No name given, return null");
			retval = null;
		} else {
			final Context context = HomeServerContext.getInstance();
			final String name;

			// Example: "lamp.xaml" becomes "lamp".
			if (keyName.endsWith(".xaml")) {
				name = keyName.substring(0, keyName.length()
						- ".xaml".length());
			} else {
				name = keyName;
			}

			retval = getNinePatchDrawable(name, width, height);

			if ((retval == null) && (name != null) && !name.equals("")
					&& ((width + height) != 0)) {
				final Bitmap bm = getBitmap(name, width, height);

				if (bm != null) {
					//TODO Ugly hack
					bm.setDensity(0);
					retval = new BitmapDrawable(context.getResources(), bm);
				}
			}

			if (retval == null) {
				// Draw the "no_gfx" icon if the desired one cannot be found.
				try {
					// Parsed from assets on every fallback; only the rendered bitmap is cached.
					final SVG svg = SVGParser.parseSVGFromInputStream(
							HomeServerContext.getInstance().getAssets().open(
									"no_gfx.svg"),
							new SVGDirectColorMapper());
					if (svg != null) {
						final Bitmap bm = renderSvg(svg, width, height);

						if (bm != null) {
							// The placeholder is cached under the requested name's key, and the
							// whole SVG blacklist is cleared, so later getBitmap calls for this
							// name and size return the placeholder from the cache.
							final String imgkey = String.format("%dx%d-%s.png", width, height,
									name);
							svgBlackList.clear();
							saveBitmapToCache(imgkey, bm);
							//TODO Ugly hack
							bm.setDensity(0);
							retval = new BitmapDrawable(context.getResources(), bm);
						}
					}
				} catch (final SVGParseException ex) {
					Log.e(TAG, "LOG00490:", ex);
				} catch (final IOException ex) {
					Log.e(TAG, "LOG00500:", ex);
				}
			}
		}

		return retval;
	}

	public Drawable getDrawableWidthOnly(final String keyName, final int width) {
		return getDrawableN(keyName, width, 0);
	}

	/**
	 * Returns null when the archive is null, the entry is absent, or opening it fails (logged).
	 */
	private InputStream getInputStreamFromZip(final ZipFile zip,
			final String name) {
		InputStream retval = null;

		if (zip != null) {
			try {
				final ZipArchiveEntry entry = zip.getEntry(name);

				if (entry != null) {
					retval = zip.getInputStream(entry);
				}
			} catch (final IOException e) {
				Log.e(TAG, "LOG00510:", e);
			}
		}

		return retval;
	}

	private Bitmap getNinePatchBitmapFromCache(final String id) {
		return pngs.get(id);
	}

	/**
	 * For each density suffix in turn, it takes the bitmap from memory or else decodes
	 * "<id>.9.png". When disk caching is off or FileManager reports imgkey missing, the entry is
	 * first copied from the PNG archive to "9png/<id>.9.png" and then read back from there. The
	 * first bitmap carrying a valid nine-patch chunk is cached and wins. Example at 240 dpi with
	 * "button": "button_h", "button", "button_x", and so on.
	 */
	private NinePatchDrawable getNinePatchDrawable(final String keyName,
			final int width, final int height) {
		NinePatchDrawable retval = null;

		for (final String tinyID : densityOrder) {
			final String id = keyName + tinyID;

			if (!pngBlackList.contains(id)) {
				try {
					Bitmap bm = getNinePatchBitmapFromCache(id);

					if (bm == null) {
						InputStream ninePatchInputStream = null;
						final String imgkey = id + ".9.png";
						final String ninePatchPath = "9png/" + imgkey;

						if (!Constants.getInstance().ICON_CACHE_DISK_ENABLED
								|| !fileManager.fileExists(imgkey)) {
							ninePatchInputStream = getInputStreamFromZip(
									pngZipFile, imgkey);
							if (ninePatchInputStream != null) {
								final OutputStream ninePatchOutputStream = fileManager
										.getOutputStream(ninePatchPath);
								try {
									// Closing explicitly inside try lets a close failure surface
									// as an IOException, which is logged below; the quiet closes
									// then only cover the failure paths.
									IOUtils.copy(ninePatchInputStream, ninePatchOutputStream);
									ninePatchOutputStream.close();
								} finally {
									IOUtils.closeQuietly(ninePatchOutputStream);
									IOUtils.closeQuietly(ninePatchInputStream);
								}
								ninePatchInputStream = fileManager.getInputStream(ninePatchPath);
							}
						} else {
							ninePatchInputStream = fileManager
									.getInputStream(ninePatchPath);
						}

						final BitmapFactory.Options options = new BitmapFactory.Options();

						options.inPurgeable = false;

						bm = BitmapFactory.decodeStream(ninePatchInputStream,
								null, options);
					}

					if (bm != null) {
						// Only use bitmaps that carry a valid nine-patch chunk
						final byte[] chunk = bm.getNinePatchChunk();
						final boolean wasNinePatch = NinePatch.isNinePatchChunk(chunk);

						if (wasNinePatch) {
							final Context context = HomeServerContext.getInstance();

							// An empty Rect gives the drawable zero padding.
							retval = new NinePatchDrawable(context.getResources(), bm, chunk, new Rect(), null);

							saveNinePatchBitmapToCache(id, bm);
							break;
						}
					}
				} catch (final FileNotFoundException e) {
					Log.w(TAG, "LOG00530: file (png) not found: %s", e, id);
				} catch (final IOException e) {
					Log.e(TAG, "LOG00530:", e);
				}
			}
		}

		return retval;
	}

	/**
	 * An extracted file "svg/<name>.svg" takes precedence over the archive entry "<name>.svg";
	 * with neither present the result is null.
	 */
	private SVG getSvg(String keyName) {
		SVG retval = null;
		InputStream svgInputStream = null;
		final String svgPath = "svg/" + keyName + ".svg";

		if (fileManager.fileExists(svgPath)) {
			try {
				svgInputStream = fileManager.getInputStream(svgPath);
			} catch (final FileNotFoundException e) {
				Log.e(TAG, "LOG00540:", e);
			}
		} else {
			svgInputStream = getInputStreamFromZip(svgZipFile, keyName + ".svg");
		}

		if (svgInputStream != null) {
			// A broken SVG counts as missing, so the caller falls back to the no_gfx icon.
			try {
				retval = SVGParser.parseSVGFromInputStream(svgInputStream, new SVGDirectColorMapper());
			} catch (final SVGParseException e) {
				Log.e(TAG, "LOG00541:", e);
			}
		}

		return retval;
	}

	/**
	 * Drops all cached bitmaps without recycling them, so drawables still holding them keep
	 * working.
	 */
	public void onLowMemory() {
		Log.d(TAG, "+ onLowMemory");

		svgs.clear();
		pngs.clear();

		Log.d(TAG, "- onLowMemory");
	}

	/**
	 * Scales the SVG picture to the requested size, deriving a 0 dimension from the picture's
	 * aspect ratio. Example: a 100x50 picture with width 0 and height 24 gives width 100/50*24 =
	 * 48, and a scale of 0.48 on both axes. If both are 0, or a result is not positive, it returns
	 * null. On OutOfMemoryError it frees memory and retries once with the original arguments.
	 */
	private Bitmap renderSvg(final SVG svg, final int width, final int height) {
		Bitmap retval = null;

		Log.d(TAG, "+ renderSvg\n svg    = %1$s\n width  = %2$d\n height = %3$d", svg, width, height);

		final Picture pic = svg.getPicture();
		final float numRatioVert = pic.getHeight();
		final float numRatioHor = pic.getWidth();
		final int newWidth;
		final int newHeight;
		int loadWidth = width;
		int loadHeight = height;

		if (loadWidth == 0) {
			loadWidth = (int) (numRatioHor / numRatioVert * loadHeight);
		}

		if (loadHeight == 0) {
			loadHeight = (int) (numRatioVert / numRatioHor * loadWidth);
		}

		newWidth = loadWidth;
		newHeight = loadHeight;

		Log.v(TAG, "> newWidth  = %1$s", newWidth);
		Log.v(TAG, "> newHeight = %1$s", newHeight);

		if ((newHeight > 0) & (newWidth > 0)) {
			try {
				final Bitmap bm = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
				final Canvas bmCanvas = new Canvas(bm);

				bmCanvas.scale(newWidth / numRatioHor, newHeight / numRatioVert);
				bmCanvas.drawPicture(pic);

				retval = bm;
			} catch (final java.lang.OutOfMemoryError e) {
				Log.wtf(TAG, "LOG00483: load bitmap %1$s", e, svg);

				if (!lowMemoryRecursion.getAndSet(true)) {
					HomeServerContext.getInstanceAsApplication().onLowMemory();
					retval = renderSvg(svg, width, height);
					lowMemoryRecursion.set(false);
				}
			}
		}

		Log.d(TAG, "- renderSvg\nretval = %1$s", retval);

		return retval;
	}

	private void saveBitmapToCache(final String imgkey, final Bitmap bitmap) {
		svgs.put(imgkey, bitmap);
	}

	/**
	 * Writes the bitmap as PNG to "svg/png/<imgkey>", the path getBitmapFromStorage reads; write
	 * errors are logged and the memory copy is still used.
	 */
	private void saveBitmapToStorage(final String imgkey, final Bitmap bitmap) {
		OutputStream outStream = null;

		try {
			outStream = fileManager.getOutputStream("svg/png/" + imgkey);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.close();
		} catch (final IOException e) {
			Log.e(TAG, "LOG00550:", e);
		}
	}

	private void saveNinePatchBitmapToCache(final String id, final Bitmap bitmap) {
		pngs.put(id, bitmap);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(100);
		builder.append(TAG);
		builder.append("{super=");
		builder.append(super.toString());
		builder.append(", densityOrder=");
		builder.append(Arrays.toString(densityOrder));
		builder.append(", lowMemoryRecursion=");
		builder.append(lowMemoryRecursion);
		builder.append(", fileManager=");
		builder.append(fileManager);
		builder.append(", pngBlackList=");
		builder.append(pngBlackList);
		builder.append(", pngs=");
		builder.append(pngs);
		builder.append(", pngZipFile=");
		builder.append(pngZipFile);
		builder.append(", svgBlackList=");
		builder.append(svgBlackList);
		builder.append(", svgs=");
		builder.append(svgs);
		builder.append(", svgZipFile=");
		builder.append(svgZipFile);
		builder.append('}');
		return builder.toString();
	}
}
