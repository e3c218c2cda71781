/*
 * Turns profile-database records (components, list definitions, LEDs, template layouts and popups)
 * into positioned gui elements for one window. The constructor derives a block size from the
 * physical screen height and lays the design grid over the whole window, which yields the main
 * content area and the numbered plugin areas. The builders then hand that block size to grids and
 * components, so their elements share one scale. Callers ask for designs, plugin designs,
 * components, list lines or popups for an area. getPopup relies on getLayout to resolve cells of
 * cached template layouts, whose grids are resized in place.
 */
package de.ralbetra.homeserver.gridgui.engine;

import android.util.DisplayMetrics;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.dao.gridgui.UniversalDao;
import de.ralbetra.homeserver.enums.LedColor;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.Component;
import de.ralbetra.homeserver.gridgui.model.DbModel;
import de.ralbetra.homeserver.gridgui.model.Design;
import de.ralbetra.homeserver.gridgui.model.Grid;
import de.ralbetra.homeserver.gridgui.model.GuiArea;
import de.ralbetra.homeserver.gridgui.model.GuiBackground;
import de.ralbetra.homeserver.gridgui.model.GuiCell;
import de.ralbetra.homeserver.gridgui.model.GuiCellDynamic;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiImage;
import de.ralbetra.homeserver.gridgui.model.Led;
import de.ralbetra.homeserver.gridgui.model.List;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.model.PluginDesign;
import de.ralbetra.homeserver.gridgui.model.TemplateLayout;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.template.model.PopupInstance;
import de.ralbetra.homeserver.template.model.TemplateInstance;
import de.ralbetra.homeserver.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds the gui elements of designs, components, lists and popups from the profile database
 * and places them on the window's grid.
 */
public class UiIntegrator
{
    /**
     * Used only for the warning logged when a popup element's cell cannot be found.
     */
    private final static String TAG = Log.getLogTag(UiIntegrator.class);

    /**
     * Full window size in pixels; the design grid is stretched over it and the block size is
     * derived from its height.
     */
    private final int windowWidth;
    private final int windowHeight;
    /**
     * Edge length of one grid block in pixels, set once by calculateBL and passed to every grid
     * and component built later.
     */
    private int blockSize;
    private final Design design;
    private final PluginDesign pluginDesign;
    /**
     * Grid area of the design area named "main"; stays null when the design or its grid is
     * missing.
     */
    private Area contentArea;
    /**
     * Filled once in the constructor with plugin1, plugin2 and so on in numeric order, or with
     * only the content area when none resolve.
     */
    private final ArrayList<Area> pluginAreas = new ArrayList<Area>();

    public UiIntegrator(int windowWidth, int windowHeight, Design design, PluginDesign pluginDesign)
    {
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        this.design = design;
        this.pluginDesign = pluginDesign;

        // The block size must exist before calculateMainAreas, which passes it to the design grid.
        calculateBL();
        calculateMainAreas();
    }

    /**
     * Derives the row count from the display height in inches, taken from the current activity's
     * metrics, then divides the window height by it. Example: a 3 inch tall screen gives 4 + 6.6 =
     * 10.6, rounded to 11 rows; with windowHeight 1100 the block size is 100. Row counts below 5
     * become 5 and above 23 become 23, and integer division drops any remainder.
     */
    private void calculateBL()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        HomeServerActivity ha = HomeServerActivity.getInstance();

        if(ha != null)
        {
            ha.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            float screenHeightInch = metrics.heightPixels / metrics.ydpi;
            Integer fixRows = 5;
            Integer additionalRows = 23;

            // Number of rows grows with the screen height and is clamped to fixRows..additionalRows
            Integer grid = Math.round(4.0f + (screenHeightInch * 2.2f));
            int rows = (grid >= fixRows) ? (grid > additionalRows ? additionalRows : grid) : fixRows;
            blockSize = windowHeight / rows;
        }
        else
        {
            // Without an activity there are no display metrics, so the block size falls back to
            // one pixel.
            blockSize = 1;
        }
    }

    /**
     * Sizes the design grid to the window and resolves the content area and the plugin areas from
     * it.
     */
    private void calculateMainAreas()
    {
        // Check if design is set
        if (design == null || design.grid == null)
        {
            // Returning here leaves contentArea null and pluginAreas empty.
            return;
        }

        // The grid has to be sized to the window before any area is looked up from it, since areas
        // are computed from this size.
        design.grid.setAreaBL(new Area(0, 0, windowWidth, windowHeight), blockSize);

        GuiArea a = design.getArea("main");
        contentArea = design.grid.getArea(a);

        // Get plugin areas by searching in the list (fixed ID order)
        for (Integer i = 1; i <= 50; ++i)
        {
            GuiArea gaArea = design.getArea("plugin" + i.toString());
            if (gaArea == null)
                break;

            Area area = design.grid.getArea(gaArea);
            // A name the design has but the grid cannot resolve is skipped without ending the
            // search.
            if (area != null)
            {
                pluginAreas.add(area);
            }
        }

        // Callers always receive at least one plugin area; here it is the content area.
        if (pluginAreas.size() == 0)
            pluginAreas.add(contentArea);
    }

    /**
     * Returns an empty list when no component has this id; otherwise the background, if any, comes
     * first, followed by the component's own elements laid out in the given area.
     */
    public ArrayList<GuiElement> getComponent(String profComponentId, Area area)
    {
        ArrayList<GuiElement> guiElements = new ArrayList<GuiElement>();

        Component component = ManagerFactory.getDatabaseManager().getProfileDao().findObjectById(Component.class, profComponentId);
        if (component != null)
        {
            // Draw background if is set
            if (component.bgImg != null && !component.bgImg.equals(""))
            {
                GuiBackground background = new GuiBackground(component.id, area, component.bgImg, null);
                guiElements.add(background);
            }

            // Get all other elements from the component
            ArrayList<GuiElement> components = component.getGuiElements(area, blockSize);
            guiElements.addAll(components);
        }

        return guiElements;
    }

    /**
     * Returns the area that can be filled with content. The area is used for displaying list and popups and can be used
     * to make the textlist template responsive.
     *
     * @return The content area
     */
    public Area getContentArea()
    {
        return contentArea;
    }

    /**
     * Returns all gui elements of a design
     *
     * @return GuiElements
     */
    public ArrayList<GuiElement> getDesign()
    {
        // Builds the elements of every design area whose id matches a component; ids without a
        // component add nothing. Returns an empty list when no design is set.
        ArrayList<GuiElement> guiElements = new ArrayList<GuiElement>();

        UniversalDao db = ManagerFactory.getDatabaseManager().getProfileDao();

        if (design != null)
        {
            for(GuiArea ga : design.areas)
            {
                Component profComponent = db.findObjectById(Component.class, ga.id);

                if (profComponent != null)
                {
                    // Positions come from getAreaAbsolute on the grid sized to the window in the
                    // constructor.
                    Area a = design.grid.getAreaAbsolute(ga);

                    // Draw background if is set
                    if (profComponent.bgImg != null)
                    {
                        GuiBackground background = new GuiBackground(profComponent.id, a, profComponent.bgImg, null);
                        guiElements.add(background);
                    }

                    // Get all other elements from the component
                    ArrayList<GuiElement> components = profComponent.getGuiElements(a, blockSize);
                    guiElements.addAll(components);
                }
            }
        }

        return guiElements;
    }

    @Override
    public String toString()
    {
        return "UiIntegrator{"
                + "\n"
                + "super=" + super.toString() + ",\n"
                + "bl=" + blockSize + ",\n"
                + "windowWidth=" + windowWidth + ",\n"
                + "windowHeight=" + windowHeight + ",\n"
                + "design=" + design + ",\n"
                + "pluginDesign=" + pluginDesign + ",\n"
                + "contentArea=" + contentArea + ",\n"
                + "pluginAreas=" + pluginAreas
                + '}';
    }

    /**
     * Returns the layout/cell combination
     */
    public synchronized GuiCell getLayout(String guiLayoutId, String guiCellId, Area area)
    {
        // Resolves one cell of a cached template layout for the given area. Returns null for empty
        // ids, a null cell id, an uncached layout or a layout without a grid. The layout's grid is
        // resized in place on the shared cache entry, and synchronized keeps the resizing and
        // filling of concurrent calls from interleaving.
        GuiCell ret = null;
        if(!"".equals(guiLayoutId) && !"".equals(guiCellId))
        {
            TemplateLayout layout = GridUiController.getInstance().templateLayoutCache.get(guiLayoutId);
            if(layout != null)
            {
                if(layout.grid != null)
                {
                    if(guiCellId != null)
                    {
                        // Sizing the grid to the requested area first makes each fillArea below
                        // compute positions within that area.
                        layout.grid.setAreaBL(area, blockSize);
                        for(GuiElement ge : layout.guiElements)
                        {
                            if(guiCellId.equals(ge.id))
                            {
                                // The matching element is cast to GuiCell, so the id must name a
                                // cell; its dynamic parts are positioned on the same grid.
                                layout.grid.fillArea(ge);
                                ret = (GuiCell)ge;

                                for(GuiCellDynamic gcd : ret.dynamics)
                                    layout.grid.fillArea(gcd);

                                break;
                            }
                        }

                        // When the cell is not among the stored elements, the layout's generated
                        // elements for this area are searched instead; only their dynamics are
                        // filled again.
                        if(ret == null)
                        {
                            for(GuiElement ge : layout.getGuiElements(area, blockSize))
                            {
                                if(guiCellId.equals(ge.id))
                                {
                                    ret = (GuiCell)ge;

                                    for(GuiCellDynamic gcd : ret.dynamics)
                                        layout.grid.fillArea(gcd);

                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns all color leds
     */
    @SuppressWarnings("unchecked")
    public HashMap<LedColor, String> getLeds()
    {
        // Maps each LED color to its image name; when two records share a color, the one returned
        // later by getAllObjects wins because put overwrites.
        HashMap<LedColor, String> flip = new HashMap<LedColor, String>();

        for (DbModel model : ManagerFactory.getDatabaseManager().getProfileDao().getAllObjects(Led.class))
        {
            Led led = (Led) model;
            flip.put(led.ledColor, led.image);
        }

        return flip;
    }

    /**
     * Gets a list line from the database.
     *
     * @param listId
     *            DB id of the list line
     * @return listdata
     */
    public ListLine getListLine(String listId)
    {
        // Uses the design area named "main".
        return getListLine(listId, "main");
    }

    /**
     * Gets a list line from the database.
     *
     * @param profListComponentId
     *            DB id of the list line
     * @return listdata, or null if no design grid is set
     */
    public ListLine getListLine(String profListComponentId, String areaId)
    {
        if (design == null || design.grid == null)
        {
            return null;
        }

        GuiArea ga = design.getArea(areaId);
        // The area id is resolved on the design grid as sized to the window in the constructor.
        return getListLine(profListComponentId, design.grid.getArea(ga));
    }

    /**
     * Gets a list line from the database.
     *
     * @param profListComponentId
     *            DB id of the list line
     * @return listdata
     */
    public ListLine getListLine(String profListComponentId, Area area)
    {
        // A ListLine is always returned: without a matching list or component it has one row of
        // blockSize height and no tiles.
        ListLine data = new ListLine();
        UniversalDao db = ManagerFactory.getDatabaseManager().getProfileDao();
        List profList = db.findObjectById(List.class, profListComponentId);
        data.height = new Integer[] { blockSize };
        if (profList != null)
        {
            if ((profListComponentId != null) && (area != null))
            {
                Component component = db.findObjectById(Component.class, profListComponentId);
                if (component != null)
                {
                    // Sizing the list grid to the area lets each column below be turned into
                    // pixels.
                    profList.grid.setAreaBL(area, blockSize);

                    // One tile per grid column, all built from the same component id, each in row
                    // 0 and spanning one column and one row; a 3-column grid gives tiles at
                    // columns 0, 1 and 2.
                    for (int j = 0; j < profList.grid.getColumns(); ++j)
                    {
                        Component profListComponent = db.findObjectById(Component.class, profListComponentId, false);
                        if (profListComponent != null)
                        {
                            ListElement listElement = new ListElement();
                            listElement.onClickOverlay = profListComponent.onClickOverlay;
                            listElement.area = profList.grid.getArea(j, 0, 1, 1);
                            listElement.elements.addAll(profListComponent.getGuiElements(listElement.area, blockSize));

                            data.listOfTiles.add(listElement);
                        }
                    }

                    // Replaces the single-block default with the grid's row heights, and the row
                    // count becomes the minimum element count.
                    data.height = profList.grid.heights;
                    data.minElementCount = profList.grid.getRows();
                }

                // Background names are copied whenever the list exists and id and area are given,
                // even if no component matched.
                data.backgroundName = profList.bgImage;
                data.backgroundNameAlternative = profList.bgImageAlt;
            }
        }

        return data;
    }

    public ArrayList<Area> getPluginAreas()
    {
        // The internal list itself is returned, so changes made by callers change this
        // integrator's plugin areas.
        return pluginAreas;
    }

    /**
     * Returns all gui elements of the plugin design
     *
     * @return GuiElements
     */
    public ArrayList<GuiElement> getPluginDesign(Area pluginArea)
    {
        ArrayList<GuiElement> guiElements = new ArrayList<GuiElement>();

        // The plugin design grid is resized on each call to the passed plugin area, and all areas
        // below are computed from it.
        pluginDesign.grid.setAreaBL(pluginArea, blockSize);

        UniversalDao db = ManagerFactory.getDatabaseManager().getProfileDao();

        for (GuiArea ga : pluginDesign.areas)
        {
            Component profComponent = db.findObjectById(Component.class, ga.id);

            Area area = pluginDesign.grid.getArea(ga);

            if (profComponent != null)
            {
                // Draw background if is set
                if (profComponent.bgImg != null && !profComponent.bgImg.equals(""))
                {
                    GuiBackground background = new GuiBackground(profComponent.id, area, profComponent.bgImg, null);
                    guiElements.add(background);
                }

                // Get all other elements from the component
                ArrayList<GuiElement> components = profComponent.getGuiElements(area, blockSize);
                guiElements.addAll(components);
            }
            else
            {
                // No component has been found, so background or button: Use this area
                ga.area = area;
                // The design's own GuiArea object receives the area and is returned as an element,
                // so this call changes the plugin design's record.
                guiElements.add(ga);
            }
        }

        return guiElements;
    }

    /**
     * Builds a popup from its template instance: sizes the layout to the area, finds the content
     * cell, adds the background image, then places every element by named grid, profile grid or
     * layout cell. Returns null when the template manager has no such popup.
     */
    public PopupInstance getPopup(TemplateInstance tmpInst, String popupName, Area area)
    {
        PopupInstance popupInst = ManagerFactory.getTemplateManager().getPopupInstance(tmpInst, popupName);

        TemplateLayout layout;
        Grid tmpGrid;
        Grid profGrid;

        UniversalDao db = ManagerFactory.getDatabaseManager().getProfileDao();

        if (popupInst != null)
        {
            // The layout is read from the database here to size its grid, while getLayout later
            // uses the cached copy.
            layout = db.findObjectById(TemplateLayout.class, popupInst.getLayout());
            if (layout != null)
            {
                if (layout.grid != null)
                {
                    layout.grid.setAreaBL(area, blockSize);
                    // From here on the popup area is the area the layout grid settled on.
                    area = layout.grid.area;
                }
            }

            // The popup's own cell marks where content goes; its area is the base for the optional
            // profile grid and for named grids.
            GuiCell contentCell = getLayout(popupInst.getLayout(), popupInst.cell, area);
            Area contentArea = contentCell.area;

            if (popupInst.grid != null)
            {
                profGrid = db.findObjectById(Grid.class, popupInst.grid);
                if (profGrid != null)
                {
                    profGrid.setAreaBL(contentArea, blockSize);
                }
            }
            else
            {
                profGrid = null;
            }

            // Set the popups background image
            GuiCell backGroundCell = getLayout(popupInst.getLayout(), "bg", area);
            GuiImage guiImage = new GuiImage();
            if (backGroundCell != null)
            {
                guiImage.setDefaults(backGroundCell);
                guiImage.image = backGroundCell.defaultImg;
            }
            if (popupInst.background != null)
            {
                // Use the overriden background image
                guiImage.image = popupInst.background;
            }

            // Each named grid is loaded once as "popup_" plus its name, sized to the content area
            // and reused for later elements. A name that is not found is not stored, so the
            // element falls back to the content area and the next element with that name looks it
            // up again.
            Map<String, Grid> specialGrids = new HashMap<String, Grid>();
            for (GuiElement guiElement : popupInst.getElements())
            {
                if (guiElement == null)
                    continue;

                Area elementArea;
                String gridName = guiElement.getGrid();
                boolean isContentCell = false;  // Indicate if the cell's position replaces the element's position
                if (gridName != null && !gridName.equals(""))
                {
                    if (!specialGrids.containsKey(gridName))
                    {
                        tmpGrid = db.findObjectById(Grid.class, "popup_" + gridName);
                        if (tmpGrid != null)
                        {
                            tmpGrid.setAreaBL(contentArea, blockSize);
                            tmpGrid.fillAreaAbsolute(guiElement);
                            specialGrids.put(gridName, tmpGrid);
                            elementArea = guiElement.area;
                        }
                        else
                        {
                            elementArea = contentArea;
                        }
                    }
                    else
                    {
                        tmpGrid = specialGrids.get(gridName);
                        tmpGrid.fillAreaAbsolute(guiElement);
                        elementArea = guiElement.area;
                    }
                }
                else
                {
                    // Elements of the popup's own layout start from a copy of the whole popup area
                    // and later take their cell's position as is; elements of other layouts start
                    // from the content area and are offset by their cell.
                    if (guiElement.getLayout().equals(popupInst.getLayout()))
                    {
                        elementArea = new Area(area);
                        isContentCell = true;
                    }
                    else
                    {
                        elementArea = contentArea;
                        isContentCell = false;
                    }

                    // Elements without a cell are placed by the profile grid when one was loaded.
                    if (guiElement.getCell() == null &&
                            profGrid != null)
                    {
                        profGrid.fillAreaAbsolute(guiElement);
                        elementArea = guiElement.area;
                    }
                }

                guiElement.area = elementArea;
                // For elements with a cell, the cell's width and height always replace the
                // computed size.
                if (guiElement.getCell() != null)
                {
                    contentCell = getLayout(guiElement.getLayout(), guiElement.getCell(), elementArea);
                    if (contentCell != null)
                    {
                        guiElement.setDefaults(contentCell);

                        // A guiCell's width and height override other values
                        guiElement.area = new Area(elementArea);
                        guiElement.area.height = contentCell.area.height;
                        guiElement.area.width = contentCell.area.width;

                        // Cell of the popup's own layout: take the cell's position as is
                        if (isContentCell)
                        {
                            guiElement.area.y = contentCell.area.y;
                            guiElement.area.x = contentCell.area.x;
                        }
                        else
                        {
                            // Move the element to its position inside of the cell
                            guiElement.area.y += contentCell.area.y;
                            guiElement.area.x += contentCell.area.x;
                        }
                    }
                    else
                    {
                        Log.w(TAG, "Cell not found: " + guiElement.getLayout() + ":" + guiElement.getCell());
                        // An unknown cell leaves the element with an empty area.
                        guiElement.area = new Area();
                    }
                }
            }
            popupInst.area = area;
            // Inserting at index 0 places the background before every other popup element in the
            // list.
            popupInst.elements.add(0, guiImage); // Add the popup's background image
        }

        return popupInst;
    }
}
