package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.welmerex.gaea.client.html.activity.photoupload.ImageGridActivity;
import com.welmerex.gaea.client.html.activity.photoupload.PhotoUploadAbumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Issue 14: photos picked from an album of the phone's media store reach the page's ImageChoice. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickTest {

	/** The phone's media store, which Robolectric lacks: one album of the files the test made. */
	public static class PhoneMediaStore extends ContentProvider {
		static final ArrayList<File> photos = new ArrayList<File>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			if (uri.getPath().contains("thumbnails")) {
				return cursor;
			}
			for (int i = 0; i < photos.size(); i++) {
				String path = photos.get(i).getAbsolutePath();
				if (args != null && !args[0].equals(path)) {
					continue;
				}
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					row[c] = columns[c].equals("_id") ? String.valueOf(i + 1) : columns[c].equals("_data") ? path
							: columns[c].equals("bucket_id") ? "7" : "trip";
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Activity activity;

	@After
	public void tearDown() {
		PageHarness.stop();
	}

	@Before
	public void setUp() throws Exception {
		activity = PageHarness.start();
		File album = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/trip");
		album.mkdirs();
		PhoneMediaStore.photos.clear();
		for (int i = 0; i < 3; i++) {
			Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(i == 0 ? Color.RED : i == 1 ? Color.GREEN : Color.BLUE);
			File file = new File(album, "p" + i + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			PhoneMediaStore.photos.add(file);
		}
		Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
	}

	private int id(String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	@Test
	public void twoPhotosPickedWithinTheLimitAreCopiedForThePage() throws Exception {
		HtmlPage2 page = PageHarness.load(activity, "<script>var ic = new ImageChoice(); ic.nums = 2;</script>", "<div>photos</div>");
		PageHarness.eval(page, "ic.start()");
		PhotoUploadAbumActivity albums = Robolectric
				.buildActivity(PhotoUploadAbumActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		GridView albumGrid = (GridView) albums.findViewById(id("exmobi_photoupload_gridview"));
		assertEquals(1, albumGrid.getAdapter().getCount());
		albumGrid.performItemClick(null, 0, 0);
		ImageGridActivity grid = Robolectric
				.buildActivity(ImageGridActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
		GridView photoGrid = (GridView) grid.findViewById(id("exmobi_imagegrid_gridview"));
		ListAdapter photos = photoGrid.getAdapter();
		assertEquals(3, photos.getCount());
		// The third pick is over the limit of two and is refused.
		for (int i = 0; i < 3; i++) {
			photos.getView(i, null, photoGrid).findViewById(id("exmobi_photoCheckBox")).performClick();
		}
		grid.findViewById(id("exmobi_img_grid_bt")).performClick();
		assertTrue(grid.isFinishing());
		albums.findViewById(id("exmobi_photoupload_confirm")).performClick();
		for (int i = 0; i < 300 && !albums.isFinishing(); i++) {
			PageHarness.idle();
			Thread.sleep(10);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
		assertEquals("2", PageHarness.eval(page, "String(ic.getFilePaths().length)"));
	}
}
