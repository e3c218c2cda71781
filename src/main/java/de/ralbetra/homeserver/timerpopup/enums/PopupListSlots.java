package de.ralbetra.homeserver.timerpopup.enums;

public enum PopupListSlots
{
    /**
     * Slot id strings for the list popup. ELEMENT1 to ELEMENT4 text slots map to the 0-based row
     * indexes 0 to 3.
     */
    LIST_ELEMENT_PRESSED("element_pressed"), LIST_ELEMENT_CHECKED("element_checked"), ELEMENT1_TEXT("element1_txt"), ELEMENT2_TEXT(
            "element2_txt"), ELEMENT3_TEXT("element3_txt"), ELEMENT4_TEXT("element4_txt"), BUTTON_UP_ACTIVE(
                    "up_enabled"), BUTTON_DOWN_ACTIVE("down_enabled"), BUTTON_OK_ACTIVE("ok_active"),

    BUTTON_UP_PRESSED("ts_up"), BUTTON_DOWN_PRESSED("ts_down");

    private final String slot;

    /**
     * Method to get the element text slot for the given id
     *
     * @param id
     *            The element ID
     * @return The slot to which the text of this element should be set to
     */
    public static PopupListSlots getElementTextForIndex(int id)
    {
        // Rows outside 0 to 3 have no text slot and give null.
        switch (id)
        {
            case 0:
                return ELEMENT1_TEXT;
            case 1:
                return ELEMENT2_TEXT;
            case 2:
                return ELEMENT3_TEXT;
            case 3:
                return ELEMENT4_TEXT;
            default:
                return null;
        }
    }

    /**
     * Method to get the element text index for the given slot
     *
     * @param slot
     *            The slot ID
     * @return The index for the given text slot
     */
    public static int getElementTextIndexForSlot(String slot)
    {
        // Returns -1 for unknown slots and for known slots that are not element text slots.
        PopupListSlots mapping = getMappingForSlot(slot);
        if (mapping != null)
        {
            if (mapping.equals(ELEMENT1_TEXT))
            {
                return 0;
            }
            else if (mapping.equals(ELEMENT2_TEXT))
            {
                return 1;
            }
            else if (mapping.equals(ELEMENT3_TEXT))
            {
                return 2;
            }
            else if (mapping.equals(ELEMENT4_TEXT))
            {
                return 3;
            }
        }

        return -1;
    }

    /**
     * Method to get the mapping for the given slot ID
     *
     * @param slotId
     *            The slot ID
     * @return The corresponding enum or null
     */
    public static PopupListSlots getMappingForSlot(String slotId)
    {
        // An unknown slot gives null. A null slotId throws inside equals.
        for (PopupListSlots b : PopupListSlots.values())
        {
            if (b.slot.equals(slotId))
            {
                return b;
            }
        }

        return null;
    }

    private PopupListSlots(String slot)
    {
        this.slot = slot;
    }

    public String getSlot()
    {
        return this.slot;
    }
}
