/*
 * Base for grid GUI components, carrying grid position and span, a screen area, font, alignment,
 * text content, and lists of case sets and actions, on top of DbModel's database identity. The
 * constructors differ in what they set up: the no-arg one applies layout defaults, the id one sets
 * only the id and the lists, and the copy one shares the source's references. setDefaults fills
 * unset values from a GuiCell. Subclasses override isValid and toString and chain to
 * super.toString. The lists are exposed read-only and grow only through addAction and addCaseSet.
 */
package de.ralbetra.homeserver.gridgui.model;

import com.solvirio.Required;

import de.ralbetra.homeserver.enums.HAlign;
import de.ralbetra.homeserver.enums.VAlign;
import de.ralbetra.homeserver.template.cases.CaseSet;
import de.ralbetra.homeserver.template.model.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Logger;

/**
 *
 * Base class for visual components.
 *
 */
public abstract class GuiElement extends DbModel {
    private static final String TAG = GuiElement.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    public Area area;

    public String id;

    private String layout;

    private String cell;

    public Integer col;
    public Integer colSpan;

    public Integer row;
    public Integer rowSpan;

    public String bgImage;

    public Font font;

    public HAlign hAlign;
    public VAlign vAlign;

    public boolean stretch;

    public String defaultValue;

    public String defaultImage;
    public Integer fontSize;
    private String grid;
    private java.util.List<CaseSet> caseSets;
    /**
     * Shared by copies as caseSets is; only the no-arg, id and copy constructors create it.
     */
    private java.util.List<Action> actions;

    public String content;


    /**
     * Only default initializations.
     */
    protected GuiElement() {
        // Because setDefaults replaces only a null or NONE alignment, an element built here keeps
        // LEFT and TOP there, while its empty content is replaced by the cell's.
        actions = new ArrayList<>();
        area = new Area();
        caseSets = new ArrayList<>();
        cell = "";
        col = 0;
        colSpan = 1;
        content = "";
        grid = "";
        hAlign = HAlign.LEFT;
        layout = "";
        row = 0;
        rowSpan = 1;
        vAlign = VAlign.TOP;

    }


    /**
     * Only id initialization.
     *
     * @param id
     *            ID of the new element.
     */
    public GuiElement(final String id) {
        // Sets the id and empty lists; the spans and alignments are not defaulted.
        this.id = id;
        actions = new ArrayList<>();
        caseSets = new ArrayList<>();
    }


    /**
     * Copy constructor.<br>
     * This element is instantiated with the values of <code>source</code>; case sets and actions are shared.<br>
     *
     * @param aSource
     *            GuiElement to copy.<br>
     *            Must not be <code>null</code>.
     */
    protected GuiElement(GuiElement aSource) {

        // Reference fields, including area, font, caseSets and actions, end up pointing at the
        // source's objects, so an addAction on the copy also appends to the source's list.
        area = new Area();
        area = aSource.area;
        id = aSource.id;
        col = 0;
        col = aSource.col;
        row = 0;
        row = aSource.row;
        colSpan = 1;
        colSpan = aSource.colSpan;
        rowSpan = 1;
        rowSpan = aSource.rowSpan;
        bgImage = aSource.bgImage;
        defaultValue = aSource.defaultValue;
        defaultImage = aSource.defaultImage;
        font = aSource.font;
        hAlign = HAlign.LEFT;
        hAlign = aSource.hAlign;
        vAlign = VAlign.TOP;
        vAlign = aSource.vAlign;
        stretch = aSource.stretch;
        caseSets = new ArrayList<>();
        caseSets = aSource.caseSets;
        layout = "";
        layout = aSource.layout;
        cell = "";
        cell = aSource.cell;
        grid = "";
        grid = aSource.grid;
        content = "";
        content = aSource.content;
        actions = new ArrayList<>();
        actions = aSource.actions;
        fontSize = aSource.fontSize;
    }


    /**
     * Constructor passing the database fields to {@link DbModel}.
     */
    protected GuiElement(Long dbid, String gid, String type, int oid) {
        super(dbid, gid, type, oid);
    }


    /**
     * Appends the action <code>action</code> to this element.
     *
     * @param action
     *            Action to append
     */
    public void addAction(final Action action) {
        // Null actions are turned away here, while addCaseSet adds whatever it is given.
        Required.notNull(action, "action");
        actions.add(action);
    }


    public void addCaseSet(CaseSet aCaseSet) {
        caseSets.add(aCaseSet);
    }


    /**
     * A read-only view over the live list, so actions added later through addAction also show up
     * in a view obtained earlier; writes must go through addAction.
     */
    public java.util.List<Action> getActions() {
        return Collections.unmodifiableList(actions);
    }


    public java.util.List<CaseSet> getCaseSets() {
        return Collections.unmodifiableList(caseSets);
    }


    public String getCell() {
        return cell;
    }


    public void setCell(String cell) {
        this.cell = cell;
    }


    public String getContent() {
        return content;
    }


    public void setContent(String content) {
        // A null argument leaves the current content unchanged, while an empty string is stored.
        if (content != null) {
            this.content = content;
        }
    }


    public String getGrid() {
        return grid;
    }


    public void setGrid(final String grid) {
        this.grid = grid;
    }


    public String getLayout() {
        return layout;
    }


    public void setLayout(final String layout) {
        this.layout = layout;
    }


    @Override
    public boolean isValid(StringBuffer invalidFields) {
        logger.entering(TAG, "isValid", invalidFields);

        final boolean rc = true;

        logger.exiting(TAG, "isValid", new Object[]{rc, invalidFields});
        return rc;
    }


    /**
     * area and stretch always come from cellRef, and font, alignments and content only when unset.
     * Example: an element from the id constructor has a null hAlign and takes the cell's, say
     * CENTER, while one from the no-arg constructor keeps LEFT. Its content "" is replaced by the
     * cell's content.
     */
    public void setDefaults(GuiCell cellRef) {

        // Replaced unconditionally, even if this element had its own area.
        area = cellRef.area;

        if (font == null) {
            font = cellRef.font;
        }

        // NONE counts as unset, just like null.
        if ((hAlign == null) || HAlign.NONE.equals(hAlign)) {
            hAlign = cellRef.hAlign;
        }

        if ((vAlign == null) || VAlign.NONE.equals(vAlign)) {
            vAlign = cellRef.vAlign;
        }

        stretch = cellRef.stretch;

        if ((this.content == null) || "".equals(this.content)) {
            this.content = cellRef.content;
        }

    }


    /**
     * Prints the shared lists as well, with each Action and CaseSet shown through its own
     * toString.
     */
    @Override
    public String toString() {
        /* @formatter:off */
        return "GuiElement{" +
                    "\nsuper=" + super.toString() +
                    ",\nactions=" + actions +
                    ",\narea=" + area +
                    ",\nbgImage='" + bgImage + '\'' +
                    ",\ncaseSets=" + caseSets +
                    ",\ncell='" + cell + '\'' +
                    ",\ncol=" + col +
                    ",\ncolSpan=" + colSpan +
                    ",\ncontent='" + content + '\'' +
                    ",\ndefaultImage='" + defaultImage + '\'' +
                    ",\ndefaultValue='" + defaultValue + '\'' +
                    ",\nfont=" + font +
                    ",\nfontSize=" + fontSize +
                    ",\ngrid='" + grid + '\'' +
                    ",\nhAlign=" + hAlign +
                    ",\nid='" + id + '\'' +
                    ",\nlayout='" + layout + '\'' +
                    ",\nrow=" + row +
                    ",\nrowSpan=" + rowSpan +
                    ",\nstretch=" + stretch +
                    ",\nvAlign=" + vAlign +
                    '}';
        /* @formatter:on */
    }
}
