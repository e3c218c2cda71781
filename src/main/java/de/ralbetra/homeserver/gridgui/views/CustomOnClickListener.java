/*
 * Base for click handlers that must play the sound before acting.
 */
package de.ralbetra.homeserver.gridgui.views;

import android.view.View;

import de.ralbetra.homeserver.util.SoundHelper;

/**
 * Click listener of the app's views: the views' own sound effects are off, so this plays the
 * click sound when the settings ask for it, then hands the click on to {@link #afterClick(View)}.
 */
public abstract class CustomOnClickListener implements View.OnClickListener {

	public CustomOnClickListener() {
		super();
	}

	@Override
	public final void onClick(View v) {
		SoundHelper.playClickSoundIfEnabled();
		afterClick(v);
	}

	public abstract void afterClick(View v);
}
