package de.ralbetra.homeserver.android;

import android.view.animation.Animation;

import de.ralbetra.homeserver.util.Log;

/**
 * Animation listener for the App splash animation.
 * Starts the given runnable when animation ends.
 */
public class SplashAnimationListener implements Animation.AnimationListener {
	/** Log tag */
	private static final String TAG = Log.getLogTag(SplashAnimationListener.class);

	/** Runnable to run when animation has finished */
	private final Runnable runnable;

	/**
	 * Constructor
	 * @param runnable Runnable to run when animation has finished
	 */
	public SplashAnimationListener(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Do nothing
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Do nothing
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// A null runnable is allowed; the animation then simply ends without any follow-up action.
		if (runnable != null)
			runnable.run();
	}

	/**
	 * @return A String representation of this listener.
	 */
	@Override
	public String toString() {
		// The initial capacity of 100 only avoids resizing for typical output; longer strings
		// still work.
		final StringBuilder builder = new StringBuilder(100);
		builder.append("SplashAnimationListener");
		builder.append("{\nsuper=");
		// The superclass string holds the identity hash, telling listener instances apart in logs.
		builder.append(super.toString());
		builder.append(",\nrunnable=");
		builder.append(runnable);
		builder.append('}');
		return builder.toString();
	}
}
