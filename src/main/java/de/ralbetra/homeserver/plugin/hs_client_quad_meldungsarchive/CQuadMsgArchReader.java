/*
 * Creates message-archive plugin instances: it resolves the project from the design, lets the
 * instance constructor parse the archive list, then attaches the presenter.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_meldungsarchive;

import de.ralbetra.homeserver.plugin.Plugin;

/**
 * This class contains the cquad_message_archives plugin business logic.
 */
public class CQuadMsgArchReader extends Plugin<CQuadMsgArchReaderInstance>
{
    @Override
    public CQuadMsgArchReaderInstance createInstance(final int id, final String name, final String design)
    {
        final String project = this.fetchProjectForInstance(design);

        // fetch instances data from resource
        final CQuadMsgArchReaderInstance instance = new CQuadMsgArchReaderInstance(this, id, name, project);
        // Must come after construction, because the presenter receives the list the constructor
        // parsed.
        instance.setPresenter();

        return instance;
    }
}
