package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.core.database.Database;

/**
 * Opens the store of saved view values when the client's databases are set up, so pages can
 * restore their fields from the first page on.
 */
public class ViewLoader {

	private static ViewLoader instance;
	private Database database;

	private ViewLoader(Database database) {
		this.database = database;
	}

	/** The first caller's database is kept; later arguments are ignored. */
	public static synchronized ViewLoader getInstance(Database database) {
		if (instance == null) {
			instance = new ViewLoader(database);
		}
		return instance;
	}

	/** Opens (creating when missing) the saved view values. */
	public void loadData() {
		ViewValueStore.getInstance(null);
	}
}
