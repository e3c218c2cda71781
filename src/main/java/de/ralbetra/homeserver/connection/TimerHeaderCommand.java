/*
 * Carries a timer id and whether that timer is active.
 */
package de.ralbetra.homeserver.connection;

public class TimerHeaderCommand implements HomeServerCommand
{
    public long timerId;
    public boolean isActive;
}
