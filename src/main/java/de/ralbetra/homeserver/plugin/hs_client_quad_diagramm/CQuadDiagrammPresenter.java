package de.ralbetra.homeserver.plugin.hs_client_quad_diagramm;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.adapter.ListAdapterFactory;
import de.ralbetra.homeserver.gridgui.adapter.PluginEntrySubNaviArrayAdapter;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.plugin.PluginInstance;
import de.ralbetra.homeserver.plugin.PluginPresenter;
import de.ralbetra.homeserver.plugin.hs_client_quad_diagramm.model.AutarcDiagramm;
import de.ralbetra.homeserver.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains all the functionality for rendering diagram view and its available sub menu
 * and handling interaction between user and interface
 */
public class CQuadDiagrammPresenter extends PluginPresenter {

    private static final String TAG = Log.getLogTag(CQuadDiagrammPresenter.class);

    /**
     * The content view layout for the plugin
     */
    private CustomGridLayout pluginContentView;

    /**
     * The view for the diagram itself
     */
    private DrawDiagrammView drawDiag;

    /**
     * The id of the plugin instance
     */
    private final int instanceId;

    /**
     * The instance id is kept to mark the matching entry as selected in the phone list.
     */
    public CQuadDiagrammPresenter(List<PluginEntry> entries, int plInstanceId) {
        super(entries);
        this.instanceId = plInstanceId;
    }

    /**
     * Clears the content view and re-adds only the current diagram view; nothing happens until
     * startTheEngine has supplied the content view.
     */
    private void buildViews() {
        if (pluginContentView != null) {
            pluginContentView.removeAllViews();
            if (drawDiag != null) {
                pluginContentView.addView(drawDiag);
            }
        }
    }

    /**
     * If this diagram is on a phone we display the list of diagram instances from the
     * ClientPluginManager.
     * 
     * In all other cases the list adapter of the super class is used.
     * 
     * @see de.ralbetra.homeserver.plugin.PluginPresenter#getListAdapter(de.ralbetra.homeserver.gridgui.model.ListLine)
     */
    @Override
    protected PluginEntrySubNaviArrayAdapter getListAdapter(ListLine listLine) {
        PluginEntrySubNaviArrayAdapter adapter;
        // On a phone the list shows every instance of this plugin rather than the entries of this
        // instance.
        if (GridUiController.getInstance().isDiagramOnPhone) {
            List cQuadDiagrammInstances = ManagerFactory.getClientPluginManager()
                    .getPluginInstancesByPlugin(CQuadDiagramm.class);

            adapter = (PluginEntrySubNaviArrayAdapter) ListAdapterFactory.getListAdapter(
                    HomeServerActivity.getInstance(), PluginEntry.class,
                    new ArrayList<PluginEntry>(cQuadDiagrammInstances), listLine);
            adapter.isDiagram = true;
        }
        else {
            adapter = super.getListAdapter(listLine);
        }
        return adapter;
    }

    /**
     * Prepares the interaction according to the selected diagram type and renders all the views
     * according to their properties
     * 
     * @see de.ralbetra.homeserver.plugin.PluginPresenter#renderPluginEntry()
     */
    @Override
    public void renderPluginEntry() {
        // An empty entry list or an out-of-range position skips rendering but still rebuilds the
        // views below.
        if (pluginEntries.size() > 0 && entryPosition < pluginEntries.size()) {
            AutarcDiagramm autarcDiag = (AutarcDiagramm) pluginEntries.get(entryPosition);
            // Reset abort variable.
            autarcDiag.isCancelled = false;
            if (autarcDiag.lines != null) {

                // The old view's refresh thread and tag registrations are stopped before replacing
                // it, so two views never refresh at once.
                if (drawDiag != null) {
                    drawDiag.stopRefreshThread();
                    drawDiag.unregisterTags();
                }

                HomeServerActivity context = HomeServerActivity.getInstance();
                // Without an activity the previous view stays in drawDiag even though its refresh
                // was stopped.
                if (context != null) {
                    drawDiag = new DrawDiagrammView(context, pluginContentView, autarcDiag, pluginUiPresenter);
                    drawDiag.setOnTouchListener(new View.OnTouchListener() {
                        // The touch is always consumed, even when no diagram view exists.
                        public boolean onTouch(View view, MotionEvent evt) {
                            if (drawDiag != null) {
                                drawDiag.touchHandler(evt);
                            }
                            return true;
                        }
                    });
                }
            }
        }
        else {
            Log.w(TAG, "Not enough parameters in Diagramm");
        }
        // always call it
        buildViews();
    }

    /**
     * @see de.ralbetra.homeserver.plugin.PluginPresenter#startTheEngine(android.view.ViewGroup, int)
     */
    @Override
    public void startTheEngine(ViewGroup pluginViewParent, int selectedEntryPos) {
        this.entryPosition = selectedEntryPos;
        pluginContentView = (CustomGridLayout) pluginViewParent;

        // if on phone set selected item based on current instance id
        if (GridUiController.getInstance().isDiagramOnPhone) {
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    PluginEntry obj = adapter.getItem(i);
                    if (obj instanceof PluginInstance) {
                        // Every matching entry is selected in turn, so the last match wins.
                        if (instanceId == ((PluginInstance) obj).getInstanceId()) {
                            adapter.setSelectedItem(i);
                        }
                    }
                }
            }
        }
        android.util.Log.d("PLUGIN",
                String.format("EntryPosition Before = %d Size = %d", this.entryPosition, pluginEntries.size()));
        // Clamps a too-large position to the last entry; with no entries this gives -1, which
        // renderPluginEntry then rejects.
        if (this.entryPosition > (pluginEntries.size() - 1)) {
            this.entryPosition = pluginEntries.size() - 1;
        }
        renderPluginEntry();
        // renderPluginEntry already builds the views, so this second call only repeats the same
        // layout.
        buildViews();
    }

    /**
     * @see de.ralbetra.homeserver.plugin.PluginPresenter#stopTheEngine()
     */
    @Override
    public void stopTheEngine() {
        if (drawDiag != null) {
            drawDiag.stopRefreshThread();
            drawDiag.unregisterTags();
        }
    }
}
