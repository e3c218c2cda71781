/*
 * Splits a view's pixel size into plot and label areas once, in the constructor; all fields are
 * public and are not recomputed afterwards.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model;

/**
 * The parts of a diagram view in pixels: the legend rows at the top, the plot from left to right
 * and top to bottom (height is the plot's), the Y labels right of it and the X labels below.
 */
public class DiagrammArea {

    private static final int MARGIN = 4;

    public int left;

    public int top;

    public int right;

    public int bottom;

    public int width;

    public int height;

    public int labelYwidht;

    public int labelXheight;

    public int diagramTitleHeight;

    public DiagrammArea(int width, int height) {
        // Example for a view of 800 by 480: the labels are 100 wide and 40 high and each title row
        // is 34, so top is 72, right is 700, bottom is 436 and the plot is 700 by 364; Math.max
        // keeps each size at least 1 on tiny views.
        labelYwidht = Math.max(1, width / 8);
        labelXheight = Math.max(1, height / 12);
        diagramTitleHeight = Math.max(1, height / 14);
        left = 0;
        top = 2 * diagramTitleHeight + MARGIN;
        right = width - labelYwidht;
        bottom = height - labelXheight - MARGIN;
        this.width = right - left;
        this.height = bottom - top;
    }
}
