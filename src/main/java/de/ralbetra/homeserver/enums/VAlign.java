package de.ralbetra.homeserver.enums;

/**
 * Enum defining all possible vertical text alignment methods.
 * 
 */
public enum VAlign
{
  /**
   * pos gives the order index and image the lower-case text form. Text that matches nothing gives
   * NONE.
   */
  NONE((byte) 0, ""), TOP((byte) 1, "top"), CENTER((byte) 2, "center"), BOTTOM((byte) 3, "bottom");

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
  public static VAlign value(final String image)
  {
    VAlign value = NONE;
    if (image != null) {
      for (VAlign valign : values()) {
        // Case is ignored, so "Top" gives TOP. The empty string matches NONE.
        if (valign.image.equalsIgnoreCase(image)) {
          value = valign;
          break;
        }
      }
    }
    return value;
  }

  private VAlign(final byte pos, final String img)
  {
    this.pos = pos;
    this.image = img;
  }

  @Override
  public String toString()
  {
    return "VAlign{\n" + "super=" + super.toString() + ",\npos=" + this.pos + ",\nimage=“" +
           this.image + "”}";
  }
}
