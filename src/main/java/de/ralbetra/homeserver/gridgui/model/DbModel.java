package de.ralbetra.homeserver.gridgui.model;

import com.solvirio.database.IValidatable;

/**
 * Abstract superclass for all entities that should be stored in the database.
 */

abstract public class DbModel implements IValidatable {
  /**
   * The object's Id.
   */
  public Long _id;

  /**
   * Numbering order of this entity, as passed to the constructor.
   */
  public int order;

  /**
   * The objecs parent, ie. the object this object belongs to in a tree structure. See: {@link #parentClass}
   */
  public Long parent;

  /**
   * The full class name of the parents class.
   */
  public String parentClass;

  /**
   * The name of the parent classes variable in which this object is stored.
   */
  public String parentFieldName;

  /**
   * Empty constructor for initialisation
   */
  protected DbModel() {
  }

  /**
   * Constructor for initialisation
   *
   * @param parent          Id of the parent entity
   * @param parentClass     class name of the parent entity
   * @param parentFieldName name of the field in the parent class
   * @param order           numbering order
   */
  protected DbModel(Long parent, String parentClass, String parentFieldName, int order) {
    this.order = order;
    this.parent = parent;
    this.parentClass = parentClass;
    this.parentFieldName = parentFieldName;
  }

  /**
   * Method to display some sensible information about an entity
   *
   * @param o The DbEntity instance to display information of
   * @return A string starting with the class name and the DbEntity ID followed by the result of {@link DbModel#isValid(StringBuffer)} plus information specific to some classes
   */
  public static String debugInfo(final DbModel o) {
    // 1000 is only the starting capacity; the builder grows as needed.
    final StringBuilder sb = new StringBuilder(1000);
    if (o != null) {
      StringBuffer validityErrors = new StringBuffer(1000);
      // The check always runs so the valid flag can be shown. Its error messages are appended only
      // when the entity is invalid.
      boolean valid = o.isValid(validityErrors);

      sb.append(o.getClass().getSimpleName());
      sb.append("{");
      sb.append("\n_id=").append(o._id);
      sb.append("\nvalid=").append(valid);
      // GuiElements also show their user-defined id, since _id alone is hard to relate to the
      // configuration.
      if (o instanceof GuiElement) {
        final GuiElement guiButton = (GuiElement) o;
        sb.append("\nid=“").append(guiButton.id).append("”");
      }
      // The parent link fields and order are printed only when a parent id is set.
      if (o.parent != null) {
        sb.append("\nparent=“").append(o.parent).
            append("”\nparentClass=“").append(o.parentClass).
            append("”\nparentFieldName=").append(o.parentFieldName).
            append("”\norder=").append(o.order).append("”");
      }
      if (!valid) {
        sb.append(validityErrors);
      }
      sb.append("}");
    } else {
      // A null argument yields a fixed text instead of an exception.
      sb.append("a null entity");
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return "DbModel{" +
        "\nsuper=" + super.toString() +
        ",\n_id=" + _id +
        ",\norder=" + order +
        ",\nparent=" + parent +
        ",\nparentClass='" + parentClass + '\'' +
        ",\nparentFieldName='" + parentFieldName + '\'' +
        '}';
  }
}
