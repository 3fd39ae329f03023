package com.welmerex.gaea.export.mediachooser.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.FileUtil;

import org.json.JSONArray;
import org.mozilla.javascript.Function;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks videos for a page: lists the device's videos, copies the chosen ones into rootPath in the
 * background and then hands the page's callback the array of their new paths.
 */
public class HomeFragmentActivity extends Activity {
	public static Function callBackFun;
	public static String rootPath;
	final ArrayList<String> videos = new ArrayList<String>();
	ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				videos.add(cursor.getString(0));
			}
			cursor.close();
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button done = new Button(this);
		done.setText(StringResources.getString("exmobi_ok", this));
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choose();
			}
		});
		layout.addView(done);
		list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, videos));
		layout.addView(list);
		setContentView(layout);
	}

	void choose() {
		final SparseBooleanArray checked = list.getCheckedItemPositions().clone();
		final String root = rootPath;
		final Function callBack = callBackFun;
		// The videos are copied off the main thread, so that large ones don't freeze the screen.
		new Thread() {
			public void run() {
				JSONArray chosen = new JSONArray();
				for (int i = 0; i < videos.size(); i++) {
					if (checked.get(i)) {
						File source = new File(videos.get(i));
						File target = new File(root + source.getName());
						try {
							FileUtil.copyFile(source, target);
							chosen.put(target.getAbsolutePath());
						} catch (Exception e) {
						}
					}
				}
				JScript.call(callBack, new Object[] { JScript.parseJson(chosen.toString()) });
			}
		}.start();
		finish();
	}
}
