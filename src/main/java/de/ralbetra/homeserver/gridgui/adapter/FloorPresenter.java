/*
 * Flattens a tree of floors and rooms into the typed row list that FloorArrayAdapter draws.
 * Invisible nodes are dropped together with everything beneath them. In hierarchic mode each
 * visible root floor is followed only by its visible direct children, with sub-floors typed
 * SECTION. Otherwise the whole visible tree is walked depth-first, and every floor becomes a FLOOR
 * header followed by its contents.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import de.ralbetra.homeserver.model.project.Floor;
import de.ralbetra.homeserver.model.project.Room;

import java.util.ArrayList;
import java.util.List;

public final class FloorPresenter {

    /**
     * Example: visible floor A holds room R and floor B, and B holds room S. Hierarchic mode gives
     * FLOOR A, ROOM R, SECTION B; flat mode gives FLOOR A, ROOM R, FLOOR B, ROOM S. A root that is
     * a plain room yields a single ROOM entry.
     */
    private static void addFloorToList(Room model, List<FloorAdapterEntry> outModel, boolean skipVisibleChecks, boolean hierarchicView) {
        if (!model.isVisible()) {
            return;
        }

        if (model instanceof Floor) {
            outModel.add(new FloorAdapterEntry(FloorAdapterEntryType.FLOOR, model));

            for (Room child : ((Floor) model).children) {
                if (hierarchicView) {
                    // In hierarchic mode a child is listed only when skipVisibleChecks is true and
                    // the child is visible; the one caller here always passes true.
                    if (skipVisibleChecks && child.isVisible()) {
                        if (child instanceof Floor) {
                            outModel.add(new FloorAdapterEntry(FloorAdapterEntryType.SECTION, child));
                        } else {
                            outModel.add(new FloorAdapterEntry(FloorAdapterEntryType.ROOM, child));
                        }
                    }
                } else if (child.isVisible()) {
                    FloorPresenter.addFloorToList(child, outModel, skipVisibleChecks, hierarchicView);
                }
            }
        } else if (model instanceof Room) {
            outModel.add(new FloorAdapterEntry(FloorAdapterEntryType.ROOM, model));
        }
    }

    public static List<FloorAdapterEntry> getFloorAdapterEntries(Iterable<Room> model, boolean hierarchicView) {
        List<FloorAdapterEntry> adapterModel = new ArrayList<FloorAdapterEntry>();

        for (Room rootFloor : model) {
            FloorPresenter.addFloorToList(rootFloor, adapterModel, true, hierarchicView);
        }

        return adapterModel;
    }

    public static enum FloorAdapterEntryType {
        FLOOR,
        ROOM,
        SECTION
    }

    public static class FloorAdapterEntry {
        public FloorAdapterEntryType type;
        public Room room;

        public FloorAdapterEntry(FloorAdapterEntryType type, Room room) {
            this.type = type;
            this.room = room;
        }
    }
}
