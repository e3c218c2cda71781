/*
 * Pages through action strings a whole page of four at a time. Each move keeps
 * firstShownElementIndex equal to currentPage times four and redraws with the stored selection.
 */
package de.ralbetra.homeserver.timerpopup.lists;

import java.util.List;

public class TimerActionList extends PopupList
{

    public TimerActionList(List<String> actionStrings)
    {
        // A null list keeps the base class's empty list.
        if (actionStrings != null)
        {
            listElements = actionStrings;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void decFirstShownElementIndex()
    {
        if (firstShownElementIndex > 0)
        {
            --currentPage;
            firstShownElementIndex -= 4;

            refreshListAndCheckElement(elementChecked);
        }
    }

    public int getElementChecked()
    {
        return elementChecked;
    }

    /** {@inheritDoc} */
    @Override
    public void incFirstShownElementIndex()
    {
        if (currentPage + 1 < getMaxPage())
        {
            ++currentPage;
            firstShownElementIndex += 4;

            refreshListAndCheckElement(elementChecked);
        }
    }

}
