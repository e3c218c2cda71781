/*
 * Holds one parsed weather station entry: caption, icon, its last value and the list of all
 * values. Values are a non-static inner class, so each one is created through an item, and its
 * four text fields start as empty strings.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_weather;

import java.util.ArrayList;

public class WeatherStationItem
{
    public String caption;

    public String icon;

    public WeatherStationValue stationValue;

    public ArrayList<WeatherStationValue> stationValues;

    public class WeatherStationValue
    {
        public String title;
        public String dpt;
        public String format;
        public String unit;
        public WeatherStationValue()
        {
            title = "";
            dpt = "";
            format = "";
            unit = "";
        }

    }

}
