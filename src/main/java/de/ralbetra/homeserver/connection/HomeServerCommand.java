package de.ralbetra.homeserver.connection;

/**
 * Common super type of all HomeServer commands.
 */
public interface HomeServerCommand
{
}
