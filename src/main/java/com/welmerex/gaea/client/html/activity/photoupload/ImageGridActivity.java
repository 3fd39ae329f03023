/*
 * Shows the photos of one album in a grid and lets the user pick them into the shared
 * PhotoSelection. onCreate sets the layout, gets the PhotoManager singleton and reads the photo
 * list from the "imagelist" extra. It then reads the style extras, builds the views and styles
 * them, in that order. The PhotoGridAdapter fills PhotoSelection.allPhotos and reports count
 * changes to a listener. On destroy the selection is marked inactive and the thumbnail cache and
 * manager are released.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.util.List;

public class ImageGridActivity extends Activity {
	GridView gridView;

	PhotoGridAdapter adapter;

	List photos;

	PhotoManager manager;

	Button confirmButton;

	private int leftTextColor;
	private int rightTextColor;
	private int centerTextColor;
	private int leftFontSize;
	private int rightFontSize;
	private int centerFontSize;
	private TextView backView;
	private TextView centerView;

	Handler handler = new GridHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);

		if (AppConfig2.isPad) {
		
			  this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		this.setContentView(AppUtil.getResId(this,
				"R.layout.exmobi_photoupload_image_grid"));
		

		manager = PhotoManager.getInstance();
		manager.init();
		manager.init(this.getApplicationContext());
		// The extra must hold a List of PhotoItem, and it has to be read before initViews, which
		// hands it to the adapter.
		photos = (List) getIntent().getSerializableExtra("imagelist");

		confirmButton = (Button) this.findViewById(AppUtil.getResId(this,
				"R.id.exmobi_img_grid_bt"));
		confirmButton.setOnClickListener(new ConfirmClickListener(this));

		readExtras();
		initViews();
		// applyTextStyles must follow initViews, which is where backView and centerView are looked
		// up.
		applyTextStyles();
	}

	private void readExtras() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.leftTextColor = bundle.getInt("leftextcolor");
			this.rightTextColor = bundle.getInt("rightextcolor");
			this.centerTextColor = bundle.getInt("centertextcolor");
			this.leftFontSize = bundle.getInt("leftfontsize");
			this.rightFontSize = bundle.getInt("rightfontsize");
			this.centerFontSize = bundle.getInt("centerfontsize");
		}
	}

	private void applyTextStyles() {
		// Each style is applied only when its extra is above zero; a missing extra reads as 0 and
		// leaves the layout's value.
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
		
	}

	private void initViews() {
		backView = (TextView) findViewById(AppUtil.getResId(this,
				"R.id.exmobi_imagegrid_back"));

		centerView = (TextView) findViewById(AppUtil.getResId(this,
				"R.id.exmobi_imagegrid_center"));

		gridView = (GridView) findViewById(AppUtil.getResId(this,
				"R.id.exmobi_imagegrid_gridview"));
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new PhotoGridAdapter(this, photos, handler);
		gridView.setAdapter(adapter);
		adapter.setListener(new GridCountListener(this));
		
		// The count is pushed once at start so the listener reflects photos that were already
		// selected before this screen opened.
		if(adapter.listener!=null){
			adapter.listener.onCountChanged(PhotoSelection.selectedPhotos.size());
		}
		
		gridView.setOnItemClickListener(new GridItemClickListener(this));
		backView.setOnClickListener(new BackClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On return from another activity the grid is rebound from the shared PhotoSelection state
		// and the count is sent again, so both match that state as it stands now.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (adapter.listener != null) {
				adapter.listener.onCountChanged(PhotoSelection.selectedPhotos
						.size());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		PhotoSelection.setActive(false);

		if (adapter != null && adapter.bitmapCache != null) {
			adapter.bitmapCache.clear();
		}

		if (manager != null) {
			manager.release();
		}
	}

	final void goBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed on key down so the press is handled only in onKeyUp.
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
			// Key up on back closes the grid through goBack; other keys return false.
			goBack();
			ret = true;
			break;
		}
		return ret;
	}

}
