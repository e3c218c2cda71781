/*
 * Keeps one plotted line's settings and its fetched DataArchiv. The first constructor prepares an
 * anti-aliased Paint sized from the app's diagram text dimension. setColor then picks one of the
 * three design colours. The copy constructor duplicates a line while giving it its own Paint.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model;

import android.graphics.Color;
import android.graphics.Paint;

import de.ralbetra.homeserver.android.R;
import de.ralbetra.homeserver.util.HomeServerContext;

/**
 * One line of a diagram: which archive it shows, how its blocks are reduced (calc), on which Y
 * scale (axis, 1-based), in which colour, and the data last fetched.
 */
public class TemperatureLine {

    public int id;

    public int calc;

    public int tag;

    public int axis = 1;

    public String title = "";

    public Paint paint;

    public double arrowPosition;

    public DataArchiv data;

    private final String[] colors;

    public TemperatureLine(String hexColor1, String hexColor2, String hexColor3) {
        colors = new String[] { hexColor1, hexColor2, hexColor3 };
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
        // The size is read through HomeServerContext.getInstance(), so that context must exist
        // before any line is built.
        paint.setTextSize(HomeServerContext.getInstance().getResources().getDimensionPixelSize(R.dimen.diagram_text_size));
        paint.setColor(Color.WHITE);
    }

    public TemperatureLine(TemperatureLine source) {
        // The colour array and the DataArchiv are shared with the source, while the Paint is a new
        // copy, so changing the copy's colour leaves the source's Paint untouched.
        colors = source.colors;
        paint = new Paint(source.paint);
        id = source.id;
        calc = source.calc;
        tag = source.tag;
        axis = source.axis;
        title = source.title;
        arrowPosition = source.arrowPosition;
        data = source.data;
    }

    /** Takes the design's line colour 1 to 3; white for another index or a colour not given. */
    public void setColor(int colorIndex) {
        // Example: index 2 uses hexColor2, while index 0 or 4 gives white without touching the
        // array.
        final String hex = colorIndex >= 1 && colorIndex <= 3 ? colors[colorIndex - 1] : null;
        paint.setColor(hex == null ? Color.WHITE : Color.parseColor(hex));
    }
}
