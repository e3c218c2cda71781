/*
 * Renders weather station rows, where each list position holds a list of station items laid out
 * one per tile of the first list line. Items are consumed in tile order: surplus tiles get only
 * their background, and surplus items are ignored. An item with several values takes its elements
 * from the tile with the same index in the second list line, which has slots for two or three
 * titled values. Value fields are filled by registerItem, which draws a TextView, shows the value
 * currently known for the item's data point and registers a receiver whose onReceive formats
 * values into that view.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.model.GuiBackground;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiImage;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.plugin.hs_client_quad_weather.WeatherStationItem;
import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.util.NumberUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WeatherStationArrayAdapter extends GridCustomListArrayAdapter<List<WeatherStationItem>> {

    // ///////////////////////////////////////////////////////////////////////
    // Members
    // ///////////////////////////////////////////////////////////////////////
    private final ListLine alternateList;

    // ///////////////////////////////////////////////////////////////////////
    // Constructors
    // ///////////////////////////////////////////////////////////////////////
    public WeatherStationArrayAdapter(Context context, List<List<WeatherStationItem>> pollingItems, ListLine[] listLines) {
        // listLines needs at least two entries, and the second line needs at least as many tiles
        // as the first for the index lookup in getViewInternal.
        super(context, listLines, pollingItems);
        alternateList = listLines[1];
    }

    // ///////////////////////////////////////////////////////////////////////
    // Implementation of GridCustomListArrayAdapter
    // ///////////////////////////////////////////////////////////////////////
    @Override
    protected List<WeatherStationItem> getEmptyModel() {
        // for getView in case of empty cells in the list
        return new ArrayList<WeatherStationItem>();
    }

    @SuppressWarnings({ "boxing", "nls" })
    @Override
    public View getViewInternal(int position) {
        CustomGridLayout layout = new CustomGridLayout(HomeServerActivity.getInstance());
        // Height cycles through listLine.height by position; with three heights, position 4 uses
        // index 4 % 3 = 1.
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, listLine.height[position % listLine.height.length]));

        List<WeatherStationItem> weatherStationItems = getItem(position);
        // A null item list leaves the row as an empty layout without backgrounds.
        if (weatherStationItems != null) {
            Iterator<WeatherStationItem> it = weatherStationItems.iterator();

            // Starts at -1 and is raised at the top of each pass, so it equals the index of the
            // current tile.
            int counter = -1;
            for (ListElement line : listLine.listOfTiles) {
                String imageName = "";
                String caption = "";
                WeatherStationItem stationItem = null;
                counter++;

                // With two items and three tiles, the third tile keeps the empty image name and
                // caption and gets only its background.
                if (it.hasNext()) {
                    stationItem = it.next();
                    imageName = stationItem.icon;
                    caption = stationItem.caption;
                }

                // Background
                if (position % 2 != 0) {
                    GridUiBuilder.drawUiElement(new GuiBackground(line.area, listLine.backgroundName), layout);
                } else {
                    GridUiBuilder.drawUiElement(new GuiBackground(line.area, listLine.backgroundNameAlternative), layout);
                }

                if (stationItem != null) {
                    // use different layouts for 1, 2 or 3 values
                    List<GuiElement> guiElements = new ArrayList<GuiElement>();
                    // More than one value selects the matching tile of the second list line; null,
                    // empty or single-value lists keep the first line's elements.
                    if (stationItem.stationValues != null && stationItem.stationValues.size() > 1)
                        guiElements = alternateList.listOfTiles.get(counter).elements;
                    else
                        guiElements = line.elements;

                    // The element models are shared by all rows and written in place, so each draw
                    // overwrites the text or image set for the previous row.
                    for (GuiElement element : guiElements) {

                        // This first chain runs for every layout: "text" gets the caption, "value"
                        // gets the item's single stationValue, and "ico" gets the item's icon.
                        if ("text".equals(element.id)) {
                            GuiText gt = (GuiText)(element);
                            gt.text = caption;
                            GridUiBuilder.drawUiElement(gt, layout);

                        } else if ("value".equals(element.id)) {
                            GuiText gt = (GuiText)(element);
                            gt.text = "";
                            if (stationItem != null && stationItem.stationValue != null) {
                                registerItem(stationItem.stationValue, gt, layout);
                            }

                        } else if ("ico".equals(element.id)) {
                            GuiImage gi = (GuiImage)(element);
                            gi.image = imageName;
                            GridUiBuilder.drawUiElement(gi, layout);
                        }

                        // layout for 1 item
                        if (stationItem.stationValues == null || stationItem.stationValues.size() == 1) {
                            GridUiBuilder.drawUiElement(element, layout);
                        }

                        // layout for 2 items
                        else if (stationItem.stationValues.size() == 2) {

                            // For two values, text1 and value1 show the first value and text2 and
                            // value2 the second; separator1 is left out and other ids are drawn
                            // unchanged.
                            if ("text1".equals(element.id)) {
                                GuiText gt = (GuiText)(element);
                                gt.text = stationItem.stationValues.get(0).title;
                                GridUiBuilder.drawUiElement(gt, layout);

                            } else if ("value1".equals(element.id)) {
                                GuiText gt = (GuiText)(element);
                                gt.text = "";
                                // The value is registered only while the item's single
                                // stationValue is also non-null; otherwise the field stays blank.
                                if (stationItem != null && stationItem.stationValue != null) {
                                    registerItem(stationItem.stationValues.get(0), gt, layout);
                                }

                            } else if ("text2".equals(element.id)) {
                                GuiText gt = (GuiText)(element);
                                gt.text = stationItem.stationValues.get(1).title;
                                GridUiBuilder.drawUiElement(gt, layout);

                            } else if ("value2".equals(element.id)) {
                                GuiText gt = (GuiText)(element);
                                gt.text = "";
                                if (stationItem != null && stationItem.stationValue != null) {
                                    registerItem(stationItem.stationValues.get(1), gt, layout);
                                }

                            } else if ("separator1".equals(element.id)) {
                                // do not draw this item

                            } else
                                GridUiBuilder.drawUiElement(element, layout);
                        }

                        // layout for 3 items
                        if (stationItem.stationValues != null && stationItem.stationValues.size() == 3) {

                            // For three values the slots text0/value0 to text2/value2 map to
                            // values 0 to 2; more than three values select the alternate tiles,
                            // but only the first chain draws them.
                            if ("text0".equals(element.id)) {
                                GuiText gt = (GuiText)(element);
                                gt.text = stationItem.stationValues.get(0).title;
                                GridUiBuilder.drawUiElement(gt, layout);

                            } else if ("value0".equals(element.id)) {
                                GuiText gt = (GuiText)(element);
                                gt.text = "";
                                if (stationItem != null && stationItem.stationValue != null) {
                                    registerItem(stationItem.stationValues.get(0), gt, layout);
                                }

                            } else if ("text1".equals(element.id)) {
                                GuiText gt = (GuiText)(element);
                                gt.text = stationItem.stationValues.get(1).title;
                                GridUiBuilder.drawUiElement(gt, layout);

                            } else if ("value1".equals(element.id)) {
                                GuiText gt = (GuiText)(element);
                                gt.text = "";
                                if (stationItem != null && stationItem.stationValue != null) {
                                    registerItem(stationItem.stationValues.get(1), gt, layout);
                                }

                            } else if ("text2".equals(element.id)) {
                                GuiText gt = (GuiText)(element);
                                gt.text = stationItem.stationValues.get(2).title;
                                GridUiBuilder.drawUiElement(gt, layout);

                            } else if ("value2".equals(element.id)) {
                                GuiText gt = (GuiText)(element);
                                gt.text = "";
                                if (stationItem != null && stationItem.stationValue != null) {
                                    registerItem(stationItem.stationValues.get(2), gt, layout);
                                }

                            } else
                                GridUiBuilder.drawUiElement(element, layout);
                        }
                    }
                }
            }
        }

        return layout;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Private methods
    // ///////////////////////////////////////////////////////////////////////

    private void registerItem(final WeatherStationItem.WeatherStationValue itemToRegister, final GuiText textModel, final CustomGridLayout layout) {
        // The data point number is parsed from the item's string with 0 as the default, and the
        // current value comes from the HomeServerManager, with "0" when none is known.
        int dpt = NumberUtils.parseInteger(itemToRegister.dpt, 0);
        String initValue = ManagerFactory.getHomeServerManager().getValue(dpt);
        if (initValue == null) {
            initValue = "0";
        }
        // Drawn once here; the receiver keeps this TextView and onReceive writes into it each time
        // it runs.
        final TextView textView = (TextView)GridUiBuilder.drawUiElement(textModel, layout);

        TagValue rcvValue = new TagValue(dpt) {
            @SuppressWarnings("nls")
            @Override
            public void onReceive(String value) {
                String finalValue = "";
                String formattedValue = "";

                // first create the normal text with placeholder ##VALUE##
                if (itemToRegister != null) {
                    // Placeholder text with the unit appended; for example, unit "°C" gives
                    // "##VALUE## °C".
                    formattedValue = "##VALUE##" + " " + itemToRegister.unit;
                }
                // replace placeholder ##VALUE## with the read and formatted
                // value
                if (itemToRegister != null && "BOOLEAN".equals(itemToRegister.format)) {
                    // it is a boolean datapoint
                    String[] items = itemToRegister.unit.split("/");
                    // For BOOLEAN the unit holds labels separated by "/", counted from the last:
                    // with "Open/Closed", value "0" gives "Closed" and "1" gives "Open". Values
                    // must lie between 0 and the label count minus one, and a unit without "/"
                    // leaves the text empty.
                    if (items != null && items.length > 1) {
                        int index = NumberUtils.parseInteger(value, 0);
                        finalValue = items[items.length - index - 1];
                    }

                } else {
                    // decimal format used to get the desired decimal places
                    DecimalFormat decimalFormat = new DecimalFormat("");
                    // Without a format the empty DecimalFormat pattern is used; with format "0.0",
                    // unit "°C" and value "21.46" the text becomes "21.5 °C".
                    if (itemToRegister != null && itemToRegister.format != null) {
                        decimalFormat = new DecimalFormat(itemToRegister.format);
                    }

                    // A value that cannot be parsed is shown as 0, because the parse defaults to
                    // 0.0.
                    double floatValue = NumberUtils.parseDouble(value, 0.0);
                    finalValue = formattedValue.replace("##VALUE##", decimalFormat.format(floatValue));
                }

                textView.setText(finalValue);
            }
        };
        // Called once with the known value, so the field is filled before any update arrives.
        rcvValue.onReceive(initValue);

        // Registered with the HomeServerManager only after the initial fill.
        ManagerFactory.getHomeServerManager().registerTempReceiver(rcvValue);
    }
}// of class
