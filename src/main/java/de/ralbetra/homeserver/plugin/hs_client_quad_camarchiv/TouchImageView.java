/*
 * An ImageView that consumes every touch and toggles another view's visibility on each release.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows an archive picture; a tap on it shows or hides the view that controls it (the menu
 * drawn above the picture).
 */
public class TouchImageView extends ImageView {

	private View controlableView;

	public TouchImageView(Context context) {
		super(context);
		// The whole picture is scaled to fit, keeps its aspect ratio and is centred.
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setControlableView(View controlableView) {
		this.controlableView = controlableView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Toggles only on release, so one tap flips the view once; GONE also frees the space the
		// view took.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && controlableView != null) {
			controlableView.setVisibility(controlableView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
		return true;
	}
}
