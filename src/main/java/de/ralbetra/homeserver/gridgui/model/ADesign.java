package de.ralbetra.homeserver.gridgui.model;

import de.ralbetra.homeserver.enums.Orientation;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * A design is like a css class, it's a collection of properties which can be applied to a
 * {@link Grid}
 *
 * @see Grid
 * @see Design
 */
public abstract class ADesign extends DbModel {
  /**
   * Name of this class
   */
  private static final String TAG = ADesign.class.getName();
  /**
   * The java.util.logging.Logger for this class
   */
  private static final Logger LOGGER = java.util.logging.Logger.getLogger(TAG);

  /**
   * List of all areas in this design
   */
  public List<GuiArea> areas;
  /**
   * The grid for this design
   */
  public Grid grid;
  /**
   * Name of this design
   */
  public String id;
  /**
   * Design-relevant minimum size of a button (smallest button size that fits with this design)
   */
  public float minSize;
  /**
   * User-friendly name of the design
   */
  public String name;
  /**
   * Possible layouts for this design. When an orientation-specific design is displayed, one of these
   * orientation is applied
   */
  public Orientation orientation;

  /**
   * Default constructor
   */
  protected ADesign() {
    // New designs default to Orientation.BOTH and an empty id, while grid and name stay null until
    // they are set.
    areas = new ArrayList<GuiArea>();
    grid = null;
    id = "";
    minSize = 0.0f;
    name = null;
    orientation = Orientation.BOTH;
  }

  /**
   * Only id and the area list are set here, so grid, name and orientation stay null and minSize is
   * 0.
   */
  protected ADesign(String id) {
    this.id = id;
    areas = new ArrayList<GuiArea>();
    minSize = 0.0f;
  }

  /**
   * this(id) already creates an area list; the list is then replaced by another empty one, so any
   * areas added in between would be lost.
   */
  protected ADesign(String id, String name, Grid grid, float minSize, Orientation orientation) {
    this(id);
    this.name = name;
    this.grid = grid;
    this.minSize = minSize;
    this.orientation = orientation;
    areas = new ArrayList<GuiArea>();
  }

  /**
   * Add a new area to this design
   */
  public void addArea(final String id, final Integer sizeCol, final Integer sizeRow,
                      final Integer offsetCol, final Integer offsetRow) {
    areas.add(new GuiArea(id, sizeCol, sizeRow, offsetCol, offsetRow));
  }

  /**
   * Get an area of this grid
   *
   * @param id The id of the required area
   * @return the desired area or <code>null</code> if no area with this id is found
   */
  public GuiArea getArea(final String id) {
    // A null id always yields null. Ids match case-insensitively, and with duplicate ids the first
    // area added wins.
    if (id != null) {
      for (GuiArea a : areas) {
        if (id.equalsIgnoreCase(a.id)) {
          return a;
        }
      }
    }
    return null;
  }

  /**
   * Checks if this object (not its children) is valid
   *
   * @param buffer if the object is invalid, some error messages are appended to this buffer
   * @return <code>true</code> if this design has a grid
   */

  public boolean isValid(StringBuffer buffer) {
    LOGGER.entering(TAG, "isValid", buffer);
    boolean isValid = true;

    // A design without a grid is reported by its id and counted as invalid. Subclasses build on
    // this result.
    if (grid == null) {
      buffer.append(TAG).append(" «").append(id).append("» has no «grit».\n");
      isValid = false;
    }
    LOGGER.exiting(TAG, "isValid", new Object[]{isValid, buffer});
    return isValid;
  }

  @Override
  public String toString() {
    return "ADesign{" +
        "\nsuper=" + super.toString() +
        ",\nareas=" + areas +
        ",\ngrid=" + grid +
        ",\nid='" + id + '\'' +
        ",\nminSize=" + minSize +
        ",\nname='" + name + '\'' +
        ",\norientation=" + orientation +
        '}';
  }
}
