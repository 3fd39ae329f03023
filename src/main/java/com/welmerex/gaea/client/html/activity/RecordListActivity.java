package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.common.RecordItem;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.html.view.AudioRecordView;
import com.welmerex.gaea.client.util.AppUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The recordings of the page's record view (RecordActivity.recordView): a tap plays one and marks
 * it current, OK makes the current one the view's selection, delete removes its file. With the
 * extra "play" = "yes" the view's selected recording plays at once.
 */
public class RecordListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** The recording marked in the list, or null. */
	public static RecordItem current;

	AudioRecordView recordView;

	ListView listView;

	RecordAdapter adapter;

	MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		recordView = RecordActivity.recordView;
		if (recordView == null || recordView.recordItems == null) {
			finish();
			return;
		}
		setContentView(AppUtil.getResourceId(this, AppConfig2.isPad
				? "R.layout.exmobi_record_list_pad" : "R.layout.exmobi_record_list"));
		listView = (ListView) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_record_list_view"));
		adapter = new RecordAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(AppUtil.getResourceId(this, "R.id.exmobi_record_list_back")).setOnClickListener(this);
		findViewById(AppUtil.getResourceId(this, "R.id.exmobi_record_list_ok")).setOnClickListener(this);
		findViewById(AppUtil.getResourceId(this, "R.id.exmobi_record_list_delete_btn")).setOnClickListener(this);
		if (recordView.recordItems.isEmpty()) {
			Toast.makeText(this, StringResources.getString("exmobi_record_no_optional_record", this),
					Toast.LENGTH_SHORT).show();
		}
		if ("yes".equals(getIntent().getStringExtra("play"))) {
			for (RecordItem item : (ArrayList<RecordItem>) recordView.recordItems) {
				if (item.selected) {
					current = item;
					play(item);
					break;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		current = (RecordItem) recordView.recordItems.get(position);
		adapter.notifyDataSetChanged();
		play(current);
	}

	void play(RecordItem item) {
		stopPlaying();
		player = new MediaPlayer();
		try {
			player.setDataSource(item.path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlaying();
			Toast.makeText(this, StringResources.getString("exmobi_recordlist_playfail", this),
					Toast.LENGTH_SHORT).show();
		}
	}

	void stopPlaying() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			player.release();
			player = null;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppUtil.getResourceId(this, "R.id.exmobi_record_list_ok")) {
			if (current != null) {
				for (RecordItem item : (ArrayList<RecordItem>) recordView.recordItems) {
					item.selected = item == current;
				}
				recordView.value = current.path;
				recordView.changed = true;
				recordView.requestRedraw();
			}
			finish();
		} else if (id == AppUtil.getResourceId(this, "R.id.exmobi_record_list_delete_btn")) {
			if (current != null) {
				stopPlaying();
				new File(current.path).delete();
				recordView.recordItems.remove(current);
				if (current.selected) {
					recordView.value = "";
				}
				current = null;
				recordView.changed = true;
				recordView.requestRedraw();
				adapter.notifyDataSetChanged();
			}
		} else if (id == AppUtil.getResourceId(this, "R.id.exmobi_record_list_back")) {
			finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlaying();
	}

	/** Rows of the list: the recording's date and its file name; the current one is marked. */
	class RecordAdapter extends BaseAdapter {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		@Override
		public int getCount() {
			return recordView.recordItems.size();
		}

		@Override
		public Object getItem(int position) {
			return recordView.recordItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(RecordListActivity.this, AppUtil.getResourceId(
						RecordListActivity.this, "R.layout.exmobi_record_list_item"), null);
			}
			RecordItem item = (RecordItem) getItem(position);
			TextView date = (TextView) convertView.findViewById(AppUtil.getResourceId(
					RecordListActivity.this, "R.id.exmobi_record_date"));
			TextView name = (TextView) convertView.findViewById(AppUtil.getResourceId(
					RecordListActivity.this, "R.id.exmobi_record_long"));
			date.setText(format.format(new Date(new File(item.path).lastModified())));
			name.setText(new File(item.path).getName());
			convertView.setSelected(item == current);
			convertView.setBackgroundColor(item == current ? 0xffd0e4ff : 0x00000000);
			return convertView;
		}
	}
}
