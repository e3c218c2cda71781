/*
 * A ListView without its own divider, cache colour hint or selector highlight, plus a call that
 * scrolls a row to the top.
 */
package de.ralbetra.homeserver.gridgui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

/**
 * The content list of a page; its rows draw their own backgrounds and dividers.
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
		setDivider(null);
		setCacheColorHint(Color.TRANSPARENT);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Scrolls the row at the given position into view.
	 */
	public void showSelectedPosition(int position) {
		// Offset 0 puts the row's top edge at the list's top edge.
		setSelectionFromTop(position, 0);
	}
}
