/*
 * Shows the albums from PhotoManager.getAlbums in a grid and saves the photos the user picks.
 * onCreate calls ActivityUtil.applySecureFlag, drops the title, sets the layout and initialises
 * the PhotoManager singleton. It then reads the extras, loads the albums, builds the views and
 * styles them. The extras set the picture width, the compression quality, the target folder and
 * the selection limits held in the static PhotoSelection. saveSelected shows a progress dialog and
 * starts a PhotoCopyThread that reports back through handler, and back presses are routed to that
 * handler as message 2001.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.util.List;

public class PhotoUploadAbumActivity extends Activity {
	ProgressDialog progressDialog;

	GridView gridView;

	BucketAdapter adapter;

	List albums;

	PhotoManager manager;

	int pictureWidth;

	/**
	 * Starts at 100, which PhotoCopyThread treats as a plain copy, but readExtras overwrites it
	 * whenever extras exist, with 0 if "compress" is missing.
	 */
	int compressQuality = 100;

	String rootPath;

	int leftTextColor;
	int rightTextColor;
	int centerTextColor;
	int leftFontSize;
	int rightFontSize;
	int centerFontSize;

	private TextView backView;
	private TextView centerView;
	private TextView confirmView;

	Handler handler = new AlbumHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);
		ActivityUtil.applySecureFlag(this);
		// requestWindowFeature has to run before setContentView; Android throws if it is called
		// after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (AppConfig2.isPad) {
		
			  this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		this.setContentView(AppUtil.getResId(this,
				"R.layout.exmobi_photoupload_image_bucket"));

		manager = PhotoManager.getInstance();
		manager.init(PhotoUploadAbumActivity.this.getApplicationContext());

		readExtras();

		loadAlbums();
		initViews();
		applyTextStyles();
	}

	private void readExtras() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			pictureWidth = bundle.getInt("pwidth");

			compressQuality = bundle.getInt("compress");

			// These two static fields set the limits PhotoSelectListener enforces. A missing
			// "nums" reads as 0, which leaves no room to pick anything.
			PhotoSelection.maxCount = bundle.getInt("nums");

			PhotoSelection.selectedCount = bundle.getInt("selectnums");

			rootPath = bundle.getString("rootpath");

			this.leftTextColor = bundle.getInt("leftextcolor");
			this.rightTextColor = bundle.getInt("rightextcolor");
			this.centerTextColor = bundle.getInt("centertextcolor");
			this.leftFontSize = bundle.getInt("leftfontsize");
			this.rightFontSize = bundle.getInt("rightfontsize");
			this.centerFontSize = bundle.getInt("centerfontsize");
		}
	}

	private void loadAlbums() {
		// Must run before initViews, which hands albums to the BucketAdapter.
		albums = manager.getAlbums(false);
	}

	private void initViews() {
		gridView = (GridView) findViewById(AppUtil.getResId(this,
				"R.id.exmobi_photoupload_gridview"));
		if (AppConfig2.isPad) {
			gridView.setNumColumns(4);
		}
		backView = (TextView) findViewById(AppUtil.getResId(this,
				"R.id.exmobi_photoupload_back"));
		centerView = (TextView) findViewById(AppUtil.getResId(this,
				"R.id.exmobi_photoupload_center"));
		confirmView = (TextView) findViewById(AppUtil.getResId(this,
				"R.id.exmobi_photoupload_confirm"));

		adapter = new BucketAdapter(this, albums);

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AlbumItemClickListener(this));

		backView.setOnClickListener(new AlbumBackClickListener(this));
		confirmView.setOnClickListener(new AlbumConfirmClickListener(this));

	}

	private void applyTextStyles() {
		// Left and center styles apply only when above zero; a missing extra reads as 0 and keeps
		// the layout's value.
		if (this.leftTextColor > 0) {
			this.backView.setTextColor(this.leftTextColor);
		}
		if (this.leftFontSize > 0) {
			this.backView.setTextSize(AppUtil
					.toScaledPixels(this.leftFontSize));
		}

		if (this.centerTextColor > 0) {
			this.centerView.setTextColor(this.centerTextColor);
		}
		if (this.centerFontSize > 0) {
			this.centerView.setTextSize(AppUtil
					.toScaledPixels(this.centerFontSize));
		}

		// Like the other styles, the right colour is applied only when it is not 0, so the
		// layout colour stays otherwise.
		if (this.rightTextColor != 0) {
			this.confirmView.setTextColor(this.rightTextColor);
		}
		if (this.rightFontSize > 0) {
			this.confirmView.setTextSize(AppUtil
					.toScaledPixels(this.rightFontSize));
		}

	}

	final void goBack() {
		finish();
	}

	final void saveSelected() {
		// The dialog is indeterminate and cannot be cancelled, so the user waits for the copy
		// thread, while the copying itself runs off the UI thread.
		progressDialog = ProgressDialog.show(
				PhotoUploadAbumActivity.this,
				StringResources.getString("exmobi_cameraalbum_save",
						PhotoUploadAbumActivity.this),
				StringResources.getString("exmobi_cameraalbum_wait",
						PhotoUploadAbumActivity.this), true, false);

		PhotoCopyThread photoThread = new PhotoCopyThread(this);
		photoThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Sets the shared active flag to true, the opposite of what the photo grid does on its own
		// destroy.
		PhotoSelection.setActive(true);

		if (adapter != null && adapter.bitmapCache != null) {
			adapter.bitmapCache.clear();
		}

		if (manager != null) {
			manager.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			ret = true;
			break;
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed and, instead of finishing here, is posted as what 2001 to handler.
			ret = true;

			Message message = new Message();
			message.what = 2001;
			handler.sendMessage(message);

			break;
		default:
			break;
		}
		return ret;
	}
}
