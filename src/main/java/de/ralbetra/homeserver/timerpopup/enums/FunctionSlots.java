/*
 * Pairs each function element of the timer popup with the string slot name that identifies it.
 * These include commit, revert, delete, create, edit, time entry with increment and decrement,
 * visibility, the astro icon and random entry. Unlike ModeSlots, this enum has no lookup from a
 * slot name back to its constant.
 */
package de.ralbetra.homeserver.timerpopup.enums;

public enum FunctionSlots {
    BUTTON_COMMIT("commit"), BUTTON_REVERT("revert"), BUTTON_DELETE("delete"), BUTTON_NEW_TIMER(
            "create_timer"), BUTTON_EDIT_TIMER("element_edit"), BUTTON_ENTER_TIME(
                    "enter_time"), ELEMENT_VISIBLE("element_visible"), FIELD_MAIN_TIME(
                            "time"), FIELD_ASTRO_MODE_ICON("astro_mode"), BUTTON_ENTER_RANDOM(
                                    "enter_random"), BUTTON_INC_TIME("time_inc"), BUTTON_DEC_TIME(
                                            "time_decr");

    private final String slot;

    private FunctionSlots(String slot) {
        this.slot = slot;
    }

    public String getSlot() {
        return this.slot;
    }
}
