/*
 * Sorts timer models by event id, highest first; for ids 5 and 9, compare returns 9 - 5 = 4, so 9
 * comes first.
 */
package de.ralbetra.homeserver.timerpopup.models;

import java.util.Comparator;

public class TimerPopupModelComparator implements Comparator<TimerPopupModel> {

    @Override
    public int compare(TimerPopupModel o1, TimerPopupModel o2) {
        return (int) (o2.getEventId() - o1.getEventId());
    }

}
