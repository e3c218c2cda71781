package de.ralbetra.homeserver.plugin;

import android.view.View;

/**
 * Represents a plug-in entry.
 */
public class PluginEntry {

    private View.OnClickListener onClickListener = null;

    protected int id;
    protected String name;

    /**
     * Constructor.
     *
     * @param id the identifier.
     * @param name the name.
     */
    public PluginEntry(int id, String name) {

        this.id = id;
        // Null names become "" so list rendering never has to check for null.
        this.name = name == null ? "" : name;
    }

    /**
     * Gets the name.
     *
     * @return a string.
     */
    public String getName() { return this.name; }
}
