package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.SampleSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import android.support.v4.content.LocalBroadcastManager;

/**
 * Full-screen preview of an album view's photos ("photoList" in the "bundle" extra, opened at
 * "index"): swipes through them, shows each one's caption and "n/total", and takes a new list
 * whenever the album broadcasts one (PhotoListReceiver), e.g. once a large picture is fetched.
 */
public class PhotoActivity extends Activity {
	static final String ACTION = "com.welmerex.gaea.client.html.activity.PhotoActivity";

	ArrayList<Photo> photoList = new ArrayList<Photo>();

	int currentIndex;

	Gallery gridView;

	PhotoAdapter photoAdapter;

	TextView pageText;

	TextView captionText;

	View captionBar;

	boolean hideCaption;

	String defaultIcon;

	PhotoListReceiver receiver;

	/** decoded pictures by path, dropped on refresh */
	final HashMap bitmaps = new HashMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_imgspreview"));
		Bundle bundle = getIntent().getBundleExtra("bundle");
		int fontColor = 0xFFFFFFFF;
		int fontSize = 0;
		int bgColor = -1;
		String bgImage = null;
		if (bundle != null) {
			ArrayList<Photo> list = bundle.getParcelableArrayList("photoList");
			if (list != null) {
				photoList = list;
			}
			currentIndex = bundle.getInt("index");
			hideCaption = bundle.getBoolean("ishideCaption");
			fontColor = bundle.getInt("preFontColor", fontColor);
			fontSize = bundle.getInt("preFontSize");
			bgColor = bundle.getInt("preBgColor", -1);
			defaultIcon = bundle.getString("defaultIcon");
			bgImage = bundle.getString("preBgImg");
		}
		View root = findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_rl"));
		if (bgColor != -1) {
			root.setBackgroundColor(bgColor);
		}
		ImageView cover = (ImageView) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_imgs_cover"));
		if (bgImage != null && new File(bgImage).exists()) {
			cover.setImageBitmap(decode(bgImage));
		}
		pageText = (TextView) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_text"));
		captionBar = findViewById(AppUtil.getResourceId(this, "R.id.exmobi_imgs_textliner"));
		captionText = (TextView) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_text_content"));
		captionText.setTextColor(fontColor);
		if (fontSize > 0) {
			captionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		}
		findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_exit")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		gridView = (Gallery) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_viewpage"));
		photoAdapter = new PhotoAdapter();
		gridView.setAdapter(photoAdapter);
		gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				currentIndex = position;
				updateView();
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});
		refreshPhotos(this, false);
		gridView.setSelection(currentIndex);
		updateView();

		receiver = new PhotoListReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(ACTION));
	}

	/**
	 * Takes photoList as it now is: keeps currentIndex within it and, with reload, decodes the
	 * pictures again since their files may have changed.
	 */
	void refreshPhotos(Context context, boolean reload) {
		if (reload) {
			bitmaps.clear();
		}
		if (currentIndex >= photoList.size()) {
			currentIndex = photoList.size() - 1;
		}
		if (currentIndex < 0) {
			currentIndex = 0;
		}
	}

	/** Shows the page number and the current photo's caption. */
	void updateView() {
		if (photoList.isEmpty()) {
			pageText.setText("0/0");
			captionBar.setVisibility(View.GONE);
			return;
		}
		pageText.setText((currentIndex + 1) + "/" + photoList.size());
		Photo photo = photoList.get(currentIndex);
		if (hideCaption || photo.altText == null || photo.altText.length() == 0) {
			captionBar.setVisibility(View.GONE);
		} else {
			captionBar.setVisibility(View.VISIBLE);
			captionText.setText(photo.altText);
		}
	}

	/** The picture to show for a photo: its large image once fetched, else its image. */
	String picturePath(Photo photo) {
		if (photo.label != null && photo.label.length() > 0 && new File(photo.label).exists()) {
			return photo.label;
		}
		if (photo.imageUrl != null && new File(photo.imageUrl).exists()) {
			return photo.imageUrl;
		}
		if (defaultIcon != null && new File(defaultIcon).exists()) {
			return defaultIcon;
		}
		return null;
	}

	Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = SampleSizeUtil.computeSampleSize(opts, -1, 1280 * 1280);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Keeps only the decoded pictures of the photos now on screen and of position. */
	private void trimBitmaps(int position) {
		HashMap kept = new HashMap();
		int first = Math.max(0, Math.min(position, gridView.getFirstVisiblePosition()));
		int last = Math.max(position, gridView.getLastVisiblePosition());
		for (int i = first; i <= last && i < photoList.size(); i++) {
			String p = picturePath(photoList.get(i));
			if (p != null && bitmaps.containsKey(p)) {
				kept.put(p, bitmaps.get(p));
			}
		}
		bitmaps.clear();
		bitmaps.putAll(kept);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
		bitmaps.clear();
	}

	/** One full-screen picture per photo. */
	class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView
					: new ImageView(PhotoActivity.this);
			view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String path = picturePath(photoList.get(position));
			Bitmap bitmap = null;
			if (path != null) {
				bitmap = (Bitmap) bitmaps.get(path);
				if (bitmap == null) {
					trimBitmaps(position);
					bitmap = decode(path);
					if (bitmap != null) {
						bitmaps.put(path, bitmap);
					}
				}
			}
			view.setImageBitmap(bitmap);
			return view;
		}
	}

	/**
	 * One photo of an album view as handed to the preview.
	 */
	public static class Photo implements Parcelable {
		public boolean remote;
		public boolean networkImage;
		public String altText;
		public int bgColor;
		public String imageUrl;
		public String id;
		public String label;

		public Photo() {
		}

		Photo(Parcel in) {
			remote = in.readInt() != 0;
			networkImage = in.readInt() != 0;
			altText = in.readString();
			bgColor = in.readInt();
			imageUrl = in.readString();
			id = in.readString();
			label = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(remote ? 1 : 0);
			out.writeInt(networkImage ? 1 : 0);
			out.writeString(altText);
			out.writeInt(bgColor);
			out.writeString(imageUrl);
			out.writeString(id);
			out.writeString(label);
		}

		public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
			@Override
			public Photo createFromParcel(Parcel in) {
				return new Photo(in);
			}

			@Override
			public Photo[] newArray(int size) {
				return new Photo[size];
			}
		};
	}
}
