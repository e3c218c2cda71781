/*
 * Creates quad-cam plugin instances by fetching the project snippet for a location, building a
 * CQuadCameraInstance from it, and then attaching its presenter.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_cam;

import de.ralbetra.homeserver.plugin.Plugin;

/**
 * The plugin class for the quad-cam plugin.
 */
public class CQuadCamera extends Plugin<CQuadCameraInstance> {

	@Override
	public CQuadCameraInstance createInstance (int instanceId, String name, String projectLocation) {
		String project = fetchProjectForInstance(projectLocation);
		CQuadCameraInstance cameraInstance = new CQuadCameraInstance(this, instanceId, name, project);
		// The presenter is built from the cameras the constructor parsed, so it must be set after
		// construction.
		cameraInstance.setPresenter();
		return cameraInstance;
	}

}
