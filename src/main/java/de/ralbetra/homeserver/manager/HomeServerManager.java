package de.ralbetra.homeserver.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.solvirio.Assumed;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.connection.HomeServerCommand;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.views.DownloadingEventProgressDialog;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.receiver.AppEvent;
import de.ralbetra.homeserver.receiver.ConnectionEvent;
import de.ralbetra.homeserver.receiver.ProfileConnectionReceiver;
import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.receiver.TimerEvent;
import de.ralbetra.homeserver.receiver.TimerHeader;
import de.ralbetra.homeserver.service.HomeServerService;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Class handling the event receiver and all around the {@link HomeServerService} for connections
 */
public final class HomeServerManager {

	private class OnConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(final ComponentName className, final IBinder service) {
			// Holding the isServiceBound monitor makes this replay and the disconnect callback run
			// one after the other, so homeServerService cannot be cleared halfway through
			// re-sending the cached values.
			synchronized (isServiceBound) {
				isServiceBound.set(true);

				// The cast only holds when the binder comes from HomeServerService in this
				// process; doBindService always binds to that class.
				homeServerService = ((HomeServerService.Binder) service).getService();
				// The handler has to be set before monitoring starts, so that values the service
				// pushes for the monitored tags reach incomingHandler and not a stale or missing
				// handler.
				homeServerService.setHandler(incomingHandler);
				// Receivers may register before the service is bound, and then startMonitorTag is
				// skipped. This loop makes up for that: each registered tag gets its cached value
				// and starts being monitored.
				for (Long tagId : tagValueReceiverMapping.keySet()) {
					List<TagValue> tagValueReceivers = tagValueReceiverMapping.get(tagId);
					String value = getValue(tagId);
					// A tag whose receiver list has been emptied by unregisterReceiver stays in
					// the map; the size check keeps monitoring from restarting for it.
					if (tagValueReceivers != null && tagValueReceivers.size() > 0) {
						for (TagValue tagValueReceiver : new ArrayList<TagValue>(tagValueReceivers)) {
							// we don't want to fire null for tags without an value
							if (value != null)
								tagValueReceiver.onReceive(value);
						}
						homeServerService.startMonitorTag(tagId);
					}
				}

				// Each connection receiver learns the current state at once instead of waiting for
				// the next change. With no service the getters fall back to DISCONNECTED and NONE.
				Set<ConnectionEvent> connectionEventReceivers = getConnectionEventReceivers();
				for (ConnectionEvent connectionEventReceiver : connectionEventReceivers) {
					connectionEventReceiver.onReceive(getLastConnectionEvent(), getLastConnectionDetail());
				}

				// The runnable is posted, not run, so it runs after this callback returns and
				// outside the lock. It is cleared so it runs only once per doBindService call.
				if (onServiceConnectedRunnable != null) {
					incomingHandler.post(onServiceConnectedRunnable);
					onServiceConnectedRunnable = null;
				}
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName className) {
			synchronized (isServiceBound) {
				isServiceBound.set(false);
				homeServerService = null;
			}
		}
	}

	/**
	 * The Handler the HomeServerService sends messages to. The messages are send to the receivers as callback on the UI
	 * Thread
	 */
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			// The message codes 0 to 3 and the keys "key", "value", "state" and "detail" must
			// match what HomeServerService puts into its messages.
			final Bundle data = msg.getData();
			switch (msg.what) {
			case 0: // tag value
				long id = data.getLong("key");
				String value = data.getString("value");
				notifyTagValueReceivers(tagValueReceiverMapping, id, value);
				// Temporary receivers are notified as well, but they are never removed here; they
				// stay until unregisterTempReceiver or a flush.
				notifyTagValueReceivers(tempTagValueReceiverMapping, id, value);
				break;

			case 1: // connection event
				// Iterates over a clone from getConnectionEventReceivers, so a receiver may
				// unregister itself inside onReceive without breaking the loop.
				if (connectionEventReceivers != null && connectionEventReceivers.size() > 0)
					for (ConnectionEvent conListener : getConnectionEventReceivers()) {
						conListener.onReceive((ConnectionEvent.Type) data.getSerializable("state"),
								(ConnectionEvent.Detail) data.getSerializable("detail"));
					}
				break;

			case 2: // timer header
				long timerHeaderId = data.getLong("key");
				de.ralbetra.homeserver.service.TimerHeader timerHeader = (de.ralbetra.homeserver.service.TimerHeader) data
						.getSerializable("value");
				// A null list means nobody listens for this id; notifyTimerHeaderReceivers accepts
				// null and does nothing.
				List<TimerHeader> registeredTimerReceiver = timerHeaderReceiverMapping.get(timerHeaderId);
				notifyTimerHeaderReceivers(registeredTimerReceiver, timerHeader);
				break;

			case 3: // timer event
				long timerEventId = data.getLong("key");
				de.ralbetra.homeserver.service.TimerEvent timerEvent = (de.ralbetra.homeserver.service.TimerEvent) data
						.getSerializable("value");
				List<TimerEvent> registeredTimerEventReceiver = timerEventReceiver.get(timerEventId);
				notifyTimerEventReceivers(registeredTimerEventReceiver, timerEvent);
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	private static final String TAG = Log.getLogTag(HomeServerManager.class);

	/**
	 * The receiver mapping for app event receiver
	 */
	private final ConcurrentHashMap<String, List<AppEvent>> appEventReceiverMapping = new ConcurrentHashMap<String, List<AppEvent>>();

	/**
	 * The handler incoming messages of the HomeServerService are handled
	 */
	private final IncomingHandler incomingHandler = new IncomingHandler();

	/** Is the {@link HomeServerService} bound to this app? */
	private final AtomicBoolean isServiceBound = new AtomicBoolean(false);

	/**
	 * The interface for a {@link HomeServerService}, needed for an connection
	 */
	HomeServerService homeServerService;

	/**
	 * A runnable, which should be executed after the service set up is done
	 */
	Runnable onServiceConnectedRunnable;

	/**
	 * The connection to the Service
	 */
	private final ServiceConnection serviceConnection = new OnConnection();

	/**
	 * The list of connection event receivers
	 */
	volatile HashSet<ConnectionEvent> connectionEventReceivers = new HashSet<ConnectionEvent>();

	/**
	 * The receiver mapping for tag value of receivers of tag value changes
	 */
	volatile ConcurrentHashMap<Long, List<TagValue>> tagValueReceiverMapping = new ConcurrentHashMap<Long, List<TagValue>>();

	/**
	 * The receiver mapping for temporary or one time receivers of tag value changes
	 */
	volatile ConcurrentHashMap<Long, List<TagValue>> tempTagValueReceiverMapping = new ConcurrentHashMap<Long, List<TagValue>>();

	/**
	 * The receiver mapping for timer events
	 */
	volatile ConcurrentHashMap<Long, List<TimerEvent>> timerEventReceiver = new ConcurrentHashMap<Long, List<TimerEvent>>();

	/**
	 * The receiver mapping for updates on {@link TimerHeader}
	 */
	volatile ConcurrentHashMap<Long, List<TimerHeader>> timerHeaderReceiverMapping = new ConcurrentHashMap<Long, List<TimerHeader>>();

	/**
	 * Do not instantiate me
	 */
	HomeServerManager() {
	}

	/**
	 * Add the specified model to the set of {@link TimerPopupModel}s which are sent to the server when the timer
	 * activity is sent. If the model already exists, its value will be updated.
	 * 
	 * @param addressId
	 *            the address ID by which the server identifies the timer
	 * @param model
	 *            the timer popup model to be added or updated
	 */
	public void addOrUpdateTimerModel(final long addressId, final TimerPopupModel model) {
		// Requires a bound service; homeServerService is used without a null check, as in
		// getTimerModels, removeTimerModel and setTimerModels.
		homeServerService.addOrUpdateTimerModel(addressId, model);
	}

	/**
	 * Method for canceling the current connect, resets the database id and calls the cancel method in the service.
	 */
	public void cancelConnect() {
		if (isServiceBound()) {
			// The database lock is held so the profile id and database id are reset together, with
			// no reader seeing one reset and the other not. -1 marks "no profile / no database".
			synchronized (Constants.getInstance().dbLock) {
				HomeServerContext.getInstance().setProfileId(-1L);
				ManagerFactory.getDatabaseManager().setDatabaseId(-1);
				homeServerService.cancelConnect();
			}
		}
	}

	/**
	 * Connect to the given Profile, will call the service for the connection
	 * 
	 * @param profile
	 *            The profile which will be connected
	 */
	public void connect(final Profile profile) {
		// Unlike most methods here, this one fails through Assumed instead of silently doing
		// nothing when the service is not bound.
		Assumed.isTrue(this.isServiceBound(), "serviceBound");
		Assumed.notNull(this.homeServerService, "homeServerService");
		homeServerService.connect(profile);
	}

	/**
	 * Call this method to set a delay for the disconnection. For more infos see
	 * {@link HomeServerService#delayDisconnect(long)}. The method does nothing if no service is bound.
	 * 
	 * @param milliSeconds
	 *            the maximum delay
	 */
	public void delayDisconnect(final long milliSeconds) {
		Log.d(TAG, "+ delayDisconnect\n> milliseconds = %1$d", milliSeconds);

		// The null check covers the time between the flag being set and the service field being
		// assigned or cleared.
		if (this.isServiceBound() && this.homeServerService != null)
			this.homeServerService.delayDisconnect(milliSeconds);

		Log.d(TAG, "- delayDisconnect");
	}

	/**
	 * Shortcut for calling a disconnect on the service.
	 */
	public void disconnect() {
		disconnect(true);
	}

	/**
	 * Disconnects via the service and flushes all receivers. Does nothing if no service is bound.
	 * 
	 * @param keepConnection
	 *            the flag passed on to the service's disconnect
	 */
	public void disconnect(final boolean keepConnection) {
		Log.d(TAG, "+ disconnect\n> notify = %1$b", keepConnection);

		// flush is only reached when bound, because it calls homeServerService without a null
		// check.
		if (isServiceBound()) {
			if (homeServerService != null)
				homeServerService.disconnect(keepConnection);
			flush();
		}

		// The exit log uses "+" like the entry log.
		Log.d(TAG, "+ disconnect");
	}

	/**
	 * Try to bind the {@link HomeServerService} to this App.
	 * 
	 * @param context
	 *            context for bind service request
	 * @param serviceConnectedRunnable
	 *            A Runnable to run after the the service was bind
	 */
	public void doBindService(final Context context, final Runnable serviceConnectedRunnable) {
		// Stored before binding so that onServiceConnected, which may arrive later on the main
		// thread, can pick it up. A second call before connection replaces the first runnable.
		onServiceConnectedRunnable = serviceConnectedRunnable;
		context.bindService(new Intent(context, HomeServerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Try to unbind the {@link HomeServerService} from this App.
	 */
	public void doUnbindService(final HomeServerActivity homeServerActivity) {
		// Unbinding without a bound connection would make the platform throw, hence the check. The
		// flag is cleared here as well, since onServiceDisconnected is not called on unbind.
		if (isServiceBound.get()) {
			homeServerActivity.unbindService(serviceConnection);
			synchronized (isServiceBound) {
				isServiceBound.set(false);
				homeServerService = null;
			}
		}
	}

	/**
	 * call all receiver for the given id, with the given value
	 * 
	 * @param id
	 *            The id to fire the events for
	 * @param value
	 *            The given value
	 */
	public void fireAppEvent(final String id, final String value) {
		// Callbacks run while the map monitor is held, so a receiver may register or unregister
		// app events from its own callback on the same thread (reentrant lock), but other threads
		// wait.
		synchronized (appEventReceiverMapping) {
			List<AppEvent> receivers = appEventReceiverMapping.get(id);
			if (receivers != null) {
				for (AppEvent appEventReceiver : new ArrayList<AppEvent>(receivers)) {
					appEventReceiver.onReceive(value);
				}
			}
		}
	}

	/**
	 * Flush the current connection. For more infos see
	 * {@link HomeServerManager#flushAllReceivers()} and {@link HomeServerService#flushTags()}.
	 */
	public void flush() {
		flushAllReceivers();
		// Receivers are cleared before the service drops its tags. After this, receivers must
		// register again and monitoring restarts through startMonitorTag.
		homeServerService.flushTags();
	}

	/**
	 * Flush all receiver. Removes all receivers from the normal, temporary and app event receiver mapping. Be warned
	 * you will loose all references to your event receivers after calling this method.
	 */
	public void flushAllReceivers() {
		flushTagValueReceivers();
		flushTempReceivers();
		flushAppEventReceivers();
		flushTimerEventReceivers();
		flushTimerHeaderReceivers();
	}

	/**
	 * Remove all receivers from the app event receiver mapping
	 */
	public void flushAppEventReceivers() {
		synchronized (appEventReceiverMapping) {
			appEventReceiverMapping.clear();
		}
	}

	/**
	 * Remove all receivers from the normal tag value receiver mapping
	 */
	public void flushTagValueReceivers() {
		synchronized (tagValueReceiverMapping) {
			tagValueReceiverMapping.clear();
		}
	}

	/**
	 * Remove all receivers from the temporary receiver mapping.
	 */
	public void flushTempReceivers() {
		synchronized (tempTagValueReceiverMapping) {
			tempTagValueReceiverMapping.clear();
		}
	}

	/**
	 * Remove all receivers from the timer event receiver mapping
	 */
	public void flushTimerEventReceivers() {
		synchronized (timerEventReceiver) {
			timerEventReceiver.clear();
		}
	}

	/**
	 * Remove all receivers from the timer header receiver mapping.
	 */
	public void flushTimerHeaderReceivers() {
		synchronized (timerHeaderReceiverMapping) {
			timerHeaderReceiverMapping.clear();
		}
	}

	/**
	 * Access the registered connection receivers.
	 * 
	 * @return a copy of the connection event receiver list
	 */
	Set<ConnectionEvent> getConnectionEventReceivers() {
		@SuppressWarnings("unchecked")
		HashSet<ConnectionEvent> temp = (HashSet<ConnectionEvent>) connectionEventReceivers.clone();
		return temp;
	}

	/**
	 * Get the last detail from connection event of the HomeServer.
	 * 
	 * @return The last detail of the connection
	 */
	public ConnectionEvent.Detail getLastConnectionDetail() {
		// Defaults used when no service is bound.
		ConnectionEvent.Detail detail = ConnectionEvent.Detail.NONE;
		if (this.homeServerService != null) {
			detail = homeServerService.getLastConnectionDetail();
		}
		return detail;
	}

	/**
	 * Get the last connection state of the HomeServer.
	 * 
	 * @return The last connection state.
	 */
	public ConnectionEvent.Type getLastConnectionEvent() {
		ConnectionEvent.Type state = ConnectionEvent.Type.DISCONNECTED;
		if (this.homeServerService != null) {
			state = homeServerService.getLastConnectionEvent();
		}
		return state;
	}

	/**
	 * Access all {@link TagValue} receivers for an specific tag ID.
	 * 
	 * @param tagId
	 *            the tag ID, the receivers are listening to
	 * @return List of {@link TagValue} receivers for that id
	 */
	public List<TagValue> getTagValueReceiversForTag(final long tagId) {
		return tagValueReceiverMapping.get(tagId);
	}

	/**
	 * Get the {@link de.ralbetra.homeserver.service.TimerHeader} for an specific timer address ID.
	 * 
	 * @param addressId
	 *            the address ID of the timer,for which to get the header
	 * @return the timer header for that timer address ID, null if no service is bound
	 */
	public de.ralbetra.homeserver.service.TimerHeader getTimerHeader(final long addressId) {
		return homeServerService == null ? null : homeServerService.getTimerHeader(addressId);
	}

	/**
	 * Get the set of {@link TimerPopupModel} items which have been set previously.
	 * 
	 * @param timerAddressId
	 *            the timer address ID by which the server identifies timers
	 * @return a list of timer popup models which have been added by calls to
	 *         {@link #addOrUpdateTimerModel(long, TimerPopupModel)}
	 * @see #addOrUpdateTimerModel(long, TimerPopupModel)
	 */
	public List<TimerPopupModel> getTimerModels(final long timerAddressId) {
		return homeServerService.getTimerModels(timerAddressId);
	}

	/**
	 * Get the value for an specific address ID.
	 * 
	 * @param addressId
	 *            The id of the address
	 * @return the stored value for the passed address ID, null if no service is bound
	 */
	public String getValue(final long addressId) {
		return homeServerService == null ? null : homeServerService.getTagValue(addressId);
	}

	/**
	 * Tests whether the manager is connected to the home server.
	 * 
	 * @return true, if the connection event represents an actual connection
	 */
	public boolean isConnected() {
		// Goes through the factory instance rather than this, which is the same object when the
		// manager is only created by ManagerFactory.
		return ManagerFactory.getHomeServerManager().getLastConnectionEvent() == ConnectionEvent.Type.CONNECTED;
	}

	/**
	 * Checks the current status of the service and the manager.
	 * 
	 * @return true, if the service is bound
	 */
	public boolean isServiceBound() {
		return isServiceBound.get();
	}

	/**
	 * Notifies the given TagValue event receivers about the tag value change.
	 * 
	 * @param tagReceivers
	 *            the receivers to notify
	 * @param value
	 *            the new tag value
	 */
	private void notifyTagValueReceivers(final List<TagValue> tagReceivers, final String value) {
		if (tagReceivers != null) {
			for (TagValue tagRec : tagReceivers) {
				tagRec.onReceive(value);
			}
		}
	}

	/**
	 * Gets a set of TagValue event receivers for a specified tag ID and notifies them about the tag value change.
	 * 
	 * @param tagReceiverMap
	 *            the receiver mapping (tag values or temp tag values)
	 * @param addressId
	 *            the tag address ID
	 * @param value
	 *            the new tag value
	 */
	void notifyTagValueReceivers(final Map<Long, List<TagValue>> tagReceiverMap, final long addressId, final String value) {
		// Copying under the lock and calling back outside it keeps receiver code from running
		// while the map monitor is held, and lets callbacks register or unregister without
		// changing the list being iterated.
		ArrayList<TagValue> tagReceivers = null;
		synchronized (tagReceiverMap) {
			// copy the registered receivers, so we can notify them outside the synch block
			if (tagReceiverMap.get(addressId) != null) {
				tagReceivers = new ArrayList<TagValue>(tagReceiverMap.get(addressId));
			}
		}
		notifyTagValueReceivers(tagReceivers, value);
	}

	/**
	 * Notifies the given timer event receivers about the Timer value change.
	 * 
	 * @param registeredTimerUpdateListeners
	 *            the timer event receivers
	 * @param eventContent
	 *            the struct containing the new timer update informations
	 */
	void notifyTimerEventReceivers(final List<TimerEvent> registeredTimerUpdateListeners,
			final de.ralbetra.homeserver.service.TimerEvent eventContent) {
		if (registeredTimerUpdateListeners != null) {
			// Unlike the tag path, callbacks run while the list monitor is held, so a listener
			// must not add to this list from another thread and wait on it.
			synchronized (registeredTimerUpdateListeners) {
				for (TimerEvent trag : registeredTimerUpdateListeners) {
					trag.onTimerUpdateFromServer(eventContent);
				}
			}
		}
	}

	/**
	 * Notifies the given timer header receivers about the timer header change.
	 * 
	 * @param registeredListeners
	 *            the listeners which should be notified about the timer header change
	 * @param newTimerHeader
	 *            the new timer header
	 */
	void notifyTimerHeaderReceivers(final List<TimerHeader> registeredListeners,
			final de.ralbetra.homeserver.service.TimerHeader newTimerHeader) {
		if (registeredListeners != null) {
			// Iterates the live list. The lists come from Vector in registerReceiver or ArrayList
			// in unregisterTimerHeaderReceiver, so a callback that changes this list can break the
			// iteration.
			for (TimerHeader timerHeaderReceiver : registeredListeners) {
				timerHeaderReceiver.onReceive(newTimerHeader);
			}
		}
	}

	/**
	 * Reconnects the current profile through the {@link HomeServerService} without notification and registers a
	 * download progress receiver.
	 */
	public void reconnectSilent() {
		Log.d(TAG, "+ reconnectSilent");
		if (isServiceBound()) {
			ProfileManager profileManager = ManagerFactory.getProfileManager();
			// The stored profile id is a long and is cast to int for the lookup. After
			// cancelConnect it is -1, and then no profile is expected to be found.
			profileManager.tmpProfile = profileManager.findProfileById((int) HomeServerContext.getInstance()
					.getProfileId());

			if (homeServerService != null && profileManager.tmpProfile != null) {
				homeServerService.connect(profileManager.tmpProfile, false);
			}

			// The progress dialog is registered even when no connect was issued, with a possibly
			// null tmpProfile.
			ProfileConnectionReceiver profileConnection = new ProfileConnectionReceiver();
			registerReceiver(new DownloadingEventProgressDialog(profileManager.tmpProfile, GridUiController
					.getInstance(), profileConnection));
		}
		Log.d(TAG, "- reconnectSilent");
	}

	/**
	 * Register a receiver to be notified when an event occurs
	 * 
	 * @param appEventReceiver
	 *            The receiver/callback which shall be fired when the event occurs
	 */
	public void registerReceiver(final AppEvent appEventReceiver) {
		synchronized (appEventReceiverMapping) {
			// The list is created on first use and kept in the map after it empties; a Vector so
			// single add and remove calls are synchronized.
			List<AppEvent> rec = appEventReceiverMapping.get(appEventReceiver.getId());
			if (rec == null) {
				rec = new Vector<AppEvent>();
			}
			rec.add(appEventReceiver);
			appEventReceiverMapping.put(appEventReceiver.getId(), rec);
		}
	}

	/**
	 * Register the given connection listener to get informed when the connection state has changed.
	 * 
	 * Always unregister your listener to prevent memory leaks.
	 * 
	 * @param connectionReceiver
	 *            The receiver/callback which shall be fired when the event occurs
	 */
	public void registerReceiver(final ConnectionEvent connectionReceiver) {
		synchronized (connectionEventReceivers) {
			connectionEventReceivers.add(connectionReceiver);
		}
	}

	/**
	 * Register a receiver to be notified when an event occurs.
	 * 
	 * @param tagValueReceiver
	 *            The receiver/callback which shall be fired when the event occurs
	 */
	public void registerReceiver(final TagValue tagValueReceiver) {
		synchronized (tagValueReceiverMapping) {
			// Same pattern as app events. The same receiver added twice is stored twice and
			// notified twice.
			List<TagValue> registeredReceiverList = tagValueReceiverMapping.get(tagValueReceiver.getId());
			if (registeredReceiverList == null) {
				registeredReceiverList = new Vector<TagValue>();
			}
			registeredReceiverList.add(tagValueReceiver);
			tagValueReceiverMapping.put(tagValueReceiver.getId(), registeredReceiverList);

			// Without a service only the mapping is stored; onServiceConnected starts monitoring
			// later.
			if (homeServerService != null)
				homeServerService.startMonitorTag(tagValueReceiver.getId());
		}
	}

	/**
	 * Register a receiver to be notified when an event occurs
	 * 
	 * @param timerHeaderReceiver
	 *            The receiver/callback which shall be fired when the event occurs
	 */
	public void registerReceiver(final TimerHeader timerHeaderReceiver) {
		synchronized (timerHeaderReceiverMapping) {
			List<TimerHeader> registeredReceiverList = timerHeaderReceiverMapping.get(timerHeaderReceiver.getId());
			if (registeredReceiverList == null) {
				registeredReceiverList = new Vector<TimerHeader>();
			}
			registeredReceiverList.add(timerHeaderReceiver);
			timerHeaderReceiverMapping.put(timerHeaderReceiver.getId(), registeredReceiverList);

			if (homeServerService != null) {
				// Timer headers are monitored with startMonitorTimer, the same call used for timer
				// events.
				homeServerService.startMonitorTimer(timerHeaderReceiver.getId());
			}
		}
	}

	/**
	 * Register a temporary receiver, to listen for changes of the value of a tag
	 * 
	 * @param tempReceiver
	 *            The listener which shall be fired when the tag changed
	 */
	public void registerTempReceiver(final TagValue tempReceiver) {
		synchronized (tempTagValueReceiverMapping) {
			List<TagValue> rec = tempTagValueReceiverMapping.get(tempReceiver.getId());
			if (rec == null) {
				rec = new Vector<TagValue>();
			}
			rec.add(tempReceiver);
			tempTagValueReceiverMapping.put(tempReceiver.getId(), rec);
			// Temp receivers also start monitoring, but unregisterTempReceiver never stops it.
			if (homeServerService != null)
				homeServerService.startMonitorTag(tempReceiver.getId());
		}
	}

	/**
	 * Registers a Receiver that gets called as soon as a corresponding EventContent is received.
	 * Registering to an Id, means you will get every event of the set id.
	 * 
	 * @param listener
	 *            The listener to be registered
	 * @param timerAddressId
	 *            The id to register the listener for
	 */
	public void registerTimerEventReceiver(final TimerEvent listener, final long timerAddressId) {
		// No lock is taken here, unlike the other register methods, and the list is a plain
		// ArrayList that notifyTimerEventReceivers iterates under its own monitor.
		List<TimerEvent> registeredListeners = timerEventReceiver.get(timerAddressId);
		if (registeredListeners != null) {
			registeredListeners.add(listener);
		} else {
			registeredListeners = new ArrayList<TimerEvent>();
			registeredListeners.add(listener);
			timerEventReceiver.put(timerAddressId, registeredListeners);
		}
		// Requires a bound service; there is no null check, unlike registerReceiver.
		homeServerService.startMonitorTimer(timerAddressId);
	}

	/**
	 * Remove the specified model from the set of {@link TimerPopupModel}s which are sent to the server when the timer
	 * activity is sent.
	 * 
	 * @param addressId
	 *            the address ID by which the server identifies the timer
	 * @param modelId
	 *            the timer popup model to be removed
	 */
	public void removeTimerModel(final long addressId, long modelId) {
		homeServerService.removeTimerModel(addressId, modelId);
	}

	/**
	 * Calls the sendCommand method of the HomeServerService if the service is bound.
	 * 
	 * @param command
	 *            the command that shall be send
	 */
	public void sendCommand(final HomeServerCommand command) {
		if (isServiceBound()) {
			homeServerService.sendCommand(command);
		}
	}

	/**
	 * Set the given list of {@link TimerPopupModel}s for the timer identified by the first parameter.
	 * 
	 * @param addressId
	 *            the timer address ID by which the server identifies the timer
	 * @param models
	 *            a list of models which shall be sent to the server, when the timer is sent as well
	 */
	public void setTimerModels(final long addressId, List<TimerPopupModel> models) {
		homeServerService.setTimerModels(addressId, models);
	}

	/**
	 * Starts the HomeServerService.
	 * 
	 * @param context
	 *            context for start service request
	 */
	public void startService(final Context context) {
		Log.d(TAG, "+ startService", context);
		context.startService(new Intent(context, HomeServerService.class));
		Log.d(TAG, "- startService");
	}

	/**
	 * Stop the event delay which was previously initiated using {@link #delayDisconnect(long)}.
	 */
	public void stopDelayedDisconnect() {
		Log.d(TAG, "+ stopDelayedDisconnect");

		// stop the delayed disconnection
		if (this.isServiceBound() && this.homeServerService != null) {
			this.homeServerService.stopDelayedDisconnect();
		}

		Log.d(TAG, "- stopDelayedDisconnect");
	}

	/**
	 * Stops the HomeServerService.
	 * 
	 * @param context
	 *            context for stop service request
	 */
	public void stopService(final Context context) {
		Log.d(TAG, "+ stopService \n> context = %1$s", context);
		context.stopService(new Intent(context, HomeServerService.class));
		Log.d(TAG, "- stopService");
	}

	@Override
	public String toString() {
		// Only the initial builder capacity; the output is not cut to this length.
		final int maxLen = 100;

		return new StringBuilder(maxLen).append("HomeServerManager").append("{\nsuper=").append(super.toString())
				.append(",\nappEventReceiverMapping=").append(appEventReceiverMapping).append(",\nincomingHandler=")
				.append(incomingHandler).append(",\nisServiceBound=").append(isServiceBound)
				.append(",\nhomeServerService=").append(homeServerService).append(",\nonServiceConnectedRunnable=")
				.append(onServiceConnectedRunnable).append(",\ntagValueReceiverMapping=").append(tagValueReceiverMapping)
				.append(",\ntempTagValueReceiverMapping=").append(tempTagValueReceiverMapping)
				.append(",\nconnectionEventReceivers=").append(connectionEventReceivers.size())
				.append(",\ntimerHeaderReceiverMapping=").append(timerHeaderReceiverMapping)
				.append(",\ntimerEventReceiver=").append(timerEventReceiver).append(",\nserviceConnection=")
				.append(serviceConnection).append('}').toString();
	}

	/**
	 * Unregister a previously registered receiver
	 * 
	 * @param appEventReceiver
	 *            The receiver to unregister
	 */
	public void unregisterReceiver(final AppEvent appEventReceiver) {
		synchronized (appEventReceiverMapping) {
			List<AppEvent> rec = appEventReceiverMapping.get(appEventReceiver.getId());
			if (rec != null) {
				rec.remove(appEventReceiver);
			}
		}
	}

	/**
	 * Unregister a previously registered connection receiver
	 * 
	 * @param connectionReceiver
	 *            The receiver to unregister
	 */
	public void unregisterReceiver(final ConnectionEvent connectionReceiver) {
		synchronized (connectionEventReceivers) {
			connectionEventReceivers.remove(connectionReceiver);
		}
	}

	/**
	 * Unregister a previously registered receiver
	 * 
	 * @param tagValueReceiver
	 *            The receiver to unregister
	 */
	public void unregisterReceiver(final TagValue tagValueReceiver) {
		synchronized (tagValueReceiverMapping) {
			if (tagValueReceiverMapping != null && tagValueReceiver != null) {
				List<TagValue> registeredReceiver = tagValueReceiverMapping.get(tagValueReceiver.getId());

				if (registeredReceiver != null) {
					registeredReceiver.remove(tagValueReceiver);
					// Monitoring stops only when the last receiver for the tag is gone. The empty
					// list stays in the map.
					if (registeredReceiver.size() == 0 && homeServerService != null) {
						homeServerService.stopMonitorTag(tagValueReceiver.getId());
					}
				}
			}
		}
	}

	/**
	 * Unregister a previously registered temp receiver
	 * 
	 * @param tempTagValueReceiver
	 *            The receiver to unregister
	 */
	public void unregisterTempReceiver(final TagValue tempTagValueReceiver) {
		synchronized (tempTagValueReceiverMapping) {
			if (tempTagValueReceiverMapping != null && tempTagValueReceiver != null) {
				List<TagValue> registeredReceiver = tempTagValueReceiverMapping.get(tempTagValueReceiver.getId());
				if (registeredReceiver != null) {
					registeredReceiver.remove(tempTagValueReceiver);
				}
			}
		}
	}

	public void unregisterTimerEventReceiver(final long timerAddressId) {
		synchronized (timerEventReceiver) {
			// Drops every listener for this address at once. Monitoring of the timer is not
			// stopped.
			timerEventReceiver.remove(timerAddressId);
		}
	}

	public void unregisterTimerHeaderReceiver(final TimerHeader timerHeaderReceiver) {
		synchronized (timerHeaderReceiverMapping) {
			List<TimerHeader> registeredReceiverList = timerHeaderReceiverMapping.get(timerHeaderReceiver.getId());
			// Builds a new list instead of removing in place, so a caller iterating the old list
			// is unaffected. Matching is by identity, and every copy of the receiver is removed.
			List<TimerHeader> newReceiverList = new ArrayList<TimerHeader>();
			if (registeredReceiverList != null) {
				for (TimerHeader tH : registeredReceiverList) {
					if (tH != timerHeaderReceiver) {
						newReceiverList.add(tH);
					}
				}
			}
			// An empty list is stored even if none existed before, so the id always has an entry
			// afterwards.
			timerHeaderReceiverMapping.put(timerHeaderReceiver.getId(), newReceiverList);
		}
	}
}
