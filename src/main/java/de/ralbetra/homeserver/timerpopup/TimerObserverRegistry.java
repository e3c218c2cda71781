package de.ralbetra.homeserver.timerpopup;

import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.timerpopup.models.TimerModelChangedObserver;
import de.ralbetra.homeserver.timerpopup.models.TimerPopupModel;
import de.ralbetra.homeserver.util.Log;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Container class for receivers and observers.
 */
public class TimerObserverRegistry {
    private static final String TAG = Log.getLogTag(TimerObserverRegistry.class);

    /**
     * Maps a tag to the receivers registered for it.
     */
    ConcurrentMap<String, Vector<TagValue>> receivers = new ConcurrentHashMap<String, Vector<TagValue>>();

    Vector<TimerModelChangedObserver> modelChangedObservers = new Vector<TimerModelChangedObserver>();

    /**
     * Removes all receivers and observers.
     */
    public void clear() {
        receivers.clear();
        modelChangedObservers.clear();
    }

    /**
     * @return the receivers ConcurrentMap
     */
    public ConcurrentMap<String, Vector<TagValue>> getReceivers() {
        return receivers;
    }

    public void notifyModelChangedObservers(List<TimerPopupModel> models) {
        for (TimerModelChangedObserver observer : modelChangedObservers) {
            observer.modelsChanged(models);
        }
    }

    /**
     * Passes the value to all receivers registered for the tag.
     * 
     * @param tag the tag the receivers listen on
     * @param value the value passed to the receivers
     */
    public void notifyReceivers(String tag, String value) {
        Vector<TagValue> tagVector = receivers.get(tag);
        if (tagVector != null) {
            // Iterates over a copy, so receivers added or removed during a callback do not disturb
            // this loop.
            for (TagValue tv : tagVector.toArray(new TagValue[] {})) {
                tv.onReceive(value);
            }
        }
    }

    /**
     * Add a observer who gets informed when model changes.
     * 
     * @param observer the observer to be informed
     */
    public void registerModelChangedObserver(TimerModelChangedObserver observer) {
        // The contains check keeps an observer from being registered twice, so each observer is
        // notified only once per change.
        if (!modelChangedObservers.contains(observer)) {
            modelChangedObservers.add(observer);
        }
    }

    /**
     * Register a receiver for a tag.
     * 
     * @param tag the tag to listen on
     * @param value the receiver, this object gets notified
     */
    public void registerReceiver(String tag, TagValue value) {
        Vector<TagValue> tagVector;
        // Fetching or creating the list, adding to it and storing it are done under one lock.
        // Concurrent registrations for the same tag then share a single list instead of replacing
        // each other's.
        synchronized (receivers) {
            tagVector = receivers.get(tag);
            if (tagVector == null) {
                tagVector = new Vector<TagValue>();
            }
            tagVector.add(value);
            receivers.put(tag, tagVector);
        }
    }
}
