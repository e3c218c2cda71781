package de.ralbetra.homeserver.gridgui.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

/**
 * A compontent defines a set of {@link GuiElement}s that can be added to a gui.
 *
 */
public final class Component extends DbModel {
  /**
   * Name of this class
   */
  private static final String TAG = Component.class.getName();
  /**
   * The java.util.logging.Logger for this class
   */
  private static final Logger LOGGER = java.util.logging.Logger.getLogger(TAG);

  /**
   * Grids that are to be displayed in this compontent
   */
  public ArrayList<GridInGrid> gigs = new ArrayList<GridInGrid>();

  /**
   * List of all {@link GuiElement}s that are to be displayed in this compontent
   */
  public ArrayList<GuiElement> guiElements = new ArrayList<GuiElement>();

  /**
   * User-defined ID of this component
   */
  public String id;

  /**
   * If <code>true</code>, the compontent defines as a layout that can be exchanged when a gui is displayed
   */
  public boolean isLayout;

  /**
   * The grid of this compontent
   */
  public Grid grid;

  /**
   * Gives the path to a background image of this compontent.
   */
  public String bgImg;

  /**
   * The animation blocklevel of this compontent (see {@link #getGuiElements(Area, Integer)})
   */
  private int areaBl;

  /**
   * When this attribute contains the id of an {@link OnClickOverlay}, the area is set to passive when it is clicked anywhere.
   */
  public String onClickOverlay;

  /**
   * Returns an array with the elements that are to be displayed in their absolute size
   *
   * @param gig          The actual grid in grid we're running here
   * @param previousArea The area of the previous grid gig in which this grid grid is displayed
   * @return An array with the {@link GuiElement}s that should be added to the gui
   */
  private Collection<GuiElement> calculateGig(GridInGrid gig, Area previousArea) {
    // List to which the calculated entities are added
    List<GuiElement> temp = new ArrayList<GuiElement>();
    // Only process this gig if it has a grid and an area to be placed in

    if (gig.grid != null && previousArea != null) {
      // The blocklevel stored by getGuiElements is reused here, so every nested grid animates with
      // the component's own blocklevel.
      gig.grid.setAreaBL(previousArea, areaBl);
      gig.grid.fillAreaAbsolute(gig.guiElements);
      temp = new ArrayList<GuiElement>(gig.guiElements);
    }
    // Add the subgig elements to this gig
    for (GridInGrid subGig : gig.gigs) {
      // The sub-gig's placement is taken from this gig's grid, in absolute coordinates. Those
      // coordinates become the area the sub-gig is laid out in on recursion.
      previousArea = gig.grid == null ? null
          : gig.grid.getAreaAbsolute(subGig.col, subGig.row, subGig.colSpan, subGig.rowSpan);
      // Results are collected depth-first: a gig's own elements come first, then each sub-gig's
      // elements in list order.
      temp.addAll(calculateGig(subGig, previousArea));
    }
    return temp;
  }

  /**
   * Calculate all elements within the compontent and convert them into their absolute coordinates.
   *
   * @param area The area of the grit this component is designed for.
   * @param blMs Animation-blocklevel of this compontent. This is needed to calculate the correct animation speed.
   * @return An array with the {@link GuiElement}s that should be added to the gui
   */
  public ArrayList<GuiElement> getGuiElements(Area area, Integer blMs) {
    // List to which the calculated entities are added
    ArrayList<GuiElement> temp = new ArrayList<GuiElement>(guiElements);

    // This must be assigned before the gigs loop, because calculateGig reads areaBl instead of
    // taking it as a parameter.
    areaBl = blMs;
    // With no grid or no area, the top-level elements are returned without being placed
    // absolutely.
    if (grid != null && area != null) {
      grid.setAreaBL(area, blMs);
      grid.fillAreaAbsolute(guiElements);
    }
    // Each top-level gig is placed inside the area its col, row and span cover in the component
    // grid.
    for (GridInGrid gig : gigs) {
      temp.addAll(calculateGig(gig, grid == null ? null
          : grid.getAreaAbsolute(gig.col, gig.row, gig.colSpan, gig.rowSpan)));
    }

    return temp;
  }

  @Override
  public boolean isValid(StringBuffer buffer) {
    LOGGER.entering(TAG, "isValid", buffer);
    // A component has no required properties, so this always returns true.
    boolean isValid = true;

    LOGGER.exiting(TAG, "isValid", new Object[]{isValid, buffer});
    return isValid;
  }

  @Override
  public String toString() {
    return "Component{" +
        "\nsuper=" + super.toString() +
        ",\nid='" + id + '\'' +
        ",\nisLayout=" + isLayout +
        ",\ngrid=" + grid +
        ",\nbgImg='" + bgImg + '\'' +
        ",\nbl=" + areaBl +
        ",\nguiElements=" + guiElements +
        ",\ngigs=" + gigs +
        ",\nonClickOverlay='" + onClickOverlay + '\'' +
        '}';
  }

  /**
   * Empty constructor.
   */
  public Component() {
  }

  public Component(String id) {
    this.id = id;
  }

  public Component(String id, boolean isLayout, Grid grid, String bgImg) {
    this.id = id;
    this.isLayout = isLayout;
    this.grid = grid;
    this.bgImg = bgImg;
  }
}
