package de.ralbetra.homeserver.util;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Data storage for client-specific properties on an HomeServer.
 * 
 */
public final class HomeServerProperties implements Serializable {

    /** Serial ID. */
    private static final long serialVersionUID = 1L;

    /** The stored values. */
    private final HashMap<String, Serializable> values = new HashMap<String, Serializable>();

    /**
     * Adds the properties from the given HomeServer properties to {@link #values}.
     * 
     * @param properties
     *            the HomeServerProperties from which to adopt the settings
     */
    public void addHomeServerProperties(HomeServerProperties properties) {
        // Keys present in both maps take the values from the given properties; the other map is
        // not changed.
        values.putAll(properties.getValues());
    }

    /**
     * Returns a boolean value from {@link #values} with the given key.
     * 
     * @param key
     *            the key identifying the requested value
     * @param defaultValue
     *            the value to be returned if the mapped value is <code>null</code>
     * @return the boolean value or <code>defaultValue</code> if the {@link #values} map contains no mapped value
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object val = values.get(key);
        // Any value whose string is not "true", ignoring case, reads as false; only a missing or
        // null value gives defaultValue.
        return (val != null) ? Boolean.valueOf(val.toString()) : defaultValue;
    }

    /**
     * Returns an int value from {@link #values} with the given key. Returns -1 if the value is malformed.
     * 
     * @param key
     *            the key identifying the requested value
     * @param defaultValue
     *            the value to be returned if the mapped value is <code>null</code>
     * @return the integer value or <code>defaultValue</code> if the {@link #values} map contains no mapped value
     */
    public int getInt(String key, int defaultValue) {
        Object val = values.get(key);
        // A present but malformed value gives -1, not defaultValue.
        return (val != null) ? NumberUtils.parseInteger(val.toString(), -1) : defaultValue;
    }

    /**
     * Gets the stored values.
     * 
     * @return See {@link #values}.
     */
    public HashMap<String, Serializable> getValues() {
        // The live map is returned, so changes made by callers change these properties.
        return values;
    }

    /**
     * Adds a value to {@link #values}.
     * 
     * @param key
     *            the key to be put in {@link #values}
     * @param value
     *            the value to be put in {@link #values}
     */
    public void put(String key, Serializable value) {
        values.put(key, value);
    }

    /**
     * Removes the {@link #values} with the passed in {@code key}.
     * 
     * @param key
     *            the key to be removed from {@link #values}
     */
    public void remove(String key) {
        values.remove(key);
    }
}
