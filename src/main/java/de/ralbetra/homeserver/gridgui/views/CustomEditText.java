/*
 * An EditText that passes every selection change, including a plain cursor move, to one optional
 * listener after the platform has handled it.
 */
package de.ralbetra.homeserver.gridgui.views;

import android.content.Context;
import android.widget.EditText;

/**
 * An edit field that tells a listener when its selection or cursor moves.
 */
public class CustomEditText extends EditText {

	public interface SelectionChangedListener {
		void onSelectionChanged(int selStart, int selEnd);
	}

	private SelectionChangedListener selectionChangedListener;

	public CustomEditText(Context context) {
		super(context);
	}

	public void setSelectionChangedListener(SelectionChangedListener listener) {
		this.selectionChangedListener = listener;
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// No listener is the default, so changes made before setSelectionChangedListener is called
		// are dropped.
		if (selectionChangedListener != null) {
			selectionChangedListener.onSelectionChanged(selStart, selEnd);
		}
	}
}
