/*
 * Holds a Y axis range and derives its pixel mapping; baseLine and degree stay 0 until calulateBL
 * runs with the plot's height and top.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model;

/**
 * A Y scale: its unit, precision and range; calulateBL maps max to the plot's top and min to its
 * bottom.
 */
public class YScale {

    public int prec;

    public String unit;

    public double min;

    public double max;

    public double baseLine;

    public double degree;

    /** A range not given is 0 to 100. */
    public YScale(int prec, String unit, Integer min, Integer max) {
        this.prec = prec;
        this.unit = unit == null ? "" : unit;
        this.min = min == null ? 0 : min;
        this.max = max == null ? 100 : max;
    }

    public void calulateBL(int height, int top) {
        degree = height / (max - min);
        // A value v lies at baseLine - v * degree: with height 200, top 30, min 0 and max 100,
        // degree is 2 and baseLine is 230, so 100 maps to 30 and 0 maps to 230.
        baseLine = top + max * degree;
    }
}
