/*
 * Creates a camera-archive instance for each page. It resolves the project file from the project
 * source, builds the instance, and attaches its presenter before returning it.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv;

import de.ralbetra.homeserver.plugin.Plugin;

public class CQuadCamArch extends Plugin<CQuadCamArchInstance> {

  @Override
  public CQuadCamArchInstance createInstance(int page, String filename, String projectSource) {
    String projectFilename = fetchProjectForInstance(projectSource);
    CQuadCamArchInstance newInstance = new CQuadCamArchInstance(this, page, filename, projectFilename);
    newInstance.setPresenter();
    return newInstance;
  }
}
