/*
 * Button that shows a time in the locale's short time format and opens a TimePickerDialog in
 * 24-hour mode, starting from the button's Calendar. When the user sets a time, onTimeSet writes
 * hour and minute into that Calendar, marks valueChanged and updates the text.
 */
package com.solvirio.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Button auf dem der Benutzer einen {@link android.app.TimePickerDialog} zur
 * Zeitauswahl ansehen und veraendern kann.
 */
public class TimePickerButton extends PickerButton<Calendar> implements
        TimePickerDialog.OnTimeSetListener {
    private static final String TAG = DatePickerButton.class.getName();

    private static final DateFormat formater = DateFormat
            .getTimeInstance(DateFormat.SHORT);

    public TimePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts at the current time, so a new button shows the time it was created.
        value = new GregorianCalendar();

        refreshDisplay();
    }

    public TimePickerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        value = new GregorianCalendar();

        refreshDisplay();
    }

    @Override
    public void onTimeSet(TimePicker view, int hours, int minutes) {
        // Only hour and minute change; the date, seconds and milliseconds stay as they were.
        value.set(Calendar.HOUR_OF_DAY, hours);
        value.set(Calendar.MINUTE, minutes);
        valueChanged = true;
        refreshDisplay();
    }

    private void refreshDisplay() {
        this.setText(formater.format(value.getTime()));
    }

    @Override
    protected void showDialog() {
        // The last argument asks for a 24-hour picker whatever the locale's display format.
        dialog = new TimePickerDialog(getContext(), this,
                value.get(Calendar.HOUR_OF_DAY), value.get(Calendar.MINUTE),
                true);

        // The dialog is assigned just before this, because the base method shows only a non-null
        // dialog.
        super.showDialog();
    }

}
