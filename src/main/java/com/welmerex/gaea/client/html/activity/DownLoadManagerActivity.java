package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.app.DownloadTask;
import com.welmerex.gaea.client.common.DownloadedListAdapter;
import com.welmerex.gaea.client.common.DownloadingListAdapter;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;

/**
 * The downloads: the files still downloading and the ones done. A done file can be copied to the
 * device's download folder. The row colours are the theme's, 0 for the default.
 */
public class DownLoadManagerActivity extends Activity {
	public int fileNameColor;
	public int fileSizeColor;
	public int itemBackgroundColor;
	public int itemPressedColor;
	public int lineColor;
	ListView downloadingList;
	ListView downloadedList;
	TextView emptyText;
	DownloadingListAdapter downloading;
	DownloadedListAdapter done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button close = new Button(this);
		close.setText(StringResources.getString("exmobi_desktop_more_list_back_home", this));
		close.setOnClickListener(new DownloadCloseListener(this));
		layout.addView(close);
		emptyText = new TextView(this);
		emptyText.setText(StringResources.getString("exmobi_desktop_more_list_download", this));
		layout.addView(emptyText);
		downloadingList = new ListView(this);
		downloading = new DownloadingListAdapter(this);
		downloadingList.setAdapter(downloading);
		layout.addView(downloadingList, new LinearLayout.LayoutParams(-1, 0, 1));
		downloadedList = new ListView(this);
		done = new DownloadedListAdapter(this);
		downloadedList.setAdapter(done);
		downloadedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				askCopy(((DownloadTask) done.getItem(position)).filePath);
			}
		});
		layout.addView(downloadedList, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(layout);
		refreshView();
	}

	@Override
	protected void onDestroy() {
		downloading.release();
		done.release();
		super.onDestroy();
	}

	void askCopy(String filePath) {
		new AlertDialog.Builder(this).setMessage(new File(filePath).getName())
				.setPositiveButton(StringResources.getString("exmobi_ok", this), new FileCopyConfirmListener(this, filePath))
				.setNegativeButton(StringResources.getString("exmobi_cancel", this), null).show();
	}

	/** The hint shows only while both lists are empty. */
	public void refreshView() {
		boolean empty = downloadingList.getAdapter().getCount() == 0 && downloadedList.getAdapter().getCount() == 0;
		emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/** The icon of a file type (its name's extension), or the plain file icon. */
	public Drawable getFileIcon(Context context, String type) {
		String t = type == null ? "" : type.toLowerCase();
		String name = "R.drawable.exmobi_attachbrowser_file";
		if (t.equals("doc") || t.equals("docx") || t.equals("xls") || t.equals("xlsx")) {
			name = "R.drawable.exmobi_common_doc";
		} else if (t.equals("pdf")) {
			name = "R.drawable.exmobi_common_pdf";
		} else if (t.equals("ppt") || t.equals("pptx")) {
			name = "R.drawable.exmobi_common_ppt";
		} else if (t.equals("txt")) {
			name = "R.drawable.exmobi_common_txt";
		} else if (t.equals("zip") || t.equals("rar")) {
			name = "R.drawable.exmobi_common_zip";
		} else if (t.equals("mp4") || t.equals("3gp") || t.equals("avi")) {
			name = "R.drawable.exmobi_common_video";
		}
		return context.getResources().getDrawable(AppUtil.getResourceId(context, name));
	}

	/** Copies a downloaded file into the device's download folder; false when it fails. */
	public boolean copyFile(String filePath) {
		try {
			File source = new File(filePath);
			File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), source.getName());
			target.getParentFile().mkdirs();
			FileUtil.copyFile(source, target);
			return target.exists();
		} catch (Exception e) {
			return false;
		}
	}
}
