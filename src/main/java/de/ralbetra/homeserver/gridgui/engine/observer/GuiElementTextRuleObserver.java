/*
 * Applies a rule's text, color, enable and visibility changes to a single TextView. Every callback
 * posts its work to the activity's UI thread, so rules may fire from any thread. Enabling and
 * disabling rewrite only the alpha of the current text color, so a color set by colorChanged keeps
 * its red, green and blue.
 */
package de.ralbetra.homeserver.gridgui.engine.observer;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.template.observer.TextRuleObserver;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.Log;

public class GuiElementTextRuleObserver implements TextRuleObserver {
    private static final String TAG = Log.getLogTag(GuiElementTextRuleObserver.class);
    private final TextView newText;

    /**
     * Constructor
     * 
     * @param newText
     *            the text
     */
    public GuiElementTextRuleObserver(TextView newText) {
        this.newText = newText;
    }

    @Override
    public void colorChanged(final String newColor) {
        HomeServerActivity.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Color.parseColor accepts hex forms and color names. A string it rejects, or
                // null, is logged, and the previous color stays.
                try {
                    newText.setTextColor(Color.parseColor(newColor));
                } catch (Exception e) {
                    Log.e(TAG, "LOG00390:", e);
                }
            }
        });

    }

    @Override
    public void contentChanged(final String newContent) {
        HomeServerActivity.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                newText.setText(newContent);
            }
        });

    }

    @Override
    public void enableFlagChanged(final boolean enabled) {
        HomeServerActivity.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (enabled) {
                    // Only the default color is read, so any per-state colors are replaced by one
                    // color. For example, opaque blue with the disabled alpha becomes the same
                    // blue at that alpha.
                    int color = newText.getTextColors().getDefaultColor();
                    color = Color.argb(Constants.getInstance().ALPHA_VALUE_ENABLED, Color.red(color), Color.green(color), Color.blue(color));
                    newText.setTextColor(color);
                } else {
                    int color = newText.getTextColors().getDefaultColor();
                    color = Color.argb(Constants.getInstance().ALPHA_VALUE_DISABLED, Color.red(color), Color.green(color), Color.blue(color));
                    newText.setTextColor(color);
                }

            }
        });
    }

    @Override
    public void visibleFlagChanged(final boolean visible) {
        HomeServerActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    // GONE rather than INVISIBLE, so hidden text also gives up its layout space.
                    newText.setVisibility(View.VISIBLE);
                } else {
                    newText.setVisibility(View.GONE);
                }
            }
        });

    }
}
