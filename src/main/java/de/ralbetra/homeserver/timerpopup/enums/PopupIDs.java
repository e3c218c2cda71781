/*
 * Associates each timer popup, and the start of the popup workflow, with a fixed integer id read
 * through getId. No lookup from an id back to its constant is provided here.
 */
package de.ralbetra.homeserver.timerpopup.enums;

public enum PopupIDs
{
    POPUP_SET(716341), POPUP_OVERVIEW(716340), POPUP_CALENDAR(716343), POPUP_ASTRO(
            716344), START_POPUP_WORKFLOW(71634), POPUP_FILTER(716345), POPUP_TIMER_ACTION(
                    716346), DELETE_TIMER(
                            716347);

    private final int id;

    private PopupIDs(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return this.id;
    }
}
