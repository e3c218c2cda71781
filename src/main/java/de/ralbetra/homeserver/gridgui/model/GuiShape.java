/*
 * Describes a drawn shape (rectangle, circle or ellipse) with a fill flag, colour, margin and line
 * thickness, on top of GuiElement. The nested Type enum maps both a byte code and a lowercase name
 * to a constant, and setType(String) parses names through it. Margin and thickness pass through
 * Required.isNatural in the full constructor and in their setters. getRange picks a Case out of
 * the element's case sets by CaseSet type.
 */
package de.ralbetra.homeserver.gridgui.model;

import com.solvirio.Required;

import de.ralbetra.homeserver.template.cases.Case;
import de.ralbetra.homeserver.template.cases.CaseSet;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A shape in the GUI.
 */
public final class GuiShape extends GuiElement {

    /**
     * Each constant carries a distinct byte code from 1 to 3 and a distinct name, and both serve
     * as lookup keys, so a new constant needs values not yet in use.
     */
    public enum Type {
        Rectangle((byte) 1, "rectangle"), Circle((byte) 2, "circle"), Ellipse((byte) 3, "ellipse");

        /**
         * Numeric identifier of this {@link Type}.
         */
        public final byte pos;

        /**
         * Name used to look up this {@link Type}.
         */
        public final String image;

        /**
         * Image specific constructor.
         *
         * @param pos
         *            to set
         * @param image
         *            to set
         */
        private Type(byte pos, String image) {
            this.pos = pos;
            this.image = image;
        }


        /**
         * A case-insensitive linear search, so "CIRCLE" and "circle" both give Circle. An unknown
         * name, or null (equalsIgnoreCase returns false for null), is logged at SEVERE and throws
         * IllegalArgumentException.
         */
        public static Type value(String image) throws IllegalArgumentException {
            for (Type t : Type.values()) {
                if (t.image.equalsIgnoreCase(image)) {
                    return t;
                }
            }
            IllegalArgumentException iae = new IllegalArgumentException(
                "No enum const «" + String.valueOf(Type.class) + "» for image “" + image + "”");
            logger.log(Level.SEVERE, "LOG00028:", iae);
            throw iae;
        }


        /**
         * Matches on the byte code: 3 gives Ellipse, while 0 or 4 is logged and throws.
         */
        public static Type value(byte pos) throws IllegalArgumentException {
            for (Type t : Type.values()) {
                if (t.pos == pos) {
                    return t;
                }
            }
            IllegalArgumentException iae = new IllegalArgumentException(
                "No enum const «" + String.valueOf(Type.class) + "» for pos " + pos);
            logger.log(Level.SEVERE, "LOG00029:", iae);
            throw iae;
        }


        /**
         * super.toString() of an enum is the constant name, e.g. Circle.
         */
        @Override
        public String toString() {
            return "Type{" + "\nsuper=" + super.toString() + ",\nimage=“" + image + "”" + ",\npos=" + pos + '}';
        }
    }

    private static final String TAG = GuiShape.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * Type of a shape.
     */
    public Type type;

    /**
     * Enable filling?
     */
    public boolean fill;

    /**
     * Color of the shape.
     */
    public int color;

    /**
     * Margin around the shape.
     */
    public short margin;

    /**
     * Line thickness.
     */
    public short thickness;


    public GuiShape(String id) {
        super(id);
    }


    /**
     * Runs GuiElement's no-arg constructor implicitly, so unlike GuiShape(String) it gets the
     * layout defaults (spans of 1, LEFT/TOP). All checks run before any field is assigned.
     */
    public GuiShape(String id, Type type, boolean fill, int color, short margin, short thickness) {
        logger.entering(TAG, "GuiShape", new Object[]{id, type, fill, Integer.valueOf(color), Short.valueOf(margin)});
        Required.notNull(id, "id");
        Required.notNull(type, "type");
        Required.isNatural(margin, "margin");
        Required.isNatural(thickness, "thickness");

        this.id = id;
        this.type = type;
        this.fill = fill;
        this.color = color;
        this.margin = margin;
        this.thickness = thickness;

        logger.exiting(TAG, "GuiShape");
    }


    /**
     * Only default initialization.
     */
    public GuiShape() {
        logger.entering(TAG, "GuiShape");

        logger.exiting(TAG, "GuiShape");
    }


    /**
     * Copy constructor.
     *
     * @param source
     *            Source for copy
     */
    public GuiShape(GuiShape source) {
        // Java requires super(source) to come first, so GuiElement reads source before the notNull
        // check below runs.
        super(source);
        logger.entering(TAG, "GuiShape", source);
        Required.notNull(source, "source");

        type = source.type;
        fill = source.fill;
        color = source.color;
        margin = source.margin;
        thickness = source.thickness;

        logger.exiting(TAG, "GuiShape");
    }


    public void enableFill(boolean fill) {
        this.fill = fill;
    }


    public int getColor() {
        return color;
    }


    public void setColor(int color) {
        this.color = color;
    }


    public short getMargin() {
        return margin;
    }


    public void setMargin(short margin) {
        // The public margin field can also be written directly, without this check.
        Required.isNatural(margin, "margin");
        this.margin = margin;
    }


    /**
     * Returns the range of the first case set whose type equals caseSetType, or null when none
     * matches or there are no case sets.
     */
    public Case getRange(final CaseSet.Type caseSetType) {
        logger.entering(TAG, "getRange", caseSetType);
        Required.notNull(caseSetType, "type");
        Case cse = null;

        // Find the case set of the type we are looking for
        for (CaseSet cs : super.getCaseSets()) {
            if (cs.getCaseSetType() == caseSetType) {
                cse = cs.getRange();
                break;
            }
        }

        logger.exiting(TAG, "getRange", cse);
        return cse;
    }


    public short getThickness() {
        return thickness;
    }


    public void setThickness(short thickness) {
        Required.isNatural(thickness, "thickness");
        this.thickness = thickness;
    }


    public Type getType() {
        return type;
    }


    public void setType(String type) throws IllegalArgumentException {
        Required.notNull(type, "type");
        // Type.value throws for an unknown name before the assignment, so "square" leaves the
        // current type unchanged, while "Ellipse" sets Ellipse.
        this.type = Type.value(type);
    }


    public boolean isFill() {
        return fill;
    }


    @Override
    public boolean isValid(StringBuffer invalidFields) {
        logger.entering(TAG, "isValid", invalidFields);

        final boolean rc = true;

        logger.exiting(TAG, "isValid", new Object[]{rc, invalidFields});
        return rc;
    }


    @Override
    public String toString() {
        return "GuiShape{" + "\nsuper=" + super.toString() + ",\ncolor=" + color + ",\nfill=" + fill + ",\nmargin="
            + margin + ",\nthickness=" + thickness + ",\ntype=" + type + '}';
    }
}
