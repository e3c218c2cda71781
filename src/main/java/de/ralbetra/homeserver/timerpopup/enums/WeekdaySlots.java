package de.ralbetra.homeserver.timerpopup.enums;

/**
 * Enum to wrap the available weekday slots
 */
public enum WeekdaySlots
{
    /**
     * dayOfWeek is 0-based starting Monday (Monday = 0, Sunday = 6). Declaration order is also the
     * order addWeekdayText prints the days.
     */
    BUTTON_MONDAY("dow_mo", 0), BUTTON_TUESDAY("dow_tu", 1), BUTTON_WEDNESDAY(
            "dow_we", 2), BUTTON_THURSDAY("dow_th", 3), BUTTON_FRIDAY("dow_fr",
                    4), BUTTON_SATURDAY("dow_sa", 5), BUTTON_SUNDAY("dow_su",
                            6);

    private final String slot;
    private final int dayOfWeek;

    /**
     * Method to get the mapping for the given button slot
     * 
     * @param slotId
     *            The slot ID
     * @return The corresponding enum or null
     */
    public static WeekdaySlots getMappingForSlot(String slotId)
    {
        // An unknown slot id gives null.
        for (WeekdaySlots b : WeekdaySlots.values())
        {
            if (b.slot.equals(slotId))
            {
                return b;
            }
        }

        return null;
    }

    private WeekdaySlots(String slot_name, int dow)
    {
        slot = slot_name;
        dayOfWeek = dow;
    }

    public int getDayOfWeek()
    {
        return dayOfWeek;
    }

    public String getSlot()
    {
        return this.slot;
    }
}
