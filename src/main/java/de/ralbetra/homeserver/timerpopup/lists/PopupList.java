/*
 * Keeps a list of strings paged four entries at a time and pushes it to a popup, sending each
 * change as a slot/value pair to the receivers of TimerPopupStateManager's observer registry.
 * Subclasses share the package-visible state currentPage, firstShownElementIndex, listElements and
 * elementChecked: they move the position and then redraw through refreshListAndCheckElement. That
 * method writes the checked slot, the four text slots and the OK button, and through
 * toggleUpDownButtons the up and down buttons.
 */
package de.ralbetra.homeserver.timerpopup.lists;

import de.ralbetra.homeserver.timerpopup.TimerPopupStateManager;
import de.ralbetra.homeserver.timerpopup.enums.PopupListSlots;
import de.ralbetra.homeserver.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class PopupList {
     static final String TAG = Log.getLogTag(PopupList.class);

     /**
      * Index of the first visible entry; subclasses move it together with currentPage.
      */
     int firstShownElementIndex;
    int currentPage = 0;

    List<String> listElements = new ArrayList<String>();

    /**
     * Selection as given by callers, -1 before any. refreshListAndCheckElement reads it as
     * 1-based, so 0 and -1 both leave nothing checked on the page.
     */
    int elementChecked = -1;

    public void decFirstShownElementIndex() {
        if (firstShownElementIndex > 0) {
            firstShownElementIndex -= 1;
        }
    }

    public int getAbsoluteEntryIndex(int index) {

        // Maps a page-local position to a list position: page 2, index 1 gives 9. Results below
        // zero or above the list size give -1.
        final int realIndex = (currentPage * 4) + index;

        return ((realIndex < 0) || (realIndex > listElements.size())) ? -1 : realIndex;
    }

    public int getFirstShownElementIndex() {
        return firstShownElementIndex;
    }

    public List<String> getListElements() {
        return listElements;
    }

    public int getMaxPage() {
        // Rounds up: 9 entries give 2 full pages plus a partial one, so 3. An empty list gives 0.
        int pageCount = listElements.size() / 4;

        if ((listElements.size() % 4) > 0) {
            return ++pageCount;
        }

        return pageCount;
    }

    public void incFirstShownElementIndex() {
        if (firstShownElementIndex < listElements.size() - 2) {
            firstShownElementIndex += 1;
        }
    }

    public boolean isDownEnabled() {
        return (currentPage + 1) < getMaxPage();
    }

    public boolean isUpEnabled() {
        return currentPage > 0;
    }

    protected void refreshListAndCheckElement(int indexToCheck) {
        int listElementsForCurrentPage;

        // Counts the entries on this page: with 6 entries, page 1 needs 8, falls short by 2, and
        // so fills only 2 texts.
        if (listElements.size() < ((currentPage + 1) * 4)) {
            final int entriesIntoPage = ((currentPage + 1) * 4) - listElements.size();
            listElementsForCurrentPage = 4 - entriesIntoPage;
        } else {
            listElementsForCurrentPage = 4;
        }

        // indexToCheck is 1-based, so a remainder of 0 means the page's fourth slot: 8 maps to 4
        // and 6 maps to 2.
        int localIndexToCheck = indexToCheck % 4;

        if (localIndexToCheck == 0) {
            localIndexToCheck = 4;
        }

        // Only an index from currentPage*4+1 to (currentPage+1)*4 is shown as checked. On page 1,
        // index 4 sends 0 and index 5 sends 1.
        if ((indexToCheck <= currentPage * 4)
                || (indexToCheck > (currentPage + 1) * 4)) {
            triggerElement(PopupListSlots.LIST_ELEMENT_CHECKED.getSlot(), "0");
        } else {
            if (localIndexToCheck <= listElementsForCurrentPage) {
                triggerElement(PopupListSlots.LIST_ELEMENT_CHECKED.getSlot(),
                        "" + localIndexToCheck);
            }
        }

        for (int i = 0; i < listElementsForCurrentPage; i++) {
            triggerElement(PopupListSlots.getElementTextForIndex(i)
                    .getSlot(), listElements.get((currentPage * 4) + i));
        }

        // Clears the remaining text slots so a short last page shows no texts left over from the
        // previous page.
        for (int i = listElementsForCurrentPage; i < 4; i++) {

            final PopupListSlots textForIndex = PopupListSlots.getElementTextForIndex(i);

            if (textForIndex != null) {
                triggerElement(textForIndex.getSlot(), "");
            }
        }

        // OK is enabled for any positive selection, even one on another page.
        if (indexToCheck > 0) {
            triggerElement(PopupListSlots.BUTTON_OK_ACTIVE.getSlot(), "1");
        } else {
            triggerElement(PopupListSlots.BUTTON_OK_ACTIVE.getSlot(), "0");
        }

        toggleUpDownButtons();
    }

    public void setSelectedElement(final int elementId) {

        elementChecked = elementId;
    }

    void toggleUpDownButtons() {

        if (isUpEnabled()) {
            triggerElement(PopupListSlots.BUTTON_UP_ACTIVE.getSlot(), "1");
        } else {
            triggerElement(PopupListSlots.BUTTON_UP_ACTIVE.getSlot(), "0");
        }

        if (isDownEnabled()) {
            triggerElement(PopupListSlots.BUTTON_DOWN_ACTIVE.getSlot(), "1");
        } else {
            triggerElement(PopupListSlots.BUTTON_DOWN_ACTIVE.getSlot(), "0");
        }
    }

    void triggerElement(String slot, String value) {
        TimerPopupStateManager.getTimerObserverRegistry().notifyReceivers(slot, value);
    }

    public void triggerReceiverForSelectedListElement(int index) {

        // Accepts 0 through the list size.
        if ((index < 0) || (index > listElements.size())) {
            return;
        }

        // The raw index is sent first. The refresh below then overwrites the checked slot with the
        // page-local position, or with 0 when the index is off this page. For index 0 it also
        // sends OK as inactive again.
        triggerElement(PopupListSlots.LIST_ELEMENT_CHECKED.getSlot(), "" + index);
        elementChecked = index;
        triggerElement(PopupListSlots.BUTTON_OK_ACTIVE.getSlot(), "1");

        refreshListAndCheckElement(elementChecked);
    }
}
