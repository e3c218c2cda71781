/*
 * Wraps its own IconManager, built from the given metrics and file manager, to size start-screen
 * icons by one side.
 */
package de.ralbetra.homeserver.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import de.ralbetra.homeserver.model.NightModeType;

/**
 * Draws the named icons of the start screens from the design's icons, at the size asked.
 */
public final class SplashIconFactory {

	private final IconManager iconManager;

	public SplashIconFactory(Context context, FileManager fileManager, NightModeType mode, DisplayMetrics metrics) {
		iconManager = new IconManager(metrics, fileManager);
	}

	/** The icon at the given width, its height following the icon's aspect ratio. */
	public Drawable createIcon(String name, int widthPx) {
		// An icon twice as wide as it is high, asked for at 200 px wide, comes out 200 by 100.
		return iconManager.getDrawableWidthOnly(name, widthPx);
	}

	/** The icon at the given height, its width following the icon's aspect ratio. */
	public Drawable getDrawable(String name, int heightPx) {
		return iconManager.getDrawableHeightOnlyN(name, heightPx);
	}
}
