/*
 * Holds one diagram plugin instance. Its constructor parses the project text into diagram entries,
 * then parses the local design, and keeps the entries for a presenter that setPresenter creates
 * afterwards.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm;

import de.ralbetra.homeserver.connection.ResourcesProcessor;
import de.ralbetra.homeserver.plugin.Plugin;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.plugin.PluginInstance;

import java.util.List;

public class CQuadDiagrammInstance extends PluginInstance {
    protected List<PluginEntry> diagrams;

    public CQuadDiagrammInstance(Plugin<?> plugin, int instanceId, String viewName, String projectSource) {
        super(plugin, instanceId, viewName, projectSource);
        CQuadDiagrammProjectParser parser = new CQuadDiagrammProjectParser(plugin.getClassId());
        final ResourcesProcessor resProcessor = plugin.getResourcesProcessor();
        // Without a resources processor nothing is parsed, so getDiagram sees a parser that never
        // seeded its map and returns an empty list.
        if (resProcessor != null) {
            // parse the project first
            resProcessor.parse(projectSource, parser);
            // then parse the local design
            CQuadDiagrammDesignParser quadParser = new CQuadDiagrammDesignParser();
            resProcessor.parse(plugin.getLocalDesign(), quadParser);
        }
        diagrams = parser.getDiagram();
    }

    /**
     * Call only after construction; the presenter receives the same diagrams list reference and
     * the instance id.
     */
    public void setPresenter() {
        this.presenter = new CQuadDiagrammPresenter(diagrams, instanceId);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(100);
        sb.append("CQuadDiagrammInstance").append("{\nsuper=").append(super.toString());
        sb.append(",\ndiagrams=").append(diagrams).append('}');
        return sb.toString();
    }
}
