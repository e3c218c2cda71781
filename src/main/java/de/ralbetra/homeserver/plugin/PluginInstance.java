package de.ralbetra.homeserver.plugin;

/**
 * Blueprint for a plug-in instance.
 */
public abstract class PluginInstance extends PluginEntry {

    protected int instanceId;
    protected String title;
    protected String project;

    protected Plugin<?> plugin;
    protected PluginPresenter presenter;

    /**
     * Constructor.
     *
     * @param plugin the plug-in.
     * @param instanceId the plug-in instance identifier.
     * @param title the plug-in instance title.
     * @param project the project path.
     */
    public PluginInstance( Plugin<?> plugin, int instanceId, String title, String project ) {
        // Every instance is created with entry id 1; the real identifier is kept separately in
        // instanceId.
        super( 1, title );

        this.plugin     = plugin;
        this.instanceId = instanceId;
        // Stored unchanged, so it may be null while the name inherited from PluginEntry is then
        // "".
        this.title      = title;
        this.project    = project;
    }

    /**
     * Gets the plug-in instance identifier.
     *
     * @return an integer.
     */
    public int getInstanceId() { return this.instanceId; }

    /**
     * Gets the plug-in.
     *
     * @return a plug-in.
     */
    public Plugin<?> getPlugin() { return this.plugin; }

    /**
     * Gets the presenter.
     *
     * @return a presenter.
     */
    public PluginPresenter getPresenter() { return this.presenter; }

    /**
     * Gets the title.
     *
     * @return a string.
     */
    public String getTitle() { return this.title; }
}
