/*
 * Gives each calendar-mode popup element its fixed slot name string, which callers read through
 * getSlot.
 */
package de.ralbetra.homeserver.timerpopup.enums;

public enum CalModeSlots
{
    CAL_MODE_DATE_TEXT("sd_txt"), CAL_MODE_ENTER_DATE("enter_date"), CAL_MODE_ENTER_TIMESPAN(
            "enter_timespan"), CAL_MODE_MODIFY("modify_element"), CAL_MODE_DELETE("delete_element");

    private final String slot;

    private CalModeSlots(String slot)
    {
        this.slot = slot;
    }

    public String getSlot()
    {
        return this.slot;
    }
}
