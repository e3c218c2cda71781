/*
 * SAX handler for two response shapes: the project's archive list and the message list of one
 * archive. Each valid msgarchiv element becomes a MessageArchive carrying the reload of the
 * enclosing archive element. Inside a msgarch element, each closing msg element becomes a
 * MessageLog stamped with the constructor's icon. Results accumulate across parse calls and are
 * read through the getters.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_meldungsarchive;

import de.ralbetra.homeserver.parser.XmlParser;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class will parse the data.xml resource to get the plugin configuration informations.
 */
public class CQuadMsgArchReaderParser extends XmlParser
{
    private static final String TAG = Log.getLogTag(CQuadMsgArchReaderParser.class);

    /** Message archives parsed from the file */
    private List<PluginEntry> msgArchives;

    /**
     * Starts empty, so getMessageLogs yields an empty list, not null, when no msg element was
     * seen.
     */
    private ArrayList<MessageLog> msgLogs;

    /** Parsed reload depending of the archive */
    private int reload;

    /**
     * True between the start and end of a msgarch element; only then are msg elements collected.
     */
    private boolean msgLogFlag;

    /**
     * Copied into every MessageLog; null when the parser is created for the archive list.
     */
    private final String icon;

    public CQuadMsgArchReaderParser(final String icon)
    {
        super();
        this.icon = icon;
        this.msgLogs = new ArrayList<MessageLog>();
    }

    @Override
    public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException
    {
        // Only the closing tag builds the entry; msg elements outside a msgarch element are
        // ignored.
        if (this.msgLogFlag && localName.equals("msg"))
        {
            final MessageLog message = new MessageLog();
            message.date = getStringAttribute("date");
            message.text = getStringAttribute("text");
            message.icon = this.icon;

            if (null == this.msgLogs)
            {
                this.msgLogs = new ArrayList<MessageLog>();
            }
            this.msgLogs.add(message);
        }

        if (localName.equals("msgarch"))
        {
            this.msgLogFlag = false;
        }
    }

    public List<PluginEntry> getMessageArchives()
    {
        // Stays null until a valid archive is added; the cast holds because only an ArrayList is
        // ever assigned.
        if (this.msgArchives != null)
        {
            ((ArrayList<PluginEntry>) this.msgArchives).trimToSize();
        }
        return this.msgArchives;
    }

    public ArrayList<MessageLog> getMessageLogs()
    {
        if (this.msgLogs != null)
        {
            this.msgLogs.trimToSize();
        }
        return this.msgLogs;
    }

    @Override
    public void parse(final InputSource is)
    {
        // Reset so a msgarch left open by an earlier failed parse does not capture msg elements.
        this.msgLogFlag = false;
        // SAX and IO failures are only logged, so whatever was collected before the failure stays
        // in the lists.
        try
        {
            this.sp.parse(is, this);
        } catch (final SAXException e)
        {
            Log.e(TAG, "LOG01100:", e);
        } catch (final IOException e)
        {
            Log.e(TAG, "LOG01110:", e);
        }
    }

    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName,
            final Attributes attributes) throws SAXException
    {
        super.startElement(namespaceURI, localName, qName, attributes);
        this.level = 1; // reset the level;

        if (localName.equals("archive"))
        {
            // The value holds for every following msgarchiv element until the next archive
            // element; a missing attribute resets it to 0.
            if (attributes.getValue("reload") != null)
            {
                this.reload = getIntegerAttribute("reload", 0);
            }
            else
            {
                this.reload = 0;
            }

        }

        if (localName.equals("msgarchiv"))
        {

            // Missing id or archid read as 0, which the check below rejects. Example: id 3, a
            // title and archid 7 under an archive with reload 60 give an entry with key 3, archID
            // 7 and reload 60.
            final int id = getIntegerAttribute("id", 0);
            final String name = attributes.getValue("title");
            final String icon = attributes.getValue("icon");
            final int archId = getIntegerAttribute("archid", 0);

            if (id != 0 && name != null && archId != 0)
            {
                final MessageArchive entry = new MessageArchive(id, name);
                entry.archID = archId;
                entry.icon = icon;
                entry.reload = this.reload;
                if (null == this.msgArchives)
                {
                    this.msgArchives = new ArrayList<PluginEntry>();
                }
                this.msgArchives.add(entry);
            }
        }

        if (localName.equals("msgarch"))
        {
            this.msgLogFlag = true;
        }
    }

    @Override
    public String toString()
    {
        return "CQuadMsgArchReaderParser" + "{\nsuper=" + super.toString() + ",\nmsgArchives=" + this.msgArchives
                + ",\n" + "msgLogs=" + this.msgLogs + ",\nreload=" + this.reload + ",\nmsgLogFlag=" + this.msgLogFlag
                + ",\nicon='" + this.icon + '\'' + '}';
    }
}
