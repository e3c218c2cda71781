/*
 * Shows the weather station items as a list inside a container that the grid UI hands to it.
 * startTheEngine must run first. It creates the list view, records the container's layout width
 * and height as the content area, and then calls renderPluginEntry. renderPluginEntry looks up two
 * list line layouts for that area and binds an adapter over the items to the list view. The
 * presenter keeps its own list of items, separate from the one it was given.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_weather;

import android.view.ViewGroup;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.adapter.GridCustomListArrayAdapter;
import de.ralbetra.homeserver.gridgui.adapter.ListAdapterFactory;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.engine.UiIntegrator;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomListView;
import de.ralbetra.homeserver.plugin.PluginPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the weather station.
 */
public class CQuadWeatherStationPresenter extends PluginPresenter {

    public List<WeatherStationItem> weatherStationItems;

    private CustomListView listView;
    /**
     * Holds the current screen area model for size and position informations
     */
    private Area contentArea;

    /**
     * A null list becomes an empty one, so the adapter factory is never handed null items; a
     * non-null list is copied into a new ArrayList.
     */
    public CQuadWeatherStationPresenter(List<WeatherStationItem> weatherStationItems) {
        super(null);

        if (weatherStationItems != null) {
            this.weatherStationItems = new ArrayList<>(weatherStationItems);
        }
        else {
            this.weatherStationItems = new ArrayList<>();
        }
    }

    @Override
    public boolean hasSubNavi() {
        return false;
    }

    @Override
    public void renderPluginEntry() {
        UiIntegrator integrator = GridUiController.getInstance().getIntegrator();

        if (null != integrator) {
            // Both list line layouts are resolved against the current content area, which stays
            // null until startTheEngine has run with a container; both are passed to the adapter
            // factory together with the item type.
            ListLine listLine = integrator.getListLine("plugin_info_panels", contentArea);
            ListLine listLineMulti = integrator.getListLine("plugin_info_panels_multi", contentArea);

            HomeServerActivity haActivity = HomeServerActivity.getInstance();

            if (null != haActivity) {
                GridCustomListArrayAdapter listAdapter = ListAdapterFactory.getListAdapter(haActivity, WeatherStationItem.class, weatherStationItems, listLine, listLineMulti);
                // If the factory returns no adapter, or no list view has been created yet, nothing
                // is bound and the call has no visible effect.
                if (null != listAdapter && null != listView) {
                    listView.setAdapter(listAdapter);
                    listView.invalidate();
                }
            }
        }
    }

    @Override
    public void startTheEngine(ViewGroup containerLayout, int entryPosition) {
        this.entryPosition = entryPosition;

        HomeServerActivity ha = HomeServerActivity.getInstance();

        // With no activity or no container, neither a new view nor a new area is created, yet
        // renderPluginEntry still runs and binds only to a list view left from an earlier call.
        if (null != ha && containerLayout != null) {
            listView = new CustomListView(ha);
            // set the size for this presenter

            contentArea = new Area(0, 0, containerLayout.getLayoutParams().width, containerLayout.getLayoutParams().height);
            // add the presenter view

            containerLayout.removeAllViews();
            // The container's previous children are removed first, so the list view is its only
            // child.
            containerLayout.addView(listView);
        }

        renderPluginEntry();
    }

    @Override
    public void stopTheEngine() {
        // do nothing
    }

    @Override
    public String toString() {
        return "CQuadWeatherStationPresenter{" +
            "\nsuper=" + super.toString() +
            ",\nweatherStationItems=" + weatherStationItems +
            ",\nlistView=" + listView +
            ",\ncontentArea=" + contentArea +
            '}';
    }
}
