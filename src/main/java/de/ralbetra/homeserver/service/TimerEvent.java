/*
 * Holds one timer event as the connector reported it: timer id, event id, change code and data
 * string, all fixed at construction. HomeServerService builds it in onTimerEvent and turns it into
 * a TimerPopupModel unless the change code is 3. It also sends the event to the client handler as
 * a Serializable bundle value, which is why it implements Serializable.
 */
package de.ralbetra.homeserver.service;

import java.io.Serializable;

/**
 * Abstraction of timer event.
 *
 */
public class TimerEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long timerId;

    private final long eventId;

    /**
     * HomeServerService treats 3 as deletion of the event and any other value as an add or update.
     */
    private final int typeEventChange;

    /**
     * Raw event data handed to TimerPopupModel; the service catches the IllegalArgumentException
     * raised there for data it cannot convert.
     */
    private final String binData;

    /**
     * @param timer - the timer ID
     * @param id - the id of the event
     * @param change - the change
     * @param data - the data
     */
    public TimerEvent(long timer, long id, int change, String data) {
        this.timerId = timer;
        this.eventId = id;
        this.typeEventChange = change;
        this.binData = data;
    }

    /**
     * @return binary data
     */
    public String getBinData() {
        return binData;
    }

    /**
     * @return the event id
     */
    public long getEventId() {
        return eventId;
    }

    /**
     * @return the timer id
     */
    public long getTimerId() {
        return timerId;
    }

    /**
     * @return the type event change
     */
    public int getTypeEventChange() {
        return typeEventChange;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TimerEvent{\n");
        builder.append("super=");
        builder.append(super.toString());
        builder.append(",\n");
        builder.append("timerId=");
        builder.append(timerId);
        builder.append(",\n");
        builder.append("eventId=");
        builder.append(eventId);
        builder.append(",\n");
        builder.append("typeEventChange=");
        builder.append(typeEventChange);
        builder.append(",\n");
        builder.append("binData='");
        builder.append(binData);
        builder.append("'}");
        return builder.toString();
    }


}
