/*
 * List adapter for downloads in progress, reading rows from list 0 of the shared DownloadManager.
 * The constructor loads the saved tasks, turns the manager's backgroundMode off and adds an
 * observer that stays until release. Each bind tags the row with its task id and fills in the
 * name, icon, progress text and a secondary-progress percentage. It also wires a cancel listener
 * to that row's task. The last bound row is kept in a static field that all instances share.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.app.DownloadManager;
import com.welmerex.gaea.client.app.DownloadTask;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.util.AppUtil;

public class DownloadingListAdapter extends BaseAdapter {

	/**
	 * This must be a DownLoadManagerActivity, because getView casts it for colours and file icons.
	 */
	Context context;
	private DownloadingDataObserver observer;
	private DownloadManager downloadManager;

	/**
	 * Holds the row view most recently returned, overwritten by every getView.
	 */
	static View lastConvertView;

	public DownloadingListAdapter(Context context) {
		this.context = context;
		observer = new DownloadingDataObserver(this);
		downloadManager = DownloadManager.getInstance(null);
		// Loads the manager's task lists before counts are first asked for.
		downloadManager.loadTasks();
		downloadManager.backgroundMode = false;
		downloadManager.addObserver(observer);
	}

	/** Stops hearing of the manager's changes, as the screen that shows the list goes. */
	public void release() {
		downloadManager.removeObserver(observer);
	}

	public int getCount() {
		int count = downloadManager.getTaskCount(0);
		return count;
	}

	public Object getItem(int position) {
		return downloadManager.getTask(0, position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DownLoadManagerActivity activity = ((DownLoadManagerActivity) context);
		View contentView = convertView;
		// Line and background colours are set only on first inflation, and a colour of 0 keeps the
		// layout default.
		if (contentView == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = li.inflate(AppUtil.getResourceId(context, "R.layout.exmobi_downloading_item"), null);

			// 为各个存放项的线设置颜色
			if (activity.lineColor != 0) {
				LinearLayout layout_line = (LinearLayout) contentView.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_widget_view_line"));
				layout_line.setBackgroundColor(activity.lineColor);
			}
			RelativeLayout rlBody = (RelativeLayout) contentView.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_downloading_item_layout"));
			// item项的背景色设置
			if (activity.itemBackgroundColor != 0)
				rlBody.setBackgroundColor(activity.itemBackgroundColor);
		}

		DownloadTask task = (DownloadTask) this.getItem(position);
		// 给每个listItem加tag
		contentView.setTag(task.taskId);

		ImageView fileicon = (ImageView) contentView.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_downloading_item_fileicon"));
		TextView filename = (TextView) contentView.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_downloading_item_info_filename"));
		ProgressBar bar = (ProgressBar) contentView.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_downloading_item_info_progress_horizontal"));
		TextView downloadingprogress = (TextView) contentView.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_downloading_item_info_progress"));
		TextView tvCancel = (TextView) contentView.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_downloading_item_cancel"));

		// 文件名的文字颜色
		if (activity.fileNameColor != 0)
			filename.setTextColor(activity.fileNameColor);
		// 文件大小的文字颜色
		if (activity.fileSizeColor != 0)
			downloadingprogress.setTextColor(activity.fileSizeColor);

		filename.setText(task.fileName);
		String type = task.fileName.substring(task.fileName.lastIndexOf('.') + 1);
		Drawable icon = ((DownLoadManagerActivity) context).getFileIcon(context, type);
		fileicon.setImageDrawable(icon);
		downloadingprogress.setText(task.getProgressText());
		// The percentage of bytes done is truncated, so 750 of 1000 gives 75. The division is done
		// in doubles, so a totalSize of 0 does not throw; the cast turns the infinite or NaN
		// result into Integer.MAX_VALUE or 0.
		bar.setSecondaryProgress((int) (task.downloadedSize * 100.0 / task.totalSize));
		// A new listener is made per bind, so cancel acts on the task this row shows now.
		tvCancel.setOnClickListener(new DownloadingCancelListener(this, tvCancel, task));
		lastConvertView = contentView;
		return contentView;
	}

}
