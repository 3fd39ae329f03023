package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.upload.db.UploadDbManager;
import com.welmerex.upload.model.UploadJob;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The background upload manager: lists the upload jobs with their state (waiting, succeeded,
 * failed) and the running job's progress, which UpLoadService reports through updateProgress.
 */
public class BgServiceUploadManagerActivity extends Activity {
	public static BgServiceUploadManagerActivity instance;

	private final ArrayList<UploadJob> jobs = new ArrayList<UploadJob>();
	/** Progress text and percent of a job id, as last reported. */
	private final HashMap<String, Object[]> progress = new HashMap<String, Object[]>();
	private JobAdapter adapter;
	private TextView emptyTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_bgupload_layout"));
		LinearLayout root = (LinearLayout) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_download_layout"));

		TextView title = new TextView(this);
		title.setText("< " + getString(AppUtil.getResourceId(this, "R.string.exmobi_bg_upload_title")));
		title.setTextSize(18);
		title.setPadding(16, 16, 16, 16);
		title.setOnClickListener(new UploadManagerBackListener(this));
		root.addView(title, 0);

		emptyTip = new TextView(this);
		emptyTip.setText(AppUtil.getResourceId(this, "R.string.exmobi_bg_upload_emty_tip"));
		emptyTip.setPadding(16, 16, 16, 16);
		root.addView(emptyTip, 1);

		ListView list = (ListView) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_upload_list"));
		adapter = new JobAdapter(this);
		list.setAdapter(adapter);
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		reload();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void reload() {
		jobs.clear();
		jobs.addAll(UploadDbManager.getInstance(this).getJobs());
		emptyTip.setVisibility(jobs.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/** Shows the progress of the running job: bytes sent, bytes in all, percent. */
	public void updateProgress(String id, String sent, String total, int percent) {
		progress.put(id, new Object[] { sent + "/" + total, Integer.valueOf(percent) });
		if (percent >= 100) {
			reload();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private class JobAdapter extends BaseAdapter {
		private final Context context;

		JobAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return jobs.size();
		}

		@Override
		public Object getItem(int position) {
			return jobs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(
						AppUtil.getResourceId(context, "R.layout.exmobi_bgservice_upload_item"), parent, false);
			}
			UploadJob job = jobs.get(position);
			TextView name = (TextView) v.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_uploading_item_info_filename"));
			TextView state = (TextView) v.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_uploading_item_info_progress1"));
			TextView sizes = (TextView) v.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_uploading_item_info_progress"));
			ProgressBar bar = (ProgressBar) v.findViewById(AppUtil.getResourceId(context,
					"R.id.exmobi_uploading_item_info_progress_horizontal"));
			name.setText(job.jobName);
			String stateName;
			if ("0".equals(job.result)) {
				stateName = "R.string.exmobi_bg_upload_success";
			} else if ("1".equals(job.result)) {
				stateName = "R.string.exmobi_bg_upload_fail";
			} else {
				stateName = "R.string.exmobi_bg_upload_waiting";
			}
			state.setText(AppUtil.getResourceId(context, stateName));
			Object[] p = progress.get(job.id);
			if (p != null && !"0".equals(job.result) && !"1".equals(job.result)) {
				sizes.setText((String) p[0]);
				bar.setProgress(((Integer) p[1]).intValue());
				bar.setVisibility(View.VISIBLE);
			} else {
				sizes.setText(job.startTime);
				bar.setVisibility(View.GONE);
			}
			return v;
		}
	}
}
