package de.ralbetra.homeserver.gridgui.model;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * The class representing a grid with subgrids and Elements.
 * <ul>
 * <li>{@link #gigs}: Subgrids</li>
 * <li>{@link #guiElements}: Elements on the Grid</li>
 * <li>{@link #grid}: The Underlying Grid</li>
 * </ul>
 */
public final class GridInGrid extends GuiElement
{
	/** Convenience var for the Logging Facility. */
	@SuppressWarnings("hiding")
	private static final String TAG = GridInGrid.class.getName();
	/** Logger instance for this class. */
	private static final Logger logger = Logger.getLogger(TAG);

	/** Subgrids. */
	public ArrayList<GridInGrid> gigs = new ArrayList<>();

	/** Elements on the Grid. */
	public ArrayList<GuiElement> guiElements = new ArrayList<>();

	/** The underlying Grid. */
	public Grid grid;


	/**
	 * Always reports the element as valid, and does not check the subgrids or elements.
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
	 *            The ID of the database entry.
	 * @param name
	 *            The name of the entry.
	 * @param description
	 *            The description of the entry.
	 * @param displayPosition
	 *            The position of the entry, for ordering.
	 */
	public GridInGrid(final Long id, final String name, final String description, final int displayPosition)
	{
		// Leaves grid null, while gigs and guiElements start out empty rather than null.
		super(id, name, description, displayPosition);
	}


	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(100);
		// Nested grids and the elements are printed recursively, so a deep tree gives long output.
		sb.append("GridInGrid") //
				.append("{\nsuper=").append(super.toString()) //
				.append(",\ngigs=").append(gigs) //
				.append(",\ngrid=").append(grid) //
				.append(",\nguiElements=").append(guiElements) //
				.append('}');
		return sb.toString();
	}


	/**
	 * Default constructor.
	 */
	public GridInGrid()
	{
		super();
	}
}
