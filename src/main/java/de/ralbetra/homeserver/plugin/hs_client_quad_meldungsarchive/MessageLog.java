/*
 * Plain holder for one message of an archive; the parser fills the package-private fields directly
 * and the getters expose them, each null until set.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_meldungsarchive;

/**
 * This class is used to resemble a log entry of the message archive
 */
public class MessageLog
{
    /** Date */
    String date = null;

    /** Message */
    String text = null;

    /** icon of message */
    String icon = null;

    /**
     * @return The date.
     */
    public String getDate()
    {
        return this.date;
    }

    /**
     * @return The icon.
     */
    public String getIcon()
    {
        return this.icon;
    }

    /**
     * @return The text.
     */
    public String getText()
    {
        return this.text;
    }
}
