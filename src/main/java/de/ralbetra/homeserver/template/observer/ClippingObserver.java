package de.ralbetra.homeserver.template.observer;

/**
 * Callbacks for each edge of an image's clip region. Each delivers the new offset together with
 * the min and max bounds the sender used, so an implementation can relate the offset to that range
 * instead of treating it as an absolute pixel count.
 */
public interface ClippingObserver {

	/**
	 * Called when the image's clip top offset has been changed.
	 * 
	 * @param clip
	 *            the new top offset for the image
	 * @param min
	 *            the minimum value to be applied
	 * @param max
	 *            the maximum value to be applied
	 */
	void clipTopChanged(int clip, int min, int max);

	/**
	 * Called when the image's clip left offset has been changed.
	 * 
	 * @param clip
	 *            the new left offset for the image
	 * @param min
	 *            the minimum value to be applied
	 * @param max
	 *            the maximum value to be applied
	 */
	void clipLeftChanged(int clip, int min, int max);

	/**
	 * Called when the image's clip right offset has been changed.
	 * 
	 * @param clip
	 *            the new right offset for the image
	 * @param min
	 *            the minimum value to be applied
	 * @param max
	 *            the maximum value to be applied
	 */
	void clipRightChanged(int clip, int min, int max);

	/**
	 * Called when the image's clip bottom offset has been changed.
	 * 
	 * @param clip
	 *            the new bottom offset for the image
	 * @param min
	 *            the minimum value to be applied
	 * @param max
	 *            the maximum value to be applied
	 */
	void clipBottomChanged(int clip, int min, int max);
}
