/*
 * Describes a list by id, grid and normal and alternative background image names, as a database
 * model whose validation always passes. Because the class is named List, code in this package that
 * needs the collection interface writes java.util.List in full, as ListLine does.
 */
package de.ralbetra.homeserver.gridgui.model;

import java.util.logging.Logger;

/**
 * A List object.
 */
public final class List extends DbModel {
    private static final String TAG = List.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * Name of the background image.
     */
    public String bgImage;

    /**
     * Name of the alternative background image.
     */
    public String bgImageAlt;

    /**
     * id
     */
    public String id;

    /**
     * Grid definition
     */
    public Grid grid;

    /**
     * The backgrounds start as null here and in the id constructor; grid also stays null until it
     * is assigned.
     */
    public List() {
        this.bgImage = null;
        this.bgImageAlt = null;
    }

    public List(String id) {
        this.id = id;
        this.bgImage = null;
        this.bgImageAlt = null;
    }

    /**
     * Stores all four values as given, with no null checks.
     */
    public List(String id, Grid grid, String bgImage, String bgImageAlt) {
        this.id = id;
        this.grid = grid;
        this.bgImage = bgImage;
        this.bgImageAlt = bgImageAlt;
    }

    @Override
    public boolean isValid(StringBuffer sb) {
        logger.entering(TAG, "isValid", sb);
        boolean validity = true;

        logger.exiting(TAG, "isValid", new Object[] { validity, sb });
        return validity;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append("List");
        sb.append("{\n");
        sb.append("super=").append(super.toString()).append(",\n");
        sb.append("bgImage='").append(bgImage).append('\'').append(",\n");
        sb.append("bgImageAlt='").append(bgImageAlt).append('\'').append(",\n");
        sb.append("grid=").append(grid).append(",\n");
        sb.append("id='").append(id).append('\'').append('}');
        return sb.toString();
    }
}
