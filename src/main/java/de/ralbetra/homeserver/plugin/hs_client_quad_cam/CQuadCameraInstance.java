package de.ralbetra.homeserver.plugin.hs_client_quad_cam;

import de.ralbetra.homeserver.connection.ResourcesProcessor;
import de.ralbetra.homeserver.plugin.Plugin;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.plugin.PluginInstance;

import java.util.List;

/**
 * Concrete instance class for the quad-cam plugin.
 */
public class CQuadCameraInstance extends PluginInstance {

	/**
	 * The plugin entries.
	 */
	protected List<PluginEntry> cameras;



	/**
	 * Creates.
	 * 
	 * @param qc
	 *          the plugin that created this instance
	 * @param id
	 *          the instance id
	 * @param name
	 *          the instance name
	 * @param project
	 *          the project snippet
	 */
	public CQuadCameraInstance(Plugin<?> qc, int id, String name, String project) {
		// The camera list comes from parsing the project snippet with the plugin's resources
		// processor.
		super(qc, id, name, project);
		CQuadCameraProjectParser projectParser = new CQuadCameraProjectParser();
		ResourcesProcessor resourcesProcessor = qc.getResourcesProcessor();
		if (resourcesProcessor != null) {
			// Without a resources processor nothing is parsed, and getCameras then returns null
			// because parse never created the list.
			resourcesProcessor.parse(project, projectParser);

			CQuadCameraDesignParser designParser = new CQuadCameraDesignParser();
			resourcesProcessor.parse(qc.getLocalDesign(), designParser);
		}

		cameras = projectParser.getCameras();

	}



	/**
	 * Factory method to create the presenter for this type of plugin instance. Each plugin needs a presenter to coordinate view interaction
	 * with entities in the concrete subclass.
	 */
	public void setPresenter() {
		// Must run after the constructor, because the presenter receives the cameras list as it
		// stands at this moment.
		presenter = new CQuadCameraPresenter(cameras);
	}



	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(100);
		sb.append("CQuadCameraInstance");
		sb.append("{\nsuper=").append(super.toString());
		sb.append(",\ncameras=").append(cameras);
		sb.append('}');
		return sb.toString();
	}
}
