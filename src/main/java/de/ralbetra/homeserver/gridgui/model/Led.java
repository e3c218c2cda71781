/*
 * Pairs an LED color with an image resource path as a database model; both fields are public and
 * stay null when the no-argument constructor is used. Validation always passes without writing to
 * sb, and toString prints the parent's text, the image and the color.
 */
package de.ralbetra.homeserver.gridgui.model;

import de.ralbetra.homeserver.enums.LedColor;

import java.util.logging.Logger;

public final class Led extends DbModel {

    private static final String TAG = Led.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * Image resource path
     */
    public String image;

    /**
     * Color definition for the image
     */
    public LedColor ledColor;

    public Led() {

    }

    public Led(LedColor color, String image) {
        this.ledColor = color;
        this.image = image;
    }

    /**
     * Always true; sb is passed only to the entry and exit log records.
     */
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
        sb.append("Led");
        sb.append("{\n");
        sb.append("super=").append(super.toString()).append(",\n");
        sb.append("image='").append(image).append('\'').append(",\n");
        sb.append("ledColor=").append(ledColor).append('}');
        return sb.toString();
    }
}
