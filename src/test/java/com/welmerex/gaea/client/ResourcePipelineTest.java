package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The apk that aapt packages is the one Robolectric reads: a string by its R.java id and by name. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

	@Test
	public void stringResolvesByIdAndByName() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("Gaea", ctx.getString(R.string.exmobi_app_name));
		assertEquals(R.string.exmobi_app_name, ctx.getResources().getIdentifier("exmobi_app_name", "string", ctx.getPackageName()));
	}
}
