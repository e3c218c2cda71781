package de.ralbetra.homeserver.android.pages.settings.editprofile;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.ralbetra.homeserver.manager.SplashIconFactory;
import de.ralbetra.homeserver.manager.TextResolver;

/**
 * A view handler class to change design of push status display.
 *
 */
public class PushStateViewHandler {
	/**
	 * The possible states of an PushStateViewHandler
	 */
	public enum STATE {
		/**
		 * UNDEFINED hides the indicator, LOADING shows a progress bar, and the three colours show
		 * an icon.
		 */
		UNDEFINED, LOADING, GREEN, YELLOW, RED
	};

	// Resource names for icons
	private final String greenIconName = "ico_push_gruen";
	/**
	 * These resource names are looked up through SplashIconFactory.getDrawable.
	 */
	private final String yellowIconName = "ico_push_gelb";
	private final String redIconName = "ico_push_rot";

	private final Activity activity;
	private final SplashIconFactory drawableManager;

	private final TextResolver textResolver;

	/**
	 * The views stay null until setViews is called. Until then updateView does nothing, but state
	 * changes are kept.
	 */
	private FrameLayout container = null;
	private TextView titleView = null;
	private TextView descriptionView = null;
	/**
	 * A new handler starts hidden (UNDEFINED) until setState is called.
	 */
	private STATE state = STATE.UNDEFINED;
	private String title = null;
	private String description = null;
	private ProgressBar progressBar = null;

	/**
	 * PushStateViewHandler Constructor
	 * 
	 * @param activity on which this view handler is started
	 * @param drawableManager
	 *            object to draw icons
	 * @param textResolver
	 *            object to resolve hash marks
	 */
	public PushStateViewHandler(Activity activity, SplashIconFactory drawableManager,
	        TextResolver textResolver) {
		// The activity is only needed to create the ProgressBar in the LOADING state.
		this.activity = activity;
		this.drawableManager = drawableManager;
		this.textResolver = textResolver;
	}

	/**
	 * Resolve text string if it contains a hash mark.
	 * 
	 * @param text
	 *            real text or hashmark text
	 * @return resolved text, if a hashmark, getted by {@link TextResolver}
	 */
	private String resolveText(String text) {
		// null passes through unchanged. Only text starting with "#" goes through the
		// TextResolver; for example "#abc" is resolved and "abc" is returned as is.
		if (text == null) {
			return null;
		} else if (text.startsWith("#")) {
			return textResolver.getText(text);
		} else {
			return text;
		}
	}

	/**
	 * update view due to internal state, title and description string
	 * <ul>
	 * <li>Container, title view and description view have to be non-null to have an effect</li>
	 * <li>A missing title or description is shown as ""</li>
	 * <li>In GREEN, YELLOW and RED state the matching icon becomes the container's background</li>
	 * <li>In LOADING state the container shows a progress bar</li>
	 * <li>In UNDEFINED state the container is emptied and hidden</li>
	 * </ul>
	 */
	private void updateView() {
		// Either setter may be called first. Whichever comes second triggers a full redraw.
		if (container == null || titleView == null || descriptionView == null) {
			return;
		}

		titleView.setText(title == null ? "" : resolveText(title));
		descriptionView.setText(description == null ? "" : resolveText(description));

		// This is set only for the colour states, which share the icon-drawing code below the
		// switch.
		String colorIndicator = null;
		switch (state) {
		case GREEN:
			colorIndicator = greenIconName;
			break;
		case YELLOW:
			colorIndicator = yellowIconName;
			break;
		case RED:
			colorIndicator = redIconName;
			break;
		case LOADING:
			// Any previous content is cleared, so repeated LOADING calls never stack progress
			// bars.
			container.removeAllViews();
			container.setVisibility(View.VISIBLE);
			// A new bar replaces the field each time, so the later colour and UNDEFINED branches
			// only act on the latest bar.
			progressBar = new ProgressBar(activity);
			progressBar.setLayoutParams(new FrameLayout.LayoutParams(
			        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			progressBar.setVisibility(View.VISIBLE);
			container.addView(progressBar);
			break;
		case UNDEFINED:
			container.removeAllViews();
			// GONE also frees the container's layout space. A background set earlier stays on the
			// view.
			container.setVisibility(View.GONE);
			if (progressBar != null) {
				progressBar.setIndeterminate(false);
			}
			break;
		}
		if (colorIndicator != null) {
			// Clearing the children also drops the LOADING progress bar from the container.
			container.removeAllViews();
			container.setVisibility(View.VISIBLE);

			if (progressBar != null) {
				progressBar.setIndeterminate(false);
				progressBar.setVisibility(View.GONE);
			}

			// The icon is requested at the container's layout height. If no drawable comes back,
			// the old background is kept.
			Drawable image = drawableManager.getDrawable(colorIndicator, container.getLayoutParams().height);
			if (image != null) {
				container.setBackgroundDrawable(image);
			}
		}
	}

	/**************************************************************************
	 * parameter setters
	 **************************************************************************/
	public void setViews(FrameLayout container, TextView titleView, TextView descriptionView) {
		// The handler keeps these views and draws the current state into them right away.
		this.container = container;
		this.titleView = titleView;
		this.descriptionView = descriptionView;
		updateView();
	}

	/**
	 * State, title and description are always replaced together. A null title or description is
	 * shown as empty text.
	 */
	public void setState(STATE state, String title, String description) {
		this.state = state;
		this.title = title;
		this.description = description;
		updateView();
	}
}
