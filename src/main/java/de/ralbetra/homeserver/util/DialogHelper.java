package de.ralbetra.homeserver.util;

import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Helper class to show dialogs with the default font face.
 * 
 */
public final class DialogHelper
{
    /**
     * Builds an AlertDialog and applies the font face.
     * 
     * @param builder
     *            the builder with the desired properties of the AlertDialog
     * @return the created AlertDialog
     */
    public static AlertDialog show(AlertDialog.Builder builder)
    {
        // A null builder gives a null dialog instead of an exception.
        AlertDialog dialog = null;
        if (builder != null)
        {
            dialog = builder.show();
            // The font is applied after show(), because the dialog's views are only created then.
            FontUtils.applyFontFace(dialog);
        }
        return dialog;
    }

    /**
     * Shows the given dialog and applies the font face.
     * 
     * @param dialog
     *            pass in a dialog
     */
    public static void show(Dialog dialog)
    {
        // The dialog must not be null. The font is applied after show() for the same reason as
        // above.
        dialog.show();
        FontUtils.applyFontFace(dialog);
    }
}
