package de.ralbetra.homeserver.gridgui.model;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * A template analogue GridDesign.
 */
public final class TemplateLayout extends DbModel {
    private static final String TAG = TemplateLayout.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * Templates id.
     */
    public String id;

    /**
     * Templates grid.
     */
    public Grid grid;

    /**
     * Dynamic GUI elements
     */
    public ArrayList<GuiElement> guiElements;

    /**
     * GridInGrid definitions
     */
    public ArrayList<GridInGrid> gigs;

    public TemplateLayout() {
        this.gigs = new ArrayList<>();
        this.guiElements = new ArrayList<>();
    }

    /**
     * Unlike the no-argument constructor, this leaves gigs and guiElements null, so getGuiElements
     * would throw on the loop over gigs.
     */
    public TemplateLayout(String id) {
        this.id = id;
    }

    /**
     * Recursively calculates positions for GridInGrids contained within a GridInGrid.
     */
    private ArrayList<GuiElement> calculateGig(GridInGrid gig, Area targetArea, int bl) {
        ArrayList<GuiElement> guiElements = new ArrayList<GuiElement>();

        if (gig.grid != null && targetArea != null) {
            gig.grid.setAreaBL(targetArea, bl);
            gig.grid.fillAreaAbsolute(gig.guiElements);
            // The result is a copy of the gig's own list, so elements from sub-gigs are not
            // appended into gig.guiElements itself.
            guiElements = new ArrayList<GuiElement>(gig.guiElements);
        }

        for (GridInGrid subgig : gig.gigs) {
            // Uses gig.grid without a null check, so a gig with sub-gigs but no grid throws here.
            Area subTargetArea = gig.grid.getArea(subgig.col, subgig.row, subgig.colSpan,
                    subgig.rowSpan);
            guiElements.addAll(calculateGig(subgig, subTargetArea, bl));
        }
        return guiElements;
    }

    /**
     * Always reports valid and appends nothing to sb.
     */
    @Override
    public boolean isValid(StringBuffer sb) {
        logger.entering(TAG, "isValid", sb);
        boolean validity = true;

        logger.exiting(TAG, "isValid", new Object[] { validity, sb });
        return validity;
    }

    /**
     * Lays out the top-level elements into targetArea, then places each GridInGrid in its cell and
     * recurses. The returned list is a copy of this.guiElements when a grid and area exist, so
     * sub-gig elements are not added to this.guiElements.
     */
    public ArrayList<GuiElement> getGuiElements(Area targetArea, Integer bl) {
        ArrayList<GuiElement> guiElements = new ArrayList<GuiElement>();

        if (this.grid != null && targetArea != null) {
            // bl is unboxed here, so a null bl throws.
            this.grid.setAreaBL(targetArea, bl);
            this.grid.fillAreaAbsolute(this.guiElements);
            guiElements = new ArrayList<GuiElement>(this.guiElements);
        }

        // this.grid is used unchecked inside the loop, so gigs without a grid throw.
        for (GridInGrid gig : this.gigs) {
            // calculate absolute rectangle for GridInGrid element
            Area gigTarget = this.grid.getArea(gig.col, gig.row, gig.colSpan, gig.rowSpan);

            // recurse into the nested grid
            guiElements.addAll(calculateGig(gig, gigTarget, bl));
        }
        return guiElements;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append("TemplateLayout");
        sb.append("{\n");
        sb.append("super=").append(super.toString()).append(",\n");
        sb.append("id='").append(id).append('\'').append(",\n");
        sb.append("grid=").append(grid).append(",\n");
        sb.append("guiElements=").append(guiElements).append(",\n");
        sb.append("gigs=").append(gigs).append('}');
        return sb.toString();
    }
}
