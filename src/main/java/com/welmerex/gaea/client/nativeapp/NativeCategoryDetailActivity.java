package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.welmerex.gaea.client.nativeapp.adapter.AppListAdapter;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * The apps of one app-centre category (the "entryType" extra says which answer filled the list),
 * each with its download, install, update and remove actions.
 */
public class NativeCategoryDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_native_category_layout"));
		ListView list = (ListView) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_emp_category_detail_list"));
		list.setAdapter(new AppListAdapter(this));
		View back = findViewById(AppUtil.getResourceId(this, "R.id.exmobi_emp_category_taskbar_goback"));
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
