/*
 * Renders the profile list as grid rows built from ListLine tiles. Its items are stored Profile
 * objects, SpecialListEntry buttons and plain Entity placeholders. getViewInternal picks the
 * normal or the edit tile set from isInEditMode, draws an alternating background, and passes the
 * row to addProfileItem or addSpecialListItem according to the item's type. Small listener classes
 * attached as click overlays handle the actions. A profile click connects or opens the profile
 * mask, the EDIT entry flips edit mode, and the delete icon removes the profile from the manager
 * and from this adapter. Toggling edit mode calls notifyDataSetChanged, so visible rows are
 * rebuilt with the other tile set.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.model.GuiBackground;
import de.ralbetra.homeserver.gridgui.model.GuiButton;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.manager.LanguageManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.Entity;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.model.SpecialListEntry;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.DialogHelper;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NetworkUtils;

import java.util.List;

/**
 * <p>
 * A customized array-adapter for presenting lists of {@link Entity}s.
 * </p>
 */
public final class ProfileListArrayAdapter extends GridCustomListArrayAdapter<Entity> {
    /**
     * Static, so the inner listener classes, including the static OnEditIconClick, can use it as
     * the prefix of their toString output.
     */
    static String TAG = Log.getLogTag(ProfileListArrayAdapter.class);
    /**
     * to replace list with tiles for editMode
     */
    private final ListLine editListLine;
    /**
     * to indicate the asked list should presented in editMode
     */
    private boolean isInEditMode;

    /* ********************************************************************* */
    /* constructors */
    /* ********************************************************************* */
    /**
     * <p>
     * Constructor.
     *
     * @param context     the {@link android.content.Context} in which his adapter is used
     * @param listLines   the {@link ListLine}s to render grouped items
     * @param profileList the {@link Profile} items to render
     */
    public ProfileListArrayAdapter(Context context, ListLine[] listLines,
                                   List<Entity> profileList) {
        super(context, listLines, profileList, false);
        Log.d(TAG, "+ ProfileListArrayAdapter\n"
                + " context       = %1$b\n"
                + " listLines     = %2$d\n"
                + " profileList   = %3$d", context, listLines.length, profileList.size());

        // The second ListLine holds the edit-mode tiles. A listLines array with fewer than two
        // entries makes this line throw ArrayIndexOutOfBoundsException.
        editListLine = listLines[1];
        isInEditMode = false;

        Log.d(TAG, "- ProfileListArrayAdapter");
    }

    /**
     * <p>
     * Add a profile item at the given position
     * </p>
     */
    private void addProfileItem(CustomGridLayout convertView, ListElement tile,
                                final Profile profile) {

        Log.d(TAG, "+ addProfileItem"
                + "\n>convertView = %1$s"
                + "\n>tile        = %2$s"
                + "\n>profile     = %3$s", convertView, tile, profile);

        // A profile whose id is -1 or below gets no text, icons or click overlays. Its row shows
        // only the background drawn by getViewInternal.
        if (profile.getId() > -1) {
            final String name = profile.getName();

            for (final GuiElement element : tile.elements) {
                if ("text".equals(element.id)) {
                    // The name is written into the tile's own GuiText, not into a copy. The layout
                    // element therefore keeps the last drawn name, and each row sets its own name
                    // before drawing.
                    GuiText copyText = (GuiText) element;
                    copyText.text = name;
                    GridUiBuilder.drawUiElement(copyText, convertView);
                } else {
                    GridUiBuilder.drawUiElement(element, convertView);
                }

                // Covers the whole tile area with the profile click listener. What a click does
                // depends on isInEditMode when the click happens, not when the row was drawn.
                GridUiBuilder.addOnClickOverlay(new OnItemClick(profile), convertView,
                        tile.area, tile.onClickOverlay);
            }

            /* check if delete-icon is to draw */
            for (final GuiElement element : tile.elements) {
                // The delete and edit icons are drawn only in edit mode. In normal mode they are
                // skipped, so the tile shows neither icon.
                if ("delete_icon".equals(element.id)) {
                    if (isInEditMode) {
                        GridUiBuilder.drawUiElement(element, convertView);

                        // In demo or monkey mode the delete icon is still drawn but gets no click
                        // overlay, so no profile can be deleted there. The edit icon below has no
                        // such check.
                        if (!Constants.getInstance().DEMO_MODE
                                && !Constants.getInstance().MONKEY_MODE) {
                            GuiButton button = (GuiButton) element;
                            GridUiBuilder.addOnClickOverlay(new OnDeleteIconClick(profile),
                                    convertView,
                                    element.area, button.onClickOverlay);
                        }
                    }
                } else if ("edit_icon".equals(element.id) && isInEditMode) {
                    GridUiBuilder.drawUiElement(element, convertView);
                    GuiButton button = (GuiButton) element;
                    GridUiBuilder.addOnClickOverlay(new OnEditIconClick(profile), convertView,
                            element.area, button.onClickOverlay);
                }
            }
        }
        Log.d(TAG, "- addProfileItem");
    }

    /**
     * <p>
     * Add a special purpose item at the given position
     * </p>
     */
    private void addSpecialListItem(CustomGridLayout convertView, ListElement tile,
                                    SpecialListEntry sEntry) {

        Log.d(TAG, "+ addProfileItem"
                + "\n convertView = %1$s"
                + "\n tile        = %2$s"
                + "\n sEntry      = %3$s", convertView, tile, sEntry);

        // The button elements come from the integrator's "profile_btn" component sized to this
        // tile's area, not from the tile's own element list.
        GridUiController gridUiController = GridUiController.getInstance();
        List<GuiElement> elements = gridUiController.getIntegrator()
                .getComponent("profile_btn", tile.area);

        for (GuiElement element : elements) {
            if ("text".equals(element.id)) {
                // Only elements with the id "text" get their text replaced. Other elements of the
                // component are drawn unchanged.
                switch (sEntry.purpose) {
                    case ADD:
                    case DONE:
                    case SAVE:
                    case CANCEL:
                    case DELETE: {
                        ((GuiText) element).text = sEntry.purpose.image;
                    }
                    break;

                    // The single EDIT entry acts as a toggle label. It shows the DONE text while
                    // edit mode is on and the EDIT text otherwise. Because toogleEditMode
                    // refreshes the list, the label switches after each click.
                    case EDIT:
                        ((GuiText) element).text =
                                isInEditMode
                                        ? SpecialListEntry.Purpose.DONE.image
                                        : SpecialListEntry.Purpose.EDIT.image;
                        break;
                }
            }

            GridUiBuilder.drawUiElement(element, convertView);
        }

        // Special entries are drawn the same way in demo and monkey mode, but there they get no
        // click overlay.
        if (!Constants.getInstance().DEMO_MODE
                && !Constants.getInstance().MONKEY_MODE) {
            GridUiBuilder.addOnClickOverlay(new OnSpecialListEntryClick(sEntry, gridUiController),
                    convertView,
                    tile.area, tile.onClickOverlay);
        }

        Log.d(TAG, "- addProfileItem");
    }

    /**
     * <p>
     * Call profile mask for profile, which is to edit.
     * </p>
     *
     * @param position the position of {@link Profile} in list of profiles.
     */
    void editItem(int position) {
        Log.d(TAG, "+ editItem\n" + "> position = %1$s", position);

        final GridUiController gridUiController = GridUiController.getInstance();
        final Entity entity = getItem(position);

        // Only a Profile opens the mask. A position holding a SpecialListEntry or a plain Entity
        // does nothing apart from logging.
        if (entity instanceof Profile) {
            final Profile profile = (Profile) entity;
            gridUiController.showProfileMask(profile);

            Log.i(TAG, "LOG01860:Edit %1$s / “%2$s”", profile.getId(), profile.getName());
        }

        Log.d(TAG, "- editItem");
    }

    /* ********************************************************************* */
    /* overwritten/implemented methods */
    /* ********************************************************************* */

    @Override
    protected Entity getEmptyModel() {
        // A plain Entity is neither a Profile nor a SpecialListEntry, so getViewInternal draws it
        // as a row with only its background.
        return new Entity();
    }

    @Override
    public View getViewInternal(final int position) {
        Log.d(TAG, "+ getViewInternal\n" + " position = %1$d", position);
        ListElement listLineTile;
        CustomGridLayout convertView;

        convertView = new CustomGridLayout(HomeServerActivity.getInstance());
        // The row fills the parent's width, and its height cycles through listLine.height by
        // position. For example, with heights {60, 80}, position 3 gives 3 % 2 = 1 and a height of
        // 80.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                listLine.height[position % listLine.height.length]));

        // Only the first tile of the chosen line is used, whatever the item's type.
        if (isInEditMode) {
            listLineTile = editListLine.listOfTiles.get(0);
        } else {
            listLineTile = listLine.listOfTiles.get(0);
        }

        // Odd positions use backgroundName and even positions use backgroundNameAlternative. Both
        // come from listLine even in edit mode, so the stripes do not change when the mode is
        // toggled.
        if (position % 2 != 0) {
            GridUiBuilder.drawUiElement(new GuiBackground(listLineTile.area, listLine.backgroundName),
                    convertView);
        } else {
            GridUiBuilder.drawUiElement(new GuiBackground(listLineTile.area,
                            listLine.backgroundNameAlternative),
                    convertView);
        }

        final Entity entity = getItem(position);

        // Any other entity, such as the empty Entity appended after a delete, gets only the
        // background drawn above.
        if (entity instanceof Profile) {
            addProfileItem(convertView, listLineTile, (Profile) entity);
        } else if (entity instanceof SpecialListEntry) {
            addSpecialListItem(convertView, listLineTile, (SpecialListEntry) entity);
        }

        Log.d(TAG, "+ getViewInternal\n retval = %1$s", convertView);
        return convertView;
    }

    /**
     * <p>
     * Returns information about the current edit mode state.
     * </p>
     *
     * @return {@code true} if the list for editing is visible, {@code false} otherwise
     */
    public boolean isInEditMode() {
        return isInEditMode;
    }

    /**
     * <p>
     * Connects with the profile at the given position.
     * </p>
     *
     * @param position the position of {@link Profile} in list of profiles.
     */
    public void showItem(int position) {
        Log.d(TAG, "+ editItem\n" + "> position = %1$s", position);
        final GridUiController gridUiController = GridUiController.getInstance();
        final Entity entity = getItem(position);

        if (entity instanceof Profile) {
            final Profile profile = (Profile) entity;
            // Unlike a profile click in the list, this connects without first checking whether a
            // network connection is available.
            gridUiController.connectWithProfile(profile, true);

            Log.i(TAG, "LOG01861:Connect %1$s / “%2$s”", profile.getId(), profile.getName());
        }
        Log.d(TAG, "- editItem");
    }

    /**
     * <p>
     * Toggles the edit mode and refreshes the list.
     * </p>
     */
    void toogleEditMode() {
        Log.d(TAG, "+ toogleEditMode");
        // notifyDataSetChanged makes the list rebuild its rows. getViewInternal then picks the
        // other tile set, the icons appear or disappear, and the EDIT entry changes its text.
        isInEditMode = !isInEditMode;
        notifyDataSetChanged();

        Log.d(TAG, "- toogleEditMode");
    }

    @Override
    public String toString() {
        // 100 is only the starting capacity; the builder grows when the superclass and edit line
        // text need more room.
        final StringBuilder builder = new StringBuilder(100);

        builder.append("ProfileListArrayAdapter")
                .append("{")
                .append("\nsuper=")
                .append(super.toString())
                .append(",")
                .append("\neditListLine=")
                .append(editListLine)
                .append(",")
                .append("\nisInEditMode=")
                .append(isInEditMode)
                .append("}");

        return builder.toString();
    }

    /**
     * <p>
     * A custom onClick listener for {@link SpecialListEntry} items.
     * </p>
     */
    private final class OnSpecialListEntryClick extends CustomOnClickListener {
        /**
         * to call profile mask for new profile if purpose is ADD
         */
        private final GridUiController gridUiController;
        /**
         * The clicked entry; its purpose alone decides what afterClick does.
         */
        private final SpecialListEntry sEntry;

        /**
         * <p>
         * The constructor.
         * </p>
         *
         * @param sEntry           the {@link SpecialListEntry} which has been clicked
         * @param gridUiController the controller
         */
        private OnSpecialListEntryClick(final SpecialListEntry sEntry,
                                        final GridUiController gridUiController) {
            super();
            this.sEntry = sEntry;
            this.gridUiController = gridUiController;
        }

        @Override
        public void afterClick(final View v) {
            // ADD opens the profile mask with no profile, and EDIT flips edit mode. Every other
            // purpose, including SAVE and CANCEL, does nothing in this list.
            switch (sEntry.purpose) {
                case ADD:
                    gridUiController.showProfileMask(null);
                    break;
                case EDIT:
                    toogleEditMode();
                    break;
                default:
                    break;
            }
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder(100);

            builder.append(TAG)
                    .append("{")
                    .append("super=")
                    .append(super.toString())
                    .append(", gridUiController=")
                    .append(gridUiController)
                    .append(", sEntry=")
                    .append(sEntry)
                    .append('}');

            return builder.toString();
        }
    }

    /**
     * <p>
     * A custom onClick listener for {@link Profile} items.
     * </p>
     */
    private final class OnItemClick extends CustomOnClickListener {
        private final Profile profile;

        /**
         * <p>
         * The constructor.
         * </p>
         *
         * @param profile the {@link Profile} which has been clicked
         */
        private OnItemClick(final Profile profile) {
            super();
            this.profile = profile;
        }

        @Override
        public void afterClick(final View v) {
            final GridUiController gridUiController = GridUiController.getInstance();

            // Edit mode is read at click time, so the same overlay opens the mask while editing
            // and tries to connect otherwise.
            if (isInEditMode) {
                gridUiController.showProfileMask(profile);
            } else if (NetworkUtils.isNetworkConnectionAvailable()) {
                // showItem
                gridUiController.connectWithProfile(profile, true);
            } else {
                // Without a network connection, no connection is attempted. A dialog shows a
                // localized message with an OK button whose listener is null, so pressing it just
                // closes the dialog.
                final LanguageManager languageManager = ManagerFactory.getLanguageManager();

                final AlertDialog.Builder builder =
                        new AlertDialog.Builder(HomeServerActivity.getInstance());
                builder.setMessage(languageManager.getLocalization("#Dialog.NetworkUnreachable"));
                builder.setPositiveButton(languageManager.getLocalization("#ok"), null);

                DialogHelper.show(builder);
            }
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder(100);

            builder.append(TAG)
                    .append("{")
                    .append("super=")
                    .append(super.toString())
                    .append(", profile=")
                    .append(profile)
                    .append('}');

            return builder.toString();
        }
    }

    /**
     * <p>
     * A custom onClick listener for edit-icon element of {@link Profile}s.
     * </p>
     */
    private static final class OnEditIconClick extends CustomOnClickListener {
        private final Profile profile;

        /**
         * <p>
         * The constructor.
         * </p>
         *
         * @param profile the {@link Profile} which has been clicked
         */
        private OnEditIconClick(final Profile profile) {
            super();
            this.profile = profile;
        }

        @Override
        public void afterClick(final View v) {
            // The class is static because it needs no adapter state. It opens the mask for its
            // profile whether or not edit mode is still on.
            GridUiController.getInstance().showProfileMask(profile);
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder(100);

            builder.append(TAG)
                    .append("{")
                    .append("super=")
                    .append(super.toString())
                    .append(", profile=")
                    .append(profile)
                    .append('}');

            return builder.toString();
        }
    }

    /**
     * <p>
     * A custom onClick listener for delete-icon element of {@link Profile}s.
     * </p>
     */
    private final class OnDeleteIconClick extends CustomOnClickListener {
        private final Profile profile;

        /**
         * <p>
         * The constructor.
         * </p>
         *
         * @param profile the {@link Profile} which has been clicked
         */
        private OnDeleteIconClick(final Profile profile) {
            super();
            this.profile = profile;
        }

        @Override
        public void afterClick(final View v) {
            Log.d(TAG, "+ OnDeleteIconClick.afterClick\n> view  = %1$s", v);
            // The profile is removed from the profile manager first. If it is the profile of the
            // current context, the home server connection is also dropped.
            ManagerFactory.getProfileManager().removeProfile(profile);
            final HomeServerContext context = HomeServerContext.getInstance();

            if (profile.getId() == context.getProfileId()) {
                ManagerFactory.getHomeServerManager().disconnect();
            }

            // Removing the profile from the manager does not touch this adapter's own items, so it
            // is removed here separately.
            remove(profile);

            // If the list falls below the layout's minimum row count, one empty Entity is
            // appended, which draws as a background-only row. Only one is added per delete. For
            // example, with minElementCount 5 and four rows left, the count returns to 5.
            if (getCount() < listLine.minElementCount) {
                add(new Entity());
            }

            // Both notifications are sent. "Changed" makes the list redraw its rows, and
            // "invalidated" tells observers the previous data no longer holds.
            notifyDataSetChanged();
            notifyDataSetInvalidated(); // force
            Log.d(TAG, "- OnDeleteIconClick.afterClick");
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder(100);

            builder.append(TAG)
                    .append("{")
                    .append("super=")
                    .append(super.toString())
                    .append(", profile=")
                    .append(profile)
                    .append('}');

            return builder.toString();
        }
    }
}
