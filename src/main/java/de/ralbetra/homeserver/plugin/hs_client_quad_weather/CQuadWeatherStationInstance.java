/*
 * Builds a weather station plugin instance by running the project parser over the project through
 * the plugin's resources processor and keeping the parsed station items. The constructor does not
 * create the presenter. setPresenter must be called afterwards to hand the items to a new
 * presenter, as createInstance does.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_weather;

import de.ralbetra.homeserver.connection.ResourcesProcessor;
import de.ralbetra.homeserver.plugin.Plugin;
import de.ralbetra.homeserver.plugin.PluginInstance;

import java.util.List;

/**
 * Instance of weather station with weather station definitions.
 */
public class CQuadWeatherStationInstance extends PluginInstance {

    protected List<WeatherStationItem> weatherStationItems;

    public CQuadWeatherStationInstance(Plugin<?> plugin, int id, String name, String project) {
        super(plugin, id, name, project);
        CQuadWeatherStationProjectParser parser = new CQuadWeatherStationProjectParser();
        ResourcesProcessor resourcesProcessor = plugin.getResourcesProcessor();
        // Without a resources processor the parser never runs, so the item list stays null; the
        // presenter turns that into an empty list.
        if (resourcesProcessor != null) {
            resourcesProcessor.parse(project, parser);
        }

        weatherStationItems = parser.getStationItems();
    }

    public void setPresenter() {
        this.presenter = new CQuadWeatherStationPresenter(weatherStationItems);
    }

    @Override
    public String toString() {
        return new StringBuilder(100)
            .append("CQuadWeatherStationInstance")
            .append("{\nsuper=").append(super.toString())
            .append(",\nweatherStationItems=").append(weatherStationItems)
            .append('}')
            .toString();
    }
}
