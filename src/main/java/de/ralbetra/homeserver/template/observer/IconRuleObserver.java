/*
 * Abstract image observer combining position, size, clipping and rule callbacks; it keeps the view
 * plus a working copy and an unchanged copy of the given area.
 */
package de.ralbetra.homeserver.template.observer;

import android.widget.ImageView;

import de.ralbetra.homeserver.gridgui.model.Area;

/**
 * Observes the icon related changes for an image
 */
public abstract class IconRuleObserver implements PositionObserver, SizeObserver, ClippingObserver, RuleObserver {

	protected ImageView image;

	protected Area area;

	protected Area originalArea;

	public IconRuleObserver(Area area, ImageView image) {
		// With a null area, both copies stay null.
		if (area != null) {
			this.area = new Area(area.x, area.y, area.width, area.height);
			this.originalArea = new Area(area.x, area.y, area.width, area.height);
		}
		this.image = image;
	}
}
