package de.ralbetra.homeserver.gridgui.engine;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.adapter.GridCustomListArrayAdapter;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomListView;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.plugin.PluginInstance;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.ViewUtils;

import java.util.ArrayList;
import java.util.Map;

/** The {@code GridContentPresenter} is responsible for the presentation of the lists
 *  and the plugin-views with all of their data. The lists and plugin-classes instantiate methods here
 *  at this class and when all of the data exists, this presenter puts them down on the screen.
 *
 *  @see PluginUiPresenter
 *  @see de.ralbetra.homeserver.gridgui.views.CustomListView
 */
public class GridContentPresenter {

    static final String TAG = Log.getLogTag(GridContentPresenter.class);
    /**
     * Singleton-GridContentPresenter instance
     */
    public static volatile GridContentPresenter instance;
    /**
     * Rectangular area of the contentlist
     */
    private Area contentArea;

    /**
     * The list of available PluginViews
     */
    private final ArrayList<PluginUiPresenter> pluginViews = new ArrayList<PluginUiPresenter>();

    /**
     * Common Listview to show the {@link GridCustomListArrayAdapter}
     */
    private CustomListView contentListView;

    /**
     * true if a plugin is shown and false if normal status
     */
    public boolean pluginIsShown;

    /**
     * true if the content list area covers the plugin area, so list and plugins share one area
     */
    public boolean isOneQuadrant = true;

    /**
     * singleton instantiation
     *
     * @return {@link GridContentPresenter} singleton instance
     */
    public static synchronized GridContentPresenter getInstance() {
        if (instance == null) {
            instance = new GridContentPresenter();
        }
        return instance;
    }

    /**
     * Add a {@link PluginUiPresenter} to the UI and add the View to the GridLayout.
     *
     * @param area              area of the {@link PluginUiPresenter}
     * @param sectionWrapper    the {@link CustomGridLayout} to contain the created Plugins
     * @param pluginObjects     a mapping of UI-names to their corresponding instances
     */
    public void addPluginView(Area area, final CustomGridLayout sectionWrapper, Map<String, PluginInstance> pluginObjects) {
        if (area != null) {
            // Must run after appendContentList, since contentArea is only set there and is null
            // before it. Each added plugin overwrites the flag, so the last plugin added decides
            // whether list and plugins share one area.
            this.isOneQuadrant = this.contentArea.covers(area);
            // The current list size becomes the new plugin's index, so the first plugin gets 0 and
            // indices match positions in pluginViews.
            PluginUiPresenter layoutInterface = new PluginUiPresenter(area, pluginObjects, pluginViews.size());
            pluginViews.add(layoutInterface);
            sectionWrapper.addView(layoutInterface.getPluginView());
            layoutInterface.initialReset();
            // Runs after initialReset, so the command that reset records in the history manager is
            // removed again.
            ManagerFactory.getHistoryManager().removeCurrentCommand();

            // When list and plugin share one area, the plugin starts hidden and the list is shown
            // first; switchToPlugin makes it visible later.
            if (isOneQuadrant) {
                layoutInterface.getPluginView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fade in the view when the content is changed
     *
     * @param view         : View to be shown with a fade in animation
     */
    private void animateIn(View view) {
        Animation animIn = AnimationUtils.loadAnimation(HomeServerActivity.getInstance(), android.R.anim.fade_in);
        view.startAnimation(animIn);
    }

    /**
     * Append the content of the List to the layout.
     *
     * @param area             area of the List
     * @param sectionWrapper   the {@link CustomGridLayout} to contain the created Plugins
     */
    public void appendContentList(Area area, CustomGridLayout sectionWrapper) {
        if (area != null) {
            // Set the common used rectangular area to hold the CustomListView in total size
            contentArea = area;
            contentListView = new CustomListView(HomeServerActivity.getInstance());
            contentListView.setLayoutParams(CustomGridLayout.getNewLayoutParams(area.width, area.height));
            ((FrameLayout.LayoutParams) contentListView.getLayoutParams()).topMargin = area.y;
            ((FrameLayout.LayoutParams) contentListView.getLayoutParams()).leftMargin = area.x;
            sectionWrapper.addView(contentListView);
        }
    }

    /**
     * Get the centrally defined CustomList
     *
     * @return the content list
     */
    public CustomListView getContentListView() {
        return contentListView;
    }

    /**
     * Get the current list position
     *
     * @return position of the first visible item, 0 if there is no list
     */
    public int getListPosition() {
        return contentListView != null ? contentListView.getFirstVisiblePosition() : 0;
    }

    /**
     * Get the singular instantiated Plugin UI elements
     *
     * @param aPosition    the plugin position in the plugin list
     * @return the requested PluginUiPresenter, or null if there are no plugins
     * @throws IndexOutOfBoundsException
     */
    public PluginUiPresenter getPluginUiPresenter(int aPosition) throws IndexOutOfBoundsException {
        PluginUiPresenter res = null;

        // Only an empty list gives null; with plugins present, a position outside 0..size-1 still
        // throws IndexOutOfBoundsException.
        if (pluginViews.size() > 0) {
            res = pluginViews.get(aPosition);
        }
        return res;
    }

    /**
     * Notify the adapter of the list that its data has changed
     */
    public void notifyDataSetChanged() {
        // Throws NullPointerException if appendContentList has not yet created the list view.
        if (contentListView.getAdapter() != null) {
            // The cast only works for ArrayAdapter subclasses such as GridCustomListArrayAdapter,
            // the type setNewListAdapter takes.
            ArrayAdapter adapter = (ArrayAdapter) contentListView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reset the presenter to default values
     */
    public void resetPresenter() {
        // Only the static reference is replaced; callers that still hold the old presenter keep
        // its views and plugins.
        instance = new GridContentPresenter();
    }

    /**
     * Scroll to the given list position
     *
     * @param listPosition : the position for the list to scroll to: 0 is first item
     */
    public void setListPosition(int listPosition) {
        contentListView.setSelectionFromTop(listPosition, 0);
    }

    /**
     * Set the {@link android.widget.ListAdapter} for the {@link #contentListView}.
     *
     * @param adapter                Adapter to be shown in the list
     */
    public void setNewListAdapter(GridCustomListArrayAdapter<?> adapter) {
        // Only in the shared-area layout does showing the list mean hiding every plugin; with
        // separate areas both stay visible.
        if (isOneQuadrant) {
            for (PluginUiPresenter pluginView : pluginViews) {
                pluginView.getPluginView().setVisibility(View.GONE);
            }
            contentListView.setVisibility(View.VISIBLE);
        }

        // Item views are unbound before the adapter is replaced, so their old bindings do not stay
        // attached.
        ViewUtils.unbindListItems(contentListView);

        // Set the new adapter
        contentListView.setAdapter(adapter);
        contentListView.invalidate();

        animateIn(contentListView);
    }

    /**
     * Tell the refresh loading circle to be visible or invisible
     *
     * @param position       plugin number in list to show/hide loading circles
     * @param isVisible      true if visible and false if not
     */
    public void showLoadingScreenOnPluginOnPosition(int position, boolean isVisible) {
        // Checking both bounds turns an out-of-range position into a silent no-op instead of an
        // exception.
        if ((position > -1) && (pluginViews != null) && (position < pluginViews.size())) {
            pluginViews.get(position).showLoadingScreenOn(isVisible);
        }
    }

    /**
     * Tell the refresh loading circle to be visible or invisible
     *
     * @param pluginUiPresenter    the {@link PluginUiPresenter} to show/hide loading circles
     * @param isVisible            true if visible and false if not
     */
    public void showLoadingScreenOnPluginOnPosition(PluginUiPresenter pluginUiPresenter, boolean isVisible) {
        try {
            if (pluginUiPresenter != null) {
                // indexOf returns -1 for a presenter that is not in the list, and get(-1) then
                // throws; the catch below logs this instead of passing it on.
                PluginUiPresenter somePlugin = pluginViews.get(pluginViews.indexOf(pluginUiPresenter));
                somePlugin.showLoadingScreenOn(isVisible);
            }
        } catch (Exception e) {
            Log.e(TAG, "LOG00370:", e);
        }
    }

    /**
     * Get the list of plugins contained in the current screen and switch the
     * visibility of the Pagelayout containing the plugin and content list
     *
     * @param aPluginPosition  plugin number in list
     */
    public void switchToPlugin(int aPluginPosition) {
        // Positions past the end are clamped to the last plugin, for example 5 with 3 plugins
        // becomes 2. With no plugins this gives -1, and get then throws when isOneQuadrant is
        // true.
        if (aPluginPosition >= pluginViews.size())
            aPluginPosition = pluginViews.size() - 1;

        // With separate areas the plugin is already on screen, so nothing is switched and
        // pluginIsShown stays unchanged.
        if (isOneQuadrant) {
            PluginUiPresenter pluginView = pluginViews.get(aPluginPosition);

            pluginView.getPluginView().setVisibility(View.VISIBLE);
            contentListView.setVisibility(View.GONE);
            pluginIsShown = true;
        }
    }
}
