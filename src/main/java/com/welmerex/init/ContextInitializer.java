package com.welmerex.init;

import android.content.Context;

/**
 * Hands the application context to the maker's library modules at start-up: AppConfig2 creates one
 * during its initialisation, and the modules read the context back through {@link #getContext()}.
 */
public class ContextInitializer {
	private static Context appContext;

	public ContextInitializer(Context context) {
		Context app = context.getApplicationContext();
		appContext = app != null ? app : context;
	}

	/** The application context, or null before AppConfig2 has initialised. */
	public static Context getContext() {
		return appContext;
	}
}
