/*
 * Builds the plugin registry from the plugin XML file in one SAX pass. Each plugin_class element
 * creates a plugin implementation by reflection, configures it and registers it with the plugin
 * manager. Each plugin_instance element looks up a registered plugin by class name and registers
 * an instance created from it. Because the lookup only sees plugins already registered, a class
 * must appear in the document before its instances. Instances are also filtered by the active
 * group through isGroupMasked.
 */
package de.ralbetra.homeserver.parser;

import de.ralbetra.homeserver.manager.ClientPluginManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.plugin.Plugin;
import de.ralbetra.homeserver.plugin.PluginInstance;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses the plugin xml configuration.
 */
public class ClientPluginParser extends XmlGroupParser {
    private static final String TAG = Log.getLogTag(ClientPluginParser.class);

    /** Manager for plugin definitions */
    private final ClientPluginManager clientPluginManager = ManagerFactory.getClientPluginManager();

    /**
     * Constructor
     * @param groupId ID of the current active group.
     */
    public ClientPluginParser(long groupId) {
        super(groupId);
        // reset is called at construction, before any tag is read, even if parse is never called.
        clientPluginManager.reset();
    }

     /* (non-Javadoc)
     * @see de.ralbetra.homeserver.parser.XmlParser#parse(org.xml.sax.InputSource)
     */
    @Override
    public void parse(InputSource source) {
        try {
            // Errors are logged, not thrown, so plugins registered before a failure stay in the
            // manager.
            sp.parse(source,this);
        }
        catch (SAXException e) {
            Log.e(TAG, "LOG00680:", e);
        }
        catch (IOException e) {
            Log.e(TAG, "LOG00690:", e);
        }
    }

    /**
     * plugin_class tag.
     */
    private void plugin_class() {
        String id = getStringAttribute("id");
        @SuppressWarnings("unused")
        String masterId = getStringAttribute("master_id");
        String classname = getStringAttribute("class");
        @SuppressWarnings("unused")
        String assembly = getStringAttribute("assembly");
        String design = getStringAttribute("design");
        String icons = getStringAttribute("icons");
        String language = getStringAttribute("language");
        Plugin plugin;
 

        // Only classes in the plugin package can be loaded; e.g. class="Weather" resolves to
        // de.ralbetra.homeserver.plugin.Weather. newInstance needs a no-argument constructor, and
        // the cast needs the class to implement Plugin.
        String localClassName = "de.ralbetra.homeserver.plugin." + classname;
        try {
        	plugin = (Plugin)Class.forName(localClassName).newInstance();
            // The plugin is registered only after configure returns, so a plugin whose configure
            // throws is never added.
            plugin.configure(id, classname, design, icons, language);
            clientPluginManager.addPlugin(plugin);
        }
        catch (ClassNotFoundException e) {
            Log.i(TAG, "LOG00701: plugin %1s wird nicht unterstützt.", classname);
        }
        catch (Exception e) {
            Log.e(TAG, "LOG00700:could not create plugin class: %1s", e, localClassName);
        }
    }

    /**
     * plugin_instance tag.
     */
    private void plugin_instance() {
        // A missing id becomes -1 and is passed on to createInstance unchanged.
        int id = getIntegerAttribute("id", -1);
        String classname = getStringAttribute("class");
        @SuppressWarnings("unused")
        String masterId = getStringAttribute("master_id");
        String title = getStringAttribute("title");
        String group = getStringAttribute("group");
        String project = getStringAttribute("project");
        @SuppressWarnings("unused")
        String userdef = getStringAttribute("userdef");
        @SuppressWarnings("unused")
        String quad3 = getStringAttribute("quad_3");
        @SuppressWarnings("unused")
        String quad2 = getStringAttribute("quad_2");
        boolean visibleInAndroid = getBooleanAttribute("visibleinandroid", true);
        @SuppressWarnings("unused")
        String cocallPlugin = getStringAttribute("cocallplugin");

        // An instance is created only when its group bit is set and visibleinandroid is not
        // false.
        if (isGroupMasked(NumberUtils.parseLong(group, 0)) && visibleInAndroid) {
            PluginInstance pluginInstance;
            // A class name that was never registered, or whose class failed to load, yields null,
            // and the instance is dropped without a log entry.
            Plugin plugin = clientPluginManager.getPlugin(classname);

            if (plugin != null) {
                pluginInstance = plugin.createInstance(id, title, project);
                clientPluginManager.addPluginInstance(pluginInstance);
            }
        }
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Only the paths classes/plugin_class and instances/plugin_instance are handled. level is
        // reset to 1 per start tag and raised once before the child check.
        level = 1;
        if (isTag("classes")) {
            level++;

            if (isTag("plugin_class")) {
                plugin_class();
            }
        }
        else {
            if (isTag("instances")) {
                level++;

                if (isTag("plugin_instance")) {
                    plugin_instance();
                }
            }
        }
    }
}
