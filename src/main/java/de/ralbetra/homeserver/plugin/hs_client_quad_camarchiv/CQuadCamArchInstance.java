/*
 * Builds one camera-archive plugin instance. The constructor parses the project file into camera
 * archive entries and hands the local design to the design parser. setPresenter then wraps those
 * entries in a presenter, so it must be called after construction, as the plugin's createInstance
 * does.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv;

import de.ralbetra.homeserver.connection.ResourcesProcessor;
import de.ralbetra.homeserver.plugin.Plugin;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.plugin.PluginInstance;

import java.util.List;

public class CQuadCamArchInstance extends PluginInstance {

  protected List<PluginEntry> camArchives;

  public CQuadCamArchInstance(Plugin<?> plugin, int page, String filename, String projectFilename) {
    super(plugin, page, filename, projectFilename);

    CQuadCamArchProjectParser projectParser = new CQuadCamArchProjectParser();

    ResourcesProcessor processor = plugin.getResourcesProcessor();
    // Without a resources processor neither parser runs, so camArchives ends up null and the
    // presenter is given null entries.
    if(processor != null) {
      processor.parse(projectFilename, projectParser);

      CQuadCamArchDesignParser designParser = new CQuadCamArchDesignParser();
      processor.parse(plugin.getLocalDesign(), designParser);
    }

    camArchives = projectParser.getCamArchives();
  }

  public void setPresenter() {
    // Each call replaces any earlier presenter with a new one over the current entry list.
    presenter = new CQuadCamArchPresenter(camArchives);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder(100);
    builder.append("CQuadCamArchInstance").append('{');
    builder.append("\nsuper=").append(super.toString());
    builder.append(",\ncamArchives=").append(camArchives);
    builder.append('}');
    return builder.toString();
  }

}
