/*
 * An EditText whose own handlers cut off some input. Its key-down handler reports every key as
 * handled without calling the parent, and its editor-action callback returns true, while its key
 * and touch listener callbacks return false. Every text change first builds an IMMResult and waits
 * on it before passing the change on to the parent.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.ralbetra.homeserver.util.Log;

public final class GiraEditText extends EditText implements View.OnKeyListener, View.OnTouchListener, TextView.OnEditorActionListener {

    private static final String TAG = Log.getLogTag(GiraEditText.class);

    protected GiraEditText() {
        super(null);
    }

    /**
     * Returning true reports any editor action delivered here as consumed.
     */
    @Override
    public boolean onEditorAction(TextView view, final int actionId, final KeyEvent event) {
        return true;
    }

    @Override
    protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        return false;
    }

    /**
     * Returns true without calling the parent, so EditText's own key-down handling never runs for
     * any key.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return true;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        // getResult blocks the calling thread here for up to half a second, before the parent sees
        // the change.
        IMMResult r = new IMMResult();
        r.getResult();

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return false;
    }

    private class IMMResult extends ResultReceiver {

        public int result;

        public IMMResult() {
            super(null);

            // -1 marks "no result yet"; getResult stops waiting as soon as the value changes.
            this.result = -1;
        }

        /**
         * Polls every 100 ms until onReceiveResult stores a code, giving up after 500 ms and
         * returning -1 if none arrived; an interrupt ends the wait early and is only logged.
         */
        public int getResult() {
            try {
                int sleep = 0;

                while (this.result == -1 && sleep < 500) {
                    Thread.sleep(100);
                    sleep += 100;
                }
            } catch (InterruptedException e) {
                Log.e(GiraEditText.TAG, "LOG00340:", e, new Object[0]);
            }

            return this.result;
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            this.result = resultCode;
        }
    }
}
