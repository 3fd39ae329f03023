package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.welmerex.gaea.client.nativeapp.adapter.AppMarkAdapter;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * The app centre's marks: a list of the marks the gateway sent, redrawn when a new answer
 * arrives.
 */
public class NativeAppMarkActivity extends Activity {
	private AppMarkAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_native_applaction_mark"));
		ListView list = (ListView) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_emp_mark_list"));
		adapter = new AppMarkAdapter(this);
		list.setAdapter(adapter);
	}

	/** Shows the marks AppManager holds now. */
	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
