/*
 * Two registries that the parser fills and lookups read: plug-ins by class name and instances by
 * id. reset clears both.
 */
package de.ralbetra.homeserver.manager;

import de.ralbetra.homeserver.plugin.Plugin;
import de.ralbetra.homeserver.plugin.PluginInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the plug-in classes and instances that ClientPluginParser read from quad_plugin.xml.
 */
public final class ClientPluginManager {

	/** Plug-in classes by their class attribute, such as "hs_client_quad_cam.CQuadCamera". */
	private final Map<String, Plugin<?>> plugins = new HashMap<String, Plugin<?>>();

	/** Instances by their id as text, in document order. */
	private final Map<String, PluginInstance> pluginInstances = new LinkedHashMap<String, PluginInstance>();

	public void reset() {
		plugins.clear();
		pluginInstances.clear();
	}

	public void addPlugin(Plugin<?> plugin) {
		// A second plug-in with the same class name replaces the first.
		plugins.put(plugin.getClassName(), plugin);
	}

	public Plugin<?> getPlugin(String className) {
		return plugins.get(className);
	}

	public void addPluginInstance(PluginInstance pluginInstance) {
		// Keys are the id as text, matching getPluginInstance; a repeated id replaces the instance
		// but keeps its first place in the order.
		pluginInstances.put(String.valueOf(pluginInstance.getInstanceId()), pluginInstance);
	}

	public PluginInstance getPluginInstance(int id) {
		return pluginInstances.get(String.valueOf(id));
	}

	public Map<String, PluginInstance> getPluginInstances() {
		// The live map, not a copy.
		return pluginInstances;
	}

	/**
	 * The instances whose plug-in is of the given class, in document order.
	 */
	public List<PluginInstance> getPluginInstancesByPlugin(Class<? extends Plugin> pluginClass) {
		final List<PluginInstance> result = new ArrayList<PluginInstance>();
		for (PluginInstance instance : pluginInstances.values()) {
			// isInstance also matches subclasses of the given class, and never matches a null
			// plug-in.
			if (pluginClass.isInstance(instance.getPlugin())) {
				result.add(instance);
			}
		}
		return result;
	}
}
