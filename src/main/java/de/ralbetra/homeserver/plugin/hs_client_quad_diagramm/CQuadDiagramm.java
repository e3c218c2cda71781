/*
 * Plugin entry point that fetches the project text for an instance and builds a diagram instance
 * from it with its presenter attached.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm;

import de.ralbetra.homeserver.plugin.Plugin;

public class CQuadDiagramm extends Plugin<CQuadDiagrammInstance> {
    @Override
    public CQuadDiagrammInstance createInstance(int instanceId, String viewName, String projectSource) {
        String sourceString = fetchProjectForInstance(projectSource);
        CQuadDiagrammInstance instance = new CQuadDiagrammInstance(this, instanceId, viewName, sourceString);
        // Runs after the constructor, which has already filled the diagram list the presenter is
        // built from.
        instance.setPresenter();
        return instance;
    }

}
