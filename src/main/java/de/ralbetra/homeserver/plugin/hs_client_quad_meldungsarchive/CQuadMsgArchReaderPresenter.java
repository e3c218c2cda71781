/*
 * Shows the messages of one selected archive in a list and refreshes them periodically.
 * startTheEngine must run first, since it creates the list view and area that rendering needs.
 * renderPluginEntry shows a loading screen and calls fillAdapterAsync, whose background thread
 * fetches and parses the archive over HTTP, posts the adapter rebuild to the UI thread and
 * restarts the refresh timer. One MessagesRefresh thread polls every 200 ms and, once the reload
 * interval has passed, posts renderPluginEntry again, closing the loop; stopTheEngine ends it.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_meldungsarchive;

import android.view.ViewGroup;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.connection.PluginConnection;
import de.ralbetra.homeserver.gridgui.adapter.ListAdapterFactory;
import de.ralbetra.homeserver.gridgui.adapter.MessageLogArrayAdapter;
import de.ralbetra.homeserver.gridgui.engine.GridContentPresenter;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomListView;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.plugin.PluginPresenter;
import de.ralbetra.homeserver.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;

public class CQuadMsgArchReaderPresenter extends PluginPresenter
{
    private static final String TAG = Log.getLogTag(CQuadMsgArchReaderPresenter.class);

    /**
     * Full size of the host layout, set by startTheEngine and used to look up the list line
     * layout.
     */
    private Area contentArea;

    /** The Message Arrayadapter used to display the message */
    private MessageLogArrayAdapter msgAdapter;

    /**
     * The single MessagesRefresh thread; null before the first fetch completes and after
     * stopRefreshThread.
     */
    private Thread refreshThread;

    /**
     * Set by the refresh thread when it posts a render and cleared when the fetch completes, so at
     * most one render is posted per interval.
     */
    private boolean isRefreshPending = false;

    /**
     * Time of the last completed fetch; the next refresh is due reloadMessages ms later.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    /** Holds the time in [ms] in which the messages will be refreshed. */
    private long reloadMessages;

    /**
     * Null until startTheEngine runs; renderPluginEntry does nothing while it is null.
     */
    private CustomListView msgListView;

    /**
     * Loop condition of the refresh thread, checked after each sleep.
     */
    private boolean threadRunning;

    private boolean threadInit = false;

    /**
     * Volatile since stopTheEngine writes it while the fetch threads read it in
     * restartMessageRefreshThread.
     */
    private volatile boolean engineStopped = false;

    /**
     * Layout for each list row, looked up on every render and needed by resetAdapter.
     */
    private ListLine listLine;

    /**
     * Constructor of the class.
     *
     * @param pluginEntries
     *        A list which contains the instance messageArchives of the Configuration Manager as object and their
     *        accompanying icons. This is used to trigger different request types later.
     */
    public CQuadMsgArchReaderPresenter(final List<PluginEntry> pluginEntries)
    {
        super(pluginEntries);
    }

    /**
     * Helper method for running {@link #getMessageLogsFromServer(String)} asynchronously.
     *
     * @param currentMessageArchive
     *        The instance of the archive.
     */
    private void fillAdapterAsync(final MessageArchive currentMessageArchive)
    {
        // Runs fetch, UI update and restart in this order; the adapter is rebuilt on the UI thread
        // because Android views must be changed there.
        final Thread refreshTask = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                currentMessageArchive.messageLogs = getMessageLogsFromServer(currentMessageArchive.icon);
                HomeServerActivity.getInstance().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        resetAdapter(currentMessageArchive);
                        GridContentPresenter.getInstance().showLoadingScreenOnPluginOnPosition(
                                CQuadMsgArchReaderPresenter.this.pluginPosInContPresenter, false);
                    }
                });
                // reload is in seconds: a reload of 30 gives 30000 ms. With reload 0 the refresh
                // thread finds the interval passed on its next 200 ms tick.
                CQuadMsgArchReaderPresenter.this.reloadMessages = currentMessageArchive.reload * 1000;
                // Restarting after the fetch times the interval from its end, not from when it was
                // requested.
                restartMessageRefreshThread();
            }
        });
        refreshTask.start();
    }

    /**
     * Method that will create and start new http connection, so using {@link #getMessageLogsFromServer(String)} on GUI
     * thread would cause NetworkOnMainThreadException. Because of this, such a method was used together with
     * {@link #fillAdapterAsync(MessageArchive)}.
     *
     * @param icon
     *        The icon name that was supposed to be used for icon name in {@link MessageLog} instances.
     * @return An ArrayList of {@link MessageLog} instances send from the server using gira-homeserver protocol.
     */
    private ArrayList<MessageLog> getMessageLogsFromServer(final String icon)
    {
        final PluginConnection connection = new PluginConnection();
        final int maxMessageCount = Integer.MAX_VALUE;
        // The archive is taken from entryPosition, not from the icon argument, so it follows
        // whatever entry is current when the thread runs.
        final String result = connection.sendGetRequest(new MessageHttpRequest(
                ((MessageArchive) this.pluginEntries.get(this.entryPosition)).archID, maxMessageCount));
        final CQuadMsgArchReaderParser msgDataParser = new CQuadMsgArchReaderParser(icon);
        // A null response skips parsing and yields the parser's initial empty list.
        if (null != result)
        {
            msgDataParser.parse(new InputSource(new StringReader(result)));
        }
        final ArrayList<MessageLog> theUpdatedMessages = msgDataParser.getMessageLogs();
        return theUpdatedMessages;
    }

    @Override
    public void renderPluginEntry()
    {
        // Hides the loading screen first so it does not stay up when there is nothing to fetch.
        GridContentPresenter.getInstance().showLoadingScreenOnPluginOnPosition(this.pluginPosInContPresenter,
                false);
        if (this.msgListView != null)
        {
            this.listLine = GridUiController.getInstance().getIntegrator().getListLine("plugin_message_system",
                    this.contentArea);
            // An entryPosition past the end of the list starts no fetch, so no restart clears the
            // pending flag and no further refresh is posted.
            if (null != this.pluginEntries && this.entryPosition < this.pluginEntries.size())
            {
                final MessageArchive currentMessageArchive = (MessageArchive) this.pluginEntries
                        .get(this.entryPosition);
                GridContentPresenter.getInstance().showLoadingScreenOnPluginOnPosition(
                        this.pluginPosInContPresenter, true);
                fillAdapterAsync(currentMessageArchive);
            }
        }
    }

    /**
     * Helper method that is supposed to create and initialize messageAdapter which is supposed be used to display
     * {@link MessageLog} instances.
     *
     * @param msgArchive
     *        The {@link MessageArchive} instance that is supposed to be used to show new instances of messages.
     */
    private void resetAdapter(final MessageArchive msgArchive)
    {
        // Without a list line or an adapter from the factory the old adapter stays in place.
        if (this.listLine != null)
        {
            this.msgAdapter = (MessageLogArrayAdapter) ListAdapterFactory.getListAdapter(
                    HomeServerActivity.getInstance(), MessageLog.class, msgArchive.messageLogs, this.listLine);
            if (null != this.msgAdapter)
            {
                this.msgAdapter.setUiPresenter(this.pluginUiPresenter);
                this.msgListView.setAdapter(this.msgAdapter);
                this.msgListView.invalidate();
            }
        }
    }

    /**
     * Helper method for re/starting the refresh thread that is mostly supposed to call {@link #renderPluginEntry()}
     * method.
     */
    private void restartMessageRefreshThread()
    {
        // Once stopTheEngine has run, a fetch that finishes late does not start a new refresh
        // thread.
        if (this.engineStopped)
        {
            return;
        }
        // Resetting the time and the pending flag lets the running loop schedule the next render
        // one interval from now.
        this.lastRefreshTime = System.currentTimeMillis();
        this.isRefreshPending = false;
        if (null == this.refreshThread)
        {
            this.refreshThread = new Thread(new MessagesRefresh());
            this.refreshThread.start();
            this.threadInit = false;
        }
        else
        {
            this.threadInit = true;
        }
    }

    /**
     * inner class that is supposed to refresh the received messages.
     *
     */
    private class MessagesRefresh implements Runnable
    {
        @Override
        public void run()
        {
            CQuadMsgArchReaderPresenter.this.threadRunning = true;
            CQuadMsgArchReaderPresenter.this.isRefreshPending = false;
            // Each pass sleeps 200 ms, so a due refresh is noticed up to 200 ms late.
            while (CQuadMsgArchReaderPresenter.this.threadRunning)
            {
                try
                {
                    Thread.sleep(200L);
                } catch (final InterruptedException e)
                {
                    Log.e(TAG, "LOG01120:", e);
                }

                if (!CQuadMsgArchReaderPresenter.this.isRefreshPending)
                {
                    // Example: with lastRefreshTime 10000 and reloadMessages 30000, a render is
                    // posted on the first tick after 40000.
                    if (CQuadMsgArchReaderPresenter.this.lastRefreshTime
                            + CQuadMsgArchReaderPresenter.this.reloadMessages < System.currentTimeMillis())
                    {
                        CQuadMsgArchReaderPresenter.this.isRefreshPending = true;
                        HomeServerActivity.getInstance().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                renderPluginEntry();
                            }
                        });
                    }
                }
                if (!CQuadMsgArchReaderPresenter.this.threadRunning)
                {
                    break;
                }
                if (Thread.interrupted())
                {
                    break;
                }
                if (CQuadMsgArchReaderPresenter.this.threadInit)
                {
                    CQuadMsgArchReaderPresenter.this.threadInit = false;
                }
            }
            CQuadMsgArchReaderPresenter.this.threadRunning = false;
            Thread.currentThread().interrupt();

        }
    }

    /**
     * Helper that is supposed to create viewGroup and start rendering.
     *
     * @param layoutGroup
     *        The viewGroup in which the ListView that displays Message data instances is supposed to be added.
     * @param position
     *        The position - as in {@link #entryPosition}.
     */
    @Override
    public void startTheEngine(final ViewGroup layoutGroup, final int position)
    {
        // Cleared so restarts are allowed again after an earlier stopTheEngine.
        this.engineStopped = false;
        this.entryPosition = position;
        if (null != layoutGroup)
        {
            this.msgListView = new CustomListView(HomeServerActivity.getInstance());
            // The area spans the layout group's parameter width and height from origin 0, 0.
            this.contentArea = new Area(0, 0, layoutGroup.getLayoutParams().width,
                    layoutGroup.getLayoutParams().height);
            layoutGroup.removeAllViews();
            layoutGroup.addView(this.msgListView);
            handleButtonStatus();

        }

    }

    /** Helper method used to stop the refresh thread. */
    public void stopRefreshThread()
    {
        // The thread sees the flag after its current sleep; dropping the reference lets the next
        // restart create a new thread.
        this.threadRunning = false;
        if (null != this.refreshThread)
        {
            this.refreshThread = null;
        }

    }

    @Override
    public void stopTheEngine()
    {
        // Set before stopping so a fetch still in flight cannot restart the refresh loop.
        this.engineStopped = true;
        stopRefreshThread();
    }
}
