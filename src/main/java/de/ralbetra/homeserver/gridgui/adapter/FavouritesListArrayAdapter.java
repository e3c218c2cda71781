/*
 * Shows the user's favourite devices as grid rows and, in favourite mode, lets each named row open
 * a toolbox dialog to rename, delete or move that favourite. getViewInternal lets the parent class
 * draw the row and then lays an OnFavoriteClicked overlay over each tile. That listener builds the
 * toolbox, and each toolbox action calls the favourite manager and then cancels the toolbox.
 * Cancelling the toolbox, by any route, runs one listener that reloads the favourites from the
 * manager into this adapter, pads the list back to its earlier length and notifies the content
 * presenter, so every edit reaches the screen through that single refresh path.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.engine.GridContentPresenter;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.manager.LanguageManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.manager.Tracker;
import de.ralbetra.homeserver.model.project.Device;
import de.ralbetra.homeserver.model.project.FavouriteDevice;
import de.ralbetra.homeserver.model.project.IDevice;
import de.ralbetra.homeserver.util.DialogHelper;
import de.ralbetra.homeserver.util.FontUtils;
import de.ralbetra.homeserver.util.Log;

import java.util.List;

public final class FavouritesListArrayAdapter extends DeviceListArrayAdapter {

    private static final String TAG = Log.getLogTag(FavouritesListArrayAdapter.class);

    /**
     * Reports the favourites being shown to the analytics tracker; when no tracker is available
     * the report is skipped.
     */
    public FavouritesListArrayAdapter(Context context, ListLine[] listLines, List<Device> model) {
        super(context, listLines, model, false);

        // The %1$b conversion prints true for any non-null context and false for null, not the
        // context itself.
        Log.d(TAG, "+ FavouritesListArrayAdapter\n> context    = %1$b\n> listLines  = %2$s\n> deviceList = %3$s", context, listLines, model);

        Tracker analyticsManager = ManagerFactory.getAnalyticsManager();

        if (analyticsManager != null) {
            analyticsManager.showFavourites(FavouritesListArrayAdapter.class.getName(), model);
        }

        Log.d(TAG, "- FavouritesListArrayAdapter");
    }

    /**
     * Builds the row through the parent, then adds a click overlay over each tile of listLine, but
     * only while favourite mode is on and the device name is non-empty, so rows with an empty name
     * stay inert. Each tile of a row gets its own listener instance for the same device.
     */
    @Override
    public View getViewInternal(int position) {
        View view = super.getViewInternal(position);

        Device device = this.getItem(position);
        String text = device.getName();

        for (ListElement drawingTile : this.listLine.listOfTiles) {
            // The mode is read at build time, so toggling favourite mode only affects rows built
            // afterwards.
            if (ManagerFactory.getFavouriteManager().isFavouriteMode()) {
                if (!("".equals(text))) {
                    GridUiBuilder.addOnClickOverlay(new OnFavoriteClicked(device), view, drawingTile.area, drawingTile.onClickOverlay);
                }
            }
        }

        return view;
    }

    /**
     * Click handler for one favourite row; it keeps the row's device and opens the toolbox for it.
     * It is non-static so the cancel listener it installs can reach this adapter's list.
     */
    private final class OnFavoriteClicked extends CustomOnClickListener {

        private final Device device;

        private OnFavoriteClicked(Device device) {
            this.device = device;
        }

        /**
         * Builds a fresh toolbox dialog on every click, with five buttons stacked vertically:
         * edit, delete, move up, move down and escape. The same Dialog instance goes to every
         * button listener, because each of them ends by cancelling it to trigger the refresh
         * below.
         */
        @Override
        public void afterClick(View v) {
            final LanguageManager languageManager = ManagerFactory.getLanguageManager();
            final Dialog newDialog = new Dialog(HomeServerActivity.getInstance());
            LinearLayout dialogContent = new LinearLayout(HomeServerActivity.getInstance());
            dialogContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            dialogContent.setOrientation(LinearLayout.VERTICAL);
            dialogContent.setGravity(Gravity.RIGHT);

            Button create = new Button(HomeServerActivity.getInstance());
            // Weight 1 on every button shares the layout's spare height equally among them.
            create.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
            create.setText(languageManager.getLocalization("#favorite_edit"));
            create.setOnClickListener(new OnEditClicked(HomeServerActivity.getInstance(), device, languageManager, newDialog));
            FontUtils.applyFontFace(create);
            dialogContent.addView(create);

            Button deleteFavorite = new Button(HomeServerActivity.getInstance());
            deleteFavorite.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
            deleteFavorite.setText(languageManager.getLocalization("#favorite_delete"));
            deleteFavorite.setOnClickListener(new OnDeleteClicked(languageManager, device, newDialog));
            FontUtils.applyFontFace(deleteFavorite);
            dialogContent.addView(deleteFavorite);

            Button moveToFirst = new Button(HomeServerActivity.getInstance());
            moveToFirst.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
            moveToFirst.setText(languageManager.getLocalization("#favorite_up"));
            moveToFirst.setOnClickListener(new OnUpClicked(device, newDialog));
            FontUtils.applyFontFace(moveToFirst);
            dialogContent.addView(moveToFirst);

            Button moveToLast = new Button(HomeServerActivity.getInstance());
            moveToLast.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
            moveToLast.setText(languageManager.getLocalization("#favorite_down"));
            moveToLast.setOnClickListener(new OnDownClicked(device, newDialog));
            FontUtils.applyFontFace(moveToLast);
            dialogContent.addView(moveToLast);

            Button buttonCustom = new Button(HomeServerActivity.getInstance());
            // Only the escape button uses wrap-content width, so the layout's right gravity pushes
            // it to the right edge while the other buttons span the full width.
            buttonCustom.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1));
            buttonCustom.setText(languageManager.getLocalization("#ESC"));
            buttonCustom.setOnClickListener(new OnEscapeClicked(newDialog));
            // Runs whenever the toolbox is cancelled, whether by a button listener or by the back
            // key, and is the only place the list picks up changes from the favourite manager.
            newDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(final DialogInterface dialog) {
                    // The count is taken before clearing so the list can be padded back to its
                    // earlier size.
                    int oldCount = FavouritesListArrayAdapter.this.getCount();

                    FavouritesListArrayAdapter.this.clear();

                    for (IDevice favourite : ManagerFactory.getFavouriteManager().getFavorites()) {
                        // The cast requires every favourite returned by the manager to be a
                        // Device; anything else throws ClassCastException here.
                        FavouritesListArrayAdapter.this.add((Device) favourite);
                    }

                    // Despite its name this is the shortfall: the earlier count minus the reloaded
                    // count. Example: 6 rows before, one favourite deleted, 5 reloaded, so 1 blank
                    // FavouriteDevice is appended and the row count stays at 6. A zero or negative
                    // value, for instance after a favourite was added elsewhere, appends nothing.
                    int newCount = oldCount - FavouritesListArrayAdapter.this.getCount();

                    for (int j = 0; j < newCount; j++) {
                        FavouritesListArrayAdapter.this.add(new FavouriteDevice());
                    }

                    // The adapter changes above only become visible once the shared content
                    // presenter is told the data changed.
                    GridContentPresenter.getInstance().notifyDataSetChanged();
                }
            });
            FontUtils.applyFontFace(buttonCustom);
            dialogContent.addView(buttonCustom);

            newDialog.setTitle(languageManager.getLocalization("#favorite_toolbox"));
            newDialog.setContentView(dialogContent);

            // Closing the toolbox through any of its buttons ends in the cancel listener above.
            DialogHelper.show(newDialog);

        }
    }

    private static final class OnUpClicked implements View.OnClickListener {

        private final Device device;

        private final Dialog newDialog;

        private OnUpClicked(Device device, Dialog newDialog) {
            this.device = device;
            this.newDialog = newDialog;
        }

        /**
         * Moves the favourite one place up in the manager's order, then cancels the toolbox so the
         * list is reloaded in the new order.
         */
        @Override
        public void onClick(View v) {
            ManagerFactory.getFavouriteManager().moveFavoriteUp(this.device);
            this.newDialog.cancel();
        }
    }

    /**
     * Opens a text prompt pre-filled with the device's current name; the toolbox stays open behind
     * it until a rename succeeds.
     */
    private static final class OnEditClicked implements View.OnClickListener {

        private final Activity context;

        private final Device device;
        
        private final LanguageManager languageManager;
        
        private final Dialog newDialog;

        private OnEditClicked(Activity context, Device device, LanguageManager languageManager, Dialog newDialog) {
            this.context = context;
            this.device = device;
            this.languageManager = languageManager;
            this.newDialog = newDialog;
        }

        /**
         * Negative button of the rename prompt: closes only the prompt, leaving the toolbox open
         * and the favourite unchanged.
         */
        private static final class OnCancel implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }

        /**
         * Positive button of the rename prompt; reads the typed name from the EditText it was
         * built with.
         */
        private final class OnOk implements DialogInterface.OnClickListener {

            private final EditText input;

            OnOk(final EditText input) {
                this.input = input;
            }

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                // The check only rejects a completely empty string, so a name made only of spaces
                // is accepted and stored as typed.
                if (!"".equalsIgnoreCase(this.input.getText().toString())) {
                    Tracker analyticsManager = ManagerFactory.getAnalyticsManager();

                    if (analyticsManager != null) {

                        analyticsManager.editFavorite(FavouritesListArrayAdapter.class.getName(), Tracker.FavouritesOperation.Delete);
                    }

                    ManagerFactory.getFavouriteManager().updateFavorite(this.input.getText().toString(), device);

                    // After a rename the toolbox is cancelled, which reloads the list with the new
                    // name; an empty name instead only cancels the prompt, returning the user to
                    // the toolbox.
                    newDialog.cancel();
                } else {
                    dialog.cancel();
                }
            }
        }

        @Override
        public void onClick(View v) {
            final EditText input = new EditText(context);
            input.setText(device.getName());
            FontUtils.applyFontFace(input);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HomeServerActivity.getInstance());
            dialogBuilder.setView(input).setMessage(languageManager.getLocalization("#favorite_edit_hint"))
            .setPositiveButton(languageManager.getLocalization("#OK"), new OnOk(input)).setNegativeButton(languageManager.getLocalization("#ESC"), new OnCancel());

            DialogHelper.show(dialogBuilder);
        }
    }

    /**
     * Closes the toolbox without changing anything; the cancel listener still reloads and redraws
     * the list.
     */
    private static final class OnEscapeClicked implements View.OnClickListener {

        private final Dialog newDialog;

        private OnEscapeClicked(Dialog newDialog) {
            this.newDialog = newDialog;
        }

        @Override
        public void onClick(View v) {
            this.newDialog.cancel();
        }
    }

    /**
     * Asks for confirmation first; the favourite is removed only through the confirmation's OK
     * button.
     */
    private static final class OnDeleteClicked implements View.OnClickListener {

        private final LanguageManager languageManager;

        private final Device device;

        private final Dialog newDialog;

        private OnDeleteClicked(LanguageManager languageManager, Device device, Dialog newDialog) {
            this.languageManager = languageManager;
            this.device = device;
            this.newDialog = newDialog;
        }

        /**
         * Non-static so it can read the device and toolbox of the enclosing OnDeleteClicked
         * instance.
         */
        private final class OnOk implements DialogInterface.OnClickListener {

            @Override
            public void onClick(final DialogInterface dialog, final int whichButton) {
                Tracker analyticsManager = ManagerFactory.getAnalyticsManager();

                if (analyticsManager != null) {

                    analyticsManager.editFavorite(FavouritesListArrayAdapter.class.getName(), Tracker.FavouritesOperation.Delete);
                }

                // Deleting and then cancelling the toolbox lets the refresh append one blank
                // FavouriteDevice, so the row count is kept.
                ManagerFactory.getFavouriteManager().deleteFavorite(OnDeleteClicked.this.device);

                OnDeleteClicked.this.newDialog.cancel();
            }
        }

        /**
         * Cancels only the confirmation prompt; the toolbox stays open and nothing is deleted.
         */
        private static final class OnEscape implements DialogInterface.OnClickListener {

            @Override
            public void onClick(final DialogInterface dialog, final int whichButton) {
                dialog.cancel();
            }
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeServerActivity.getInstance());
            // A question mark is appended to the localized header to form the question.
            builder.setMessage(this.languageManager.getLocalization("#ConfirmFavoriteDeleteHeader") + "?").setPositiveButton(this.languageManager.getLocalization("#OK"), new OnOk())
            .setNegativeButton(this.languageManager.getLocalization("#ESC"), new OnEscape());

            DialogHelper.show(builder);
        }
    }

    private static final class OnDownClicked implements View.OnClickListener {

        private final Device device;

        private final Dialog newDialog;

        private OnDownClicked(Device device, Dialog newDialog) {
            this.device = device;
            this.newDialog = newDialog;
        }

        /**
         * Mirror of OnUpClicked: moves the favourite one place down, then cancels the toolbox to
         * reload the list.
         */
        @Override
        public void onClick(View v) {
            ManagerFactory.getFavouriteManager().moveFavoriteDown(this.device);
            this.newDialog.cancel();
        }
    }
}
