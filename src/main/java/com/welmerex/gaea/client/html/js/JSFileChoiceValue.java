package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.ValueCallback;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * A file choice a page script waits on: either the file chooser page fills in the chosen path and
 * calls the callback with it, or open() lets the user pick a file with the system chooser (the
 * host activity's file chooser request, 1000009).
 */
public class JSFileChoiceValue extends ScriptableObject {

	private static final long serialVersionUID = -4212364300581373013L;

	/** The chosen file's path. */
	public String value_;

	/** Called with the chosen path. */
	public Function onCallBack_;

	private JSWindowValue window_;

	public JSFileChoiceValue() {
	}

	public JSFileChoiceValue(JSWindowValue window, Object[] args) {
		this.window_ = window;
	}

	public String jsGet_value() {
		return value_;
	}

	public void jsSet_onCallback(Function cb) {
		onCallBack_ = cb;
	}

	/**
	 * (type, callback): opens the system file chooser for files of the mime type (all files when
	 * none is given); the chosen file's path becomes the value and is handed to the callback.
	 * False when the page has no activity to start the chooser from.
	 */
	public boolean jsFunction_open(Object[] args) {
		String type = JSUtil2.getParamString(args, 0);
		Function callback = JSUtil2.getParamFunction(args, 1);
		if (callback != null) {
			onCallBack_ = callback;
		}
		HtmlPage2 page = window_ != null ? window_.getPageWindow() : null;
		final Activity activity = page != null ? page.getActivity() : null;
		if (activity == null) {
			return false;
		}
		GaeaAndroid.fileChooserCallback = new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri uri) {
				String path = uri != null ? toPath(activity, uri) : null;
				if (path == null) {
					return;
				}
				value_ = path;
				if (onCallBack_ != null && window_.getScript() != null) {
					window_.getScript().callUIJSFunction(onCallBack_, new Object[] { path });
				}
			}
		};
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(type != null && type.length() > 0 ? type : "*/*");
		activity.startActivityForResult(intent, 1000009);
		return true;
	}

	/**
	 * The file path of a chosen uri: a file uri's own path, or for a content uri a copy of the
	 * file under data/tmp with the name the provider gives.
	 */
	static String toPath(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String name = null;
		Cursor c = activity.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null,
				null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					name = c.getString(0);
				}
			} finally {
				c.close();
			}
		}
		if (name != null) {
			name = new File(name).getName();
		}
		if (name == null || name.length() == 0 || ".".equals(name) || "..".equals(name)) {
			name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "choice";
		}
		File dir = new File(AppUtil.getDirectory("tmp"));
		dir.mkdirs();
		File target = new File(dir, name);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = activity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
		return target.getAbsolutePath();
	}

	@Override
	public String getClassName() {
		return "FileChoice";
	}
}
