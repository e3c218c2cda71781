/*
 * Groups GUI elements placed in one area together with an onClickOverlay name; elements starts as
 * an empty list, while area and onClickOverlay start as null.
 */
package de.ralbetra.homeserver.gridgui.model;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Represents an element of a list, which is basically a container for GuiElements
 * placed in an area.
 */
public final class ListElement {
    private static final String TAG = ListElement.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    public ArrayList<GuiElement> elements = new ArrayList<GuiElement>();
    public Area area;
    public String onClickOverlay;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append("ListElement");
        sb.append("{\n");
        // ListElement extends Object directly, so this prints the class name and hash code rather
        // than any parent fields.
        sb.append("super=").append(super.toString()).append(",\n");
        sb.append("elements=").append(elements).append(",\n");
        sb.append("area=").append(area).append(",\n");
        sb.append("onClickOverlay='").append(onClickOverlay).append('\'').append('}');
        return sb.toString();
    }
}
