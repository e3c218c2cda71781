/*
 * Receives results from a connection: timer headers and their events, tag values flagged when
 * last, and connection state changes.
 */
package de.ralbetra.homeserver.connection;

import de.ralbetra.homeserver.receiver.ConnectionEvent;

public interface ConnectorCallback
{
    void onTimerHeader(long id, boolean hasEvents, int eventCount, int totalEventCount);

    void onTimerEvent(long timerId, long eventId, int status, String weeks);

    void onTagValue(long tagId, String value, boolean isLast);

    void onStateChange(ConnectionEvent.Type type, ConnectionEvent.Detail detail);

}
