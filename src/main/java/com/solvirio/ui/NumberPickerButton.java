/*
 * Button that shows an integer and opens a NumberPickerDialog to change it. minValue and maxValue
 * come from the PickerButton styleable attributes. The dialog receives them along with the current
 * value. When the user confirms, onValueChange stores the new number, sets valueChanged and
 * redraws the grouped text.
 */
package com.solvirio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.solvirio.apklib.R;

import java.text.DecimalFormat;

/**
 * Button auf dem der Benutzer eine Zahl ansehen und veraendern kann.
 */
public class NumberPickerButton extends PickerButton<Integer> implements
        NumberPickerDialog.OnValueChangeListener {

    private static final String TAG = DatePickerButton.class.getName();

    /**
     * Thousands are grouped with no decimals, so 1234 shows as "1,234" under the default locale's
     * symbols.
     */
    private static final DecimalFormat formatter = new DecimalFormat("#,##0");

    /**
     * Defaults to 100 from the attributes; if the attributes are null, both bounds stay 0.
     */
    private int maxValue;
    private int minValue;

    /**
     * Bezieht seine Konfiguration aus den PickerButton-Attributen
     * 
     * @param context
     *            Application context
     * @param attrs
     *            Attribut-Wertepaare aus einer XML-Datei
     */
    public NumberPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set after the super constructor so that refreshDisplay has a non-null value to format.
        value = Integer.valueOf(0);
        init(attrs);
        refreshDisplay();
    }

    public NumberPickerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        value = Integer.valueOf(0);
        init(attrs);
        refreshDisplay();
    }

    /**
     * The TypedArray is recycled once the two bounds are read.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.PickerButton);
            minValue = a.getInt(R.styleable.PickerButton_minValue, 0);
            maxValue = a.getInt(R.styleable.PickerButton_maxValue, 100);
            a.recycle();
        }
    }

    @Override
    public void onValueChange(View picker, int oldVal, int newVal) {
        // The number is taken as it is, because the dialog's picker already kept it within the
        // range.
        value = Integer.valueOf(newVal);

        // valueChanged aendert sich immer auch bei Wertaenderungen auf 0
        valueChanged = true;
        refreshDisplay();
    }

    private void refreshDisplay() {
        setText(formatter.format(value));
    }

    @Override
    protected void showDialog() {
        // The dialog clamps the start value: a value of 150 with max 100 opens showing 100.
        dialog = new NumberPickerDialog(getContext(), this, minValue, maxValue,
                value != null ? value.intValue() : 0);
        super.showDialog();
    }

    @Override
    public String toString() {
        return new StringBuilder(100).append("NumberPickerButton").append("{\n")
                .append("maxValue=").append(this.maxValue).append(",\n")
                .append("minValue=").append(this.minValue).append('}')
                .toString();
    }

}
