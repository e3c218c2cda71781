/*
 * Stand-in for the numberpicker library, which no registry here serves: a small widget with a
 * minus button, the number and a plus button, stepping within its range.
 */
package com.michaelnovakjr.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberPicker extends LinearLayout {

    public interface OnChangedListener {
        void onChanged(NumberPicker picker, int oldValue, int newValue);
    }

    private final TextView text;

    private int start;

    private int end;

    private int current;

    private OnChangedListener listener;

    /**
     * Reads none of the library's own attributes from attrs, such as the range or default value,
     * so start, end and current all begin at 0 until setRange is called.
     */
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        final Button decrement = new Button(context);
        decrement.setText("-");
        decrement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change(current - 1);
            }
        });
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        final Button increment = new Button(context);
        increment.setText("+");
        increment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change(current + 1);
            }
        });
        addView(decrement);
        addView(text);
        addView(increment);
    }

    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
        setCurrent(current);
    }

    public void setCurrent(int value) {
        current = Math.max(start, Math.min(end, value));
        text.setText(String.valueOf(current));
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getCurrent() {
        return current;
    }

    public void setOnChangeListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Stops at either end of the range, where the library by default wraps around to the other
     * end.
     */
    private void change(int value) {
        final int old = current;
        setCurrent(value);
        if (listener != null && old != current) {
            listener.onChanged(this, old, current);
        }
    }
}
