/*
 * Holds one plugin instance and its list of message archives, read at construction from the
 * project resource through a CQuadMsgArchReaderParser. The design is then passed through its own
 * parser. The presenter is not created in the constructor; setPresenter must be called once the
 * list exists.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_meldungsarchive;

import de.ralbetra.homeserver.connection.ResourcesProcessor;
import de.ralbetra.homeserver.plugin.Plugin;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.plugin.PluginInstance;

import java.util.List;

public class CQuadMsgArchReaderInstance extends PluginInstance
{
    /** List of all MessageArchives that will be shown when the plugin launches. */
    protected List<PluginEntry> msgArchives;

    public CQuadMsgArchReaderInstance(final Plugin<?> plugin, final int instanceId, final String name,
            final String project)
    {
        super(plugin, instanceId, name, project);

        // get the parser
        final CQuadMsgArchReaderParser thePresenterParser = new CQuadMsgArchReaderParser(null);

        // get the resource processor from the instance
        final ResourcesProcessor rp = plugin.getResourcesProcessor();
        // Without a resources processor nothing is parsed and msgArchives ends up null.
        if (null != rp)
        {
            rp.parse(project, thePresenterParser); // parse the data.xml (the layout informations)

            // fetch the design informations
            final CQuadMsgArchReaderDesignParser theDesignParser = new CQuadMsgArchReaderDesignParser();
            rp.parse(plugin.getLocalDesign(), theDesignParser); // parse the design.xml (some
                    // configuration informations)
        }

        // Null when no msgarchiv element passed the parser's id, title and archid checks.
        this.msgArchives = thePresenterParser.getMessageArchives();
    }

    public void setPresenter()
    {
        this.presenter = new CQuadMsgArchReaderPresenter(this.msgArchives);
    }

    @Override
    public String toString()
    {
        final StringBuilder result = new StringBuilder(100).append("CQuadMsgArchReaderInstance").append("{\nsuper=")
                .append(super.toString()).append(",\nmsgArchives=").append(this.msgArchives).append('}');
        return result.toString();
    }
}
