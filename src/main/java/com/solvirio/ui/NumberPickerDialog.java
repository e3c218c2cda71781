/*
 * Alert dialog with a number picker inflated from a layout and an OK and a Cancel button. The
 * layout may hold either the library NumberPicker or the platform android.widget.NumberPicker, and
 * every method checks which one with instanceof before calling its API. The constructor clamps the
 * start value into the range and loads it into the picker. OK reports the old and new value to the
 * callback, while Cancel only closes the dialog. Saving and restoring instance state move the
 * picker's range and current value through a Bundle under three fixed keys.
 */
package com.solvirio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.michaelnovakjr.numberpicker.NumberPicker;
import com.solvirio.apklib.R;

/**
 * Number picker dialog to be used with the NumberPickerButton (has Ok and
 * Cancel button)
 */
public class NumberPickerDialog extends AlertDialog implements
        DialogInterface.OnClickListener {
    private static final String TAG = NumberPickerDialog.class.getName();

    /**
     * The callback interface used to indicate an "OK" button was clicked.
     */
    public interface OnValueChangeListener {
        /**
         * @param view
         *            The view associated with this NumberPickerDialog.
         * @param oldValue
         *            The old value.
         * @param newValue
         *            The new value.
         */
        void onValueChange(View view, int oldValue, int newValue);
    }

    /**
     * Whatever sits at R.id.Number_Picker; any view that is not the library picker is cast to the
     * platform picker.
     */
    private final View Number_Picker;
    /**
     * May be null, in which case OK closes the dialog without reporting anything.
     */
    private final OnValueChangeListener callback;
    final int minValue;
    final int maxValue;
    /**
     * Holds the start value after clamping, and onClick passes it as the old value.
     */
    final int currentValue;

    /**
     * @param context
     *            The context the dialog is to run in.
     * @param theme
     *            The theme of the dialog.
     * @param callBack
     *            How the parent is notified that the number is set.
     * @param minValue
     *            The minimum value
     * @param maxValue
     *            The maximum value
     * @param currentValue
     *            The current value the dialog should show.
     */
    public NumberPickerDialog(Context context, int theme,
            OnValueChangeListener callBack, int minValue, int maxValue,
            int currentValue) {
        super(context, theme);

        this.callback = callBack;
        this.minValue = minValue;
        this.maxValue = maxValue;

        // out-of-range values are clamped to the range
        if (currentValue > this.maxValue)
            this.currentValue = this.maxValue;
        else if (currentValue < this.minValue)
            this.currentValue = this.minValue;
        else
            this.currentValue = currentValue;

        // Resource id 0 means no icon.
        setIcon(0);
        // This title can still be replaced by the button's prompt text when PickerButton shows the
        // dialog.
        setTitle(R.string.number_picker_dialog_title);

        Context context2 = getContext();

        // Registers this dialog as the OK listener, which routes the click to onClick.
        setButton(DialogInterface.BUTTON_POSITIVE,
                context2.getText(R.string.number_set), this);
        // A null listener means Cancel only dismisses the dialog.
        setButton(DialogInterface.BUTTON_NEGATIVE,
                context2.getText(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);

        final LayoutInflater inflater = (LayoutInflater) context2
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.number_picker_dialog, null);
        setView(view);
        Number_Picker = view.findViewById(R.id.Number_Picker);

        if (Number_Picker instanceof com.michaelnovakjr.numberpicker.NumberPicker) {
            final com.michaelnovakjr.numberpicker.NumberPicker np = (com.michaelnovakjr.numberpicker.NumberPicker) Number_Picker;
            // The range is set before the value, so the start value is checked against the new
            // bounds rather than the picker's defaults.
            np.setRange(this.minValue, this.maxValue);
            np.setCurrent(this.currentValue);
            // Both change listeners do nothing, so the picker's value is read only when OK is
            // pressed.
            np.setOnChangeListener(new ValueChanged_V4());
        } else {
            final android.widget.NumberPicker np = (android.widget.NumberPicker) Number_Picker;
            np.setMinValue(this.minValue);
            np.setMaxValue(this.maxValue);
            np.setValue(this.currentValue);
            np.setOnValueChangedListener(new ValueChanged_V11());
        }
    }

    /**
     * @param context
     *            The context the dialog is to run in.
     * @param callBack
     *            How the parent is notified that the number is set.
     * @param minValue
     *            The minimum value
     * @param maxValue
     *            The maximum value
     * @param currentValue
     *            The current value the dialog should show.
     */
    public NumberPickerDialog(Context context, OnValueChangeListener callBack,
            int minValue, int maxValue, int currentValue) {
        // Delegates with theme 0, so the dialog takes its theme from the context.
        this(context, 0, callBack, minValue, maxValue, currentValue);
    }

    /**
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
     *      int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            if (Number_Picker instanceof com.michaelnovakjr.numberpicker.NumberPicker) {
                final com.michaelnovakjr.numberpicker.NumberPicker numberPicker = (com.michaelnovakjr.numberpicker.NumberPicker) Number_Picker;
                // Clearing focus first lets a number typed into the picker's text field be
                // committed before it is read.
                numberPicker.clearFocus();
                // For example, if the dialog opened with 150 and a range of 0 to 100, then picking
                // 40 reports old 100 and new 40.
                callback.onValueChange(numberPicker, currentValue,
                        numberPicker.getCurrent());
            } else {
                final android.widget.NumberPicker numberPicker = (android.widget.NumberPicker) Number_Picker;
                numberPicker.clearFocus();
                callback.onValueChange(numberPicker, currentValue,
                        numberPicker.getValue());
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These keys match the ones written in onSaveInstanceState, and a missing key reads as 0.
        final int minValue = savedInstanceState.getInt("min_value");
        final int maxValue = savedInstanceState.getInt("max_value");
        final int currentValue = savedInstanceState.getInt("current_value");

        if (Number_Picker instanceof com.michaelnovakjr.numberpicker.NumberPicker) {
            final com.michaelnovakjr.numberpicker.NumberPicker numberPicker = (com.michaelnovakjr.numberpicker.NumberPicker) Number_Picker;
            numberPicker.setRange(minValue, maxValue);
            numberPicker.setCurrent(currentValue);
        } else {
            final android.widget.NumberPicker numberPicker = (android.widget.NumberPicker) Number_Picker;
            numberPicker.setMinValue(minValue);
            numberPicker.setMaxValue(maxValue);
            numberPicker.setValue(currentValue);
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle state = super.onSaveInstanceState();

        final int currentValue;
        final int minValue;
        final int maxValue;
        // Values are read from the picker, not the fields, so the state keeps the user's current
        // choice and range.
        if (Number_Picker instanceof com.michaelnovakjr.numberpicker.NumberPicker) {
            final com.michaelnovakjr.numberpicker.NumberPicker numberPicker = (com.michaelnovakjr.numberpicker.NumberPicker) Number_Picker;
            currentValue = numberPicker.getCurrent();
            minValue = numberPicker.getStart();
            maxValue = numberPicker.getEnd();
        } else {
            final android.widget.NumberPicker numberPicker = (android.widget.NumberPicker) Number_Picker;
            currentValue = numberPicker.getValue();
            minValue = numberPicker.getMinValue();
            maxValue = numberPicker.getMaxValue();
        }
        state.putInt("min_value", minValue);
        state.putInt("max_value", maxValue);
        state.putInt("current_value", currentValue);

        return state;
    }

    @Override
    public String toString() {
        // Reports the values set at construction, not the picker's current value.
        return new StringBuilder(100).append("NumberPickerDialog").append("{\n")
                .append("currentValue=").append(this.currentValue)
                .append(",\n").append("maxValue=").append(this.maxValue)
                .append(",\n").append("minValue=").append(this.minValue)
                .append('}').toString();
    }

    private class ValueChanged_V4 implements NumberPicker.OnChangedListener {
        @Override
        public void onChanged(NumberPicker picker, int oldValue, int newValue) {
        }
    }

    private class ValueChanged_V11 implements
            android.widget.NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(android.widget.NumberPicker picker,
                int oldValue, int newValue) {
        }
    }

}
