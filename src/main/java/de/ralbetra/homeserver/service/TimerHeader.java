/*
 * Carries the latest header of one timer: id, active flag, event count and highest event id.
 * HomeServerService creates it in onTimerHeader, caches it per timer and sends it to the client as
 * a Serializable bundle value. Fields are public and mutable, while the package-private
 * constructor limits creation to this package.
 */
package de.ralbetra.homeserver.service;

import java.io.Serializable;

/**
 * Abstraction of timer header.
 *
 */
public class TimerHeader implements Serializable {
    private static final long serialVersionUID = 1L;

    public long timerId;
    public boolean activity;
    public int eventCount;
    public int maxEventId;

    /**
     * @param timer - the timer ID
     * @param active - the activity status
     * @param count - the event count
     * @param last - the last event id
     */
    TimerHeader(long timer, boolean active, int count, int last) {
        this.timerId = timer;
        this.activity = active;
        this.eventCount = count;
        this.maxEventId = last;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TimerHeader{\n");
        sb.append("super=").append(super.toString());
        sb.append(",\ntimerId=").append(timerId);
        sb.append(",\nactivity=").append(activity);
        sb.append(",\neventCount=").append(eventCount);
        sb.append(",\nmaxEventId=").append(maxEventId);
        sb.append('}');
        return sb.toString();
    }
}
