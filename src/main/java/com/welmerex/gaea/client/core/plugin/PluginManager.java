package com.welmerex.gaea.client.core.plugin;

import java.util.HashMap;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.plugin.engine.loader.PluginLoader;

/**
 * Dispatcher module 4: keeps one ComponentFactory per native component type. A type names the
 * peer class of its components; the class is loaded on first use.
 */
public class PluginManager extends EventModule {
	private final HashMap<String, ComponentFactory> factories = new HashMap<String, ComponentFactory>();

	@Override
	public short getModuleId() {
		return 4;
	}

	/**
	 * Loads the peer class of the type for the app, once; an unknown class leaves the type
	 * without a factory.
	 */
	public synchronized void loadNativeComponents(String appId, String type) {
		if (type == null || type.length() == 0 || this.factories.containsKey(type)) {
			return;
		}
		try {
			Class peerClass = PluginLoader.loadClass(type.trim());
			this.factories.put(type, new ComponentFactory(peerClass, appId));
		} catch (ClassNotFoundException e) {
			this.factories.remove(type);
		}
	}

	/**
	 * Makes a component of the type for the view, or null when the type was not loaded.
	 */
	public synchronized Component createComponentByType(String type, NativeComponentView view,
			Context activity) {
		ComponentFactory factory = this.factories.get(type);
		if (factory == null) {
			return null;
		}
		return factory.createComponent(view, activity);
	}

	/**
	 * As createComponentByType, for the im components, whose peer class is named by name when
	 * it was loaded under that name, else by the type.
	 */
	public synchronized Component createComponentByType(String type, String name, NativeComponentView view,
			Context activity) {
		ComponentFactory factory = name != null ? this.factories.get(name) : null;
		if (factory == null) {
			factory = this.factories.get(type);
		}
		if (factory == null) {
			return null;
		}
		return factory.createComponent(view, activity);
	}
}
