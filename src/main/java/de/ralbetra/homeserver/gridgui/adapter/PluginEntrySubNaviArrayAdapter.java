package de.ralbetra.homeserver.gridgui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.model.GuiBackground;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.plugin.PluginInstance;
import de.ralbetra.homeserver.plugin.PluginPresenter;
import de.ralbetra.homeserver.util.Constants;

import java.util.List;

/**
 * <p>
 * A customized array-adapter for presenting lists of {@link PluginEntry}s.
 */

public final class PluginEntrySubNaviArrayAdapter
        extends GridCustomListArrayAdapter<PluginEntry> {
    /**
     * to redirect to the current selected list entry
     */
    private PluginPresenter presenter;

    /**
     * to indicate selected item
     */
    private int selectedItem = 0;

    /*
     * width of the first element of the first tile
     */
    public int elementeWidth = listLine.listOfTiles.get(0).elements.get(0).area.width;

    /**
     * to determine if diagram
     */
    public boolean isDiagram = false;

    /* ********************************************************************* */
    /* constructors */
    /* ********************************************************************* */

    /**
     * <p>
     * Constructor for {@link PluginEntrySubNaviArrayAdapter}.
     *
     * @param context   the {@link Context} in which his adapter is used
     * @param listLines the {@link ListLine}s to render grouped items
     * @param items     the {@link PluginEntry} items to render
     */
    public PluginEntrySubNaviArrayAdapter(Context context, ListLine[] listLines, List<PluginEntry> items) {
        // The final argument is passed as false here; its meaning is defined by the base adapter.
        super(context, listLines, items, false);
    }

    /* ********************************************************************* */
    /* overwritten/implemented methods */
    /* ********************************************************************* */

    @Override
    protected PluginEntry getEmptyModel() {
        // Placeholder entry for padding rows; its empty name keeps getViewInternal from attaching
        // a click overlay to it.
        return new PluginEntry(0, "");
    }

    /**
     * Builds a fresh row layout on every call rather than reusing a recycled view, so per-row
     * listeners never carry over between positions.
     */
    @Override
    public View getViewInternal(final int position) {
        final CustomGridLayout convertView =
                new CustomGridLayout(HomeServerActivity.getInstance());
        // Row heights cycle through listLine.height, e.g. with three heights position 4 takes
        // height[1].
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                listLine.height[position % listLine.height.length]));

        final PluginEntry pluginEntry = getItem(position);
        final String name = pluginEntry.getName();

        // Each tile draws its own odd/even background, its elements, and either the selection
        // overlay or a click overlay.
        for (final ListElement tile : listLine.listOfTiles) {
            /* draw standard odd / even background */
            if (position % 2 != 0) {
                GridUiBuilder.drawUiElement(new GuiBackground(tile.area, listLine.backgroundName, null),
                        convertView);
            } else {
                GridUiBuilder.drawUiElement(new GuiBackground(tile.area,
                        listLine.backgroundNameAlternative, null), convertView);
            }

            for (final GuiElement element : tile.elements) {
                if ("text".equals(element.id)) {
                    // The template element is copied so writing the entry name does not alter the
                    // shared layout model used by other rows.
                    final GuiText copyText = new GuiText((GuiText) element);
                    copyText.text = name;
                    GridUiBuilder.drawUiElement(copyText, convertView);
                    continue;
                }

                GridUiBuilder.drawUiElement(element, convertView);
            }

            // The selected row gets the overlay icon and no click overlay, so tapping it again
            // does nothing.
            if (selectedItem == position) { // highlight selected item!
                GridUiBuilder.drawUiElement(new GuiBackground(tile.area,
                                Constants.getInstance().ICON_OVERLAY, null),
                        convertView);

            } else {
                // Rows with an empty name, such as the placeholder from getEmptyModel, are not
                // clickable.
                if (!"".equals(name)) {
                    final CustomOnClickListener click = new CustomOnClickListener() {
                        @Override
                        public void afterClick(View v) {
                            // This cast assumes entries of a diagram sub navigation are
                            // PluginInstance objects; any other PluginEntry would throw
                            // ClassCastException.
                            if (GridUiController.getInstance().isDiagramOnPhone && isDiagram) {
                                // to connect diagram subNavi with Diagramview
                                GridUiController.getInstance().showPlugIn(((PluginInstance) pluginEntry).getInstanceId(), 0);
                            }
                            else {
                                // Requires setPresenter to have been called before the first
                                // click, otherwise presenter is null.
                                presenter.moveCursorToPos(position);
                            }
                            // Only the stored index changes; the highlight moves once the list
                            // redraws its rows.
                            selectedItem = position;
                        }
                    };

                    GridUiBuilder.addOnClickOverlay(click, convertView, tile.area,
                            tile.onClickOverlay);
                }
            }
        }
        return convertView;
    }

    /* ********************************************************************* */
    /* setter and getter */
    /* ********************************************************************* */

    /**
     * <p>
     * Sets the {@link PluginPresenter}.
     *
     * @param presenter the {@link PluginPresenter}
     */
    public void setPresenter(PluginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * <p>
     * set selected item
     *
     * @param position the position of item
     */
    public void setSelectedItem(int position) {
        // Out-of-range positions, including negatives and any position on an empty list, are
        // ignored and the previous selection is kept.
        if (position >= 0 && position <= getCount() - 1) {
            this.selectedItem = position;
        }
    }
}
