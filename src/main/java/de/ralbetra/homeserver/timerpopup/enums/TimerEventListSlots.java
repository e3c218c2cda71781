/*
 * Names the slots of a two-element timer event list: a visibility slot and three text slots for
 * each element, plus a timer-active slot. Each slot's string is returned by getSlot.
 */
package de.ralbetra.homeserver.timerpopup.enums;

public enum TimerEventListSlots {
    ELEMENT1_VISIBLE("element1_visible"), ELEMENT2_VISIBLE("element2_visible"), TIMER_IS_ACTIVE(
            "to_active"), ELEMENT1_TEXT_1("element1_txt1"), ELEMENT1_TEXT_2("element1_txt2"), ELEMENT1_TEXT_3(
                    "element1_txt3"), ELEMENT2_TEXT_1("element2_txt1"), ELEMENT2_TEXT_2(
                            "element2_txt2"), ELEMENT2_TEXT_3("element2_txt3");

    private final String slot;

    private TimerEventListSlots(String slot) {
        this.slot = slot;
    }

    public String getSlot() {
        return this.slot;
    }
}
