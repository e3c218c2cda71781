package de.ralbetra.homeserver.timerpopup.enums;

public enum ModeSlots
{
    BUTTON_DATE_TIME_MODE("cal"), BUTTON_FILTER_MODE("filter"), BUTTON_RANDOM_MODE("rnd"), BUTTON_ASTRO_MODE("astro");

    private final String slot;

    /**
     * Method to get the mapping for the given button slot
     * 
     * @param slotId
     *            The slot ID
     * @return The corresponding enum or null
     */
    public static ModeSlots getMappingForSlot(String slotId)
    {
        // Linear search over the slot strings. An unknown slot id gives null, and a null id
        // throws.
        for (ModeSlots b : ModeSlots.values())
        {
            if (b.slot.equals(slotId))
            {
                return b;
            }
        }

        return null;
    }

    private ModeSlots(String slot)
    {
        this.slot = slot;
    }

    public String getSlot()
    {
        return this.slot;
    }
}
