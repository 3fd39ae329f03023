package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapUtils;

import java.io.File;

/**
 * The built-in single-shot camera a page's camera field opens instead of the system one: shows the
 * preview, takes one shot, and on save writes it to "path" (scaled to "pwidth", at "compress"
 * quality, optionally into the album and through the system crop screen), then returns RESULT_OK;
 * the caller knows the file from the path it gave.
 */
public class CustCameraActivity extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener, Camera.PictureCallback {
	static final int REQUEST_CROP = 1;

	Camera camera;

	SurfaceHolder previewHolder;

	String path;
	int maxWidth;
	int quality;
	boolean saveToAlbum;
	boolean crop;
	boolean front;

	Bitmap photo;

	View takeButton;
	View saveButton;
	View retakeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_camera"));
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			path = bundle.getString("path");
			maxWidth = bundle.getInt("pwidth");
			quality = bundle.getInt("compress");
			saveToAlbum = bundle.getBoolean("savealbum");
			crop = bundle.getBoolean("iscrop");
			front = bundle.getBoolean("infront");
		}
		if (quality <= 0 || quality > 100) {
			quality = 100;
		}
		SurfaceView surfaceView = (SurfaceView) findViewById(AppUtil.getResourceId(this,
				"R.id.exmobi_cameraSurfaceView"));
		surfaceView.getHolder().addCallback(this);
		takeButton = findViewById(AppUtil.getResourceId(this, "R.id.exmobi_takePhoto"));
		saveButton = findViewById(AppUtil.getResourceId(this, "R.id.exmobi_savePhoto"));
		retakeButton = findViewById(AppUtil.getResourceId(this, "R.id.exmobi_restart_preview"));
		takeButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		retakeButton.setOnClickListener(this);
		findViewById(AppUtil.getResourceId(this, "R.id.exmobi_closePhoto")).setOnClickListener(this);
		showShotButtons(false);
	}

	void showShotButtons(boolean taken) {
		takeButton.setVisibility(taken ? View.GONE : View.VISIBLE);
		saveButton.setVisibility(taken ? View.VISIBLE : View.GONE);
		retakeButton.setVisibility(taken ? View.VISIBLE : View.GONE);
	}

	void openCamera() {
		try {
			int id = -1;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (front == (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
					id = i;
					break;
				}
			}
			camera = id >= 0 ? Camera.open(id) : Camera.open();
			camera.setPreviewDisplay(previewHolder);
		} catch (Exception e) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
			Toast.makeText(this, StringResources.getString("exmobi_continuecamera_nottake", this),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppUtil.getResourceId(this, "R.id.exmobi_takePhoto")) {
			if (camera != null) {
				takeButton.setEnabled(false);
				camera.takePicture(null, null, this);
			}
		} else if (id == AppUtil.getResourceId(this, "R.id.exmobi_restart_preview")) {
			if (photo != null) {
				photo.recycle();
				photo = null;
			}
			showShotButtons(false);
			if (camera != null) {
				camera.startPreview();
			}
		} else if (id == AppUtil.getResourceId(this, "R.id.exmobi_savePhoto")) {
			savePhoto();
		} else if (id == AppUtil.getResourceId(this, "R.id.exmobi_closePhoto")) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera cam) {
		takeButton.setEnabled(true);
		if (data != null) {
			photo = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		showShotButtons(photo != null);
	}

	void savePhoto() {
		if (photo == null || path == null) {
			return;
		}
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		boolean ok;
		if (maxWidth > 0 && maxWidth < photo.getWidth()) {
			ok = BitmapUtils.saveScaledBitmap(photo, path, maxWidth, 0, quality);
		} else {
			ok = BitmapUtils.saveBitmap(photo, quality, path);
		}
		if (!ok) {
			Toast.makeText(this, StringResources.getString("exmobi_continuecamera_savefail", this),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (saveToAlbum) {
			AppUtil.addImageToAlbum(path, getApplicationContext());
		}
		if (crop) {
			// The system crop screen edits the shot in place through its media store uri, which
			// exists once the shot is in the album.
			Uri uri = albumUri(path);
			Intent intent = new Intent("com.android.camera.action.CROP");
			if (uri != null) {
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("output", uri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			if (uri != null && intent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(intent, REQUEST_CROP);
				return;
			}
		}
		setResult(RESULT_OK);
		finish();
	}

	/** The media store uri of the image file, or null when the store does not list it. */
	Uri albumUri(String file) {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=?", new String[] { file }, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? ContentUris.withAppendedId(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CROP) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		previewHolder = holder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null && photo == null) {
			camera.startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
	}
}
