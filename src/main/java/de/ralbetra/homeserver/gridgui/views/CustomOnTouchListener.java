/*
 * Sets a foreground drawable on press and removes it on release or cancel, looking the icon up
 * again for each press at the size of the given area.
 */
package de.ralbetra.homeserver.gridgui.views;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.util.Constants;

/**
 * Shows a press overlay over the touched view while it is pressed.
 */
public class CustomOnTouchListener implements View.OnTouchListener {

	private final Area area;

	private final String overlayImageName;

	/**
	 * Non-null only between a press and its release or cancel.
	 */
	private Drawable overlay;

	/**
	 * @param overlayImageName icon drawn over the view; null or empty for the default overlay
	 */
	public CustomOnTouchListener(Area area, String overlayImageName) {
		this.area = area;
		this.overlayImageName = overlayImageName;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The guard keeps a repeated down from loading a second overlay before the first is
			// cleared.
			if (overlay == null) {
				final String name = overlayImageName == null || overlayImageName.isEmpty() ? Constants.getInstance().ICON_OVERLAY
						: overlayImageName;
				overlay = ManagerFactory.getIconManager().getDrawableN(name, area.width, area.height);
				v.setForeground(overlay);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setForeground(null);
			overlay = null;
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the view still handles it and its click
		// listener fires.
		return false;
	}
}
