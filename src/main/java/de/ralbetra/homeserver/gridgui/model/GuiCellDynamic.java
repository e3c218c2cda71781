/*
 * Attaches a DynamicType to a grid element, and everything else comes from GuiElement.
 */
package de.ralbetra.homeserver.gridgui.model;

import de.ralbetra.homeserver.enums.DynamicType;

import java.util.logging.Logger;

/**
 * Property for dynamic layout.
 */
public final class GuiCellDynamic extends GuiElement {
    private static final String TAG = GuiCellDynamic.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * Neither constructor assigns it, so it stays null until this public field is set directly.
     */
    public DynamicType dynamicType;

    /**
     * Default constructor.
     */
    public GuiCellDynamic() {
        // Default initialization
    }


    /**
     * Constructor to create a GuiCellDynamic identified by <code>id</code>.
     *
     * @param id
     *            of the new element.
     */
    public GuiCellDynamic(final String id) {
        super(id);
    }


    /**
     * Always true; invalidFields is only traced, never written.
     */
    @Override
    public boolean isValid(StringBuffer invalidFields) {
        logger.entering(TAG, "isValid", invalidFields);

        final boolean rc = true;

        logger.exiting(TAG, "isValid", new Object[]{rc, invalidFields});
        return rc;
    }


    /**
     * Starts with the full class name from TAG, not the simple name.
     */
    @Override
    public String toString() {
        /* @formatter:off */
        return new StringBuilder(100)
                .append(TAG)
                .append("{")
                .append("super=")
                .append(super.toString())
                .append(", dynamicType=")
                .append(dynamicType)
                .append('}')
                .toString();
        /* @formatter:on */
    }
}
