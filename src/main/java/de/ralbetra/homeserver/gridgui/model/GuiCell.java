/*
 * Holds the settings of one grid cell (a colour, a default image and a list of GuiCellDynamic
 * entries) on top of GuiElement, and serves as the reference that GuiElement.setDefaults copies
 * unset values from.
 */
package de.ralbetra.homeserver.gridgui.model;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Common properties for all elements in a cell.
 */
public final class GuiCell extends GuiElement {
    private static final String TAG = GuiCell.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * Both constructors create it empty, so it is null only if this public field is reassigned.
     */
    public ArrayList<GuiCellDynamic> dynamics;
    public String color;
    public String defaultImg;


    /**
     * GuiElement(String) leaves area, font and alignments null, and setDefaults then passes these
     * on as they are to elements that use this cell.
     */
    public GuiCell(String id) {
        super(id);

        dynamics = new ArrayList<>();
    }


    public GuiCell() {
        // Default initialization
        dynamics = new ArrayList<>();
    }


    /**
     * Accepts every state and writes nothing into invalidFields.
     */
    @Override
    public boolean isValid(StringBuffer invalidFields) {
        logger.entering(TAG, "isValid", invalidFields);

        final boolean rc = true;

        logger.exiting(TAG, "isValid", new Object[]{rc, invalidFields});
        return rc;
    }


    @Override
    public String toString() {
        /* @formatter:off */
        return new StringBuilder(100)
                    .append(TAG)
                    .append("{")
                    .append("super=")
                    .append(super.toString())
                    .append(", color=“")
                    .append(color)
                    .append('”')
                    .append(", dynamics=")
                    .append(dynamics)
                    .append(", defaultImg=“")
                    .append(defaultImg)
                    .append('”')
                    .append('}')
                    .toString();
        /* @formatter:on */
    }
}
