package de.ralbetra.homeserver.gridgui.model;

import de.ralbetra.homeserver.enums.Orientation;

import java.util.logging.Logger;

/**
 * A design is like a css class, it's a collection of properties which can be applied to a
 * {@link Grid}
 *
 * @see Grid
 * @see ADesign
 */
public final class Design extends ADesign {
  /**
   * Name of this class
   */
  private static final String TAG = Design.class.getName();
  /**
   * The java.util.logging.Logger for this class
   */
  private static final Logger LOGGER = java.util.logging.Logger.getLogger(TAG);

  /**
   * Id of design to use when a plugin button should be displayed
   */
  public String pluginButtonDesign;

  /**
   * Default constructor
   */
  public Design() {
  }

  public Design(String id, String name, Grid grid, float minSize, Orientation orientation) {
    super(id, name, grid, minSize, orientation);
  }

  /**
   * Name of the area every design must have
   */
  private static final String AREA_PLUGIN = "main";

  /**
   * Checks if this object (not its children) is valid
   *
   * @param buffer if the object is invalid, some error messages are appended to this buffer
   * @return <code>true</code> if this design has a grid and a {@link #AREA_PLUGIN} area
   */

  public boolean isValid(StringBuffer buffer) {
    LOGGER.entering(TAG, "isValid", buffer);
    // The grid check in ADesign runs first, so both messages can end up in the buffer for the same
    // design.
    boolean isValid = super.isValid(buffer);

    // The lookup goes through getArea, so an area named "MAIN" or "Main" also passes.
    if (getArea(AREA_PLUGIN) == null) {
      // The message names the design id and the missing area, for example: Design «x» has no
      // «main» area.
      buffer.append(TAG).append(" «").append(id).append("» has no «").append(AREA_PLUGIN).append("» area.\n");
      isValid = false;
    }
    LOGGER.exiting(TAG, "isValid", new Object[]{isValid, buffer});
    return isValid;
  }

  @Override
  public String toString() {
    return "Design{" +
        "\nsuper=" + super.toString() +
        ",\npluginButtonDesign='" + pluginButtonDesign + '\'' +
        '}';
  }
}
