package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welmerex.gaea.client.common.MenuAdapter;
import com.welmerex.gaea.client.config.StringResources;

/**
 * Every app that the client knows, installed or offered, with a back button.
 */
public class AppViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button back = new Button(this);
		back.setText(StringResources.getString("exmobi_desktop_more_list_back_home", this));
		back.setOnClickListener(new AppViewBackListener(this));
		layout.addView(back);
		ListView apps = new ListView(this);
		apps.setAdapter(new MenuAdapter(this, 4));
		layout.addView(apps);
		setContentView(layout);
	}
}
