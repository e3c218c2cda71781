/*
 * Plugin entry for one message archive: archID selects the archive in the HTTP request, reload
 * gives the refresh interval in seconds, which the presenter turns into milliseconds, and
 * messageLogs starts empty and is replaced by each fetched list.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_meldungsarchive;

import de.ralbetra.homeserver.plugin.PluginEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows relevant data for an message archive.
 *
 */
public class MessageArchive extends PluginEntry
{
    /**
     * The ID of the message archive. This value could be used for getting the according messages with a
     * MessageHttpRequest
     */
    public int archID;

    /** The icon name of the archive. */
    public String icon;

    /** Holds the refresh time */
    public int reload;

    /** Holds the {@link MessageLog} instances which will be loaded later */
    public List<MessageLog> messageLogs = new ArrayList<MessageLog>();

    /**
     * Constructor of the class.
     *
     * @param key
     *        The key of the PluginEntry.
     * @param name
     *        The name of the PluginEntry.
     */
    public MessageArchive(final int key, final String name)
    {
        super(key, name);
    }
}
