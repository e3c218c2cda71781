package de.ralbetra.homeserver.gridgui.model;

import java.util.logging.Logger;

/**
 * The definition of a column or a row of a {@link Grid}.<br>
 * All rows in a grid, all columns of the grid. And this together gives the whole grid.
 */
public final class GridColRow extends DbModel
{
	/** Convenience var for the Logging Facility. */
	@SuppressWarnings("hiding")
	private static final String TAG = GridColRow.class.getName();
	/** Logger instance for this class. */
	private static final Logger logger = Logger.getLogger(TAG);

	/** Is this a row <code>true</code> or a column (<code>false</code>)? */
	public boolean isRow;

	/** The position in the Grid */
	public Integer ordinal;

	/**
	 * The width or height of this column/row in BLs.
	 * 
	 * @see #widthHeightInPercent
	 */
	public Float widthHeightInBl;

	/**
	 * The width or height of this column/row in Percent.
	 * 
	 * @see #widthHeightInBl
	 */
	public Integer widthHeightInPercent;

	/** Minimum width or height in BLs, so that this column/row can be displayed. */
	public Float minWidthHeight;

	/** Is this column/row optional? */
	public boolean optional;

	/** Is this column/row as multiple of BL? */
	public boolean multipleOfBl;


	/**
	 * Default constructor.
	 */
	public GridColRow()
	{
		// Leaves isRow, optional and multipleOfBl false and ordinal null, so this instance must be
		// filled in before Grid uses it.
		this.widthHeightInBl = null;
		this.widthHeightInPercent = null;
		this.minWidthHeight = null;
	}


	/**
	 * Constructor for setting most attributes at once.
	 * 
	 * @param isRow
	 *            <code>true</code> Is this a row else it is a column.
	 * @param ordinal
	 *            Position in the grid.
	 * @param widthHeightInBl
	 *            The width or height of this column/row in BLs
	 * @param minWidthHeight
	 *            Minimum width or height
	 * @param optional
	 *            Is this column/row optional?
	 * @param multipleOfBl
	 *            Is this column/row as multiple of BL?
	 */
	public GridColRow(final boolean isRow, final int ordinal, final Float widthHeightInBl, final Float minWidthHeight, final boolean optional,
			final boolean multipleOfBl)
	{
		this.isRow = isRow;
		this.ordinal = Integer.valueOf(ordinal);
		this.widthHeightInBl = widthHeightInBl;
		this.minWidthHeight = minWidthHeight;
		this.optional = optional;
		this.multipleOfBl = multipleOfBl;
		// Cleared so that Grid treats this item as a fixed BL size and not as a percentage.
		this.widthHeightInPercent = null;
	}


	/**
	 * Constructor for setting most attributes at once.
	 * 
	 * @param isRow
	 *            <code>true</code> Is this a row else it is a column.
	 * @param ordinal
	 *            Position in the grid.
	 * @param widthHeightInPercent
	 *            The width or height of this column/row in Percent..
	 * @param minWidthHeight
	 *            Minimum width or height in BLs.
	 * @param optional
	 *            Is this column/row optional?
	 * @param multipleOfBl
	 *            Is this column/row as multiple of BL?
	 */
	public GridColRow(final boolean isRow, final int ordinal, final Integer widthHeightInPercent, final Float minWidthHeight,
			final boolean optional, final boolean multipleOfBl)
	{
		this.isRow = isRow;
		this.ordinal = Integer.valueOf(ordinal);
		this.widthHeightInPercent = widthHeightInPercent;
		this.minWidthHeight = minWidthHeight;
		this.optional = optional;
		this.multipleOfBl = multipleOfBl;
		// Cleared so that only the percentage path in Grid sizes this item.
		this.widthHeightInBl = null;
	}


	/**
	 * Always reports the item as valid.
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
	public GridColRow(final Long id, final String name, final String description, final int displayPosition)
	{
		super(id, name, description, displayPosition);
	}


	@Override
	public String toString()
	{
		return "GridColRow{" + "\nsuper=" + super.toString() + ",\nisRow=" + isRow + ",\nordinal=" + ordinal + ",\nwidthHeightInBl=" + widthHeightInBl
				+ ",\nwidthHeightInPercent=" + widthHeightInPercent + ",\nminWidthHeight=" + minWidthHeight + ",\noptional=" + optional
				+ ",\nmultipleOfBl=" + multipleOfBl + '}';
	}
}
