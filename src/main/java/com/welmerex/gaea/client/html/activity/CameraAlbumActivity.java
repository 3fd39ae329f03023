package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapUtils;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grid of all the phone's pictures to pick from ("nums" at most, "selectnums" already picked);
 * on confirm the picks are copied into "rootpath" (scaled to "pwidth" at "compress" quality) and
 * the new count is returned as "selectnums".
 */
public class CameraAlbumActivity extends Activity implements View.OnClickListener {
	AlbumLoader albumLoader;

	/** image ids picked */
	List selectedIds = new ArrayList();

	GridView gridView;

	TextView titleView;

	ArrayList items = new ArrayList();

	int maxCount;
	int selectedCount;
	int maxWidth;
	int quality;
	String rootPath;

	ProgressDialog progressDialog;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Intent intent = new Intent();
			intent.putExtra("selectnums", selectedCount + msg.arg1);
			intent.putExtra("isrefresh", msg.arg1 > 0);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_camera_album"));
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			maxCount = bundle.getInt("nums");
			selectedCount = bundle.getInt("selectnums");
			maxWidth = bundle.getInt("pwidth");
			quality = bundle.getInt("compress");
			rootPath = bundle.getString("rootpath");
		}
		readImages();
		gridView = (GridView) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_gridView"));
		titleView = (TextView) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_camera_center"));
		findViewById(AppUtil.getResourceId(this, "R.id.exmobi_camera_back")).setOnClickListener(this);
		findViewById(AppUtil.getResourceId(this, "R.id.exmobi_camera_confirm")).setOnClickListener(this);
		gridView.setAdapter(new CameraAlbumAdapter(this, this, items));
		updateTitle();
	}

	/** Reads id and file of every picture in the media store, newest first. */
	private void readImages() {
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				HashMap item = new HashMap();
				item.put("image_id", cursor.getString(0));
				item.put("path", cursor.getString(1));
				items.add(item);
			}
		} finally {
			cursor.close();
		}
	}

	void updateTitle() {
		titleView.setText(StringResources.getString("exmobi_cameraalbum_image", this)
				+ "(" + (selectedCount + selectedIds.size()) + "/" + maxCount + ")");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppUtil.getResourceId(this, "R.id.exmobi_camera_back")) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v.getId() == AppUtil.getResourceId(this, "R.id.exmobi_camera_confirm")) {
			savePicks();
		}
	}

	/** Copies the picked pictures into rootPath on a worker thread. */
	private void savePicks() {
		progressDialog = ProgressDialog.show(this,
				StringResources.getString("exmobi_cameraalbum_save", this),
				StringResources.getString("exmobi_cameraalbum_wait", this), true, false);
		final ArrayList paths = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			HashMap item = (HashMap) items.get(i);
			if (selectedIds.contains(item.get("image_id"))) {
				paths.add(item.get("path"));
			}
		}
		new Thread() {
			@Override
			public void run() {
				int copied = 0;
				if (rootPath != null) {
					new File(rootPath).mkdirs();
					for (int i = 0; i < paths.size(); i++) {
						String src = (String) paths.get(i);
						String dest = new File(rootPath, System.currentTimeMillis() + "_"
								+ new File(src).getName()).getAbsolutePath();
						boolean ok = false;
						if (maxWidth > 0 || (quality > 0 && quality < 100)) {
							ok = BitmapUtils.compressImage(src, maxWidth,
									quality > 0 ? quality : 100, dest, true);
						}
						if (!ok) {
							ok = FileUtil.copyFile(src, dest);
						}
						if (ok) {
							copied++;
						}
					}
				}
				Message msg = handler.obtainMessage(0, copied, 0);
				handler.sendMessage(msg);
			}
		}.start();
	}
}
