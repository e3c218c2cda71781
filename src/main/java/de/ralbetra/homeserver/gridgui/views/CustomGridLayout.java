/*
 * A FrameLayout used as an absolute-position container: children get their params from
 * getNewLayoutParams and are moved by margins.
 */
package de.ralbetra.homeserver.gridgui.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * The container of a screen, a button, a list row, a plug-in or a popup: its children sit at
 * absolute pixel positions, given by the top and left margins of their layout params.
 */
public class CustomGridLayout extends FrameLayout {

	public CustomGridLayout(Context context) {
		super(context);
	}

	/**
	 * Layout params of the given size, placed at the top left until margins move them.
	 */
	public static FrameLayout.LayoutParams getNewLayoutParams(int width, int height) {
		// With top-left gravity, margins count from the corner: leftMargin 20 and topMargin 40 put
		// the child at (20, 40).
		return new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
	}
}
