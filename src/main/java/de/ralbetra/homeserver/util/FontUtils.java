package de.ralbetra.homeserver.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import de.ralbetra.homeserver.android.R;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.Font;
import de.ralbetra.homeserver.gridgui.model.GuiElement;

/**
 * Utility class with {@link TextView} and {@link Font} related methods.
 * 
 */
public final class FontUtils {
    private static String TAG = Log.getLogTag(FontUtils.class);

    // ----------------------------------------------------------------------------------------------------------------
    // PRIVATE METHODS
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Adjust text size based on available width and height.
     *
     * @param paint
     *            to affect the rendering of text
     * @param magnificationFactor
     *            .
     * @param width
     *            the given width of the {@link Paint}
     * @param maxHeight
     *            the given height of the {@link Paint}
     * @return the manipulated paint object
     */
    private static Paint adjustTextSize(final Paint paint, final int magnificationFactor, final int width,
            final int maxHeight) {
        // Ten wide characters give an average glyph width for scaling; the real label text is not
        // measured.
        final String dummyText = "OOOOOOOOOO";

        // Evaluate the desired size of the view based on character of dummyText & its size
        float textSize = (int) (width / (paint.measureText(dummyText) * magnificationFactor / dummyText.length())
                * paint.getTextSize());

        // Evaluate the height of text for the given textSize using FontMetrics instance
        float fontSize = textSize;
        paint.setTextSize(fontSize);

        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Height is descent minus ascent, because ascent is negative; font padding is not
        // included.
        int textHeight = metrics.descent - metrics.ascent;

        // Try to regulate the height of label, if it is more than available height
        if (textHeight > maxHeight) {
            float tempSize = maxHeight;
            float tempFontSize = fontSize;
            float pointSize = (tempSize / textHeight);
            tempSize = tempFontSize * pointSize;
            fontSize = tempSize;
            paint.setTextSize(fontSize);
        }

        return paint;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // STATIC METHODS
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Applies the default font face and additionally tries to set font related values from the {@link Font} of the
     * given {@link GuiElement}.
     * 
     * @param textView
     *            the textView on which to set the {@link Font} properties
     * @param guiElement
     *            the {@link GuiElement} containing the {@link Font} data
     * @param area
     *            the {@link Area} holding width and height of the element
     */
    public static void applyFont(TextView textView, GuiElement guiElement, Area area) {
        // Try to set default font
        applyFontFace(textView);

        Font guiFont = guiElement.font;
        if (guiFont != null) {
            // Try to parse active color string into int
            int activeColor = Color.WHITE;
            try {
                // A missing or unparsable color falls back to white; the inactive color falls back
                // to gray without logging.
                activeColor = Color.parseColor(guiFont.color);
            } catch (Exception e) {
                Log.e(TAG, "LOG01390:", e);
            }

            // Try to parse inactive color string into int
            int inactiveColor = Color.GRAY;
            try {
                inactiveColor = Color.parseColor(guiFont.inactiveColor);
            } catch (Exception e) {
                // ignore
            }

            // Set both active and inactive color as the view's ColorStateList
            textView.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_enabled }, {
                    -android.R.attr.state_enabled } }, new int[] { activeColor, inactiveColor }));

            // Set the font properties into the view's tag attribute
            textView.setTag(R.id.textview_menutile_counter_title, guiFont);

            // Apply the "shadowLayer" (is X, Y offset and shadow color)
            applyShadowLayer(textView, guiFont);
        }

        Constants constants = Constants.getInstance();
        // if the font scaling is set to auto.
        if (constants.FONT_SCALING_AUTO) {
            int fontSize;
            if (guiElement.fontSize != null) {
                // factor specified by the element
                fontSize = guiElement.fontSize;
            } else {
                // Default value from the constants
                fontSize = constants.DEFAULT_FONT_SIZE;
            }
            // AutoFit text to Area
            applyTextSize(textView, area, fontSize);
        } else {
            // fontsize not auto
            if (guiFont != null) {
                // set fontsize from Font.size
                textView.setTextSize(guiFont.size);
            }
        }
    }

    /** The {@link Typeface} of the default font, loaded on first use. */
    private static Typeface defaultTypeface;

    /**
     * Sets the default font type on the given {@link TextView}.
     * 
     * @param textView
     *            the textView on which to apply the font
     */
    public static void applyFontFace(TextView textView) {
        // The typeface is loaded once and cached for every later call. The check is not
        // synchronized, so it should be called from the UI thread.
        if (defaultTypeface == null) {
            // Load the Typeface specified as default font from the assets.
            defaultTypeface = Typeface.createFromAsset(HomeServerContext.getInstance().getAssets(),
                    Constants.getInstance().DEFAULT_FONT);
        }

        // A null view still triggers loading the typeface, but is otherwise ignored.
        if (textView != null) {
            textView.setTypeface(defaultTypeface);
        }
    }

    /**
     * Sets the font type of the given {@link Dialog}.
     * 
     * @param dialog
     *            the dialog on which to apply the font
     */
    public static void applyFontFace(final Dialog dialog) {
        TextView mainTextView = (TextView) dialog.findViewById(android.R.id.message);
        if (mainTextView != null) {
            applyFontFace(mainTextView);
        }

        TextView titleTextView = (TextView) dialog.findViewById(android.R.id.title);
        if (titleTextView != null) {
            applyFontFace(titleTextView);
        }

        // Buttons that the dialog does not have come back as null and are skipped by
        // applyFontFace.
        if (dialog instanceof AlertDialog) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            applyFontFace(alertDialog.getButton(AlertDialog.BUTTON_POSITIVE));
            applyFontFace(alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE));
            applyFontFace(alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        }
    }

    /**
     * Applies the shadowLayer parameters from the given {@link Font} to the given TextView.
     * 
     * @param view
     *            the TextView on which to set the shadowLayer properties of the given font
     * @param font
     *            the font holding the shadowLayer properties that should be applied to the TextView
     */
    public static void applyShadowLayer(TextView view, Font font) {
        int shadowColor = Color.TRANSPARENT; // default color for the shadow (totally transparent)
        try {
            // The shadow color is read once from the current enabled state; it is not updated when
            // the state changes later. An unparsable color is logged, and no shadow is set.
            if (view.isEnabled() && font.shadowColor != null) {
                // Text is enabled, so take the shadowColor
                shadowColor = Color.parseColor(font.shadowColor);
            } else if (font.shadowInactiveColor != null) {
                // Text is disabled, or no normal shadowColor set, so take the shadowInactiveColor if set
                shadowColor = Color.parseColor(font.shadowInactiveColor);
            }
            // The blur radius is fixed at 0.5 px; only the offsets and the color come from the
            // font.
            view.setShadowLayer(0.5f, font.shadowX, font.shadowY, shadowColor);
        } catch (Exception e) {
            Log.e(TAG, "LOG01410:", e);
        }
    }

    /**
     * Adjust the size of the given {@link TextView} based on its {@link Area}.
     * 
     * @param text
     *            the TextView for which to adjust the text size
     * @param area
     *            that should be applied
     * @param fontSize
     *            a percent of the height of the Area
     */
    public static void applyTextSize(final TextView text, final Area area, final int fontSize) {
        final Paint paint = new Paint();
        paint.setTypeface(text.getTypeface());

        // Set magnification factor with which the function should decide text size.
        int magnificationFactor = 2;

        // fontSize height of the element. (incl. inner padding.)
        double maxHeight = ((double) fontSize) / 100 * area.height;

        // adjust text size for the setIncludeFontPadding(false).
        adjustTextSize(paint, magnificationFactor, area.width, (int) maxHeight);

        // Font padding is turned off to match the height measured in adjustTextSize, which leaves
        // out that padding.
        text.setIncludeFontPadding(false);
        // The size is set in pixels because Paint sizes are pixels; the one-argument setTextSize
        // would read it as sp.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
    }

    /**
     * Utility class: private Constructor.
     */
    private FontUtils() {
        // empty
    }
}
