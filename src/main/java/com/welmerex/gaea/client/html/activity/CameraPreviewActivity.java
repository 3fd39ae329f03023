package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.SampleSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the shots of the continuous camera one by one ("photolist" of maps with "path"), lets the
 * user step through them and delete one. Returns the new shot count ("selectnums") and whether any
 * shot is left to show as the camera's thumbnail ("isrefresh").
 */
public class CameraPreviewActivity extends Activity implements View.OnClickListener {
	ArrayList photoList;

	int position;

	int selectedCount;

	ImageView imageView;

	TextView titleView;

	Bitmap shown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_camera_preview"));
		photoList = (ArrayList) getIntent().getSerializableExtra("photolist");
		if (photoList == null) {
			photoList = new ArrayList();
		}
		position = getIntent().getIntExtra("position", photoList.size() - 1);
		selectedCount = getIntent().getIntExtra("selectnums", 0);

		imageView = (ImageView) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_view"));
		titleView = (TextView) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_camera_center"));
		findViewById(AppUtil.getResourceId(this, "R.id.exmobi_camera_back")).setOnClickListener(this);
		findViewById(AppUtil.getResourceId(this, "R.id.exmobi_camera_confirm")).setOnClickListener(this);
		findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_pre")).setOnClickListener(this);
		findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_next")).setOnClickListener(this);
		showPhoto();
	}

	void showPhoto() {
		if (position < 0 || position >= photoList.size()) {
			position = photoList.size() - 1;
		}
		imageView.setImageBitmap(null);
		if (shown != null) {
			shown.recycle();
			shown = null;
		}
		if (position < 0) {
			titleView.setText("0/0");
			return;
		}
		titleView.setText((position + 1) + "/" + photoList.size());
		String path = (String) ((HashMap) photoList.get(position)).get("path");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = SampleSizeUtil.computeSampleSize(opts, -1, 1024 * 1024);
		opts.inJustDecodeBounds = false;
		shown = BitmapFactory.decodeFile(path, opts);
		imageView.setImageBitmap(shown);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppUtil.getResourceId(this, "R.id.exmobi_camera_back")) {
			returnResult();
		} else if (id == AppUtil.getResourceId(this, "R.id.exmobi_camera_confirm")) {
			deleteCurrent();
		} else if (id == AppUtil.getResourceId(this, "R.id.exmobi_preview_pre")) {
			if (position > 0) {
				position--;
				showPhoto();
			}
		} else if (id == AppUtil.getResourceId(this, "R.id.exmobi_preview_next")) {
			if (position < photoList.size() - 1) {
				position++;
				showPhoto();
			}
		}
	}

	/** Deletes the shown shot's file and takes it off the count. */
	void deleteCurrent() {
		if (position < 0 || position >= photoList.size()) {
			return;
		}
		String path = (String) ((HashMap) photoList.get(position)).get("path");
		if (new File(path).delete()) {
			photoList.remove(position);
			if (selectedCount > 0) {
				selectedCount--;
			}
		}
		if (photoList.isEmpty()) {
			returnResult();
		} else {
			showPhoto();
		}
	}

	void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("selectnums", selectedCount);
		intent.putExtra("isrefresh", !photoList.isEmpty());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnResult();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageView.setImageBitmap(null);
		if (shown != null) {
			shown.recycle();
			shown = null;
		}
	}
}
