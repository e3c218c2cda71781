/*
 * Holds one line of list tiles with its heights, a minimum element count and normal and
 * alternative background names. The backgrounds start as empty strings, the tile list starts
 * empty, height starts as null and minElementCount starts at 0.
 */
package de.ralbetra.homeserver.gridgui.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * A line of list tiles with heights, a minimum element count and background names.
 */
public final class ListLine {
    private static final String TAG = ListLine.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    public String backgroundName = "";
    public String backgroundNameAlternative = "";
    /**
     * Written in full because the simple name List inside this package refers to the model class
     * List.
     */
    public java.util.List<ListElement> listOfTiles = new ArrayList<>();

    /**
     * Heights
     */
    public Integer[] height;

    /**
     * Minimum number of elements
     */
    public int minElementCount;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append("ListLine");
        sb.append("{\n");
        sb.append("super=").append(super.toString()).append(",\n");
        sb.append("listOfTiles=").append(listOfTiles).append(",\n");
        // Arrays.toString prints "null" while height is unset and lists the values, such as [40,
        // 60], once it is set.
        sb.append("height=").append(Arrays.toString(height)).append(",\n");
        sb.append("minElementCount=").append(minElementCount).append(",\n");
        sb.append("backgroundName='").append(backgroundName).append('\'').append(",\n");
        sb.append("backgroundNameAlternative='").append(backgroundNameAlternative).append('\'')
                .append('}');
        return sb.toString();
    }

}
