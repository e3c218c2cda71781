package de.ralbetra.homeserver.gridgui.model;

import de.ralbetra.homeserver.enums.HAlign;
import de.ralbetra.homeserver.enums.VAlign;
import de.ralbetra.homeserver.template.model.Action;

import java.util.logging.Logger;

/**
 * An edit field is a text that can be edited.
 */
public final class GuiEdit extends GuiText {
    private static final String TAG = GuiEdit.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * Not initialized by any constructor, so getSetValueAction uses null as the slot until setSlot
     * is called.
     */
    private String slot;
    private String title;
    private String background;
    private String backgroundFocused;
    private String iconDown;
    private String info;
    private String minValue;
    private String maxValue;
    /**
     * Stays null unless set or copied; NONE is not applied by default here.
     */
    private TemplateEditType type;
    /**
     * Held as a String, not a boolean; it is returned as stored with no parsing.
     */
    private String isEditable;

    public enum TemplateEditType {
        /**
         * No type.
         */
        NONE,

        /**
         * Text edit without info.
         */
        TEXT,
        /**
         * Text edit with info.
         */
        TEXT_INFO
    }


    /**
     * Default constructor.
     */
    public GuiEdit() {
        // Default constructor
    }


    /**
     * The id-only base constructor leaves the inherited lists null, so addAction fails until
     * actions is created.
     */
    public GuiEdit(String id) {
        super(id);
    }


    /**
     * Constructor with some fields that need to be set.
     *
     * @param elementArea
     *            Area of the element.
     * @param id
     *            ID of the element.
     * @param hAlign
     *            Horizontal alignment of the element.
     * @param vAlign
     *            Vertical alignment of the element.
     * @param content
     *            Content of the element.
     * @param font
     *            Font of the text.
     * @param color
     *            Color of the text.
     */
    public GuiEdit(Area elementArea, String id, HAlign hAlign, VAlign vAlign, String content, Font font, int color) {
        super(elementArea, id, hAlign, vAlign, content, font, color);
    }


    /**
     * Copy constructor.<br>
     * This element is instantiated with the values of <code>source</code>.
     *
     * @param source
     *            Template edit to copy.
     */
    public GuiEdit(GuiEdit source) {
        // The copy shares the base element's action and case set lists with the source.
        super(source);

        background = source.background;
        backgroundFocused = source.backgroundFocused;
        iconDown = source.iconDown;
        info = source.info;
        isEditable = source.isEditable;
        maxValue = source.maxValue;
        minValue = source.minValue;
        slot = source.slot;
        title = source.title;
        type = source.type;
    }


    public void setBackground(String background) {
        this.background = background;
    }


    public void setBackgroundFocused(String backgroundFocused) {
        this.backgroundFocused = backgroundFocused;
    }


    public String getIconDown() {
        return iconDown;
    }


    public void setIconDown(String iconDown) {
        this.iconDown = iconDown;
    }


    public String getInfo() {
        return info;
    }


    public void setInfo(String info) {
        this.info = info;
    }


    public String getMaxValue() {
        return maxValue;
    }


    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }


    public String getMinValue() {
        return minValue;
    }


    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }


    /**
     * Builds a new SET action for this edit's current slot on each call; the action is not added
     * to this element's actions.
     */
    public Action getSetValueAction(String aValue) {
        Action act = new Action();

        act.setSlot(this.getSlot());
        act.setActionType(Action.Type.SET);
        act.setValue(aValue);
        return act;
    }


    public String getSlot() {
        return slot;
    }


    public void setSlot(String slot) {
        this.slot = slot;
    }


    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public void setType(TemplateEditType type) {
        this.type = type;
    }


    /**
     * Returns the stored String, which may be null when never set.
     */
    public String isEditable() {
        return isEditable;
    }


    /**
     * Always valid; the minimum and maximum values are not compared.
     */
    @Override
    public boolean isValid(StringBuffer invalidFields) {
        logger.entering(TAG, "isValid", invalidFields);

        final boolean rc = true;

        logger.exiting(TAG, "isValid", new Object[]{rc, invalidFields});
        return rc;
    }


    public void setEditable(String isEditable) {
        this.isEditable = isEditable;
    }


    @Override
    public String toString() {
        /* @formatter:off */
        return String.format("%s type=%s background=%s iconDown=%s info=%s isEditable=%s minValue=%s, maxValue=%s, slot=%s, title=%s",
            super.toString(),
            type,
            background,
            iconDown,
            info,
            isEditable,
            minValue,
            maxValue,
            slot,
            title);
        /* @formatter:on */
    }
}
