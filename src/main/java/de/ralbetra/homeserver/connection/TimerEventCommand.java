/*
 * Public fields describing one timer event change, with no checks.
 */
package de.ralbetra.homeserver.connection;

public class TimerEventCommand implements HomeServerCommand
{
    public long timerId;
    public long eventId;
    public int operation;
    public String binData;
}
