/*
 * Holds a slider element's settings: bar and knob icon paths, a movable flag, minimum, maximum and
 * step values kept as strings, a slot name and a slider type. The three numeric setters turn
 * commas into dots, so decimal text written with a comma is stored in dot form. getSetValueAction
 * turns a chosen value into a SET action aimed at the slider's slot. Validation always passes, and
 * toString prints each field on its own line below the parent's text.
 */
package de.ralbetra.homeserver.gridgui.model;

import de.ralbetra.homeserver.template.model.Action;

import java.util.logging.Logger;

/**
 * A slider element with bar and knob icons, a value range and a step size.
 */
public class GuiSlider extends GuiElement {
    private static final String TAG = GuiSlider.class.getName();
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * Slider types stored in the type field; this class only keeps and prints the chosen constant,
     * and type stays null until it is set or copied.
     */
    public enum TemplateSliderType {
        NONE, TOP_DOWN, BOTTOM_UP, LEFT_RIGHT, RIGHT_LEFT
    }

    /**
     * Image resource path of the icon for the slider bar.
     */
    private String iconBar;

    /**
     * Image resource path of the icon for the slider knob.
     */
    private String iconKnob;

    /**
     * True if this slider can be moved, otherwise false.
     */
    private boolean isSlideable;

    /**
     * Max value
     */
    private String maxValue;

    /**
     * Min value
     */
    private String minValue;

    /**
     * Slot
     */
    private String slot;

    /**
     * Step size
     */
    private String stepSize;

    /**
     * Slider type
     */
    private TemplateSliderType type;

    public GuiSlider() {
    }

    public GuiSlider(String template) {
        super(template);
    }

    /**
     * Starts from the parent's copy constructor, then copies the movable flag, range, step, slot
     * and type from the template.
     */
    public GuiSlider(GuiSlider template) {
        super(template);
        this.isSlideable = template.isSlideable;
        this.maxValue = template.maxValue;
        this.minValue = template.minValue;
        this.slot = template.slot;
        this.stepSize = template.stepSize;
        this.type = template.type;
    }

    /**
     * The background has no field of its own here: this getter and the setter below read and write
     * the inherited bgImage field.
     */
    public String getBackground() {
        return this.bgImage;
    }

    public void setBackground(String background) {
        this.bgImage = background;
    }

    public String getIconBar() {
        return iconBar;
    }

    public void setIconBar(String icon) {
        this.iconBar = icon;
    }

    public String getIconKnob() {
        return iconKnob;
    }

    public void setIconKnob(String icon) {
        this.iconKnob = icon;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String value) {
        // The value must not be null, since contains is called on it. Every comma is replaced, so
        // "1,5" is stored as "1.5"; no number check is made, so any other text is kept as it is.
        if (value.contains(",")) {
            value = value.replace(",", ".");
        }
        this.maxValue = value;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String value) {
        if (value.contains(",")) {
            value = value.replace(",", ".");
        }
        this.minValue = value;
    }

    /**
     * Each call builds a new Action of type SET, addressed to the slot held at call time and
     * carrying the value unchanged; a null slot goes into the action as null.
     */
    public Action getSetValueAction(String value) {
        Action action = new Action();
        action.setSlot(getSlot());
        action.setActionType(Action.Type.SET);
        action.setValue(value);
        return action;
    }

    public String getSlot() {
        return slot;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public String getStepSize() {
        return stepSize;
    }

    /**
     * Same comma-to-dot rule as the range setters, so a step of "0,5" is stored as "0.5".
     */
    public void setStepSize(String value) {
        if (value.contains(",")) {
            value = value.replace(",", ".");
        }
        this.stepSize = value;
    }

    public TemplateSliderType getType() {
        return type;
    }

    public void setType(TemplateSliderType type) {
        this.type = type;
    }

    public boolean isSlideable() {
        return isSlideable;
    }

    public void setSlideable(boolean isSlideable) {
        this.isSlideable = isSlideable;
    }

    /**
     * Always returns true and writes nothing to sb; the logger only records entry and exit at the
     * FINER level.
     */
    @Override
    public boolean isValid(StringBuffer sb) {
        logger.entering(TAG, "isValid", sb);
        boolean validity = true;
        logger.exiting(TAG, "isValid", new Object[] { validity, sb });
        return validity;
    }

    /**
     * String fields are wrapped in single quotes, so an unset one prints as 'null'.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append("GuiSlider");
        sb.append("{\n");
        sb.append("super=").append(super.toString()).append(",\n");
        sb.append("iconBar='").append(iconBar).append('\'').append(",\n");
        sb.append("iconKnob='").append(iconKnob).append('\'').append(",\n");
        sb.append("isSlideable=").append(isSlideable).append(",\n");
        sb.append("maxValue='").append(maxValue).append('\'').append(",\n");
        sb.append("minValue='").append(minValue).append('\'').append(",\n");
        sb.append("slot='").append(slot).append('\'').append(",\n");
        sb.append("stepSize='").append(stepSize).append('\'').append(",\n");
        sb.append("type=").append(type).append('}');
        return sb.toString();
    }
}
