/*
 * Button that shows a date in the locale's short date format and opens a DatePickerDialog when
 * clicked. The dialog starts from the button's current Calendar. When the user sets a date,
 * onDateSet writes year, month and day into that Calendar, marks valueChanged and updates the
 * text.
 */
package com.solvirio.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerButton extends PickerButton<Calendar> implements
        DatePickerDialog.OnDateSetListener {
    private static final String TAG = DatePickerButton.class.getName();

    /**
     * One static formatter is shared by all instances.
     */
    private static final DateFormat formater = DateFormat
            .getDateInstance(DateFormat.SHORT);

    public DatePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts at the current date and time, so a new button shows today's date.
        value = new GregorianCalendar();

        refreshDisplay();
    }

    public DatePickerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        value = new GregorianCalendar();

        refreshDisplay();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        // Only the date fields are replaced, and the time of day already in the Calendar is kept.
        value.set(Calendar.YEAR, year);
        value.set(Calendar.MONTH, monthOfYear);
        value.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        valueChanged = true;
        refreshDisplay();
    }

    private void refreshDisplay() {
        setText(formater.format(value.getTime()));
    }

    @Override
    protected void showDialog() {
        // The Calendar's month goes in unchanged because both the Calendar and the dialog use the
        // same month numbering.
        dialog = new DatePickerDialog(getContext(), this,
                value.get(Calendar.YEAR), value.get(Calendar.MONTH),// month is
                                                                    // 0-based
                value.get(Calendar.DAY_OF_MONTH));
        // The dialog must be assigned before this call, because the base method only shows a
        // non-null dialog.
        super.showDialog();
    }
}
