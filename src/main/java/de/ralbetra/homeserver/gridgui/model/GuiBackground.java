package de.ralbetra.homeserver.gridgui.model;

import java.util.logging.Logger;

/**
 * A GuiBackground is a Background of a Visualisation.
 * <ul>
 * <li>{@link #image}: what this Background shows</li>
 * </ul>
 */
public final class GuiBackground extends GuiElement
{
	/** Convenience var for the Logging Facility. */
	@SuppressWarnings("hiding")
	private static final String TAG = GuiBackground.class.getName();
	/** Logger instance for this class. */
	private static final Logger logger = Logger.getLogger(TAG);

	/** The image for this background. */
	public String image;


	/**
	 * Always reports the background as valid, whatever image holds.
	 */
	@Override
	public boolean isValid(final StringBuffer problems)
	{
		logger.entering(TAG, "isValid", problems);

		boolean result = true;

		logger.exiting(TAG, "isValid", new Object[] { Boolean.valueOf(result), problems });

		return result;
	}


	/**
	 * Constructor for setting all attributes at once.
	 * 
	 * @param id
	 *            The ID of the element.
	 * @param area
	 *            Area of the Background.
	 * @param image
	 *            What should the background be?
	 * @param defaultImage
	 *            The default image of the element.
	 */
	public GuiBackground(final String id, final Area area, final String image, final String defaultImage)
	{
		super();
		this.id = id;
		this.area = area;
		this.image = image;
		this.defaultImage = defaultImage;
	}


	/**
	 * Constructor with only ID.
	 * 
	 * @param id
	 *            The ID of the element.
	 */
	public GuiBackground(final String id)
	{
		// Leaves area, image and defaultImage null until they are set.
		super();
		this.id = id;
	}


	@Override
	public String toString()
	{
		// Uses the class name from TAG as the prefix, and puts the image between typographic
		// quotes.
		return TAG + "{" + "super=" + super.toString() + //
				", image=“" + image + '”' + //
				'}';
	}


	/**
	 * Default constructor.
	 */
	public GuiBackground()
	{
		super();
	}


	/**
	 * Constructor for setting most attributes.
	 * 
	 * @param area
	 *            Area of the Background.
	 * @param image
	 *            The image.
	 */
	public GuiBackground(final Area area, final String image)
	{
		// Leaves id and defaultImage null, unlike the full constructor.
		this.area = area;
		this.image = image;
	}


	/**
	 * Constructor setting most attributes
	 * 
	 * @param area
	 *            The Area of the image.
	 * @param image
	 *            The image.
	 * @param defaultImage
	 *            The fallbackimage
	 */
	public GuiBackground(final Area area, final String image, final String defaultImage)
	{
		// Sets no id; the field keeps whatever the superclass constructor leaves in it.
		this.area = area;
		this.image = image;
		this.defaultImage = defaultImage;
	}
}
