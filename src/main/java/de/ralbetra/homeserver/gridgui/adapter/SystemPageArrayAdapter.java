/*
 * Renders each system-page Entry as one grid row built from list-line tile definitions.
 * getViewInternal picks the tile set by entry type and draws an alternating background for each
 * tile. It fills the "text" element with the entry's label, localizing keys that start with "#",
 * and enables or disables the text and the icon depending on the entry type and the favourite
 * mode. A click overlay carrying the entry's listener is added only over tiles whose text is
 * drawn, non-empty and enabled. Labels and enabled states are recomputed on every call, so a
 * redraw after a setting changes shows the new state.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.adapter.SystemPagePresenter.Entry;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.model.GuiBackground;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.manager.FavouriteManager;
import de.ralbetra.homeserver.manager.LanguageManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.util.Log;

import java.util.List;

public final class SystemPageArrayAdapter extends GridCustomListArrayAdapter<Entry> {

    // /////////////////////////////////////////////////////////////////////////
    // Constants
    // /////////////////////////////////////////////////////////////////////////
    private static final String TAG = Log.getLogTag(ListAdapterFactory.class);

    // /////////////////////////////////////////////////////////////////////////
    // Members
    // /////////////////////////////////////////////////////////////////////////
    private final ListLine subLine;

    // /////////////////////////////////////////////////////////////////////////
    // Constructors
    // /////////////////////////////////////////////////////////////////////////
    public SystemPageArrayAdapter(Context context, ListLine[] newLine, List<Entry> newEntries) {
        // Needs at least two list lines: the first becomes listLine in the parent, and the second
        // is kept as the tile set for entries of type DEACTIVATES_ON_FAVOURITES.
        super(context, newLine, newEntries, false);
        subLine = newLine[1];
    }

    // /////////////////////////////////////////////////////////////////////////
    // Implementation of super-class abstract methods
    // /////////////////////////////////////////////////////////////////////////
    @Override
    protected Entry getEmptyModel() {
        // Placeholder for empty cells: its name is empty and its listener null, so getViewInternal
        // draws backgrounds and an empty text but adds no click overlay.
        return new Entry("", Entry.Type.NORMAL, null);
    }

    @SuppressWarnings("boxing")
    @Override
    public View getViewInternal(int position) {
        CustomGridLayout layout = new CustomGridLayout(HomeServerActivity.getInstance());
        // Row height cycles through listLine.height by position; with heights {60, 80}, position 3
        // uses index 3 % 2 = 1, giving 80.
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, listLine.height[position % listLine.height.length]));
        Entry entry = getItem(position);
        String text = entry.getName();
        // getName returns stored names such as "#System.Profiles" unchanged for normal and
        // deactivated entries, so keys marked with a leading "#" are resolved here, while toggle
        // labels arrive already localized.
        if (text.startsWith("#")) {
            LanguageManager lm = ManagerFactory.getLanguageManager();
            text = lm.getLocalization(text);
        }

        List<ListElement> listOfLines;
        // Only DEACTIVATES_ON_FAVOURITES entries use the second list line's tiles; every other
        // type uses the first line's tiles.
        if (entry.type == Entry.Type.DEACTIVATES_ON_FAVOURITES) {
            listOfLines = subLine.listOfTiles;
        } else {
            listOfLines = listLine.listOfTiles;
        }

        for (ListElement line : listOfLines) {
            // Background
            if (position % 2 != 0) {
                // Odd positions use backgroundName and even positions use
                // backgroundNameAlternative, which gives striped rows.
                GridUiBuilder.drawUiElement(new GuiBackground(line.area, listLine.backgroundName), layout);
            } else {
                GridUiBuilder.drawUiElement(new GuiBackground(line.area, listLine.backgroundNameAlternative), layout);
            }
            // Reset for each tile, so a tile without a "text" element never gets a click overlay.
            TextView textView = null;
            for (GuiElement element : line.elements) {
                FavouriteManager favouriteManager = ManagerFactory.getFavouriteManager();
                if ("text".equals(element.id)) { //$NON-NLS-1$
                    // The text model is copied before its text is set, so the shared tile
                    // definition is not overwritten by this row's label.
                    GuiText textElem = new GuiText((GuiText)element);
                    textElem.text = text;
                    textView = (TextView)GridUiBuilder.drawUiElement(textElem, layout);
                    // Disabled when the entry is DEACTIVATED, or when it is
                    // DEACTIVATES_ON_FAVOURITES and favourite mode is on; the icon below follows
                    // the same rule.
                    if ((entry.type == Entry.Type.DEACTIVATES_ON_FAVOURITES && favouriteManager.isFavouriteMode()) || entry.type == Entry.Type.DEACTIVATED) {
                        textView.setEnabled(false);
                    } else {
                        textView.setEnabled(true);
                    }
                } else if ("icon".equals(element.id)) {
                    View iconView = GridUiBuilder.drawUiElement(element, layout);

                    if ((entry.type == Entry.Type.DEACTIVATES_ON_FAVOURITES && favouriteManager.isFavouriteMode()) || entry.type == Entry.Type.DEACTIVATED) {
                        iconView.setEnabled(false);
                    } else {
                        iconView.setEnabled(true);
                    }
                } else {
                    GridUiBuilder.drawUiElement(element, layout);
                }
            }
            // A disabled or empty label leaves the tile without an overlay, so the version row and
            // rows blocked by favourite mode ignore clicks.
            if (text != null && text.length() != 0 && textView != null && textView.isEnabled()) {
                GridUiBuilder.addOnClickOverlay(entry.onClickListener, layout, line.area, line.onClickOverlay);
            }
        }

        return layout;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder(100);
        str.append("SystemPageArrayAdapter").append("{\n").append("super=").append(super.toString()).append(",\n").append("subLine=").append(this.subLine).append('}'); //$NON-NLS-1$

        return str.toString();
    }

} // of class
