/*
 * Builds the list adapter that matches a model class, and for tile-based lists first groups the
 * flat data into rows. Both getListAdapter overloads read the first ListLine's tile count and,
 * where tiles are used, cut the items into consecutive rows of that size before handing them to
 * the adapter. Other model classes pass the data through unchanged. The Profile branch adds two
 * extra entries to the list first. When no branch matches the class, the result is null.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import android.content.Context;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.model.SpecialListEntry;
import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.model.project.FavouriteDevice;
import de.ralbetra.homeserver.model.project.MenuItem;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.plugin.PluginInstance;
import de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv.ArchivePicture;
import de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv.CamArchive;
import de.ralbetra.homeserver.plugin.hs_client_quad_meldungsarchive.MessageLog;
import de.ralbetra.homeserver.plugin.hs_client_quad_weather.WeatherStationItem;
import de.ralbetra.homeserver.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory to create a ListAdapter.
 * 
 */
public final class ListAdapterFactory {

    private static final String TAG = Log.getLogTag(ListAdapterFactory.class);

    /**
     * Get ListAdapter for given model type.
     * @param context
     *            Application Context
     * @param classRef
     *            Type of the Data Model located in the list
     * @param data
     *            List elements
     * @param linesStartingAt0
     *            Description of line layout
     * @return ArrayAdapter for ListView
     */
    public static GridCustomListArrayAdapter getListAdapter(final Context context,
            final Class classRef, final List data, final ListLine... linesStartingAt0) {

        // Stays null unless one of the class checks below matches, so an unknown model class makes
        // the method return null.
        GridCustomListArrayAdapter result = null;

        // Classes are compared with equals, so a subclass of a listed model does not match its
        // branch.
        if (MenuItem.class.equals(classRef)) {
            // The first line layout sets how many tiles make up one row, so linesStartingAt0 must
            // hold at least one element. An empty array fails here with an index error.
            int tiles = linesStartingAt0[0].listOfTiles.size();
            List<List<MenuItem>> menu = new ArrayList<List<MenuItem>>();
            // With zero tiles no rows are built, and the adapter gets an empty outer list.
            if (tiles > 0) {
                // The index advances inside the inner loop, once per tile slot, so each pass of
                // this loop takes the next block of items.
                for (int i = 0; i < data.size();) {
                    List<MenuItem> line = new ArrayList<MenuItem>();
                    // The tile itself is only counted, not read. Example: 7 items and 3 tiles give
                    // the rows [0,1,2], [3,4,5] and [6], after which i is 9 and the loop stops.
                    for (@SuppressWarnings("unused")
                    ListElement tile : linesStartingAt0[0].listOfTiles) {
                        // The last row is left short rather than padded, so it can hold fewer
                        // items than there are tiles.
                        if (i < data.size()) {
                            line.add((MenuItem) data.get(i));
                        }
                        // Increments even past the end of the data, which is what ends the outer
                        // loop after a partial last row.
                        ++i;
                    }
                    menu.add(line);
                }
            }
            // The menu adapter gets rows of items, not the flat list.
            result = new MenuListArrayAdapter(context, linesStartingAt0, menu);
        } else if (Device.class.equals(classRef)) {
            result = new DeviceListArrayAdapter(context, linesStartingAt0, data);
        } else if (Profile.class.equals(classRef)) {
            // add edit field
            data.add(new SpecialListEntry(SpecialListEntry.Purpose.EDIT));
            // add a new field
            data.add(new SpecialListEntry(SpecialListEntry.Purpose.ADD));
            // assign the adapter
            result = new ProfileListArrayAdapter(context, linesStartingAt0, data);
        } else if (SystemPagePresenter.Entry.class.equals(classRef)) {
            result = new SystemPageArrayAdapter(context, linesStartingAt0, data);
        } else if (ProfileEntryPresenter.ProfileMaskEntry.class.equals(classRef)) {
            result = new ProfileMaskListArrayAdapter(context, linesStartingAt0, data);
        } else if (ProfileEntryPresenter.ProfileSettingsEntry.class.equals(classRef)) {
            result = new ProfileSettingsListArrayAdapter(context, linesStartingAt0, data);
        } else if (FavouriteDevice.class.equals(classRef)) {
            result = new FavouritesListArrayAdapter(context, linesStartingAt0, data);
        } else if (PluginInstance.class.equals(classRef)) {
            result = new PluginInstanceArrayAdapter(context, linesStartingAt0, data);
        } else if (PluginEntry.class.equals(classRef)) {
            result = new PluginEntrySubNaviArrayAdapter(context, linesStartingAt0, data);
        } else if (MessageLog.class.equals(classRef)) {
            result = new MessageLogArrayAdapter(context, linesStartingAt0, data);
        } else if (FloorPresenter.FloorAdapterEntryType.class.equals(classRef)) {
            // This adapter is built from the activity singleton rather than the given context, and
            // it takes the data before the line layouts.
            result = new FloorArrayAdapter(HomeServerActivity.getInstance(), data, linesStartingAt0);
        } else if (WeatherStationItem.class.equals(classRef)) {
            // Same row grouping as the menu branch, counting tile slots with an index instead of
            // iterating the tiles.
            int tiles = linesStartingAt0[0].listOfTiles.size();
            List<List<WeatherStationItem>> menu = new ArrayList<List<WeatherStationItem>>();
            // Unlike the menu branch, a null data list is tolerated here and gives an empty row
            // list.
            if (tiles > 0 && data != null) {
                for (int i = 0; i < data.size();) {
                    List<WeatherStationItem> line = new ArrayList<WeatherStationItem>();
                    for (int k = 0; k < tiles; k++) {
                        if (i < data.size()) {
                            line.add((WeatherStationItem) data.get(i));
                        }
                        ++i;
                    }
                    menu.add(line);
                }
            }
            // The weather adapter takes the rows before the line layouts.
            result = new WeatherStationArrayAdapter(context, menu, linesStartingAt0);
        }
        return result;
    }

    /**
     * Get ListAdapter for CamArchive.
     * @param activity
     *            Application Activity
     * @param classRef
     *            Type of the Data Model located in the list
     * @param data
     *            Data for CamArchive
     * @param linesStartingAt0
     *            Description of line layout
     * @return ArrayAdapter for ListView
     */
    public static CamArchiveListArrayAdapter getListAdapter(final HomeServerActivity activity,
            final Class<?> classRef, final CamArchive data, final ListLine... linesStartingAt0) {

        // Stays null unless the class passed in is CamArchive.
        CamArchiveListArrayAdapter result = null;

        if (CamArchive.class.equals(classRef)) {
            // Row width is the tile count of the first line layout, as in the other overload.
            int tiles = linesStartingAt0[0].listOfTiles.size();
            List<List<ArchivePicture>> lists = new ArrayList<List<ArchivePicture>>();
            if (tiles > 0) {
                // The picture list is checked for null on every pass, and a null list gives no
                // rows. Example: 5 pictures and 2 tiles give [0,1], [2,3] and [4].
                for (int i = 0; data.archivPics != null && i < data.archivPics.size();) {
                    List<ArchivePicture> line = new ArrayList<ArchivePicture>();
                    for (int k = 0; k < tiles; k++) {
                        if (i < data.archivPics.size()) {
                            line.add(data.archivPics.get(i));
                        }
                        ++i;
                    }
                    lists.add(line);
                }
            }
            // Both the grouped rows and the whole archive object are passed on. The activity
            // singleton is used, not the activity parameter.
            result = new CamArchiveListArrayAdapter(HomeServerActivity.getInstance(), lists, data, linesStartingAt0);
        }

        return result;
    }

}
