/*
 * Lists the three page orientations, each pairing a byte code with a lowercase text image; unlike
 * HAlign and VAlign there is no NONE constant and no lookup from text.
 */
package de.ralbetra.homeserver.enums;

import java.util.logging.Logger;

/**
 * Enum defining all possible page orientations.
 * 
 */
public enum Orientation
{

  /**
   * pos equals each constant's ordinal, 0 to 2.
   */
  BOTH((byte) 0, "both"), LANDSCAPE((byte) 1, "landscape"), PORTRAIT((byte) 2, "portrait");

  /** Tag for logging. */
  @SuppressWarnings( "hiding" )
  private static final String TAG = Orientation.class.getName();

  /** The logger. */
  @SuppressWarnings( "unused" )
  private static final Logger logger = Logger.getLogger(TAG);

  public final byte pos;

  public final String image;

  private Orientation(byte pos, String img)
  {
    this.pos = pos;
    this.image = img;
  }

  // ---------------------------------------------------------------------------

  @Override
  public String toString()
  {
    return "Orientation{\n" + "super=" + super.toString() + ",\nimage=“" + this.image +
           "”,\npos=" + this.pos + '}';
  }
}
