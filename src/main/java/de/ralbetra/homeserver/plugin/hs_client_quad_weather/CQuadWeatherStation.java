/*
 * Plugin entry point that builds one weather station instance per request, resolves the project
 * first, and attaches a presenter before returning the instance.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_weather;

import de.ralbetra.homeserver.plugin.Plugin;

public class CQuadWeatherStation extends Plugin<CQuadWeatherStationInstance> {

    @Override
    public CQuadWeatherStationInstance createInstance(int id, String name, String project) {
        project = fetchProjectForInstance(project);
        CQuadWeatherStationInstance instance = new CQuadWeatherStationInstance(this, id, name, project);
        instance.setPresenter();
        return instance;
    }
}
