/*
 * Stand-in for AndEngine's SVG extension, which no registry here serves: a parsed SVG, drawn by
 * androidsvg.
 */
package org.anddev.andengine.extension.svg.adt;

import android.graphics.Picture;

public class SVG {

    private final com.caverock.androidsvg.SVG svg;

    public SVG(com.caverock.androidsvg.SVG svg) {
        this.svg = svg;
    }

    public Picture getPicture() {
        // Renders a new Picture on each call, where AndEngine's returns the one parsed picture.
        return svg.renderToPicture();
    }
}
