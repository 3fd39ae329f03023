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
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.activity.photoupload.ImageGridActivity;
import com.welmerex.gaea.client.html.activity.photoupload.PhotoUploadAbumActivity;
import com.welmerex.gaea.client.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Photos picked from an album of the phone's media store reach the page's ImageChoice and its callback. */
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
		HtmlPage2 page = openInStack("<script>var ic = new ImageChoice(); ic.nums = 2; var got = 0;"
				+ " ic.onCallback = function(files) { got = files.length; };</script>");
		PageHarness.eval(page, "ic.start()");
		ShadowActivity.IntentForResult started;
		do {
			started = shadowOf(activity).getNextStartedActivityForResult();
		} while (started.requestCode != 1010);
		PhotoUploadAbumActivity albums = Robolectric.buildActivity(PhotoUploadAbumActivity.class, started.intent).setup().get();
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
		// the album screen's answer reaches the page's callback
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(albums).getResultIntent());
		assertEquals("2", PageHarness.eval(page, "String(got)"));
	}

	/** Opens a page of the head over the home page, as the app opens page content. */
	private HtmlPage2 openInStack(String head) throws Exception {
		PageStack stack = ((PageManager) MessageDispatcher.getInstance().getManager(0)).currentStack();
		HtmlPage2 home = stack.getCurrentPage();
		OpenPageRequest request = new OpenPageRequest();
		request.appId = stack.appId;
		request.openMode = 1;
		request.content = "<html><head>" + head + "</head><body><div>photos</div></body></html>";
		AppUtil.openPage(request, activity);
		for (int i = 0; i < 100 && stack.getCurrentPage() == home; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return stack.getCurrentPage();
	}
}
