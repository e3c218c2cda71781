package de.ralbetra.homeserver.gridgui.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class holds the information how to layout a grid.
 * <ul>
 * <li>{@link #columns}/{@link #rows}: the number of columns and rows.</li>
 * <li>{@link #widths}/{@link #heights}: this array gives the information how many columns the grid has and how
 * big each column is.</li>
 * <li>{@link #maxWidth}/{@link #maxHeight}: Maximum width and height of the grid in BL</li>
 * <li>{@link #softCol}/{@link #softRow}: toggle for non mathematical 1/n alignment of grid columns or rows.</li>
 * <li>{@link #keepAspectRatio}: Toggle to decide if the grid should keep its aspect ratio when rendering</li>
 * </ul>
 */
public final class Grid extends DbModel
{
	/** Convenience var for the Logging Facility. */
	private static final String TAG = Grid.class.getName();
	/** Logger instance for this class. */
	private static final Logger logger = Logger.getLogger(TAG);

	/** Unique identifier for the Grid. */
	public String id;

	/**
	 * The number of columns fixed. This might be <code>null</code>.
	 * 
	 * @see #rowsFix
	 */
	public Integer columnsFix;

	/**
	 * The number of columns we have at least. This might be <code>null</code>.
	 * 
	 * @see #columnsStep
	 * @see #rowsMin
	 */
	public Integer columnsMin;

	/**
	 * The number of columns we have at most. This might be <code>null</code>.
	 * 
	 * @see #rowsMax
	 */
	public Integer columnsMax;

	/**
	 * The number of columns we have to add to the minimum to the next possible number of columns.
	 * 
	 * @see #rowsStep
	 */
	public Integer columnsStep;

	/**
	 * How much wider we need us rather get more columns? This might be <code>null</code>.
	 * 
	 * @see #rowsHeightDividedBy
	 */
	public Integer columnsWidthDividedBy;

	/**
	 * The number of rows fixed. This might be <code>null</code>.
	 * 
	 * @see #columnsFix
	 */
	public Integer rowsFix;

	/**
	 * The number of rows we have at least. This might be <code>null</code>.
	 * 
	 * @see #columnsMin
	 * @see #rowsStep
	 */
	public Integer rowsMin;

	/**
	 * The number of rows we have at most. This might be <code>null</code>.
	 * 
	 * @see #columnsMax
	 */
	public Integer rowsMax;

	/**
	 * The number of rows we have to add to the minimum to the next possible number of rows.
	 * 
	 * @see #columnsStep
	 */
	public Integer rowsStep;

	/**
	 * How much higher we need us rather get more rows? This might be <code>null</code>.
	 * 
	 * @see #columnsWidthDividedBy
	 */
	public Integer rowsHeightDividedBy;

	/** How big are the individual columns, width or height. */
	public ArrayList<GridColRow> colRows = new ArrayList<>();

	/** The area of the grid. */
	public Area area;

	/** The size of one BL. */
	private Integer bl;

	/** The number of columns. */
	private Integer columns;

	/** The number of rows. */
	private Integer rows;

	/** The DPIs/Pixels of all columns. */
	public Integer[] widths;

	/** The DPIs/Pixels of all rows. */
	public Integer[] heights;

	/** The X-positions of all columns. */
	private Integer[] xPos;

	/** The Y-positions of all rows. */
	private Integer[] yPos;

	/** The maximum width in BL. */
	public Integer maxWidth;

	/** The maximum height in BL. */
	public Integer maxHeight;

	/** Which column should be dropped when grid is too wide for screen? */
	public Integer softCol;

	/**
	 * Which row should be dropped when grid is too high for screen? <br>
	 * Also needed to fill the row, when column is softRow.
	 */
	public Integer softRow;

	/** Which columns are dimensionized as multiple of BL? */
	private final Collection<Integer> multipleOfBlCols = new ArrayList<>();

	/** Which rows are dimensionized as multiple of BL? */
	private final Collection<Integer> multipleOfBlRows = new ArrayList<>();

	/** Toggle to decide if the grid should keep its aspect ratio when rendering */
	public boolean keepAspectRatio;


	/**
	 * Always reports the grid as valid and adds nothing to problems.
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
	 * Add a column to the grid.
	 * 
	 * @param ordinal
	 *            Position in the grid.
	 * @param widthHeightInBl
	 *            The width of this column in BLs
	 * @param minWidthHeight
	 *            Minimum width
	 * @param optional
	 *            Is this column optional?
	 * @param multipleOfBl
	 *            Is this column as multiple of BL?
	 */
	public void addColumn(final int ordinal, final Float widthHeightInBl, final Float minWidthHeight, final boolean optional,
			final boolean multipleOfBl)
	{
		colRows.add(new GridColRow(false, ordinal, widthHeightInBl, minWidthHeight, optional, multipleOfBl));
	}


	public void addColumn(final int ordinal, final int widthHeightInPercent, final Float minWidthHeight, final boolean optional,
			final boolean multipleOfBl)
	{
		colRows.add(new GridColRow(false, ordinal, Integer.valueOf(widthHeightInPercent), minWidthHeight, optional, multipleOfBl));
	}


	public void addRow(final int ordinal, final Float widthHeightInBl, final Float minWidthHeight, final boolean optional,
			final boolean multipleOfBl)
	{
		colRows.add(new GridColRow(true, ordinal, widthHeightInBl, minWidthHeight, optional, multipleOfBl));
	}


	public void addRow(final int ordinal, final int widthHeightInPercent, final Float minWidthHeight, final boolean optional,
			final boolean multipleOfBl)
	{
		colRows.add(new GridColRow(true, ordinal, Integer.valueOf(widthHeightInPercent), minWidthHeight, optional, multipleOfBl));
	}


	/**
	 * Derives a column or row count. Fix wins outright; otherwise, with dividedBy > 0, the guess
	 * is areaSize / (dividedBy * bl), clamped to [min, max] and snapped to min plus a multiple of
	 * step. For example, area 1000, bl 20, dividedBy 10, min 2, max 8, step 2: 1000 / 200 = 5,
	 * rest (5 - 2) % 2 = 1, which is not above 2 / 2 = 1, so 5 - 1 = 4. With dividedBy set, min,
	 * max and step must be non-null.
	 */
	private Integer calculateColRows(final Integer fix, final Integer dividedBy, final Integer areaSize, final Integer min, final Integer max,
			final Integer step)
	{
		Float nr = null;
		if (fix != null)
		{
			// A fixed number needs no calculation.
			nr = Float.valueOf(fix.floatValue());
		} else if (dividedBy != null && dividedBy.intValue() > 0)
		{
			// Guess the number of columns with the "How much wider..." method.
			nr = Float.valueOf(areaSize.floatValue() / (dividedBy.floatValue() * (bl != null ? bl.floatValue() : 0f)));
			// Clamp to min and max.
			if (nr.floatValue() < min.floatValue())
			{
				nr = Float.valueOf(min.floatValue());
			} else if (nr.floatValue() > max.floatValue())
			{
				nr = Float.valueOf(max.floatValue());
			}
			Float rest = Float.valueOf((nr.floatValue() - min.floatValue()) % step.floatValue());
			// The threshold uses integer division, so with step 3 the half is 1 and any rest above
			// 1 rounds up.
			if (rest.floatValue() > step.intValue() / 2)
			{
				nr = Float.valueOf(nr.floatValue() + (step.floatValue() - rest.floatValue()));
			} else
			{
				nr = Float.valueOf(nr.floatValue() - rest.floatValue());
			}
		}
		// If we have nothing at all set we have one.
		return (nr == null || Math.round(nr.floatValue()) <= 0) ? Integer.valueOf(1) : Integer.valueOf(Math.round(nr.floatValue()));
	}


	/**
	 * Fill the Area of a GuiElement, based on it's column, row, colSpan and rowSpan.
	 * 
	 * @param el
	 *            The GuiElement to fill.
	 */
	public void fillArea(final GuiElement el)
	{
		el.area = getArea(el.col.intValue(), el.row.intValue(), el.colSpan.intValue(), el.rowSpan.intValue());
	}


	/**
	 * Fill the Area of a GuiElement, based on it's col, row, colSpan and rowSpan. <br>
	 * This is the absolute Position.
	 * 
	 * @param el
	 *            The GuiElement to fill.
	 */
	public void fillAreaAbsolute(final GuiElement el)
	{
		if (el != null)
		{
			el.area = getAreaAbsolute(el.col.intValue(), el.row.intValue(), el.colSpan.intValue(), el.rowSpan.intValue());
		}
	}


	/**
	 * Fill the Area of all GuiElements, based on their columns, rows, colSpans and rowSpans. <br>
	 * This is the absolute Position.
	 * 
	 * @param guiElements
	 *            The GuiElements to fill.
	 */
	public void fillAreaAbsolute(final java.util.List<GuiElement> guiElements)
	{
		for (GuiElement el : guiElements)
		{
			fillAreaAbsolute(el);
		}
	}


	/**
	 * Get the Area of a GuiArea.
	 * 
	 * @param guiArea
	 *            The GuiArea.
	 * @return Area of the GuiArea.
	 */
	public Area getArea(final GuiArea guiArea)
	{
		logger.entering(TAG, "getArea", guiArea);

		Area result = null;
		if (guiArea != null)
		{
			result = getArea(guiArea.col.intValue(), guiArea.row.intValue(), guiArea.colSpan.intValue(), guiArea.rowSpan.intValue());
			// Compared by identity, because getArea returns the shared Null_Area instance on
			// failure.
			if (result == Area.Null_Area)
			{
				logger.log(Level.WARNING, "LOG00010:Area »{0}» not found.", guiArea.id);
			}
		}

		logger.entering(TAG, "getArea", guiArea);

		return result;
	}


	/**
	 * Get the Area of the col, row, colSpan and rowSpan.<br>
	 * To the returned Area could be added the offset of this Grid to get the absolute Position.
	 * 
	 * @param col
	 *            The first column
	 * @param row
	 *            The first row
	 * @param colSpan
	 *            The number of columns
	 * @param rowSpan
	 *            The number of rows
	 * @return The Area of the col, row, colSpan and rowSpan.
	 */
	public Area getArea(final int col, final int row, final int colSpan, final int rowSpan)
	{
		Area result = null;

		// The span must end inside the grid; otherwise the method logs a warning and returns
		// Area.Null_Area rather than null. Only the upper bound is checked, so a negative col or
		// row is not caught here.
		if (col + colSpan <= getColumns().intValue() && row + rowSpan <= getRows().intValue())
		{
			int w = 0;
			for (int i = col; i - col < colSpan; i++)
			{
				w += widths[i].intValue();
			}
			int h = 0;
			for (int i = row; i - row < rowSpan; i++)
			{
				h += heights[i].intValue();
			}
			// xPos and yPos are filled only by setAreaBL, so that method must have run before any
			// area lookup.
			result = new Area(xPos[col].intValue(), yPos[row].intValue(), w, h);
		}

		if (result == null)
		{
			logger.log(Level.WARNING, "LOG00010:Area [{0},{1},{2}]{3}] null size Area", new Object[] { Integer.valueOf(col),
					Integer.valueOf(row), Integer.valueOf(colSpan), Integer.valueOf(rowSpan) });
			result = Area.Null_Area;
		}

		return result;
	}


	/**
	 * Get the Area of a GuiArea. <br>
	 * This is the absolute Position.
	 * 
	 * @param guiArea
	 *            The GuiArea.
	 * @return Absolute Area of the GuiArea.
	 */
	public Area getAreaAbsolute(final GuiArea guiArea)
	{
		// This adds the offset to the Area that getArea returned, which may be the shared
		// Null_Area, instead of building a new Area the way the int overload does.
		Area result = getArea(guiArea.col.intValue(), guiArea.row.intValue(), guiArea.colSpan.intValue(), guiArea.rowSpan.intValue());
		result.x += area.x;
		result.y += area.y;
		return result;
	}


	/**
	 * Get the absolute Area of the col, row, colSpan and rowSpan.
	 * 
	 * @param col
	 *            The first column
	 * @param row
	 *            The first row
	 * @param colSpan
	 *            The number of columns
	 * @param rowSpan
	 *            The number of rows
	 * @return The absolute area of col, row, colSpan, rowSpan
	 */
	public Area getAreaAbsolute(final int col, final int row, final int colSpan, final int rowSpan)
	{
		Area relative = getArea(col, row, colSpan, rowSpan);
		return new Area(relative.x + area.x, relative.y + area.y, relative.width, relative.height);
	}


	/**
	 * Lazy initializing Getter for {@link #columns}.
	 * 
	 * @return The columns
	 */
	public Integer getColumns()
	{
		// The counts are cached; the setters and setAreaBL reset them to null so they are derived
		// again. The calculation reads area and bl, so both must be set first.
		if (columns == null)
		{
			columns = calculateColRows(columnsFix, columnsWidthDividedBy, Integer.valueOf(area.width), columnsMin, columnsMax, columnsStep);
		}
		assert columns != null : "Just been lazy initialized";
		return columns;
	}


	/**
	 * Lazy initializing Getter for {@link #rows}.
	 * 
	 * @return The rows
	 */
	public Integer getRows()
	{
		if (rows == null)
		{
			rows = calculateColRows(rowsFix, rowsHeightDividedBy, Integer.valueOf(area.height), rowsMin, rowsMax, rowsStep);
		}
		assert rows != null : "Just been lazy initialized";
		return rows;
	}


	/**
	 * Reduce the height to the given parameter.<br>
	 * This method also adjusts the y position of the area and crops evenly from top and the bottom.
	 * 
	 * @param newHeight
	 *            The new height of the grid.
	 */
	private void reduceHeight(final int newHeight)
	{
		// Integer division splits the trimmed space. Cutting height 101 to 100 moves y by 0, so
		// the odd pixel is taken from the bottom.
		area.y += (area.height - newHeight) / 2;
		area.height = newHeight;
	}


	/**
	 * Reduce the width to the given parameter.<br>
	 * This method also adjusts the x position of the area and crops evenly from left and right.
	 * 
	 * @param newWidth
	 *            The new width of the grid.
	 */
	private void reduceWidth(final int newWidth)
	{
		area.x += (area.width - newWidth) / 2;
		area.width = newWidth;
	}


	/**
	 * Set the area of the Grid in DPIs and fill the {@link #widths widths} and {@link #heights heights} each for the
	 * calculated {@link #getColumns columns} and {@link #getRows rows}, keeping the optional Columns and Rows.
	 * 
	 * @param area
	 *            Area of the Grid
	 * @param bLSize
	 *            The size of one BL to calculate the optional Columns and Rows for the Grid.
	 */
	public void setAreaBL(Area area, final int bLSize)
	{
		setAreaBL(area, bLSize, true);
	}


	/**
	 * Set the area of the Grid in DPIs and fill the {@link #widths widths} and {@link #heights heights} each for the
	 * calculated {@link #getColumns columns} and {@link #getRows rows}
	 * 
	 * @param area
	 *            Area of the Grid
	 * @param bLSize
	 *            The size of one BL to calculate the optional Columns and Rows for the Grid.
	 * @param keepOptional
	 *            Should the optional Columns and Rows be kept or not? (Default should be true, only set to false by
	 *            recursion when there is not enough space)
	 */
	public void setAreaBL(Area area, final int bLSize, final boolean keepOptional)
	{
		// Copies the area, so the reductions below do not change the caller's object. The max and
		// aspect checks still compare against the caller's unreduced area.
		this.area = new Area(area);
		bl = Integer.valueOf(bLSize);
		// Clearing the cached counts makes them derive again from the new area and bl before the
		// arrays are sized.
		columns = null;
		rows = null;
		widths = new Integer[getColumns().intValue()];
		heights = new Integer[getRows().intValue()];
		xPos = new Integer[getColumns().intValue()];
		yPos = new Integer[getRows().intValue()];

		// Handling the max height/width
		if (maxHeight != null && maxHeight.intValue() * bLSize < area.height)
		{
			reduceHeight(maxHeight.intValue() * bLSize);
		}
		if (maxWidth != null && maxWidth.intValue() * bLSize < area.width)
		{
			reduceWidth(maxWidth.intValue() * bLSize);
		}
		// Handling the keepAspectRatio
		if (keepAspectRatio && maxWidth != null && maxHeight != null)
		{
			// Scales by the smaller of the two fit ratios, never above 1. For example, max 10x5 BL
			// with bl 10 in a 200x25 area: min(25 / 50, 200 / 100) = 0.5, giving 50x25.
			double ratioForImage = Math.min((double) area.height / (maxHeight.intValue() * bLSize), (double) area.width / (maxWidth.intValue() * bLSize));
			if (ratioForImage > 1)
			{
				ratioForImage = 1;
			}
			reduceHeight((int) (maxHeight.intValue() * ratioForImage * bLSize));
			reduceWidth((int) (ratioForImage * maxWidth.intValue() * bLSize));
		}

		// The first pass takes fixed BL sizes out of the space. The second pass splits the
		// percentages against what is left, so percentage items share the space that remains after
		// the fixed ones.
		int restWidth = this.area.width;
		int restHeight = this.area.height;

		// Process cols/rows which have a static width in BL
		for (GridColRow item : colRows)
		{
			if (keepOptional || !item.optional)
			{
				if (item.widthHeightInBl != null)
				{
					if (item.isRow)
					{
						heights[item.ordinal.intValue()] = Math.round(item.widthHeightInBl.floatValue() * bLSize);
						// A fixed size that rounds to 0 is raised to 1 pixel, so a non-optional BL
						// item never disappears.
						if (heights[item.ordinal.intValue()].intValue() == 0)
						{
							heights[item.ordinal.intValue()] = Integer.valueOf(1);
						}
						restHeight -= heights[item.ordinal.intValue()].intValue();
					} else
					{
						widths[item.ordinal.intValue()] = Math.round(item.widthHeightInBl.floatValue() * bLSize);
						if (widths[item.ordinal.intValue()].intValue() == 0)
						{
							widths[item.ordinal.intValue()] = Integer.valueOf(1);
						}
						restWidth -= widths[item.ordinal.intValue()].intValue();
					}
				} else if (item.multipleOfBl)
				// The multipleOfBl cols/rows are adjusted afterwards
				{
					if (item.isRow)
					{
						multipleOfBlRows.add(item.ordinal);
					} else
					{
						multipleOfBlCols.add(item.ordinal);
					}
				}
			} else
			{
				// Optional items dropped in the no-optional pass get size 0 rather than null, so
				// the fill-up pass does not count them.
				if (item.isRow)
				{
					heights[item.ordinal.intValue()] = Integer.valueOf(0);
				} else
				{
					widths[item.ordinal.intValue()] = Integer.valueOf(0);
				}
			}
		}

		// Process cols/rows which have a relative width in percent
		int restPercentWidth = restWidth;
		int restPercentHeight = restHeight;
		for (GridColRow item : colRows)
		{
			if (keepOptional || !item.optional)
			{
				if (item.widthHeightInPercent != null)
				{
					if (item.isRow)
					{
						heights[item.ordinal.intValue()] = Math.round((float) item.widthHeightInPercent.intValue() / 100 * restHeight);
						restPercentHeight -= heights[item.ordinal.intValue()].intValue();
					} else
					{
						widths[item.ordinal.intValue()] = Math.round((float) item.widthHeightInPercent.intValue() / 100 * restWidth);
						restPercentWidth -= widths[item.ordinal.intValue()].intValue();
					}
				}
			} else
			{
				if (item.isRow)
				{
					heights[item.ordinal.intValue()] = Integer.valueOf(0);
				} else
				{
					widths[item.ordinal.intValue()] = Integer.valueOf(0);
				}
			}
		}

		// Process cols/rows which have relative fillup
		int colsFillup = 0;
		// Slots still null here share the remaining space evenly. Every entry must be non-null
		// after this pass, because the leftover loop below unboxes them all.
		for (Integer aWidth : widths)
		{
			if (aWidth == null)
			{
				colsFillup++;
			}
		}
		int rowsFillup = 0;
		for (Integer aHeight : heights)
		{
			if (aHeight == null)
			{
				rowsFillup++;
			}
		}

		// Share the remaining space evenly among the unset cols/rows
		for (int i = 0; i < widths.length; i++)
		{
			if (widths[i] == null)
			{
				// If no slot is null, colsFillup is 0, but this line is never reached, so there is
				// no division by zero.
				widths[i] = Integer.valueOf(restPercentWidth / colsFillup);
			}
		}
		for (int i = 0; i < heights.length; i++)
		{
			if (heights[i] == null)
			{
				heights[i] = Integer.valueOf(restPercentHeight / rowsFillup);
			}
		}

		// Hand out the rounding leftovers one pixel each, starting at the last col/row
		restWidth = this.area.width;
		if (widths.length > 1)
		{
			for (int i = 0; i < widths.length; i++)
			{
				restWidth -= widths[i].intValue();
			}
			// Leftover pixels are added one at a time from the last slot backwards, wrapping
			// around. Example: width 10 with three columns of 3 gives the last column 4. A single
			// column is skipped, and an overflow (rest < 0) is left as it is.
			for (int i = widths.length - 1; restWidth > 0;)
			{
				widths[i] = Integer.valueOf(widths[i].intValue() + 1);
				restWidth--;
				if (--i == -1)
				{
					i = widths.length - 1;
				}
			}
		}
		restHeight = this.area.height;
		if (heights.length > 1)
		{
			for (int i = 0; i < heights.length; i++)
			{
				restHeight -= heights[i].intValue();
			}
			for (int i = heights.length - 1; restHeight > 0;)
			{
				heights[i] = Integer.valueOf(heights[i].intValue() + 1);
				restHeight--;
				if (--i == -1)
				{
					i = heights.length - 1;
				}
			}
		}

		// Process cols/rows which have to be multiple of bL
		if (softCol != null)
		{
			for (Integer aCol : multipleOfBlCols)
			{
				int diff = widths[aCol.intValue()].intValue() % bLSize;
				if (diff > bLSize / 2)
				{
					diff -= bLSize;
				}
				widths[aCol.intValue()] = Integer.valueOf(widths[aCol.intValue()].intValue() - diff);
				widths[softCol.intValue()] = Integer.valueOf(widths[softCol.intValue()].intValue() + diff);
			}
		}
		if (softRow != null)
		{
			for (Integer aRow : multipleOfBlRows)
			{
				int diff = heights[aRow.intValue()].intValue() % bLSize;
				if (diff > bLSize / 2)
				{
					diff -= bLSize;
				}
				heights[aRow.intValue()] = Integer.valueOf(heights[aRow.intValue()].intValue() - diff);
				heights[softRow.intValue()] = Integer.valueOf(heights[softRow.intValue()].intValue() + diff);
			}
		}

		// Generate xPos and yPos
		int posX = 0;
		for (int i = 0; i < xPos.length; i++)
		{
			xPos[i] = Integer.valueOf(posX);
			posX += widths[i].intValue();
		}
		int posY = 0;
		for (int i = 0; i < yPos.length; i++)
		{
			yPos[i] = Integer.valueOf(posY);
			posY += heights[i].intValue();
		}
		// If any item falls below its minimum in BL, the whole layout is redone once without
		// optional items. The recursive call passes false, so this check cannot repeat.
		if (keepOptional)
		{
			// If a col/row is smaller than its minimum, recalculate without the optional ones
			for (GridColRow item : colRows)
			{
				Integer curSize = item.isRow ? heights[item.ordinal.intValue()] : widths[item.ordinal.intValue()];
				if (item.minWidthHeight != null && (float) curSize.intValue() / bLSize < item.minWidthHeight)
				{
					// this.area has already been reduced, so the retry starts from the trimmed
					// size. multipleOfBlCols and multipleOfBlRows are never cleared, so ordinals
					// build up across calls.
					setAreaBL(this.area, bLSize, false);
					break;
				}
			}
		}
	}


	/**
	 * Set the number of columns fixed. All definitions for {@link #columnsMin}, {@link #columnsMax},
	 * {@link #columnsStep} and {@link #columnsWidthDividedBy} will be deleted. {@link #columns} will be calculated as
	 * soon as {@link #getColumns()} is first called.<br>
	 * 
	 * @param cols
	 *            The fixed number of columns
	 */
	public void setColumns(final int cols)
	{
		// Clearing the rules as well means the fixed count is the only source left for the next
		// getColumns.
		columnsFix = Integer.valueOf(cols);
		columnsMin = null;
		columnsMax = null;
		columnsStep = null;
		columnsWidthDividedBy = null;
		columns = null;
	}


	/**
	 * Set rules for calculating the number of columns. The fixed number of columns {@link #columnsFix} will be removed
	 * {@link #columns} will be calculated as soon as {@link #getColumns()} is first called which depends on
	 * {@link #bl}.
	 * 
	 * @param min
	 *            The minimum number of columns
	 * @param max
	 *            The possible maximum number of columns
	 * @param step
	 *            The step by which the min should be increased
	 * @param dividedBy
	 *            The width in BL per column used to guess the number of columns.
	 */
	public void setColumns(final int min, final int max, final int step, final int dividedBy)
	{
		// These rules only take effect when dividedBy > 0; otherwise the count falls back to 1.
		columnsFix = null;
		columnsMin = Integer.valueOf(min);
		columnsMax = Integer.valueOf(max);
		columnsStep = Integer.valueOf(step);
		columnsWidthDividedBy = Integer.valueOf(dividedBy);
		columns = null;
	}


	/**
	 * Set the number of rows fixed. All definitions for {@link #rowsMin}, {@link #rowsMax}, {@link #rowsStep} and
	 * {@link #rowsHeightDividedBy} will be deleted. {@link #rows} will be calculated as soon as {@link #getRows()} is
	 * first called.<br>
	 * 
	 * @param rows
	 *            The fixed number of rows
	 */
	public void setRows(final int rows)
	{
		// Mirrors setColumns(int): the fixed count replaces every rule, and the cache is reset.
		rowsFix = Integer.valueOf(rows);
		rowsMin = null;
		rowsMax = null;
		rowsStep = null;
		rowsHeightDividedBy = null;
		this.rows = null;
	}


	/**
	 * Set rules for calculating the number of rows. The fixed number of rows {@link #rowsFix} will be removed
	 * {@link #rows} will be calculated as soon as {@link #getRows()} is first called which depends on {@link #bl}.
	 * 
	 * @param min
	 *            The minimum number of rows
	 * @param max
	 *            The possible maximum number of rows
	 * @param step
	 *            The step by which the min should be increased
	 * @param dividedBy
	 *            The height in BL per row used to guess the number of rows.
	 */
	public void setRows(final int min, final int max, final int step, final int dividedBy)
	{
		rowsFix = null;
		rowsMin = Integer.valueOf(min);
		rowsMax = Integer.valueOf(max);
		rowsStep = Integer.valueOf(step);
		rowsHeightDividedBy = Integer.valueOf(dividedBy);
		this.rows = null;
	}


	@Override
	public String toString()
	{
		return "Grid{" + "\nsuper=" + super.toString() //
				+ ",\nid='" + id + '\'' //
				+ ",\ncolumnsFix=" + columnsFix //
				+ ",\ncolumnsMin=" + columnsMin //
				+ ",\ncolumnsMax=" + columnsMax //
				+ ",\ncolumnsStep=" + columnsStep //
				+ ",\ncolumnsWidthDividedBy=" + columnsWidthDividedBy //
				+ ",\nrowsFix=" + rowsFix //
				+ ",\nrowsMin=" + rowsMin //
				+ ",\nrowsMax=" + rowsMax //
				+ ",\nrowsStep=" + rowsStep //
				+ ",\nrowsHeightDividedBy=" + rowsHeightDividedBy //
				+ ",\ncolRows=" + colRows //
				+ ",\narea=" + area //
				+ ",\nbl=" + bl //
				+ ",\ncolumns=" + columns //
				+ ",\nrows=" + rows //
				+ ",\nwidths=" + Arrays.toString(widths) //
				+ ",\nheights=" + Arrays.toString(heights) //
				+ ",\nxPos=" + Arrays.toString(xPos) //
				+ ",\nyPos=" + Arrays.toString(yPos) //
				+ ",\nmaxWidth=" + maxWidth //
				+ ",\nmaxHeight=" + maxHeight //
				+ ",\nsoftCol=" + softCol //
				+ ",\nsoftRow=" + softRow //
				+ ",\nmultipleOfBlCols=" + multipleOfBlCols //
				+ ",\nmultipleOfBlRows=" + multipleOfBlRows //
				+ ",\nkeepAspectRatio=" + keepAspectRatio //
				+ '}';
	}


	/**
	 * Default constructor.
	 */
	public Grid()
	{
		super();
	}


	/**
	 * Constructor with only ID
	 * 
	 * @param id
	 *            the id
	 */
	public Grid(final String id)
	{
		super();
		this.id = id;
	}
}
