package com.welmerex.gaea.client.core.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welmerex.gaea.client.config.AppConfig2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * An app's database as a page stack gets it from the manager: values written with parameters are
 * read back unchanged, a quote in a value is data, not SQL, and a script of several statements runs
 * them all.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {

	@Test
	public void appDatabaseWritesAndReadsWithParameters() {
		Application app = RuntimeEnvironment.getApplication();
		// as the launcher does before anything opens a database
		com.welmerex.gaea.client.base.GaeaManager.setAppContext(app);
		AppConfig2.getInstance().init(app, 0, false);
		DataBaseManager manager = DataBaseManager.getOrCreateInstance(app);
		manager.openDatabase("demo_app");
		Database db = manager.getDatabase("demo_app");
		assertTrue(db.open("demo_app.db3", true, "", "", "demo_app"));

		assertTrue(db.execute("create table if not exists note (name text, body text); delete from note"));
		String tricky = "it's'); drop table note; --";
		assertTrue(db.execute("insert into note (name, body) values (?, ?)", new Object[] { "a", tricky }));
		assertTrue(db.execute("insert into note (name, body) values (?, ?)", new Object[] { "b", "plain" }));

		ArrayList rows = db.query("select name, body from note where body = ?", new String[] { tricky });
		assertEquals(2, rows.size());
		assertArrayEquals(new String[] { "name", "body" }, (String[]) rows.get(0));
		assertArrayEquals(new String[] { "a", tricky }, (String[]) rows.get(1));
		// a script's statements run one by one, split at ';' outside quotes
		assertTrue(db.execute("delete from note where name = 'b'; insert into note values ('c', 'x;y')"));
		assertArrayEquals(new String[] { "c", "x;y" }, (String[]) db.query("select * from note where name = 'c'").get(1));
		assertEquals(1, db.query("select * from note where name = ?", new String[] { "b" }).size());
		manager.close();
	}
}
