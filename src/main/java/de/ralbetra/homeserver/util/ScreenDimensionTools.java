/*
 * Works out the screen width and height in the current orientation from three readings: resource
 * display metrics, the default display and the window's decor view. Each reading is split into a
 * long and a short side, and the smallest of each is kept. Only the metrics reading sets the
 * orientation, which decides whether width is the short or the long side.
 */
package de.ralbetra.homeserver.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Helper class to calculate device dimensions in the current orientation.
 */
public class ScreenDimensionTools {
    /**
     * Starting at MAX_VALUE lets the first positive reading win Math.min.
     */
    private int minLongSide = Integer.MAX_VALUE;
    private int minShortSide = Integer.MAX_VALUE;
    private Orientation orientation = Orientation.NONE;

    public ScreenDimensionTools(final Activity activity, final ViewGroup rootView) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        updateDimensions(displayMetrics.heightPixels, displayMetrics.widthPixels, true);

        final WindowManager wManager = activity.getWindowManager();
        updateDimensions(wManager.getDefaultDisplay().getHeight(), wManager.getDefaultDisplay().getWidth(), false);

        final View view = activity.getWindow().getDecorView();
        // Before layout, the decor view reports 0 by 0, which updateDimensions skips.
        updateDimensions(view.getHeight(), view.getWidth(), false);
    }

    private void updateDimensions(final int height, final int width, final boolean current) {
        // Zero or negative sizes are ignored, and a square counts as landscape. Example: heights
        // 1920 then 1794 with width 1080 leave long side 1794 and short side 1080, so a portrait
        // screen reports width 1080 and height 1794.
        if (width > 0 && height > 0) {
            if (height > width) {
                minLongSide = Math.min(minLongSide, height);
                minShortSide = Math.min(minShortSide, width);
                if (current)
                    orientation = Orientation.PORTRAIT;
            } else {
                minLongSide = Math.min(minLongSide, width);
                minShortSide = Math.min(minShortSide, height);
                if (current)
                    orientation = Orientation.LANDSCAPE;
            }
        }
    }

    public int getWidth2() {
        switch (orientation) {
            case PORTRAIT:
                return minShortSide;
            case LANDSCAPE:
                return minLongSide;
            // This returns 0 when no positive metrics reading set an orientation.
            default:
                return 0;
        }
    }

    public int getHeight2() {
        switch (orientation) {
            case PORTRAIT:
                return minLongSide;
            case LANDSCAPE:
                return minShortSide;
            default:
                return 0;
        }
    }

    private enum Orientation {
        NONE,
        PORTRAIT,
        LANDSCAPE
    }
}
