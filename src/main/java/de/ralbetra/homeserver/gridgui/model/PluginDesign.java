/*
 * A design for a plugin that reuses the parent's fields and constructors and adds one validation
 * rule: the design must have at least one area.
 */
package de.ralbetra.homeserver.gridgui.model;

import de.ralbetra.homeserver.enums.Orientation;

import java.util.logging.Logger;

/**
 * A plugin design object, containing display depending attributes like scaling etc.
 */
public final class PluginDesign extends ADesign {
    private static final String TAG = PluginDesign.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    public PluginDesign() {
        super();
    }

    public PluginDesign(String id, String name, Grid grid, float scale, Orientation orientation) {
        super(id, name, grid, scale, orientation);
    }

    @Override
    public boolean isValid(StringBuffer sb) {
        logger.entering(TAG, "isValid", sb);
        // The parent's result is kept, so the design fails if either check fails. Example: id "p1"
        // with an empty areas list appends the full class name followed by «p1» has no areas. to
        // sb and returns false.
        boolean validity = super.isValid(sb);
        if (this.areas.size() <= 0) {
            sb.append(TAG).append(" «").append(id).append("» has no areas.\n");
            validity = false;
        }
        logger.exiting(TAG, "isValid", new Object[] { validity, sb });
        return validity;
    }
}
