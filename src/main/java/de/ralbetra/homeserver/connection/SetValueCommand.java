package de.ralbetra.homeserver.connection;

/**
 * Generic set value command for the HomeServer.
 */
public class SetValueCommand implements HomeServerCommand
{
    /** HomeServer tag id */
    public int tagId;
    /** value to set for the given HomeServer tag */
    public String value;
    /** optional slot to specify sub-elements of a HomeServer tag */
    public String slot;
}
