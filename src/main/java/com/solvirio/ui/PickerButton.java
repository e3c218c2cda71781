package com.solvirio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.solvirio.apklib.R;

/**
 * An button that brings up a picker dialog of any kind.
 * 
 * <h3>Summary</h3>
 * 
 * <p>
 * Use a Button to display an option. Using a ticket amount ("$79") as an
 * example, the button should display that amount. Clicking the button brings up
 * a new dialog box (picker dialog) that has some options for setting. When "OK"
 * is clicked on the picker, the button then displays whatever was set in the
 * dialog.
 * </p>
 * <h3>Inheriting Class</h3>
 * <p>
 * All inheriting classes should display the actual option, such as $79, not
 * "Ticket Amount:Set". To override, the inherited class should implement the
 * {@link #showDialog()} and pop a dialog up.
 * </p>
 * 
 */
public abstract class PickerButton<Type> extends Button implements
        View.OnClickListener {
    private static final String TAG = PickerButton.class.getName();

    // not private as needed by inherited classes
    protected CharSequence promptText;
    /**
     * Becomes true after the first change the user confirms and is never reset here.
     */
    protected boolean valueChanged = false;
    /**
     * Stays null until a subclass sets it, usually in its constructor.
     */
    protected Type value = null;
    protected AlertDialog dialog;

    /**
     * Load from attrs.xml.
     * 
     * @param context
     *            application context
     * @param attrs
     *            attributes from an XML document that is inflating a view
     */
    protected PickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:prompt from the PickerButton styleable; without attributes promptText
        // stays null and the dialog keeps its own title.
        init(attrs);
    }

    /**
     * Load from attrs.xml.
     * 
     * @param context
     *            application context
     * @param attrs
     *            attributes from an XML document that is inflating a view
     * @param defStyle
     * 
     */
    protected PickerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.PickerButton);
            promptText = a.getString(R.styleable.PickerButton_android_prompt);
            // The TypedArray must be recycled after reading so it can be reused.
            a.recycle();
        }

        // All onClicks cause a dialog pop up where the user can select a value
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click on the button opens the dialog.
        showDialog();
    }

    /**
     * The implemented dialog of the subclass is brought up in this method. If
     * there is a promptText, then the dialog title is set.
     */
    protected void showDialog() {
        // dialog must be set by the subclass before calling this method
        if (dialog != null) {
            // The prompt overrides any title the subclass set, such as the number dialog's default
            // title.
            if (promptText != null) {
                dialog.setTitle(promptText);
            }
            // When dialog is null nothing happens, so a subclass that never sets it shows no
            // dialog.
            dialog.show();
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(100).append("PickerButton").append("{\n")
                .append("promptText=").append(this.promptText).append(",\n")
                .append("value=").append(this.value).append(",\n")
                .append("valueChanged=").append(this.valueChanged).append('}')
                .toString();
    }

}
