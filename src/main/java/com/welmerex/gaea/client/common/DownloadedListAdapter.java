/*
 * List adapter for finished downloads, whose rows come from list 1 of the shared DownloadManager;
 * DownloadingListAdapter reads list 0. Each row shows a file icon chosen by extension, the file
 * name and a formatted size, styled with colours from the hosting DownLoadManagerActivity, where 0
 * keeps the layout's own colour. Tapping a row passes control to OperationMenuClickListener, which
 * uses selectedMenu, selectedLayout and menuVisible to show that row's menu and hide the one open
 * before. The observer added in the constructor stays on the manager until release is called.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.app.DownloadManager;
import com.welmerex.gaea.client.app.DownloadTask;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.util.AppUtil;

public class DownloadedListAdapter extends BaseAdapter {

	/**
	 * This must be a DownLoadManagerActivity, because getView casts it to read colours and file
	 * icons.
	 */
	Context context;
	private DownloadedDataObserver observer;
	private DownloadManager downloadManager;
	// 保存当前展开的Menu
	View selectedMenu;
	// 保存选中项中的view
	View selectedLayout;
	// 是否有菜单显示
	boolean menuVisible;

	public DownloadedListAdapter(Context context) {
		this.context = context;
		observer = new DownloadedDataObserver(this);
		// Registers an observer on the shared manager until release.
		downloadManager = DownloadManager.getInstance(null);
		downloadManager.addObserver(observer);
	}

	/** Stops hearing of the manager's changes, as the screen that shows the list goes. */
	public void release() {
		downloadManager.removeObserver(observer);
	}

	/* 转化带单位的文件大小
	 * 
	 */
	public String formatSize(long bytes) {
		// Below 1000 bytes the raw count is shown; otherwise the size is divided by 1024 with one
		// decimal. So 1500 gives "1.5 KB", 1000 gives "1.0 KB" and 3,145,728 gives "3.0 MB". The
		// decimal separator follows the default locale.
		if (bytes < 1000) {
			return bytes + " B";
		} else {
			float kb = bytes * 1.0f / 1024;

			if (kb < 1024) {
				return String.format("%.1f", kb) + " KB";
			} else {
				return String.format("%.1f", kb / 1024) + " MB";
			}
		}
	}

	public int getCount() {
		// The count is read from the manager on each call, so the list matches the manager's
		// current tasks.
		int count = downloadManager.getTaskCount(1);

		return count;
	}

	public Object getItem(int position) {
		return downloadManager
				.getTask(1, position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View  getView(int position, View convertView, ViewGroup parent) {
		View contentView = convertView;
		DownLoadManagerActivity activity = ((DownLoadManagerActivity) context);
		// Line colours are applied only when a row is first inflated; recycled rows keep the
		// colours they already have.
		if (contentView == null) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = li.inflate(AppUtil.getResourceId(context, "R.layout.exmobi_downloaded_item"), null);
			// 为各个存放项的线设置颜色
			if (activity.lineColor != 0) {
				LinearLayout layout_line = (LinearLayout) contentView
						.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_widget_view_line"));
				layout_line.setBackgroundColor(activity.lineColor);

				layout_line = (LinearLayout) contentView
						.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_widget_view_line1"));
				layout_line.setBackgroundColor(activity.lineColor);

				ImageView iamge_line_left = (ImageView) contentView
						.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_widget_view_img_line_left"));
				ColorDrawable cd_left = new ColorDrawable(activity.lineColor);
				iamge_line_left.setBackgroundDrawable(cd_left);

				ImageView iamge_line_right = (ImageView) contentView
						.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_widget_view_img_line_right"));
				ColorDrawable cd_right = new ColorDrawable(activity.lineColor);
				iamge_line_right.setBackgroundDrawable(cd_right);

			}

		}

		RelativeLayout rlBody = (RelativeLayout) contentView
				.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_show_download_info"));
		// item项正常状态背景色
		if (activity.itemBackgroundColor != 0)
			rlBody.setBackgroundColor(activity.itemBackgroundColor);
		// item的点击事件监听
		if (activity.itemPressedColor != 0)
			rlBody.setOnTouchListener(new DownloadedTouchListener(this, rlBody, activity));

		// Listeners are rebuilt on every bind, so the open, save and delete entries act on the
		// current position and not on the one the recycled view was first made for.
		rlBody.setOnClickListener(new OperationMenuClickListener(this, contentView, rlBody));

		TextView openTextView = (TextView) contentView
				.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_operation_menu_layout_open"));
		TextView saveTextView = (TextView) contentView
				.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_operation_menu_layout_save"));
		TextView deteteTextView = (TextView) contentView
				.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_operation_menu_layout_delete"));

		openTextView.setOnClickListener(new OpenClickListener(this, position));

		saveTextView.setOnClickListener(new SaveClickListener(this, position));

		deteteTextView.setOnClickListener(new DeleteClickListener(this, position));

		DownloadTask task = (DownloadTask) this.getItem(position);
		ImageView fileicon = (ImageView) contentView
				.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_downloaded_item_fileicon"));
		TextView filename = (TextView) contentView
				.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_downloaded_item_filename"));
		TextView downloadingprogress = (TextView) contentView
				.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_downloaded_item_filesize"));

		// 文件名的文字颜色
		if (activity.fileNameColor != 0)
			filename.setTextColor(activity.fileNameColor);
		// 文件大小的文字颜色
		if (activity.fileSizeColor != 0)
			downloadingprogress.setTextColor(activity.fileSizeColor);

		// The extension is the text after the last dot, so "report.pdf" gives "pdf". A name with
		// no dot gives the whole name, because lastIndexOf returns -1 and substring then starts at
		// 0.
		String type = task.fileName.substring(task.fileName.lastIndexOf('.') + 1);
		Drawable icon = ((DownLoadManagerActivity) context).getFileIcon(
				context, type);

		fileicon.setImageDrawable(icon);
		filename.setText(task.fileName);
		// The total size is shown in formatted units, so 2048 bytes reads "2.0 KB".
		downloadingprogress.setText(formatSize(task.totalSize));
		((DownLoadManagerActivity) context).refreshView();
		return contentView;
	}

}
