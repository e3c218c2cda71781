package de.ralbetra.homeserver.enums;

/**
 * Enum defining all possible horizontal text alignment methods.
 * 
 */
public enum HAlign
{
  /**
   * pos gives the order index and image the text form. NONE has an empty image, so only an empty
   * string maps to it explicitly.
   */
  NONE((byte) 0, ""), LEFT((byte) 1, "left"), CENTER((byte) 2, "center"), RIGHT((byte) 3, "right");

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
  public static HAlign value(final String image) throws IllegalArgumentException
  {
    HAlign value = NONE;
    if (image != null) {
      for (HAlign halign : values()) {
        // Case is ignored, so "Left" gives LEFT. Input that matches nothing falls back to NONE and
        // no exception is thrown.
        if (halign.image.equalsIgnoreCase(image)) {
          value = halign;
          break;
        }
      }
    }
    return value;
  }

  private HAlign(final byte pos, final String img)
  {
    this.pos = pos;
    this.image = img;
  }

  @Override
  public String toString()
  {
    return "HAlign{\n" + "super=" + super.toString() + ",\npos=" + this.pos + ",\nimage=“" +
           this.image + "”}";
  }
}
