package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.PageEngineTest;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.html.view.ButtonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.EvaluatorException;
import org.robolectric.RobolectricTestRunner;

/** A page's script reads and sets controls, answers a click and is called back. */
@RunWith(RobolectricTestRunner.class)
public class PageScriptTest {

	private HtmlPage2 load(String script) {
		HtmlParser parser = new HtmlParser(null);
		parser.parse("<html><head><script><![CDATA[" + script + "]]></script></head><body>"
				+ "<input type=\"text\" id=\"name\" value=\"Ann\"/>"
				+ "<input type=\"button\" id=\"go\" value=\"Go\" onclick=\"save('!')\"/></body></html>");
		return PageEngineTest.load(parser);
	}

	@Test
	public void scriptDrivesControlsAndIsCalledBack() {
		HtmlPage2 page = load("var seen = '';\n"
				+ "function save(mark) { var n = document.getElementById('name'); n.value = n.value + mark; seen += 'click;'; }\n"
				+ "document.addEventListener('onload', function() { seen += 'load;'; });\n");
		JScript js = page.jsScript;
		assertEquals("Ann", js.callJSFunction("document.getElementById('name').value"));
		((ButtonElement) page.findViewById("go")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ann!", page.findViewById("name").getValue());
		page.handleLoad(false);
		assertEquals("click;load;", js.callJSFunction("seen"));
		js.callJSFunction("save", new Object[] { "?" });
		assertEquals("Ann!?", js.callJSFunction("document.getElementById('name').value"));
		assertNull(js.callJSFunction("document.getElementById('nosuch')"));
	}

	@Test
	public void scriptErrorsLeaveThePageWorking() {
		HtmlPage2 page = load("var a = 'kept';\nfunction broken( {");
		JScript js = page.jsScript;
		// the page loads though its script does not compile; nothing of that block ran
		assertNull(js.callJSFunction("typeof a == 'undefined' ? null : a"));
		assertFalse(js.parseScript("var b = ;", false));
		try {
			js.parseScript("var b = ;", true);
			throw new AssertionError("syntax error not thrown");
		} catch (EvaluatorException e) {
			assertEquals(1, e.lineNumber());
		}
		assertNull(js.callJSFunction("nosuch.call()"));
		assertNull(js.callJSFunction("document.nosuch()"));
		assertNull(js.callJSFunction("nosuchFunction", new Object[] { "x" }));
		assertTrue(js.parseScript("var c = 'after';", false));
		assertEquals("after", js.callJSFunction("c"));
	}
}
