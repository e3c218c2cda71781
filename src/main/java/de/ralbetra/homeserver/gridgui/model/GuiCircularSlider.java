/*
 * Slider that adds no fields of its own to GuiSlider; both constructors defer to the parent, and
 * toString prints the inherited slider properties after the parent's own text.
 */
package de.ralbetra.homeserver.gridgui.model;

public final class GuiCircularSlider extends GuiSlider {

    public GuiCircularSlider() {}

    /**
     * Copies all state through the GuiSlider copy constructor, since this class holds nothing else
     * to copy.
     */
    public GuiCircularSlider(GuiCircularSlider other) {
        super(other);
    }

    @Override
    public String toString() {
        return "GuiCircularSlider{\nsuper=" + super.toString() + ",\niconBar='" + getIconBar() + "',\niconKnob='" + getIconKnob()
                + "',\nisSlideable=" + isSlideable() + ",\nmaxValue='" + getMaxValue() + "',\nminValue='" + getMinValue()
                + "',\nslot='" + getSlot() + "',\nstepSize='" + getStepSize() + "}";
    }
}
