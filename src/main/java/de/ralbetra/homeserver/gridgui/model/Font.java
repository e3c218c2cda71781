package de.ralbetra.homeserver.gridgui.model;

import java.util.logging.Logger;

/**
 * A font defines how texts are displayed: color, size and shadow.
 *
 */
public final class Font extends DbModel {
  /**
   * Name of this class
   */
  private static final String TAG = Font.class.getName();
  /**
   * The java.util.logging.Logger for this class
   */
  private static final Logger LOGGER = java.util.logging.Logger.getLogger(TAG);

  /**
   * Hex string of RGB code of color with which texts are written
   */
  public String color;

  /**
   * Name of this {@link Font}
   */
  public String id;

  /**
   * Hex string of RGB code of color with which inactive texts are written
   */
  public String inactiveColor;

  /**
   * Hex string of RGB code of color of a text shadow
   */
  public String shadowColor;

  /**
   * Hex string of RGB code of color of an inactive text shadow
   */
  public String shadowInactiveColor;

  /**
   * Horizontal shift of text shadow
   */
  public int shadowX;
  /**
   * Vertical shift of text shadow
   */
  public int shadowY;

  /**
   * Font size
   */
  public int size;

  /**
   * Default constructor
   */
  public Font() {
    // These explicit assignments give the same values Java would use by default: null strings and
    // 0 numbers.
    id = null;
    color = null;
    size = 0;
    inactiveColor = null;
    shadowColor = null;
    shadowInactiveColor = null;
    shadowX = 0;
    shadowY = 0;

  }

  /**
   * The constructor only takes the name of an entity.
   *
   * @param id The unique name of the entity.
   */
  public Font(final String id) {
    // Only the id is set here; colors stay null and size and shadow offsets stay 0.
    this.id = id;
  }

  /**
   * Constructor that takes all mandatory attributes of the entity
   *
   * @param id                   Unique name of the entity, that identifies the entity outside the database<br>
   * @param color                The RGB color code that is to be used to paint the text with.
   * @param size                 The size to show the text with.
   * @param inactiveColor        The color to use if the label is set to inactive.<br>
   * @param shadowColor          The color of the text shadow.<br>
   * @param shadowInactiveColor  The shadow color to use if the label is set to inactive.<br>
   * @param shadowX              The offset in pixel between the text and the shadow to the right.<br>
   * @param shadowY              The offset in pixel between the text and the shadow to the bottom.<br>
   */
  public Font(final String id,
              final String color,
              final int size,
              final String inactiveColor,
              final String shadowColor,
              final String shadowInactiveColor,
              final int shadowX,
              final int shadowY) {
    // All values are stored as given with no checks, so colors may be null and size may be 0 or
    // negative.
    this.id = id;
    this.color = color;
    this.size = size;
    this.inactiveColor = inactiveColor;
    this.shadowColor = shadowColor;
    this.shadowInactiveColor = shadowInactiveColor;
    this.shadowX = shadowX;
    this.shadowY = shadowY;
  }

  @Override
  public boolean isValid(StringBuffer buffer) {
    LOGGER.entering(TAG, "isValid", buffer);
    // A font has no required properties, so this always returns true and never writes to the
    // buffer.
    boolean isValid = true;

    LOGGER.exiting(TAG, "isValid", new Object[]{isValid, buffer});
    return isValid;
  }

  @Override
  public String toString() {
    return "Font{" +
        "\nsuper=" + super.toString() +
        ",\ncolor='" + color + '\'' +
        ",\nid='" + id + '\'' +
        ",\ninactiveColor='" + inactiveColor + '\'' +
        ",\nshadowColor='" + shadowColor + '\'' +
        ",\nshadowInactiveColor='" + shadowInactiveColor + '\'' +
        ",\nshadowX=" + shadowX +
        ",\nshadowY=" + shadowY +
        ",\nsize=" + size +
        '}';
  }
}
