/*
 * Reads weather station definitions from project XML through SAX callbacks. A station_item start
 * tag opens a new item with its caption and icon. Each value end tag inside that item adds a
 * value, filled from the title, dpt, format and unit attributes read through getStringAttribute.
 * The station_item end tag appends the finished item to the result list. getStationItems is meant
 * to be read after parse and returns null when no station_item was seen.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_weather;

import de.ralbetra.homeserver.parser.XmlParser;
import de.ralbetra.homeserver.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CQuadWeatherStationProjectParser extends XmlParser {
    private static final String TAG = Log.getLogTag(CQuadWeatherStationProjectParser.class);
    private WeatherStationItem currentStationItem;
    /**
     * True only between a station_item start tag and its end tag, so value elements outside a
     * station item are ignored.
     */
    private boolean stationItemFlag = false;
    private List<WeatherStationItem> stationItems;

    /*
     * (non-Javadoc)
     * @see de.ralbetra.homeserver.parser.XmlParser#endElement(java.lang
     * .String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String name, String qName) throws SAXException {
        if (name.equals("value") && stationItemFlag) {
           // Both value objects are filled from the same attributes. stationValue is replaced on
           // every value tag and so ends up holding the item's last value, while station_value is
           // appended to the item's list of all values.
           WeatherStationItem.WeatherStationValue station_value = currentStationItem.new WeatherStationValue();
           currentStationItem.stationValue = currentStationItem.new WeatherStationValue();

           currentStationItem.stationValue.title = getStringAttribute("title");
           currentStationItem.stationValue.dpt = getStringAttribute("dpt");
           currentStationItem.stationValue.format = getStringAttribute("format");
           currentStationItem.stationValue.unit = getStringAttribute("unit");

           station_value.title = getStringAttribute("title");
           station_value.dpt = getStringAttribute("dpt");
           station_value.format = getStringAttribute("format");
           station_value.unit = getStringAttribute("unit");
           // The list is created on an item's first value, so an item without any value elements
           // keeps a null list.
           if (currentStationItem.stationValues == null)
           {
               currentStationItem.stationValues = new ArrayList<WeatherStationItem.WeatherStationValue>();
           }
           currentStationItem.stationValues.add(station_value);
       }
        // The flag is cleared here, so value tags that appear after this end tag and before the
        // next station_item are skipped.
        if (name.equals("station_item"))
        {
            stationItemFlag = false;

            if (stationItems == null) {
                stationItems = new ArrayList<WeatherStationItem>();
            }

            stationItems.add(currentStationItem);
        }
    }

    @Override
    public void parse(InputSource source) {
        try {
            sp.parse(source, this);
        } catch (SAXException e) {
            Log.e(TAG, "LOG01130:", e);
        } catch (IOException e) {
            Log.e(TAG, "LOG01140:", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see de.ralbetra.homeserver.parser.XmlParser#startElement
     * (java.lang.String, java.lang.String, java.lang.String,
     * org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
        super.startElement(uri, name, qName, atts);
        if (name.equals("station_item")) {
            stationItemFlag = true;
            currentStationItem = new WeatherStationItem();
            currentStationItem.caption = atts.getValue("caption");
            currentStationItem.icon = atts.getValue("icon");
        }
    }

    /**
     * Trims the list's spare capacity and returns that same list object, not a copy, or null when
     * nothing was parsed.
     */
    public List<WeatherStationItem> getStationItems() {
        if (stationItems != null) {
            ((ArrayList<WeatherStationItem>) stationItems).trimToSize();
        }

        return stationItems;
    }
}
