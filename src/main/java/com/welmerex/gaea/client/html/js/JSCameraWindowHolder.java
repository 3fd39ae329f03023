package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.html.HtmlPage2;

import java.io.File;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * The CameraWindow script object: takes a photo with the phone's camera (request 1905), which
 * the activity may crop, scale to pwidth, compress and copy to the album, then calls back with
 * (success, path).
 */
public class JSCameraWindowHolder extends ScriptableObject {

	private static final long serialVersionUID = -7380466016785309446L;

	/** Whether the photo is cropped after it is taken. */
	public boolean iscrop_;

	/** Whether a copy goes to the phone's album. */
	public boolean savealbum;

	/** Width the photo is scaled to; 0 keeps it. */
	public int dstWidth;

	/** JPEG quality 1..99 to recompress with; 0 or 100 keeps the file. */
	public int compress;

	private JSWindowValue window_;

	private Function callback_;

	public JSCameraWindowHolder() {
	}

	public JSCameraWindowHolder(JSWindowValue window, Object[] args) {
		this.window_ = window;
		this.callback_ = JSUtil2.getParamFunction(args, 0);
	}

	public void jsSet_onCallback(Object fn) {
		callback_ = fn instanceof Function ? (Function) fn : null;
	}

	public void jsSet_iscrop(boolean crop) {
		iscrop_ = crop;
	}

	public boolean jsGet_iscrop() {
		return iscrop_;
	}

	public void jsSet_savealbum(boolean save) {
		savealbum = save;
	}

	public boolean jsGet_savealbum() {
		return savealbum;
	}

	public void jsSet_pwidth(int width) {
		dstWidth = width;
	}

	public int jsGet_pwidth() {
		return dstWidth;
	}

	public void jsSet_compress(int quality) {
		compress = quality;
	}

	public int jsGet_compress() {
		return compress;
	}

	/** Opens the camera; the photo is written to a new file under data/tmp/. */
	public boolean jsFunction_start() {
		HtmlPage2 page = window_ != null ? window_.getPageWindow() : null;
		Activity activity = page != null ? page.getActivity() : null;
		if (activity == null) {
			return false;
		}
		File dir = new File(AppConfig2.getFileRootPath() + "data/tmp/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File photo = new File(dir, "camera" + System.currentTimeMillis() + ".jpg");
		AppConfig2.photoUri = Uri.fromFile(photo);
		if (activity instanceof GaeaAndroid) {
			((GaeaAndroid) activity).setCameraWindowHolder(this);
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, AppConfig2.photoUri);
		activity.startActivityForResult(intent, 1905);
		return true;
	}

	/** The activity's answer: whether a photo was saved, and its path. */
	public void afterReturn(boolean success, String path) {
		JScript js = window_ != null ? window_.getScript() : null;
		if (js != null && callback_ != null) {
			js.callUIJSFunction(callback_, new Object[] { Boolean.valueOf(success), path });
		}
	}

	@Override
	public String getClassName() {
		return "CameraWindow";
	}
}
