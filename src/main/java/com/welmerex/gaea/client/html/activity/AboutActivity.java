package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.config.StringResources;

/**
 * About the client: its name, version and the screen it runs on.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		addLine(layout, StringResources.getString("exmobi_app_name", this));
		String version = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		addLine(layout, StringResources.getString("exmobi_about_version_text", this) + version);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		addLine(layout, StringResources.getString("exmobi_about_resolution_text", this) + dm.widthPixels + "x" + dm.heightPixels);
		setContentView(layout);
	}

	private void addLine(LinearLayout layout, String text) {
		TextView line = new TextView(this);
		line.setText(text);
		layout.addView(line);
	}
}
