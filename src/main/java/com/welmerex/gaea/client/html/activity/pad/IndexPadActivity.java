package com.welmerex.gaea.client.html.activity.pad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The pad's entry after the splash: hands over to the pad desktop.
 */
public class IndexPadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, DeskTopPadActivity.class));
		finish();
	}
}
