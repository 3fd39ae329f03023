package com.welmerex.photoview.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.gaea.client.util.SampleSizeUtil;
import com.welmerex.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Pages of the document preview. Page n (1-based) is a picture fetched from the activity's url
 * with a "page=n" parameter into the cache, at pagePaths.get(n - 1); a page shown before it is
 * fetched starts its fetch and shows empty until the load ends.
 */
class PreviewPagerAdapter extends android.support.v4.view.PagerAdapter {
	final ViewPagerActivity activity;

	/** Local file of each page, index page - 1. */
	final ArrayList pagePaths = new ArrayList();

	/** Pages being fetched now. */
	final ArrayList loading = new ArrayList();

	/** Pages whose fetch failed; they are fetched again only on request. */
	final ArrayList failed = new ArrayList();

	PreviewPagerAdapter(ViewPagerActivity activity) {
		this.activity = activity;
		String name = activity.fileName != null ? activity.fileName
				: String.valueOf(activity.url != null ? activity.url.hashCode() : 0);
		File dir = new File(activity.getCacheDir(), "preview/" + name.replaceAll("[^\\w.-]", "_"));
		for (int i = 1; i <= activity.totalPage; i++) {
			pagePaths.add(new File(dir, i + ".png").getAbsolutePath());
		}
	}

	@Override
	public int getCount() {
		return pagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView view = new PhotoView(container.getContext());
		String path = (String) pagePaths.get(position);
		if (new File(path).exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = SampleSizeUtil.computeSampleSize(opts, -1, 2048 * 2048);
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			view.setImageBitmap(bitmap);
		} else if (!failed.contains(Integer.valueOf(position + 1))) {
			preloadPage(position + 1, "1");
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.toggleControls();
			}
		});
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** Rebuilds the shown pages after loads, so fetched pictures appear. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Fetches page (1-based) if it is not cached yet, with the loading text shown, and tells the
	 * activity when it is done.
	 */
	void loadPage(int page) {
		if (page < 1 || page > pagePaths.size()) {
			return;
		}
		if (!new File((String) pagePaths.get(page - 1)).exists()) {
			activity.preloadText.setVisibility(View.VISIBLE);
		}
		fetch(page);
	}

	/**
	 * Fetches page in the background while the user reads another; flag "1" marks a preload,
	 * which shows no loading text.
	 */
	void preloadPage(int page, String flag) {
		if (page < 1 || page > pagePaths.size()) {
			return;
		}
		if (!"1".equals(flag) && !new File((String) pagePaths.get(page - 1)).exists()) {
			activity.preloadText.setVisibility(View.VISIBLE);
		}
		fetch(page);
	}

	private void fetch(final int page) {
		final String path = (String) pagePaths.get(page - 1);
		synchronized (loading) {
			if (loading.contains(Integer.valueOf(page))) {
				return;
			}
			loading.add(Integer.valueOf(page));
		}
		new Thread() {
			@Override
			public void run() {
				boolean ok = new File(path).exists() || download(page, path);
				synchronized (loading) {
					loading.remove(Integer.valueOf(page));
					if (ok) {
						failed.remove(Integer.valueOf(page));
					} else if (!failed.contains(Integer.valueOf(page))) {
						failed.add(Integer.valueOf(page));
					}
				}
				if (activity.handler != null) {
					Message msg = activity.handler.obtainMessage(page, ok ? 1 : 0, 0);
					activity.handler.sendMessage(msg);
				}
			}
		}.start();
	}

	boolean download(int page, String path) {
		if (activity.url == null || activity.url.length() == 0) {
			return false;
		}
		String address = activity.url + (activity.url.indexOf('?') >= 0 ? "&" : "?") + "page=" + page;
		File file = new File(path);
		File tmp = new File(path + ".part");
		file.getParentFile().mkdirs();
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
			return tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
			tmp.delete();
		}
	}
}
