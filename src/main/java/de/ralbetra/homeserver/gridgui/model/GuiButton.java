/*
 * Models a clickable grid element on top of GuiElement, adding a button type, text, icons, a
 * background and a group of "selected" strings, plus an optional CaseSet. Apart from setType, the
 * accessors store and return values as given, with no checks or conversions. The no-arg and id
 * constructors set most string fields to empty strings. The copy constructor carries the source's
 * values over but resets the case set and slot. isValid accepts every state, and toString dumps
 * every field, one per line, for logging.
 */
package de.ralbetra.homeserver.gridgui.model;

import com.solvirio.Required;

import de.ralbetra.homeserver.template.cases.CaseSet;

import java.util.logging.Logger;

/**
 * A button in the GUI.
 */
public final class GuiButton extends GuiElement {

    /** Type of a button. */
    public enum TemplateButtonType {
        /** No type. */
        NONE,
        /** Text button (no icon). */
        TEXT,
        /** Icon only button (no text). */
        ICON,
        /** Button with icon and text. */
        ICON_TEXT
    }

    /**
     * Full class name, used both as the logger name and as the source class in the
     * entering/exiting trace calls.
     */
    private static final String TAG = GuiButton.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * The no-arg and id constructors set this to NONE, and the copy constructor takes it from the
     * source; only setType passes its argument through Required.notNull.
     */
    private TemplateButtonType type;

    private CaseSet setSelectedCaseSet;

    /**
     * text, iconInactive, bgImageInactive and onClickOverlay are public and are not set by the
     * no-arg or id constructors, so they start as null while the other strings start empty.
     */
    public String text;

    public String icon;
    public String iconInactive;
    private String iconSelected;
    private String selectedSlot;
    private String selectedFrom;
    private String selectedTo;
    private String selectedValue;

    private String background;

    public String bgImageInactive;

    public String onClickOverlay;


    /**
     * Copy constructor. The selected case set and the selected slot are not copied.
     *
     * @param source
     *            Source button for the copy
     */
    public GuiButton(GuiButton source) {
        super(source);

        background = source.background;
        icon = source.icon;
        iconSelected = source.iconSelected;
        selectedFrom = source.selectedFrom;
        selectedTo = source.selectedTo;
        selectedValue = source.selectedValue;
        text = source.text;
        type = source.type;
        onClickOverlay = source.onClickOverlay;

        // The copy starts unselected: no case set, and an empty slot rather than null, matching
        // what the other constructors use.
        setSelectedCaseSet = null;
        selectedSlot = "";
    }


    /**
     * Runs GuiElement's no-arg constructor implicitly, so the grid defaults (spans of 1, LEFT/TOP
     * alignment, empty content) apply in addition to the empty strings set here.
     */
    public GuiButton() {
        type = TemplateButtonType.NONE;
        setSelectedCaseSet = null;

        selectedValue = "";
        selectedTo = "";
        selectedFrom = "";
        selectedSlot = "";
        iconSelected = "";
        icon = "";
        background = "";
    }


    /**
     * GuiElement(String) sets only the id and the empty lists, so area, spans and alignments stay
     * null; the button's own strings get the same empty values as in the no-arg constructor.
     */
    public GuiButton(String id) {
        super(id);
        type = TemplateButtonType.NONE;
        setSelectedCaseSet = null;

        selectedValue = "";
        selectedTo = "";
        selectedFrom = "";
        selectedSlot = "";
        iconSelected = "";
        icon = "";
        background = "";
    }


    public String getBackground() {
        return background;
    }


    public String getIcon() {
        return icon;
    }


    public String getIconSelected() {
        return iconSelected;
    }


    public CaseSet getSelectedCaseSet() {
        return setSelectedCaseSet;
    }


    public String getSelectedFrom() {
        return selectedFrom;
    }


    public String getSelectedSlot() {
        return selectedSlot;
    }


    public String getSelectedTo() {
        return selectedTo;
    }


    public String getSelectedValue() {
        return selectedValue;
    }


    public String getText() {
        return text;
    }


    public TemplateButtonType getType() {
        return type;
    }


    public void setBackground(String background) {
        this.background = background;
    }


    public void setIcon(String icon) {
        this.icon = icon;
    }


    public void setIconSelected(String iconSelected) {
        this.iconSelected = iconSelected;
    }


    public void setSelectedCaseSet(CaseSet setSelectedCaseSet) {
        this.setSelectedCaseSet = setSelectedCaseSet;
    }


    public void setSelectedFrom(String selectedFrom) {
        this.selectedFrom = selectedFrom;
    }


    public void setSelectedSlot(String selectedSlot) {
        this.selectedSlot = selectedSlot;
    }


    public void setSelectedTo(String selectedTo) {
        this.selectedTo = selectedTo;
    }


    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }


    public void setText(String text) {
        this.text = text;
    }


    public void setType(TemplateButtonType type) {
        // The only setter here that guards its argument; the others store null as given.
        Required.notNull(type, "type");
        this.type = type;
    }


    @Override
    public boolean isValid(StringBuffer invalidFields) {
        // Always reports valid and never appends to invalidFields; entering and exiting only trace
        // the call at the logger's FINER level.
        logger.entering(TAG, "isValid", invalidFields);

        final boolean rc = true;

        logger.exiting(TAG, "isValid", new Object[]{rc, invalidFields});
        return rc;
    }


    /**
     * Null fields print as the text null, e.g. text='null' for a button built with the no-arg
     * constructor.
     */
    @Override
    public String toString() {
        // @formatter:off
        return new StringBuilder(100)
                .append(GuiButton.class.getSimpleName())
                .append("{")
                .append("\nsuper=").append(super.toString())
                .append(",\nbgImageInactive='").append(bgImageInactive).append('\'')
                .append(",\ntext='").append(text).append('\'')
                .append(",\niconInactive='").append(iconInactive).append('\'')
                .append(",\ntype=").append(type)
                .append(",\nbackground='").append(background).append('\'')
                .append(",\nicon='").append(icon).append('\'')
                .append(",\niconSelected='").append(iconSelected).append('\'')
                .append(",\nselectedSlot='").append(selectedSlot).append('\'')
                .append(",\nselectedFrom='").append(selectedFrom).append('\'')
                .append(",\nselectedTo='").append(selectedTo).append('\'')
                .append(",\nselectedValue='").append(selectedValue).append('\'')
                .append(",\nsetSelectedCaseSet=").append(setSelectedCaseSet)
                .append(",\nonClickOverlay='").append(onClickOverlay).append('\'')
                .append('}')
                .toString();
        // @formatter:on
    }
}
