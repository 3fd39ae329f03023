package com.welmerex.gaea.client.html.activity.pad;

import android.content.Intent;
import android.os.Bundle;

import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.SettingActivity;

/**
 * The desktop on a pad: the phone desktop in landscape, which also hosts the settings and takes
 * the app views' back key.
 */
public class DeskTopPadActivity extends DeskTopActivity {
	public static DeskTopPadActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** Back from an app view opened over the desktop: the desktop comes to the front again. */
	public void goBack() {
		Intent intent = new Intent(this, DeskTopPadActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/** Opens the client's settings from the pad desktop. */
	public void showSetting() {
		startActivity(new Intent(this, SettingActivity.class));
	}
}
