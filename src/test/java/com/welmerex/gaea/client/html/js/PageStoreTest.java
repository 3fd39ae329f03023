package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.PageHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A page's stores as its script uses them, on a page loaded into the started app: the key-value
 * cache, and the local database, plain or kept encrypted under a key.
 */
@RunWith(RobolectricTestRunner.class)
public class PageStoreTest {

	private HtmlPage2 page;

	@Before
	public void setUp() throws Exception {
		Activity activity = PageHarness.start();
		page = PageHarness.load(activity, "", "<div>store</div>");
		page.appId = "demo";
	}

	@After
	public void tearDown() {
		PageHarness.stop();
	}

	@Test
	public void cacheKeepsValuesByKey() {
		PageHarness.eval(page, "c = new JSCacheValue(); c.setCache('city', 'Oslo'); c.setCache('city2', 'Bergen');");
		assertEquals("Oslo", PageHarness.eval(page, "c.getCache('city')"));
		assertEquals("Bergen", PageHarness.eval(page, "new JSCacheValue().getCaches('city')[1].value"));
	}

	@Test
	public void databaseIsCreatedAndAKeyedOneIsRekeyed() {
		assertEquals("true", PageHarness.eval(page, "d = new DataBase(); d.db_open('bars.db', false)"));
		assertEquals("true", PageHarness.eval(page, "d.db_executeUpdate(\"create table bar (name text); insert into bar values ('x')\")"));
		assertEquals("x", PageHarness.eval(page, "d.db_executeQuery('select name from bar')[1][0]"));

		assertEquals("true", PageHarness.eval(page, "k = new DataBase(); k.db_open('vault.db', false, '', 'secret')"));
		PageHarness.eval(page, "k.db_executeUpdate(\"create table gem (name text); insert into gem values ('ruby')\")");
		assertEquals("true", PageHarness.eval(page, "k.db_rekey('newer')"));
		PageHarness.eval(page, "k.db_close()");
		assertEquals("false", PageHarness.eval(page, "k.db_open('vault.db', false, '', 'secret')"));
		assertEquals("true", PageHarness.eval(page, "k.db_open('vault.db', false, '', 'newer')"));
		assertEquals("ruby", PageHarness.eval(page, "k.db_executeQuery('select name from gem')[1][0]"));
		assertEquals("false", PageHarness.eval(page, "d.db_rekey('newer')"));

		// A DbCipher store opened without its key fails, and its data stays for the right key.
		PageHarness.eval(page, "c = new DbCipher(); c.open({name:'gems.db', path:'', key:'k'}); c.execute(\"create table gem (name text)\"); c.close()");
		assertEquals("false", PageHarness.eval(page, "c.open({name:'gems.db', path:'', key:''})"));
		assertEquals("true", PageHarness.eval(page, "c.open({name:'gems.db', path:'', key:'k'})"));
		assertEquals("true", PageHarness.eval(page, "c.isTableExist('gem')"));
	}
}
