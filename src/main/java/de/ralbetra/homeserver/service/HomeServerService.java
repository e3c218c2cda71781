/*
 * Keeps an Android bound service that owns one HomeServerConnector and relays what it reports to a
 * single client Handler, which is registered through setHandler. Connector callbacks in
 * ConnectToServer cache tag values, timer headers and timer popup models in the service's maps.
 * They then forward them as Messages whose what code tells the kind: 0 tag value, 1 connection
 * state, 2 timer header, 3 timer event. Tags and timers are forwarded only for keys the client
 * registered with the startMonitor methods, but every key is cached. A minute tick pushes the
 * current time as a tag value, and in demo mode a local simulator is started on its own thread.
 */
package de.ralbetra.homeserver.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import de.ralbetra.homeserver.connection.ConnectorCallback;
import de.ralbetra.homeserver.connection.HomeServerCommand;
import de.ralbetra.homeserver.connection.HomeServerConnector;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.receiver.ConnectionEvent;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModelComparator;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NotificationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HomeServerService extends Service {

    /**
     * Static handler used only to post the delayed simulator start from onCreate.
     */
    private static final Handler mHandler = new Handler();

    /**
     * Client handler that receives every forwarded Message and on which delayed disconnects are
     * posted; while it is null, nothing is forwarded and delayDisconnect schedules nothing.
     */
    Handler handler;

    /**
     * logging tag
     */
    static String TAG = Log.getLogTag(HomeServerService.class);
    private Date createTime;
    private HomeServerSimulator homeServer;
    private HomeServerConnector homeServerConnector;
    private final IBinder binder = new Binder();
    /**
     * Updated by every onStateChange even when no handler is set, so a client that binds later can
     * read the latest state through the getters.
     */
    ConnectionEvent.Detail lastConnectionDetail = ConnectionEvent.Detail.NONE;
    ConnectionEvent.Type lastConnectionEvent = ConnectionEvent.Type.DISCONNECTED;
    /**
     * Filter used by sendTagValueToClient only; tagValues keeps values of unmonitored tags too, so
     * getTagValue can answer for them.
     */
    private Collection<Long> monitoredTags = new HashSet<Long>();
    private final Collection<Long> monitoredTimers = new HashSet<Long>();
    HashMap<Long, String> tagValues = new HashMap<Long, String>();
    /**
     * Latest header per timer id, replaced on each onTimerHeader call.
     */
    final HashMap<Long, TimerHeader> timerHeaderMap = new HashMap<Long, TimerHeader>();

    //WARNING: in fact, even with ConcurrentHashMap, a synchronized block should be used when dealing with the list
    //        although ConcurrentHashMap is used to put or get lists when not iterating them
    final Map<Long, List<TimerPopupModel>> timerModels = new ConcurrentHashMap<Long, List<TimerPopupModel>>();


    //------------
    // Broadcast receiver for time tick intent
    private final BroadcastReceiver timeTickBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every system minute tick once onCreate has registered this receiver.
            updateDateTime();
        }
    };

    /**
     * A single shared instance, so that removeCallbacks in stopDelayedDisconnect can find and drop
     * the pending post.
     */
    private final Runnable delayedDisconnectRunnable = new DisconnectFromServer();

    /**
     * Replaces any running simulator with a fresh one on project id 0; startServer blocks in its
     * accept loop until stopServer is called, so this runs off the main thread.
     */
    private class RestartSimulator implements Runnable {
        @Override
        public void run() {
            if (homeServer != null) {
                homeServer.stopServer();
            }

            // Start demo HomeServer simulator
            homeServer = new HomeServerSimulator();
            homeServer.startServer(0);
        }
    }
    private class DelayedCreate implements Runnable {
        @Override
        public void run() {
            // A new thread is needed because RestartSimulator does not return while the simulator
            // is serving.
            Thread homeServerThread = new Thread(new RestartSimulator());
            homeServerThread.start();
        }
    }

    /**
     * external client calls this method to register his handler to this connection service
     *
     * @param handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * start monitoring a tag
     *
     * @param tagPref - the preference key
     */
    public void startMonitorTag(long tagPref) {
        monitoredTags.add(tagPref);
    }

    /**
     * @param tagPref - tag preference
     * @return the last value or null
     */
    public String getTagValue(long tagPref) {
        return tagValues.get(tagPref);
    }

    public void stopMonitorTag(long tagPref) {
        monitoredTags.remove(tagPref);
    }

    public boolean isTagMonitored(long tagPref) {
        return monitoredTags.contains(tagPref);
    }

    /**
     * Forgets the tag values, the monitored tags and the timers of the connection.
     */
    public void flushTags() {
        tagValues.clear();
        monitoredTags.clear();
        monitoredTimers.clear();
        timerHeaderMap.clear();
        timerModels.clear();
    }

    public boolean isTimerMonitored(long timerPref) {
        return monitoredTimers.contains(timerPref);
    }

    public void startMonitorTimer(long timerPref) {
        monitoredTimers.add(timerPref);
    }

    public TimerHeader getTimerHeader(long timer) {
        return timerHeaderMap.get(timer);
    }

    public List<TimerPopupModel> getTimerModels(long key) {
        // Never returns null: for an unknown key an empty list is created and stored, so anything
        // a caller adds to it stays in the map.
        List<TimerPopupModel> ret = null;
        if (timerModels.containsKey(key)) {
            ret = timerModels.get(key);
        } else {
            ret = new ArrayList<TimerPopupModel>();
            timerModels.put(key, ret);
        }
        return ret;
    }

    /**
     * @param key
     * @return if timers are already loaded for a specific timer with that key
     */
    public boolean containsTimerModelForId(long key) {
        // An empty stored list counts as not loaded, the same as a missing key.
        return timerModels.containsKey(key) && timerModels.get(key).size() > 0;
    }

    public void setTimerModels(long key, List<TimerPopupModel> models) {
        timerModels.put(key, models);
    }

    /**
     * replaces or adds the timermodel
     *
     * @param timerId
     * @param model
     */
    public void addOrUpdateTimerModel(long timerId, TimerPopupModel model) {
        // Builds a fresh list instead of changing the stored one, copying each previous model and
        // substituting the one with the same event id. Example: stored ids [1, 2] and a model with
        // id 2 give [1, new 2], while a model with id 5 is appended to give [1, 2, 5]; the result
        // is then sorted with TimerPopupModelComparator.
        List<TimerPopupModel> prevModels = null;
        List<TimerPopupModel> nextModels = new ArrayList<TimerPopupModel>();
        if (containsTimerModelForId(timerId)) {
            prevModels = timerModels.get(timerId);
        }

        boolean found = false;
        if (null != prevModels) {
            for (TimerPopupModel prevModel : prevModels) {
                if (prevModel.getEventId() == model.getEventId()) {
                    found = true;
                    nextModels.add(model);
                } else {
                    nextModels.add(prevModel);
                }
            }
        }
        if (!found){
            nextModels.add(model);
        }
        Collections.sort(nextModels, new TimerPopupModelComparator());
        timerModels.put(timerId, nextModels);

    }

    /**
     * Also swaps in a new list, holding every model whose event id differs; an unknown timer id
     * changes nothing.
     */
    public void removeTimerModel(long timerId, long eventId) {
        if (timerModels.containsKey(timerId)) {
            List<TimerPopupModel> nextModels = new ArrayList<TimerPopupModel>();
            List<TimerPopupModel> prevModels = timerModels.get(timerId);
            for (TimerPopupModel timerModel : prevModels) {
                if (timerModel.getEventId() != eventId) {
                    nextModels.add(timerModel);
                }
            }
            timerModels.put(timerId, nextModels);
        }
    }

    public ConnectionEvent.Type getLastConnectionEvent() {
        return lastConnectionEvent;
    }

    public ConnectionEvent.Detail getLastConnectionDetail() {
        return lastConnectionDetail;
    }

    void sendTagValueToClient(long key, String value) {
        // Needs both a registered handler and a monitored key, otherwise the value stays only in
        // tagValues. The bundle carries "key" and "value", and what code 0 marks a tag value.
        if (handler != null && isTagMonitored(key)) {
            Bundle bundle = new Bundle();
            bundle.putLong("key", key);
            bundle.putString("value", value);

            Message mes = Message.obtain(null, 0);
            mes.setData(bundle);
            handler.sendMessage(mes);
        }
    }

    void sendTimerHeaderToClient(long key, Serializable value) {
        if (handler != null && isTimerMonitored(key)) {
            Bundle bundle = new Bundle();
            bundle.putLong("key", key);
            bundle.putSerializable("value", value);

            // What code 2 marks a timer header, carried as a Serializable TimerHeader.
            Message mes = Message.obtain(null, 2);
            mes.setData(bundle);
            handler.sendMessage(mes);
        }
    }

    void sendTimerEventToClient(long key, Serializable value) {
        if (handler != null && isTimerMonitored(key)) {
            Bundle bundle = new Bundle();
            bundle.putLong("key", key);
            bundle.putSerializable("value", value);

            // What code 3 marks a timer event, carried as a Serializable TimerEvent.
            Message mes = Message.obtain(null, 3);
            mes.setData(bundle);
            handler.sendMessage(mes);
        }
    }

    /**
     * Clears the shared cancelled flag that cancelConnect sets, connects with login, and then
     * pushes the current time to the client.
     */
    public void connect(Profile profile) {
        // Reset isConnectionCancelled flag
        HomeServerContext.getInstance().isConnectionCancelled = false;
        homeServerConnector.connect(profile, true);
        updateDateTime();
    }

    /**
     * Same flag reset as connect(Profile), but with the caller's login choice and without the time
     * update.
     */
    public void connect(Profile profile, boolean login) {
        // Reset isConnectionCancelled flag
        HomeServerContext.getInstance().isConnectionCancelled = false;
        homeServerConnector.connect(profile, login);
    }

    public void disconnect() {
        // Defaults to logging out.
        disconnect(true);
    }

    public void disconnect(boolean logout) {
        Log.d(TAG, "+ disconnect\n> notify = %1$b", logout);

        homeServerConnector.disconnect(logout);
        updateDateTime();

        Log.d(TAG, "- disconnect");
    }

    /**
     * stop polling
     */
    public void cancelConnect() {
        // The connector is told to stop first; the flag set afterwards stays true until the next
        // connect call clears it.
        homeServerConnector.cancelConnect();

        // Set isConnectionCancelled flag
        HomeServerContext.getInstance().isConnectionCancelled = true;
    }

    public void sendCommand(HomeServerCommand command) {
        homeServerConnector.sendCommand(command);
    }

    public void delayDisconnect(long millisec) {
        Log.d(TAG, "+ delayDisconnect\n> milliseconds = %1$d", millisec);

        // De-register all pending disconnect runnables
        stopDelayedDisconnect();

        // Dropping any pending post first keeps at most one delayed disconnect queued, so repeated
        // calls restart the delay instead of stacking disconnects. The runnable later runs on the
        // client handler's thread.
        if (handler != null) {
            handler.postDelayed(delayedDisconnectRunnable, millisec);
        }

        Log.d(TAG, "- delayDisconnect");
    }
    /**
     * Cancels a disconnect scheduled by delayDisconnect; with no handler there is nothing to
     * cancel.
     */
    public void stopDelayedDisconnect() {
        Log.d(TAG, "+ stopDelayedDisconnect");

        if (handler != null) {
            // Remove all pending disconnect runnables
            handler.removeCallbacks(delayedDisconnectRunnable);
        }

        Log.d(TAG, "- stopDelayedDisconnect");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Local clients reach the service instance through Binder.getService.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createTime = new Date();

        // Registering here and unregistering in onDestroy ties the minute updates to the service
        // lifetime; the immediate updateDateTime call gives a time value without waiting for the
        // first tick.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickBroadcastReceiver, filter);
        updateDateTime();

        if (Constants.getInstance().DEMO_MODE) {
            Runnable createRunnable = new DelayedCreate();
            // Posted with a 1 ms delay, so the simulator thread is started after onCreate has
            // returned.
            mHandler.postDelayed(createRunnable, 1);
        }

        // Initialize HomeServerConnector
        ConnectorCallback callback = new ConnectToServer();
        // Created last; connect, disconnect, cancelConnect and sendCommand all go through this
        // connector, so they depend on onCreate having run.
        homeServerConnector = new HomeServerConnector(callback);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "+ onDestroy");

        if (Constants.getInstance().DEMO_MODE) {
            // Stop demo HomeServer simulator
            if (homeServer != null) {
                // Stopping the simulator closes its sockets, which ends its accept loop and the
                // thread started by DelayedCreate.
                homeServer.stopServer();
                homeServer = null;
            }
        }
        // Disconnects with logout before the receiver is removed.
        disconnect();
        NotificationHelper.cancelNotification();

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; it is logged so the rest of onDestroy still runs.
            unregisterReceiver(timeTickBroadcastReceiver);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "LOG01160:", ex);
        }
        ManagerFactory.getAnalyticsManager();
        super.onDestroy();
        Log.d(TAG, "+ onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the intent.
        return START_STICKY;
    }

    @Override
    public String toString() {
        // Only the builder's initial capacity; the string grows past 100 characters as needed.
        final int maxLen = 100;
        StringBuilder builder = new StringBuilder(maxLen);
        // The two value maps are printed as sizes, everything else in full.
        builder.append("HomeServerService")
                .append("{\nsuper=")
                .append(super.toString())
                .append(",\nbinder=")
                .append(binder)
                .append(",\ndelayedDisconectRunnable=")
                .append(delayedDisconnectRunnable)
                .append(",\nhandler=")
                .append(handler)
                .append(",\nhomeServer=")
                .append(homeServer)
                .append(",\nhomeServerConnector=")
                .append(homeServerConnector)
                .append(",\nlastConnectionDetail=")
                .append(lastConnectionDetail)
                .append(",\nlastConnectionEvent=")
                .append(lastConnectionEvent)
                .append(",\nmonitoredTags=")
                .append(monitoredTags)
                .append(",\nmonitoredTimers=")
                .append(monitoredTimers)
                .append(",\ntagValues=")
                .append(tagValues.size())
                .append(",\ntimerHeaderMap=")
                .append(timerHeaderMap.size())
                .append(",\ntimerModels=")
                .append(timerModels)
                .append(",\ntimeTickBroadcastReceiver=")
                .append(timeTickBroadcastReceiver)
                .append('}');
        return builder.toString();
    }

    /**
     * send date time every minute to client
     * is called by time tick broadcast (see above) or is using a thread
     */
    private void updateDateTime() {
        // Create date
        Date date = new Date();
        long timeInMillis = date.getTime();
        // Milliseconds since the epoch as a decimal string; for example 1.5 seconds after the
        // epoch gives "1500".
        String dateString = String.valueOf(timeInMillis);

        // -666 is the pseudo tag carrying the current date
        tagValues.put(-666L, dateString);
        // Reaches the client only if this pseudo tag has been registered with startMonitorTag.
        sendTagValueToClient(-666L, dateString);
    }

    /**
     * Disconnect from server
     */
    private class DisconnectFromServer implements Runnable {
        @Override
        public void run() {
            // Runs on the client handler's thread when the delay set by delayDisconnect expires,
            // and always logs out.
            Log.d(TAG, "+ DisconnectFromServer.run");
            disconnect();
            Log.d(TAG, "- DisconnectFromServer.run");
        }
    }

    /**
     * Connector callback that updates the service's caches first and then forwards each update to
     * the client handler.
     */
    private class ConnectToServer implements ConnectorCallback {

        @Override
        public void onStateChange(ConnectionEvent.Type type, ConnectionEvent.Detail detail) {
            lastConnectionEvent = type;
            lastConnectionDetail = detail;
            // What code 1 marks a connection state change; arg1 and arg2 are 0.
            Message mes = Message.obtain(null, 1, 0, 0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("state", type);
            bundle.putSerializable("detail", detail);
            mes.setData(bundle);
            if (handler != null) {
                handler.sendMessage(mes);
            }
        }

        @Override
        public void onTagValue(long tagPref, String value, boolean initial) {
            // Stored for every tag, monitored or not.
            tagValues.put(tagPref, value);

            // Send tag value to interested client
            sendTagValueToClient(tagPref, value);
        }

        @Override
        public void onTimerHeader(long timer, boolean active, int count, int last) {
            // Cached before forwarding, so getTimerHeader can answer for this timer later.
            TimerHeader header = new TimerHeader(timer, active, count, last);
            timerHeaderMap.put(timer, header);
            sendTimerHeaderToClient(timer, header);
        }

        @Override
        public void onTimerEvent(long timer, long id, int change, String data) {
            // Change 3 removes the event from the cached models; any other change is turned into a
            // TimerPopupModel and merged by event id. If the model constructor rejects the data
            // with IllegalArgumentException, the event is logged and is neither cached nor
            // forwarded.
            TimerEvent event = new TimerEvent(timer, id, change, data);

            // create new timer popup model unless the event was deleted (change 3)
            // drop event data if not convertible
            if (3 != change) {
                TimerPopupModel model = null;
                try {
                    model = new TimerPopupModel(event);
                } catch (IllegalArgumentException iae) {
                    Log.e(TAG, "LOG01150: Illegal event data; ignoring received timerEvent with timerId ", iae, timer);
                    return;
                }
                if (null != model) {
                    addOrUpdateTimerModel(timer, model);
                }
            } else {
                // Unlike addOrUpdateTimerModel, this path edits the stored list in place; for an
                // unknown timer getTimerModels stores an empty list, and the loop then finds
                // nothing.
                List<TimerPopupModel> timerPopupModels = getTimerModels(timer);
                List<Integer> foundIndex = new ArrayList<Integer>();
                if (!timerPopupModels.isEmpty()) {
                    for (TimerPopupModel timerPopupModel : timerPopupModels) {
                        if (timerPopupModel.getEventId() == id) {
                            foundIndex.add(timerPopupModels.indexOf(timerPopupModel));
                        }
                    }
                }
                // intValue() makes the call List.remove(int), which removes by position; passing
                // the Integer itself would call remove(Object) and look for an equal element
                // instead.
                for (Integer idx : foundIndex) {
                    // we ignore if list is not containing the event-id

                    timerPopupModels.remove(idx.intValue());
                }
            }


            // Send timer event to interested client
            sendTimerEventToClient(timer, event);
        }

    }

    /**
     * Returned from onBind so clients in the same process can call the service's methods directly.
     */
    public class Binder extends android.os.Binder {

        public HomeServerService getService() {
            return HomeServerService.this;
        }
    }
}
