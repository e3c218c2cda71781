/*
 * Keeps a cursor (entryPosition) over a list of plug-in entries and drives the horizontal
 * sub-navigation list and its left and right buttons from it. setSubNaviViews builds the adapter
 * and attaches click overlays to the buttons, then calls handleButtonStatus. A click runs
 * shiftEntryCursor, then moveCursorToPos, setEntryPosition and handleButtonStatus, which finally
 * calls the subclass's renderPluginEntry. Every accepted move is also written into a
 * HistoryCommand. setPluginUiPresenter must be called before the first move when no history
 * command was set, because setEntryPosition then reads the plug-in instance id through it.
 */
package de.ralbetra.homeserver.plugin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.adapter.GridCustomListArrayAdapter;
import de.ralbetra.homeserver.gridgui.adapter.ListAdapterFactory;
import de.ralbetra.homeserver.gridgui.adapter.PluginEntrySubNaviArrayAdapter;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.engine.PluginUiPresenter;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.gridgui.views.devsmartLib.GiraListView;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.HistoryCommand;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plug-in presenter.
 */
public abstract class PluginPresenter {

    private static final String TAG = Log.getLogTag( PluginPresenter.class );

    /**
     * May be null; a null or empty list means there is no sub navigation, and every cursor method
     * then leaves the position alone.
     */
    protected List< PluginEntry >                       pluginEntries;
    protected HistoryCommand                            historyCommand;
    protected PluginEntrySubNaviArrayAdapter            adapter;
    /**
     * Index into pluginEntries, starting at 0. Only setEntryPosition changes it, and only to a
     * value from 0 to size - 1.
     */
    protected int                                       entryPosition;
    protected int                                       pluginPosInContPresenter;
    protected PluginUiPresenter                           pluginUiPresenter;
    /**
     * Assigned only when setSubNaviViews receives entries; otherwise it stays null and
     * handleButtonStatus skips the list update.
     */
    protected AdapterView< GridCustomListArrayAdapter< PluginEntry > > subNaviList;

    /**
     * Views keyed by the Constants keys: the left and right buttons, their images and the click
     * overlays (the _CA keys). setSubNaviViews replaces the overlays.
     */
    private Map< String, View > btnViews;
    /**
     * True until the first handleButtonStatus call with a non-null list. That call sets up the
     * buttons but skips list selection and rendering.
     */
    private boolean      firstRun;

    /**
     * Constructor.
     *
     * @param pluginEntries a list of plug-in entries.
     */
    protected PluginPresenter( List< PluginEntry > pluginEntries ) {
        // The list is kept as given. getListAdapter hands the adapter its own copy, so later
        // changes to this list do not reach the adapter.
        this.pluginEntries = pluginEntries;
        this.entryPosition = 0;
        this.firstRun      = true;
    }

    /**
     * Gets list adapter for a given list line.
     *
     * @param listLine a list line.
     * @return the list adapter.
     */
    @SuppressWarnings( "unchecked" )
    protected PluginEntrySubNaviArrayAdapter getListAdapter( ListLine listLine ) {

        // The factory is asked for an adapter for PluginEntry. The cast assumes it returns a
        // PluginEntrySubNaviArrayAdapter, and any other type fails here with a ClassCastException.
        return ( PluginEntrySubNaviArrayAdapter ) // warning suppressed!
            ListAdapterFactory.getListAdapter(
                HomeServerActivity.getInstance(),
                PluginEntry.class,
                new ArrayList< PluginEntry >( this.pluginEntries ),
                listLine
            );
    }

    /**
     * Disables the left button at the first entry and the right button at the last, hiding the
     * matching overlay. With 3 entries: position 0 disables left and enables right, position 2
     * does the reverse, and position 1 enables both.
     */
    protected void handleButtonStatus() {
        if ( this.pluginEntries != null ) {
            // Button states are only changed when the map holds more than two views, so a map with
            // just the two buttons is left untouched.
            if ( this.btnViews != null && this.btnViews.size() > 2 ) {
                if ( this.entryPosition <= 0 ) {
                    this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_LEFT ).setEnabled( false );

                    // The overlay may be absent, so it is checked before being hidden. A GONE
                    // overlay is neither drawn nor touchable, so no click reaches a disabled edge.
                    if ( this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_LEFT_CA ) != null ) {
                        this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_LEFT_CA )
                                     .setVisibility( View.GONE );
                    }
                } else {
                    this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_LEFT ).setEnabled( true );
                    this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_LEFT_CA )
                                 .setVisibility( View.VISIBLE );
                }

                // The last valid index is size - 1. An empty list gives -1, so position 0 also
                // disables the right button.
                if ( this.entryPosition >= this.pluginEntries.size() - 1 ) {
                    this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_RIGHT ).setEnabled( false );

                    if ( this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_RIGHT_CA ) != null ) {
                        this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_RIGHT_CA )
                                     .setVisibility( View.GONE );
                    }
                } else {
                    this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_RIGHT ).setEnabled( true );
                    this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_RIGHT_CA )
                                 .setVisibility( View.VISIBLE );
                }
            }
            // After the first run, each call re-syncs the list highlight and scroll position to
            // the cursor and re-renders the current entry.
            if ( !this.firstRun ) {
                if ( this.subNaviList != null ) {
                    ( ( PluginEntrySubNaviArrayAdapter ) this.subNaviList.getAdapter() ).setSelectedItem( this.entryPosition );
                    this.subNaviList.setSelection( this.entryPosition );
                    if ( this.subNaviList.getAdapter() != null ) { this.subNaviList.getAdapter()
                                                                              .notifyDataSetChanged(); }
                }
                // Called even when the position did not change, so an out-of-range request still
                // re-renders the current entry.
                renderPluginEntry();
            }

            // Cleared only when entries exist, so with a null list every call still counts as the
            // first run.
            this.firstRun = false;
        }
    }

    /**
     * Gets if the presenters has sub navigation
     *
     * @return true if it has a sub navigation else false.
     */
    public boolean hasSubNavi() { return this.pluginEntries != null && this.pluginEntries.size() > 0; }

    /**
     * Moves cursor to a specific position.
     *
     * @param position the position.
     */
    public void moveCursorToPos( int position ) {
        // Any "pluginPosition2" value is dropped from the current history command before the new
        // position is recorded.
        if ( this.historyCommand != null ) {
            this.historyCommand.remove( "pluginPosition2" );
        }
        // setEntryPosition ignores an out-of-range index; the button and list refresh that follows
        // runs either way.
        setEntryPosition( position );
        handleButtonStatus();
    }

    /**
     * Renders plug-in entry.
     */
    public abstract void renderPluginEntry();

    /**
     * Sets the entry position.
     *
     * @param newPos the entry position.
     */
    public void setEntryPosition( int newPos ) {

        Log.d( TAG, "+ setEntryPosition\n > newPos = %1$s", newPos ); //$NON-NLS-1$

        ManagerFactory.getHistoryManager();

        // Accepts only indexes inside the list. With 3 entries, 0 to 2 pass, while -1 or 3 change
        // neither the position nor the history.
        if ( this.pluginEntries != null && newPos >= 0 && newPos <= this.pluginEntries.size() - 1 ) {
            // An existing command is updated in place and handed to the history manager again on
            // every accepted move.
            if ( this.historyCommand != null ) {
                this.historyCommand.put( "pluginPosition", newPos ); //$NON-NLS-1$
                ManagerFactory.getHistoryManager().add( this.historyCommand );
            } else {
                // The first recorded move creates a "plugin" command holding the plug-in instance
                // id. This needs pluginUiPresenter and its actualPlugin set, or the call throws a
                // NullPointerException.
                this.historyCommand = new HistoryCommand( "plugin" ); //$NON-NLS-1$
                this.historyCommand.put( "pluginId", this.pluginUiPresenter.actualPlugin.getInstanceId() ); //$NON-NLS-1$
                this.historyCommand.put( "pluginPosition", newPos ); //$NON-NLS-1$
                ManagerFactory.getHistoryManager().add( this.historyCommand );
            }

            // The cursor is updated only after the history entry is written, and only inside the
            // range check.
            this.entryPosition = newPos;
        }

        Log.d( TAG, "- setEntryPosition" ); //$NON-NLS-1$
    }

    /**
     * Sets a history command.
     *
     * @param command a history command.
     */
    public void setHistoryCommand( HistoryCommand command ) { this.historyCommand = command; }

    /**
     * Sets the plug-in position in content presenter.
     *
     * @param position the plug-in position.
     */
    public void setPluginPositionInContentPresenter( int position ) {
        this.pluginPosInContPresenter = position;
    }

    /**
     * Sets the plug-in UI presenter.
     *
     * @param presenter the plug-in UI presenter.
     */
    public void setPluginUiPresenter( PluginUiPresenter presenter ) {
        this.pluginUiPresenter = presenter;
    }

    public abstract void startTheEngine(ViewGroup holder, int defaultEntryPosition);

    public abstract void stopTheEngine();

    /**
     * Sets up the sub navigation list and its left/right buttons, or hides them if there are no entries.
     *
     * @param subNaviList the sub navigation list view.
     * @param listLine the list line used for the adapter.
     * @param btnViews the navigation button views by key.
     * @param btnImageNames the button image names by key.
     */
    public void setSubNaviViews( AdapterView< GridCustomListArrayAdapter< PluginEntry > > subNaviList, ListLine listLine, Map< String, View > btnViews, Map< String, String > btnImageNames ) {
        // Stored before branching so that the handleButtonStatus call at the end sees the same map
        // in both cases.
        this.btnViews = btnViews;

        // Without entries the list is hidden. The overlays are detached and the buttons and images
        // hidden, but only if both overlay keys are present.
        if ( this.pluginEntries == null || this.pluginEntries.size() == 0 ) {
            subNaviList.setVisibility( AdapterView.GONE );

            if ( this.btnViews != null && this.btnViews.size() >= 2 && this.btnViews.containsKey( Constants
                                                                                                     .getInstance()
                                                                                                     .SUB_NAVI_BTN_LEFT_CA ) && this.btnViews
                                                                                                                                            .containsKey( Constants
                                                                                                                                                              .getInstance()
                                                                                                                                                              .SUB_NAVI_BTN_RIGHT_CA ) ) {
                // no entries: remove the click overlays and hide the navigation buttons
                ViewGroup vgLeftCA = (ViewGroup) this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_LEFT_CA ).getParent();
                // getParent is null when the overlay is not attached to any container, so removal
                // is skipped then.
                if ( vgLeftCA != null ) {
                    vgLeftCA.removeView( this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_LEFT_CA ) );
                }

                ViewGroup vgRightCA = (ViewGroup) this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_RIGHT_CA ).getParent();
                if ( vgRightCA != null ) {
                    vgRightCA.removeView( this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_RIGHT_CA ) );
                }

                // The button entries are cast to ViewGroup and the image entries to ImageView, so
                // the map must hold those view types under these keys.
                ViewGroup vgLeft = (ViewGroup) this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_LEFT );
                if ( vgLeft != null ) {
                    vgLeft.setVisibility( ViewGroup.GONE );
                }

                ViewGroup vgRight = (ViewGroup) this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_RIGHT );
                if ( vgRight != null ) {
                    vgRight.setVisibility( ViewGroup.GONE );
                }

                ImageView ivLeft = (ImageView) this.btnViews.get( Constants.getInstance().SUB_NAVI_IMG_LEFT );
                if ( ivLeft != null ) {
                    ivLeft.setVisibility( ImageView.GONE );
                }

                ImageView ivRight = (ImageView) this.btnViews.get( Constants.getInstance().SUB_NAVI_IMG_RIGHT );
                if ( ivRight != null ) {
                    ivRight.setVisibility( ImageView.GONE );
                }
            }
        } else {
            // A fresh adapter is built on each call from a copy of the entries. The list view must
            // be a GiraListView for the element-width cast that follows, and the adapter is told
            // about this presenter.
            this.adapter = getListAdapter( listLine );
            this.subNaviList = subNaviList;
            this.subNaviList.setVisibility( View.VISIBLE );
            this.subNaviList.setAdapter( this.adapter );
            ( ( GiraListView ) this.subNaviList ).setElementWidth( this.adapter.elementeWidth );

            ( (PluginEntrySubNaviArrayAdapter) this.subNaviList.getAdapter() ).setPresenter( this );

            // The navigation wiring needs at least both button views; with fewer, only the list is
            // set up.
            if ( btnViews.size() >= 2 ) {
                if ( this.btnViews.get( Constants.getInstance().SUB_NAVI_IMG_LEFT ) != null ) {
                    ( (ImageView) this.btnViews.get( Constants.getInstance().SUB_NAVI_IMG_LEFT ) ).setVisibility( ImageView.VISIBLE );
                }
                if ( this.btnViews.get( Constants.getInstance().SUB_NAVI_IMG_RIGHT ) != null ) {
                    ( (ImageView) this.btnViews.get( Constants.getInstance().SUB_NAVI_IMG_RIGHT ) ).setVisibility( ImageView
                        .VISIBLE );
                }

                ( (ViewGroup) this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_LEFT ) ).setVisibility( ViewGroup.VISIBLE );
                ( (ViewGroup) this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_RIGHT ) ).setVisibility( ViewGroup
                    .VISIBLE );

                // Overlays from an earlier call are detached first, so repeated calls do not stack
                // several click areas on the same button.
                if ( this.btnViews.containsKey( Constants.getInstance().SUB_NAVI_BTN_LEFT_CA )
                    && this.btnViews.containsKey( Constants.getInstance().SUB_NAVI_BTN_RIGHT_CA ) ) {
                    // old click overlays are removed from their containers before new ones are added
                    ViewGroup viewGroupLeft = (ViewGroup) this.btnViews.get( Constants
                                                                                 .getInstance()
                                                                                 .SUB_NAVI_BTN_LEFT_CA )
                                                                       .getParent();
                    if ( viewGroupLeft != null ) {
                        viewGroupLeft.removeView( this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_LEFT_CA ) );
                    }

                    ViewGroup viewGroupRight = (ViewGroup) this.btnViews.get( Constants
                                                                                  .getInstance()
                                                                                  .SUB_NAVI_BTN_RIGHT_CA )
                                                                        .getParent();
                    if ( viewGroupRight != null ) {
                        viewGroupRight.removeView( this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_RIGHT_CA ) );
                    }
                }

                // The left overlay moves the cursor one entry back; shiftEntryCursor drops the
                // move at the first entry.
                CustomOnClickListener clickListener = new CustomOnClickListener() {

                    @Override
                    public void afterClick( View v ) { shiftEntryCursor( -1 ); }
                };
                // The overlay built over the left button replaces the stored _CA entry, so
                // handleButtonStatus and the next setSubNaviViews call act on the current overlay.
                this.btnViews.put(
                    Constants.getInstance().SUB_NAVI_BTN_LEFT_CA,
                    GridUiBuilder.addOnClickOverlay(
                        clickListener,
                        this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_LEFT ),
                        new Area( 0, 0, -1, -1 ),
                        btnImageNames.get( Constants.getInstance().SUB_NAVI_BTN_LEFT )
                    )
                );

                // The right overlay moves the cursor one entry forward and is stored under the
                // right _CA key the same way.
                clickListener = new CustomOnClickListener() {

                    @Override
                    public void afterClick( View v ) { shiftEntryCursor( +1 ); }
                };
                this.btnViews.put(
                    Constants.getInstance().SUB_NAVI_BTN_RIGHT_CA,
                    GridUiBuilder.addOnClickOverlay(
                        clickListener,
                        this.btnViews.get( Constants.getInstance().SUB_NAVI_BTN_RIGHT ),
                        new Area( 0, 0, -1, -1 ),
                        btnImageNames.get( Constants.getInstance().SUB_NAVI_BTN_RIGHT )
                    )
                );
            }
        }
        // Runs in both branches. On the first call it only sets the button states, because
        // firstRun suppresses rendering.
        handleButtonStatus();
    }

    /**
     * Shifts the entry cursor to right, left.
     *
     * @param directionFactor -1 for left, +1 for right.
     */
    private void shiftEntryCursor( int directionFactor ) {
        // Moves only if the target stays inside the list. At position 0 a left shift gives -1 and
        // is ignored; with 4 entries at position 3 a right shift gives 4, above 3, and is ignored
        // too.
        if ( this.entryPosition + directionFactor >= 0 &&
            this.entryPosition + directionFactor <= this.pluginEntries.size() - 1 ) {
            moveCursorToPos( this.entryPosition + directionFactor );
        }
    }
}
