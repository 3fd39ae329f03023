package com.welmerex.gaea.client.plugin.engine.loader;

import android.content.Context;

/**
 * Loads the peer classes of native components (plugins) through the application's class loader,
 * which the application hands over when it starts.
 */
public class PluginLoader {
	private static ClassLoader loader = PluginLoader.class.getClassLoader();

	public static void init(Context context) {
		loader = context.getClassLoader();
	}

	public static Class loadClass(String name) throws ClassNotFoundException {
		return Class.forName(name, true, loader);
	}
}
