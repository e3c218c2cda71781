/*
 * Draws the rows of a floor and room listing. Each FloorAdapterEntry becomes a fresh grid layout
 * built from the ListLine that matches its type, with the entry's name written into the tile
 * element whose id is "text". Row height and background come from the first list line and
 * alternate by position, while the tiles come from the type-specific line. Room and section rows
 * with a non-empty name get a click overlay that opens the room's devices or the section's own
 * floor page; floor rows are headers only.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.adapter.FloorPresenter.FloorAdapterEntry;
import de.ralbetra.homeserver.gridgui.adapter.FloorPresenter.FloorAdapterEntryType;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.model.GuiBackground;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.PageType;
import de.ralbetra.homeserver.model.project.Room;
import de.ralbetra.homeserver.util.HomeServerProperties;

import java.util.List;

public final class FloorArrayAdapter extends GridCustomListArrayAdapter<FloorAdapterEntry> {

    private final ListLine listLineFloor;
    private final ListLine listLineRoom;
    private final ListLine listLineSection;

    /**
     * Expects at least three list lines, in the order floor, room, section; fewer throws
     * ArrayIndexOutOfBoundsException. The first one also serves as the parent's listLine.
     */
    public FloorArrayAdapter(Context context, List<FloorAdapterEntry> model, ListLine... listLines) {
        super(context, listLines, model, true);

        // These fields are still null while the parent constructor runs rebuildAdapterData, so
        // nothing reached from there may use them; getEmptyModel below does not.
        this.listLineFloor = listLines[0];
        this.listLineRoom = listLines[1];
        this.listLineSection = listLines[2];
    }

    /**
     * Blank padding rows are floor entries, so they never get a click overlay.
     */
    @Override
    protected FloorAdapterEntry getEmptyModel() {
        return new FloorAdapterEntry(FloorAdapterEntryType.FLOOR, new Room());
    }

    @Override
    public View getViewInternal(int position) {
        final CustomGridLayout itemView = new CustomGridLayout(HomeServerActivity.getInstance());

        final FloorAdapterEntry entry = this.getItem(position);
        ListLine listLine = null;

        // row heights repeat cyclically over the configured heights
        itemView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, this.listLine.height[position % this.listLine.height.length]));

        String text;

        // Names starting with "#" are localization keys resolved through the language manager; a
        // null name becomes empty text, which also suppresses the click overlay below.
        if (entry.room.getName() != null) {

            if (entry.room.getName().startsWith("#")) {
                text = ManagerFactory.getLanguageManager().getLocalization(entry.room.getName());
            } else {
                text = entry.room.getName();
            }
        }

        else {
            text = "";
        }

        // An entry type without a case here leaves listLine null, and the row is returned as an
        // empty layout of the configured height.
        switch (entry.type) {

            case FLOOR:
                listLine = this.listLineFloor;

                break;

            case ROOM:
                listLine = this.listLineRoom;

                break;

            case SECTION:
                listLine = this.listLineSection;

                break;
        }

        if (listLine != null) {

            for (ListElement drawingTile : listLine.listOfTiles) {

                // Odd positions use backgroundName and even positions use
                // backgroundNameAlternative, both from the first list line; position 0 therefore
                // gets the alternative.
                GridUiBuilder.drawUiElement(position % 2 != 0 ? new GuiBackground(drawingTile.area, this.listLine.backgroundName) : new GuiBackground(drawingTile.area,
                                                    this.listLine.backgroundNameAlternative), itemView);

                for (GuiElement element : drawingTile.elements) {

                    // Only elements with id "text" receive the row's name; the text is written
                    // into that element object itself just before it is drawn.
                    if ("text".equals(element.id)) {

                        GuiText guiText = (GuiText) element;
                        guiText.text = text;

                        GridUiBuilder.drawUiElement(guiText, itemView);
                    } else {
                        GridUiBuilder.drawUiElement(element, itemView);
                    }
                }

                if (!("".equals(text))) {
                    // Overlays are added per tile, so a row whose line has several tiles gets one
                    // listener per tile.
                    if (entry.type != FloorAdapterEntryType.FLOOR) {

                        GridUiBuilder.addOnClickOverlay(new CustomOnClickListener() {

                            @Override
                            public void afterClick(final View v) {
                                GridUiController gridUiController = GridUiController.getInstance();

                                // A room opens the Devices page for its device group id; a section
                                // reopens the Floors page at its own id with hierarchic set to
                                // true.
                                if (entry.type == FloorAdapterEntryType.ROOM) {
                                    HomeServerProperties parameters = new HomeServerProperties();
                                    parameters.put("id", entry.room.deviceGroupId);

                                    gridUiController.showNewContent(PageType.Devices, parameters);
                                } else if (entry.type == FloorAdapterEntryType.SECTION) {
                                    HomeServerProperties parameters = new HomeServerProperties();
                                    parameters.put("id", entry.room.id);
                                    parameters.put("hierarchic", true);

                                    gridUiController.showNewContent(PageType.Floors, parameters);
                                }
                            }
                        }, itemView, drawingTile.area, drawingTile.onClickOverlay);
                    }
                }
            }
        }

        return itemView;
    }
}
