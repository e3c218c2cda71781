package de.ralbetra.homeserver.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Utility class to deal with the Input Method Engine.
 * 
 */
public final class ImeUtils {

    /**
     * Hides the virtual keyboard.
     * 
     * @param view
     *            view from which the virtual keyboard was opened
     */
    public static void hideIme(View view) {
        final InputMethodManager imm = (InputMethodManager) HomeServerContext.getInstance().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The flags value 0 hides the keyboard regardless of how it was opened. The view must
            // not be null.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
