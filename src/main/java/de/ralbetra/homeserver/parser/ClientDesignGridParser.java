/*
 * Builds the grid GUI model from a layout XML stream and stores it through the profile DAO, all
 * inside one database transaction. The constructor first stores a default "1x1" grid, then runs
 * the SAX parse, and fails if no design area was seen. startElement finds each opening tag's place
 * in the tag path and calls a builder method that creates a model object from the tag's
 * attributes; endElement persists designs, plugin designs, grids, components and template layouts
 * when their closing tag arrives. Fields for the current design, grid, component, layout, cell,
 * target GUI list and a stack of nested grids carry each object from its opening tag, through its
 * children, to its close.
 */
package de.ralbetra.homeserver.parser;

import de.ralbetra.homeserver.android.Application;
import de.ralbetra.homeserver.dao.gridgui.UniversalDao;
import de.ralbetra.homeserver.enums.DynamicType;
import de.ralbetra.homeserver.enums.HAlign;
import de.ralbetra.homeserver.enums.LedColor;
import de.ralbetra.homeserver.enums.Orientation;
import de.ralbetra.homeserver.enums.VAlign;
import de.ralbetra.homeserver.gridgui.model.Component;
import de.ralbetra.homeserver.gridgui.model.Design;
import de.ralbetra.homeserver.gridgui.model.Font;
import de.ralbetra.homeserver.gridgui.model.Grid;
import de.ralbetra.homeserver.gridgui.model.GridInGrid;
import de.ralbetra.homeserver.gridgui.model.GuiArea;
import de.ralbetra.homeserver.gridgui.model.GuiButton;
import de.ralbetra.homeserver.gridgui.model.GuiCell;
import de.ralbetra.homeserver.gridgui.model.GuiCellDynamic;
import de.ralbetra.homeserver.gridgui.model.GuiEdit;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiImage;
import de.ralbetra.homeserver.gridgui.model.GuiShape;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.Led;
import de.ralbetra.homeserver.gridgui.model.PluginDesign;
import de.ralbetra.homeserver.gridgui.model.TemplateLayout;
import de.ralbetra.homeserver.manager.DatabaseManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * SAX handler whose work all happens in the constructor; its current-object fields are only
 * meaningful between a tag's start event and its matching end event.
 */
public class ClientDesignGridParser extends XmlParser {

    private static final String      TAG               = Log.getLogTag(ClientDesignGridParser.class);
    /**
     * Every lookup and persist goes through this profile DAO, so found objects must have been
     * persisted earlier in the same parse, or earlier in the document order.
     */
    private final UniversalDao       uniDao            = ManagerFactory.getDatabaseManager().getProfileDao();
    /**
     * Set only when an area element directly inside a design is started; the constructor rejects
     * the input if it stays false.
     */
    private boolean                  isAreaTagFound    = false;
    private Component                currentComponent;
    private TemplateLayout           currentLayout;
    /**
     * List that new GUI elements are appended to; component(), templateLayout() and gridInGrid()
     * point it at their own element list, and endElement points it back at the parent when a
     * nested grid closes.
     */
    private List<GuiElement>         currentGuis;
    /**
     * Last cell started; dynamic() adds to it, so a dynamic element only works after its enclosing
     * cell has set this field.
     */
    private GuiCell                  currentCell;
    private Grid                     currentGrid;
    private Design                   currentDesign;
    private PluginDesign             currentPluginDesign;
    /**
     * Open nested grids, innermost last; endElement pops the top when its grid closes and attaches
     * it to the grid below it or to the owning component or layout.
     */
    private final List<GridInGrid>   gigStack          = new ArrayList<GridInGrid>();
    /**
     * Extra ids collected from alias elements for the current template layout; cleared when a
     * layout starts and after it is persisted.
     */
    private final Collection<String> aliasList         = new ArrayList<String>();

    /**
     * @throws InvalidDesignException
     *             if parsing fails or the design contains no area tag
     */
    public ClientDesignGridParser(final InputStream input) throws InvalidDesignException {
        // Everything persisted during the parse, including the default grid, falls inside this one
        // transaction.
        final DatabaseManager manager = ManagerFactory.getDatabaseManager();
        try {
            manager.beginTransaction();
            // default grid used when an element references no grid
            final Grid legacyGrid = new Grid();
            // Elements without a grid attribute look up "1x1", so this grid must be persisted
            // before the parse begins.
            legacyGrid.id = "1x1";
            legacyGrid.columnsFix = 1;
            legacyGrid.rowsFix = 1;
            uniDao.persist(legacyGrid);
            // Parsing calls back into startElement and endElement on this instance, which persist
            // objects as they go.
            sp.parse(input, this);
            // This exception is not caught by the catch below, so the finally block ends the
            // transaction without it being marked successful.
            if (!isAreaTagFound) {
                throw new InvalidDesignException("Kein <area> tag im design gefunden");
            }
            // Reached only after a complete parse with at least one area, so only then is the
            // transaction marked successful.
            manager.setTransactionSuccessful();
        } catch (final SAXException | IOException e) {
            Log.e(TAG, "LOG00640:", e);
            throw new InvalidDesignException(e);
        } finally {
            // Runs on success and on every failure, so the transaction opened above is always
            // ended.
            manager.endTransaction();
        }
    }

    /**
     * Ids that are null or empty are ignored, so such an alias element adds nothing.
     */
    private void alias() {
        final String id = getStringAttribute("id");
        if (id != null && !id.equals("")) {
            aliasList.add(id);
        }
    }

    /**
     * <area id="" col="" row="" col_span="" row_span="" />
     */
    private void area() {
        // Design areas go into the current design's area list, not into currentGuis, and they take
        // only the common GUI attributes.
        final GuiArea guiAreaElem = new GuiArea();
        setGuiAttributes(guiAreaElem);
        currentDesign.areas.add(guiAreaElem);
    }

    /** <shape/> */
    private void shape() {
        Log.d(TAG, "+shape");
        // Unlike the other elements, a shape reads no attributes; it is appended with its default
        // field values.
        final GuiShape guiShapeElem = new GuiShape();
        currentGuis.add(guiShapeElem);
        Log.d(TAG, "- shape\n" + " shape = %1$s", guiShapeElem);
    }

    private void button() {
        // Common attributes are applied first; the text, font and image fields below then
        // overwrite or add to them.
        final GuiButton guiButtonElem = new GuiButton();
        setGuiAttributes(guiButtonElem);
        guiButtonElem.text = getStringAttribute("text", "");
        guiButtonElem.font = uniDao.findObjectById(Font.class, getStringAttribute("font", "default"));

        guiButtonElem.bgImageInactive = getStringAttribute("bg_img_inactive");
        guiButtonElem.icon = getStringAttribute("ico");
        guiButtonElem.iconInactive = getStringAttribute("ico_inactive");
        guiButtonElem.onClickOverlay = getStringAttribute("on_click_overlay");
        currentGuis.add(guiButtonElem);
    }

    private void cell() {
        final GuiCell guiCellElem = new GuiCell();
        setGuiAttributes(guiCellElem);
        // Content, font and default image read attribute names with a "default_" prefix, unlike
        // the other elements.
        guiCellElem.setContent(getStringAttribute("default_content"));
        guiCellElem.font = ManagerFactory.getDatabaseManager().getProfileDao()
                .findObjectById(Font.class, getStringAttribute("default_font", "default"));
        guiCellElem.defaultImg = getStringAttribute("default_img");

        // Alignment falls back to centre when the attribute is missing or not recognised.
        guiCellElem.hAlign = toHAlign(getStringAttribute("h_align"), HAlign.CENTER);
        guiCellElem.vAlign = toVAlign(getStringAttribute("v_align"), VAlign.CENTER);

        // Remembered so that dynamic elements nested inside this cell can attach to it.
        currentCell = guiCellElem;
        currentGuis.add(currentCell);
    }

    /**
     * Adds a column to the current grid.
     * <p>
     * &lt;column ordinal="1" width="2%" min_width=""/&gt;
     */
    private void column() {
        // Columns outside a grid definition are ignored.
        if (currentGrid != null) {
            final Integer ordinal = getIntegerAttribute("ordinal");
            final String width = getStringAttribute("width");
            final Float minWidth = getFloatAttribute("min_width");
            // A width of exactly "x" marks the column as fixed; it then takes the float branch
            // below, because it has no percent sign.
            final boolean fixed = "x".equals(getStringAttribute("width"));
            final boolean optional = "true".equals(getStringAttribute("optional"));

            // Without an ordinal no column is added.
            if (ordinal != null) {
                if (width != null && width.endsWith("%")) {
                    // Percent widths drop the trailing sign before parsing, e.g. "20%" becomes
                    // "20" and adds a 20 percent column; if parseInteger yields null, no column is
                    // added.
                    final Integer percent = NumberUtils.parseInteger(width.substring(0, width.length() - 1));
                    if (percent != null) {
                        currentGrid.addColumn(ordinal.intValue(), percent.intValue(), minWidth, optional, fixed);
                    }
                } else {
                    // Any other width, including a missing one, is passed on as whatever
                    // parseFloat returns, through the float overload of addColumn.
                    final Float fWidth = NumberUtils.parseFloat(width);
                    currentGrid.addColumn(ordinal.intValue(), fWidth, minWidth, optional, fixed);
                }
            }
        }
    }

    /**
     * <columns fix="" min="" max="" step="" width_divided_by="" />
     */
    private void columns() {
        if (currentGrid != null) {
            final Integer fix = getIntegerAttribute("fix");
            final Integer min = getIntegerAttribute("min");
            final Integer max = getIntegerAttribute("max");
            final Integer step = getIntegerAttribute("step");
            final Integer divider = getIntegerAttribute("width_divided_by");
            // The soft count is stored whether or not a column layout is given below.
            currentGrid.softCol = getIntegerAttribute("soft");
            // A fixed count wins; otherwise the ranged layout is used only when min, max, step and
            // width_divided_by are all present, and with neither, the column count is left
            // unchanged.
            if (fix != null) {
                currentGrid.setColumns(fix.intValue());
            } else if (min != null && max != null && step != null && divider != null) {
                currentGrid.setColumns(min.intValue(), max.intValue(), step.intValue(), divider.intValue());
            }
        }
    }

    /**
     * <component id="id" />
     */
    private void component() {
        final String id = getStringAttribute("id");
        // A missing grid attribute falls back to the "1x1" grid stored by the constructor.
        final Grid grid = uniDao.findObjectById(Grid.class, getStringAttribute("grid", "1x1"));
        final String bgImg = getStringAttribute("bg_img");
        currentComponent = new Component(id, false, grid, bgImg);
        currentComponent.onClickOverlay = getStringAttribute("on_click_overlay");
        // Elements nested in the component are appended to its own list until a nested grid
        // redirects them.
        currentGuis = currentComponent.guiElements;
    }

    private void componentArea() {
        final GuiArea area = new GuiArea();
        // Areas inside a component or template layout become ordinary GUI elements of the current
        // list, unlike design areas.
        setGuiAttributes(area);
        currentGuis.add(area);
    }

    /**
     * <design id="id" name="" orientation="portrait|landscape" pluginbutton_design="" min_size="8"
     * grid="2x2"/>
     */
    private void design() {
        final String id = getStringAttribute("id");
        // A design without an id creates nothing, and currentDesign keeps its previous value.
        if (id != null) {
            currentDesign = new Design();
            currentDesign.id = id;
            currentDesign.name = getStringAttribute("name");
            currentDesign.pluginButtonDesign = getStringAttribute("pluginbutton_design");
            currentDesign.grid = uniDao.findObjectById(Grid.class, getStringAttribute("grid", "1x1"));
            final Float minSize = getFloatAttribute("min_size");
            // A missing min_size becomes 0.
            currentDesign.minSize = minSize == null ? 0.0f : minSize.floatValue();
            final String orientation = getStringAttribute("orientation");
            // Any orientation other than exactly "landscape" or "portrait", including none at all,
            // means both.
            currentDesign.orientation = Orientation.BOTH;
            if ("landscape".equals(orientation)) {
                currentDesign.orientation = Orientation.LANDSCAPE;
            } else if ("portrait".equals(orientation)) {
                currentDesign.orientation = Orientation.PORTRAIT;
            }
        }
    }

    private void dynamic() {
        final GuiCellDynamic guiCellDynamicElem = new GuiCellDynamic();
        // An unknown or missing type leaves the type null; the names below are compared ignoring
        // case.
        guiCellDynamicElem.dynamicType = null;
        final String dynamicType = getStringAttribute("type");
        if ("left".equalsIgnoreCase(dynamicType)) {
            guiCellDynamicElem.dynamicType = DynamicType.LEFT;
        } else if ("top".equalsIgnoreCase(dynamicType)) {
            guiCellDynamicElem.dynamicType = DynamicType.TOP;
        } else if ("height".equalsIgnoreCase(dynamicType)) {
            guiCellDynamicElem.dynamicType = DynamicType.HEIGHT;
        } else if ("width".equalsIgnoreCase(dynamicType)) {
            guiCellDynamicElem.dynamicType = DynamicType.WIDTH;
        } else if ("clip_top".equalsIgnoreCase(dynamicType)) {
            guiCellDynamicElem.dynamicType = DynamicType.CLIP_TOP;
        } else if ("clip_right".equalsIgnoreCase(dynamicType)) {
            guiCellDynamicElem.dynamicType = DynamicType.CLIP_RIGHT;
        } else if ("clip_left".equalsIgnoreCase(dynamicType)) {
            guiCellDynamicElem.dynamicType = DynamicType.CLIP_LEFT;
        } else if ("clip_bottom".equalsIgnoreCase(dynamicType)) {
            guiCellDynamicElem.dynamicType = DynamicType.CLIP_BOTTOM;
        }
        setGuiAttributes(guiCellDynamicElem);
        // Needs a cell to have been started before, since it appends to currentCell.
        currentCell.dynamics.add(guiCellDynamicElem);
    }

    /**
     * <edit text="blub" font="1" h_align="L" v_align="T" id="23"
     * col="2" row="2" col_span="2" row_span="2" def_ico="kitchen_default"
     * bg_img="logo.png" bg_img_inactive="ws_logo_gray.png"/>
     */
    private void edit() {
        final GuiEdit editgui = new GuiEdit();
        // Edit fields default to left and top alignment, where the common attributes default to
        // centre.
        setGuiAttributes(editgui);
        editgui.text = getStringAttribute("text", "");
        editgui.font = uniDao.findObjectById(Font.class, getStringAttribute("font", "default"));
        editgui.hAlign = toHAlign(getStringAttribute("h_align"), HAlign.LEFT);
        editgui.vAlign = toVAlign(getStringAttribute("v_align"), VAlign.TOP);
        editgui.vAlign = toVAlign(getStringAttribute("v_align"), VAlign.TOP);
        editgui.vAlign = toVAlign(getStringAttribute("v_align"), VAlign.TOP);
        // The bg_img_inactive attribute is stored as the focused background.
        editgui.setBackgroundFocused(getStringAttribute("bg_img_inactive"));
        currentGuis.add(editgui);
    }

    @Override
    public void endElement(final String uri, final String localName, final String name) throws SAXException {

        // The tag path is checked from the root down; each level++ moves the next isTag check one
        // element deeper, and super.endElement runs last so that isCurrentTag can match the
        // element being closed.
        level = 0;
        if (isTag("layout")) {
            level++;
            if (isTag("designs")) {
                level++;
                if (isTag("design") && isCurrentTag()) {
                    // The design is persisted only when its closing tag arrives, after its nested
                    // areas were added.
                    uniDao.persist(currentDesign);
                }
            }

            if (isTag("plugin_designs")) {
                level++;
                if (isTag("plugin_design") && isCurrentTag()) {
                    uniDao.persist(currentPluginDesign);
                }
            }

            if (isTag("grids")) {
                level++;
                if (isTag("grid") && isCurrentTag()) {
                    // The grid is persisted when it closes, after its columns and rows have been
                    // added.
                    uniDao.persist(currentGrid);
                }
            }

            if (isTag("components")) {
                level++;
                if (isTag("component")) {
                    if (isCurrentTag()) {
                        // The component is persisted with all its elements and nested grids in
                        // place.
                        uniDao.persist(currentComponent);
                    } else {
                        // A closing tag below a component is searched for from level 3 down to
                        // level 8; only a closing grid matters, and it is taken off gigStack.
                        while (level <= 7) {
                            level++;
                            if (isTag("grid") && isCurrentTag()) {
                                // With two or more open grids the closing grid is nested in the
                                // grid below it, and new elements go back to that grid; with one,
                                // it belongs to the component itself.
                                if (gigStack.size() > 1) {
                                    gigStack.get(gigStack.size() - 2).gigs.add(gigStack.get(gigStack.size() - 1));
                                    currentGuis = gigStack.get(gigStack.size() - 2).guiElements;
                                } else if (currentComponent != null) {
                                    currentComponent.gigs.add(gigStack.get(gigStack.size() - 1));
                                    currentGuis = currentComponent.guiElements;
                                }
                                gigStack.remove(gigStack.size() - 1);
                            }
                        }
                    }
                }
            }

            if (isTag("template_layouts")) {
                level++;
                if (isTag("template_layout")) {
                    if (isCurrentTag()) {
                        // Persisted first under its own id, then once for each alias with the id
                        // replaced, so the object ends up with the last alias as its id.
                        uniDao.persist(currentLayout);
                        for (final String alias : aliasList) {
                            currentLayout.id = alias;
                            uniDao.persist(currentLayout);
                        }
                        // Cleared so that aliases do not carry over to the next template layout.
                        aliasList.clear();
                    } else {
                        while (level <= 7) {
                            level++;
                            if (isTag("grid") && isCurrentTag()) {
                                if (gigStack.size() > 1) {
                                    gigStack.get(gigStack.size() - 2).gigs.add(gigStack.get(gigStack.size() - 1));
                                    currentGuis = gigStack.get(gigStack.size() - 2).guiElements;
                                } else {
                                    // The outermost grid belongs to the layout, and elements go
                                    // back to the layout's list.
                                    currentLayout.gigs.add(gigStack.get(gigStack.size() - 1));
                                    currentGuis = currentLayout.guiElements;
                                }
                                gigStack.remove(gigStack.size() - 1);
                            }
                        }
                    }
                }
            }

        }
        // Called after the checks above, so the closing element is still part of the path they
        // inspect.
        super.endElement(uri, localName, name);
    }

    /**
     * Parses a font. <font id="font1" color="#ffffff"
     * inactive_color="#aaaaaa" shadow_color="#000000" shadow_inactive_color="#999999" shadow_x="1"
     * shadow_y="1" size="12" />
     *
     * Title fonts of the default and the Feller profile are stored under the default title id,
     * but only the one matching the active profile is persisted.
     */
    private void font() {
        Log.d(TAG, "+ font");

        // Both id and color are required; without either the font is skipped.
        String fontId = getStringAttribute("id");
        final String color = getStringAttribute("color");

        if (fontId != null && color != null) {
            final String titleId = Application.Profile.Default.getTitleId();
            final String titleFellerId = Application.Profile.Feller.getTitleId();

            boolean persist = true;
            // Title ids of the default and the Feller profile are compared ignoring case.
            boolean isTitleId = fontId.equalsIgnoreCase(titleId) || fontId.equalsIgnoreCase(titleFellerId);
            if (isTitleId) {
                Log.i(TAG, "LOG01850: Found title font");
                // A title font is kept only when its id matches the active profile's title id; for
                // example, with the Feller profile active, the Feller title font is kept and the
                // default title font is dropped.
                persist = fontId.equalsIgnoreCase(Application.profile.getTitleId());
                // The kept title font is stored under the default title id whichever profile it
                // came from, so lookups need only that one id.
                fontId = titleId;
            }

            if (persist) {
                // Missing size and shadow offsets become 0.
                final int size = getIntegerAttribute("size", 0);
                final String inActiveColor = getStringAttribute("inactive_color");
                final String shadowColor = getStringAttribute("shadow_color");
                final String shadowInActiveColor = getStringAttribute("shadow_inactive_color");
                final int shadowX = getIntegerAttribute("shadow_x", 0);
                final int shadowY = getIntegerAttribute("shadow_y", 0);

                uniDao.persist(new Font(fontId, color, size, inActiveColor, shadowColor, shadowInActiveColor, shadowX, shadowY));
            }
        }

        Log.d(TAG, "- font");
    }

    /**
     * <grid id="1x1" max_width="max_width" max_height="max_height"
     * keep_aspect_ratio="true"
     */
    private void grid() {
        final String id = getStringAttribute("id");
        // A grid without an id creates nothing, and currentGrid keeps its previous grid.
        if (id != null) {
            currentGrid = new Grid();
            currentGrid.id = id;
            currentGrid.maxWidth = getIntegerAttribute("max_width");
            currentGrid.maxHeight = getIntegerAttribute("max_height");
            // Only "true", in any letter case, turns on aspect ratio keeping.
            currentGrid.keepAspectRatio = "true".equalsIgnoreCase(getStringAttribute("keep_aspect_ratio"));
        }
    }

    /**
     * <grid col="2" row="2" col_span="2" row_span="2" ref="1x1" />
     */
    private void gridInGrid() {
        final GridInGrid grid = new GridInGrid();
        setGuiAttributes(grid);
        // The nested grid refers to a stored grid definition by ref, defaulting to "1x1".
        grid.grid = uniDao.findObjectById(Grid.class, getStringAttribute("ref", "1x1"));
        // Following elements go into this nested grid until its closing tag restores the parent's
        // list.
        currentGuis = grid.guiElements;
        gigStack.add(grid);
    }

    /**
     * <image id="image" col="" row="" col_span="" row_span="" img="example.png" h_align="C" v_align="C"/>
     */
    private void image() {
        final GuiImage guiImageElem = new GuiImage();
        setGuiAttributes(guiImageElem);
        guiImageElem.image = getStringAttribute("img");
        // Images default to centred alignment.
        guiImageElem.hAlign = toHAlign(getStringAttribute("h_align"), HAlign.CENTER);
        guiImageElem.vAlign = toVAlign(getStringAttribute("v_align"), VAlign.CENTER);
        currentGuis.add(guiImageElem);
    }

    /**
     * <led id="" image="" />
     */
    private void led() {
        final String image = getStringAttribute("image");
        final String id = getStringAttribute("id");
        if (image != null && id != null) {
            // Ids that LedColor.value maps to NONE are skipped, as are leds without an image or
            // id.
            final LedColor color = LedColor.value(id);
            if (color != LedColor.NONE) {
                uniDao.persist(new Led(color, image));
            }
        }
    }

    @Override
    public void parse(final InputSource input) {
    }

    /**
     * Handles the elements nested in a component or template layout.
     */
    private void parseGrid() {
        // Walks down from just below the component or layout, one level per pass, and stops at the
        // element being opened or after level 8; for example, in component > grid > text the grid
        // at level 3 is passed over and the text at level 4 is built.
        do {
            level++;
            if (isTag("text")) {
                if (isCurrentTag()) {
                    text();
                }
            } else if (isTag("edit")) {
                if (isCurrentTag()) {
                    edit();
                }
            } else if (isTag("image")) {
                if (isCurrentTag()) {
                    image();
                }
            } else if (isTag("shape")) {
                if (isCurrentTag()) {
                    shape();
                }
            } else if (isTag("button")) {
                if (isCurrentTag()) {
                    button();
                }
            } else if (isTag("grid")) {
                if (isCurrentTag()) {
                    gridInGrid();
                }
            } else if (isTag("area")) {
                if (isCurrentTag()) {
                    componentArea();
                }
            } else if (isTag("alias")) {
                if (isCurrentTag()) {
                    alias();
                }
            } else if (isTag("cell")) {
                if (isCurrentTag()) {
                    cell();
                } else {
                    level++;
                    if (isTag("dynamic") && isCurrentTag()) {
                        dynamic();
                    }
                }
            }
        } while (level <= 7 && !isCurrentTag());
    }

    /**
     * <area id="areaId" col="" row="" col_span="1" row_span="1"
     */
    private void pluginArea() {
        final String id = getStringAttribute("id");
        final Integer col = getIntegerAttribute("col");
        final Integer row = getIntegerAttribute("row");
        final Integer colSpan = getIntegerAttribute("col_span");
        final Integer rowSpan = getIntegerAttribute("row_span");
        // Areas are dropped without an id or when no plugin design has been started; missing
        // coordinates are passed on as null.
        if (id != null && currentPluginDesign != null) {
            currentPluginDesign.addArea(id, col, row, colSpan, rowSpan);
        }
    }

    /**
     * <plugin_design id="id" name="" orientation="portrait|landscape" min_size="8"
     * grid="2x2"/>
     */
    private void pluginDesign() {
        final String id = getStringAttribute("id");
        final String name = getStringAttribute("name");
        // The grid is looked up even when the id turns out to be missing.
        final Grid grid = uniDao.findObjectById(Grid.class, getStringAttribute("grid", "1x1"));
        final Float minsize = getFloatAttribute("min_size");
        final String orientation = getStringAttribute("orientation");
        Orientation eOrientation = Orientation.BOTH;
        if ("landscape".equals(orientation)) {
            eOrientation = Orientation.LANDSCAPE;
        } else if ("portrait".equals(orientation)) {
            eOrientation = Orientation.PORTRAIT;
        }
        // Without an id no plugin design is created, and currentPluginDesign keeps its previous
        // value.
        if (id != null) {
            currentPluginDesign = new PluginDesign(id, name, grid, minsize == null ? 0.0f : minsize.floatValue(), eOrientation);
        }
    }

    /**
     * <row ordinal="1" height="2%" min_height="" />
     */
    private void row() {
        // Mirrors column() for heights: rows outside a grid definition are ignored.
        if (currentGrid != null) {
            final Integer ordinal = getIntegerAttribute("ordinal");
            final String height = getStringAttribute("height");
            final Float minHeight = getFloatAttribute("min_height");
            // A height of exactly "x" marks the row as fixed and takes the float branch below.
            final boolean fixed = "x".equals(getStringAttribute("height"));
            final boolean optional = "true".equals(getStringAttribute("optional"));

            if (ordinal != null) {
                if (height != null && height.endsWith("%")) {
                    // For example, "30%" is parsed as 30 and added as a percent row; if parsing
                    // yields null, no row is added.
                    final Integer percent = NumberUtils.parseInteger(height.substring(0, height.length() - 1));
                    if (percent != null) {
                        currentGrid.addRow(ordinal.intValue(), percent.intValue(), minHeight, optional, fixed);
                    }
                } else {
                    final Float fHeight = NumberUtils.parseFloat(height);
                    currentGrid.addRow(ordinal.intValue(), fHeight, minHeight, optional, fixed);
                }
            }
        }
    }

    /**
     * <rows fix="" min="" max="" step="" height_divided_by="" />
     */
    private void rows() {
        if (currentGrid != null) {
            final Integer fix = getIntegerAttribute("fix");
            final Integer min = getIntegerAttribute("min");
            final Integer max = getIntegerAttribute("max");
            final Integer step = getIntegerAttribute("step");
            final Integer divider = getIntegerAttribute("height_divided_by");
            // The soft count is stored even when no row layout follows.
            currentGrid.softRow = getIntegerAttribute("soft");
            // A fixed count wins; the ranged layout needs min, max, step and height_divided_by all
            // present.
            if (fix != null) {
                currentGrid.setRows(fix.intValue());
            } else if (min != null && max != null && step != null && divider != null) {
                currentGrid.setRows(min.intValue(), max.intValue(), step.intValue(), divider.intValue());
            }
        }
    }

    /**
     * Fills the attributes shared by all GUI elements; callers apply it first and then overwrite
     * the fields they set differently.
     */
    private void setGuiAttributes(final GuiElement elem) {
        elem.id = getStringAttribute("id");
        // Position defaults to column 0 and row 0 with a span of 1 in each direction.
        elem.col = getIntegerAttribute("col", 0);
        elem.row = getIntegerAttribute("row", 0);
        elem.colSpan = getIntegerAttribute("col_span", 1);
        elem.rowSpan = getIntegerAttribute("row_span", 1);
        elem.defaultImage = getStringAttribute("def_ico");
        elem.defaultValue = getStringAttribute("def_value");
        elem.bgImage = getStringAttribute("bg_img");

        elem.font = uniDao.findObjectById(Font.class, getStringAttribute("font", "default"));
        // A missing font_size falls back to the app-wide default size from Constants.
        elem.fontSize = getIntegerAttribute("font_size", Constants.getInstance().DEFAULT_FONT_SIZE.intValue());
        elem.vAlign = toVAlign(getStringAttribute("v_align"), VAlign.CENTER);
        elem.hAlign = toHAlign(getStringAttribute("h_align"), HAlign.CENTER);

        elem.stretch = getBooleanAttribute("stretch", false);
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attr)
            throws SAXException {
        // The superclass is called first so that the new element is already part of the path that
        // isTag and isCurrentTag inspect.
        super.startElement(uri, localName, qName, attr);
        level = 0;
        if (isTag("layout")) {
            level++;
            if (isTag("designs")) {
                level++;
                if (isTag("design")) {
                    // The design itself is built only when the design tag is the element being
                    // opened; otherwise the opened element is one of its children.
                    if (isCurrentTag()) {
                        design();
                    } else {
                        level++;
                        if (isTag("area") && isCurrentTag()) {
                            area();
                            // Only areas directly inside a design count toward the check in the
                            // constructor.
                            isAreaTagFound = true;
                        }
                    }
                }
            }

            if (isTag("plugin_designs")) {
                level++;
                if (isTag("plugin_design")) {
                    if (isCurrentTag()) {
                        pluginDesign();
                    } else {
                        level++;
                        if (isTag("area") && isCurrentTag()) {
                            pluginArea();
                        }
                    }
                }
            }

            if (isTag("grids")) {
                level++;
                if (isTag("grid")) {
                    if (isCurrentTag()) {
                        grid();
                    } else {
                        level++;
                        if (isTag("columns")) {
                            if (isCurrentTag()) {
                                columns();
                            } else {
                                level++;
                                if (isTag("column") && isCurrentTag()) {
                                    column();
                                }
                            }
                        } else if (isTag("rows")) {
                            if (isCurrentTag()) {
                                rows();
                            } else {
                                level++;
                                if (isTag("row")) {
                                    if (isCurrentTag()) {
                                        row();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (isTag("components")) {
            level++;
            if (isTag("component")) {
                if (isCurrentTag()) {
                    component();
                } else {
                    // Any element below a component is handed to parseGrid, which finds how deep
                    // it sits.
                    parseGrid();
                }
            }
        }

        if (isTag("lists")) {
            level++;
            if (isTag("list") && isCurrentTag()) {
                // Lists are persisted as soon as they start, since they have no nested content
                // here.
                list();
            }
        }

        if (isTag("template_layouts")) {
            level++;
            if (isTag("template_layout")) {
                if (isCurrentTag()) {
                    templateLayout();
                } else {
                    parseGrid();
                }
            }
        }

        if (isTag("leds")) {
            level++;
            if (isTag("led") && isCurrentTag()) {
                led();
            }
        }

        if (isTag("fonts")) {
            level++;
            if (isTag("font") && isCurrentTag()) {
                font();
            }
        }
    }

    /**
     * template_layout id="" grid="" ...
     */
    private void templateLayout() {
        // Aliases collected for a previous layout are dropped before the new one starts.
        aliasList.clear();
        final TemplateLayout templateLayoutElem = new TemplateLayout();
        templateLayoutElem.id = getStringAttribute("id");
        templateLayoutElem.grid = ManagerFactory.getDatabaseManager().getProfileDao()
                .findObjectById(Grid.class, getStringAttribute("grid", "1x1"));
        currentLayout = templateLayoutElem;

        // Elements nested in the layout go into its own list until a nested grid redirects them.
        currentGuis = currentLayout.guiElements;
    }

    /**
     * <text text="some text" font="1" h_align="L" v_align="T" id="23"
     * col="2" row="2" col_span="2" row_span="2"/>
     */
    private void text() {
        final GuiText guiTextElem = new GuiText();
        setGuiAttributes(guiTextElem);
        // Text fields default to left and top alignment and to the "default" font, overriding the
        // common attributes.
        guiTextElem.text = getStringAttribute("text", "");
        guiTextElem.font = uniDao.findObjectById(Font.class, getStringAttribute("font", "default"));
        guiTextElem.hAlign = toHAlign(getStringAttribute("h_align"), HAlign.LEFT);
        guiTextElem.vAlign = toVAlign(getStringAttribute("v_align"), VAlign.TOP);
        currentGuis.add(guiTextElem);
    }

    private HAlign toHAlign(final String value, final HAlign defaultAlign) {
        // Any value that HAlign.value maps to NONE falls back to the caller's default.
        final HAlign align = HAlign.value(value);
        return align != HAlign.NONE ? align : defaultAlign;
    }

    /**
     * list id="list_gc" grid="" bg_img="" bg_img_alt=""
     */
    private void list() {
        // Built and persisted at once from id, grid (default "1x1"), bg_img and bg_img_alt.
        final de.ralbetra.homeserver.gridgui.model.List list = new de.ralbetra.homeserver.gridgui.model.List(
                getStringAttribute("id"),
                uniDao.findObjectById(Grid.class, getStringAttribute("grid", "1x1")),
                getStringAttribute("bg_img"), getStringAttribute("bg_img_alt"));
        uniDao.persist(list);
    }

    @Override
    public String toString() {
        // Dumps the whole parse state, which helps when tracing which object a tag was applied to.
        return TAG + "{"
                + "super=" + super.toString()
                + ", aliasList=" + aliasList
                + ", isAreaTagFound=" + isAreaTagFound
                + ", currentComponent=" + currentComponent
                + ", currentLayout=" + currentLayout
                + ", currentGuis=" + currentGuis
                + ", currentCell=" + currentCell
                + ", currentGrid=" + currentGrid
                + ", currentDesign=" + currentDesign
                + ", currentPluginDesign=" + currentPluginDesign
                + ", gigStack=" + gigStack
                + ", uniDao=" + uniDao + "}";
    }

    private VAlign toVAlign(final String value, final VAlign defaultAlign) {
        // Any value that VAlign.value maps to NONE falls back to the caller's default.
        final VAlign align = VAlign.value(value);
        return align != VAlign.NONE ? align : defaultAlign;
    }

}
