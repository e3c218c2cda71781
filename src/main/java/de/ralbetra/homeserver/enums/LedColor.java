package de.ralbetra.homeserver.enums;

/**
 * Enum defining all possible led colors.
 * 
 */
public enum LedColor
{
  /**
   * pos numbers run from 0 to 7 in declaration order, and image is the lower-case name used by
   * value().
   */
  NONE((byte) 0, ""), TRANSLUCENT((byte) 1, "translucent"), RED((byte) 2, "red"), GREEN((byte) 3,
    "green"), BLUE((byte) 4, "blue"), YELLOW((byte) 5, "yellow"), WHITE((byte) 6, "white"),
  ORANGE((byte) 7, "orange");

  public final byte pos;

  public final String image;

  // ---------------------------------------------------------------------------

  /**
   * Find the constant whose {@link #image} matches the given string, ignoring
   * case.
   * 
   * @param image
   *          The string to convert.
   * @return The fitting enum constant if it can be found. {@link #NONE} if no
   *         constant can be found or if <code>image</code> is
   *         <code>null</code>. Never <code>null</code>.
   */
  public static LedColor value(final String image)
  {
    LedColor value = NONE;
    if (image != null) {
      for (LedColor ledcolor : values()) {
        // Case is ignored, so "RED" gives RED. Unknown or null text gives NONE.
        if (ledcolor.image.equalsIgnoreCase(image)) {
          value = ledcolor;
          break;
        }
      }
    }
    return value;
  }

  private LedColor(final byte pos, final String img)
  {
    this.pos = pos;
    this.image = img;
  }

  @Override
  public String toString()
  {
    return "LedColor{\n" + "super=" + super.toString() + ",\npos=" + this.pos + ",\nimage=“" +
           this.image + "”}";
  }
}
