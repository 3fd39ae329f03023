/*
 * Rhino host object whose jsFunction_ methods give page scripts access to contacts, barcode and
 * screenshot images, alarms, the pattern lock, base64 image files, short video, RSA signing, the
 * VPN engine, status-bar notifications, motion and light sensors, and a wheel picker dialog.
 * Arguments arrive as Object[] and are read through the getParam helpers, which unwrap Rhino
 * values and turn missing or undefined slots into null. Results are either returned directly or
 * passed to a script function later, through the page's jsEngine, from a worker thread or from a
 * Runnable posted to AppUtil.handler. Static fields carry a caller's function and page until an
 * outside result hook (onvpnCallback, onvpnStopCallback, setPhotoPath) fires, so a second request
 * made before that replaces the first caller's function. Instance fields such as bmp, imagePath,
 * callbackFun and type are shared by screenClip, createBarcodeImage and openPicker.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.core.event.NetResponse;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.html.view.uipickerview.PickerData;
import com.welmerex.gaea.client.html.view.uipickerview.PickerDialog;
import com.welmerex.gaea.client.util.RsaUtil;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.XmlUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.SensorUtil;
import com.welmerex.gaea.client.util.BitmapUtils;
import com.welmerex.gaea.client.util.VcardUtil;
import com.welmerex.gaea.client.util.VcardEntity;
import com.welmerex.gaea.export.customalerm.CustomAlermNotify;
import com.welmerex.gaea.export.mediachooser.activity.HomeFragmentActivity;
import com.welmerex.gaea.export.sangforvpn.ExmobiSdkSanforVpnEngine;
import com.welmerex.shortvideo.VideoRecordActivity;
import com.welmerex.shortvideo.VideoRecorderView;
import com.welmerex.xpush.core.PushManager;
import com.welmerex.xpush.data.PushInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.way.locus.DrawPatternActivity;
import com.way.locus.LocusPassWordView;
import com.way.locus.SetPatternActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * Rhino host object; the jsFunction_ prefix on a public method is what exposes that method to
 * scripts under the name that follows the prefix.
 */
public class JSUtil2 extends ScriptableObject {
	private static final long serialVersionUID = 112312321312L;
	/**
	 * Log tag used by the contact readers and getDirectPushInfo.
	 */
	public static final String tag = "JSUtil";

	// constructor
	public JSUtil2() {

	}

	/**
	 * Keeps the same window in window_ and glob_; methods use either one, so both must be set
	 * before any method that reaches the page is called.
	 */
	public JSUtil2(JSWindowValue window) {
		this.window_ = window;

		glob_ = window;
	}

	/**
	 * The script-side constructor arguments are accepted but not read.
	 */
	public JSUtil2(JSWindowValue window, Object[] args) {
		this.window_ = window;

		glob_ = window;
	}

	/**
	 * Rhino uses this name as the class name of the host object.
	 */
	@Override
	public String getClassName() {
		return "JSUtil2";
	}

	/**
	 * Screenshot taken in screenClip; the Runnable posted there reads this field when it runs, not
	 * when it was posted.
	 */
	Bitmap bmp = null;
	/**
	 * Target path for the screenshot, resolved in place against the page; an earlier call's value
	 * stays if the next call's JSON has no imagePath key.
	 */
	String imagePath = "";
	/**
	 * Function shared by screenClip and createBarcodeImage; whichever of them ran last owns it.
	 */
	Function callbackFun = null;
	/**
	 * Set from the "album" key of screenClip's JSON and left unchanged when that key is missing.
	 */
	String album = "0";
	boolean ret = false;
	/**
	 * Image type read by screenClip (defaulting to "png"), and also overwritten by openPicker with
	 * the picker config's type.
	 */
	String type = "png";

	/**
	 * Page window used to reach the HtmlPage2 and its jsEngine; it stays null when the no-argument
	 * constructor is used.
	 */
	JSWindowValue window_;

	/** The global (window) object the util belongs to. */
	JSWindowValue glob_;

	/** The function that startSmsLogin keeps for the VPN login result. */
	public static Function vpnCallBack = null;

	/** The function that stopVpn keeps for the VPN stop result. */
	public static Function vpnStopCallBack = null;

	/** The page whose script asked for the VPN call. */
	private static HtmlPage2 vpnPage = null;

	/** An opened database handed from openDataBase to the next DataBase object built. */
	public static Database tempDataBase = null;

	/** Whether the album pick (request 1912) crops the picked photo. */
	public static boolean iscrop = false;

	/** Width to scale the picked photo to; 0 keeps it as it is. */
	public static int pwidth = 0;

	/** The function that openAlbum keeps for the picked photo's path, and its page. */
	private static Function photoCallBack = null;
	private static HtmlPage2 photoPage = null;

	/** The argument at index as a string, or null when it is missing, null or undefined. */
	public static String getParamString(Object[] params, int index) {
		// Conversion follows JavaScript rules through Context.toString, so the number 3 comes back
		// as "3" and a JS object as its string form.
		Object value = getParam(params, index);
		return value == null ? null : org.mozilla.javascript.Context.toString(value);
	}

	/** The argument at index as an integer, or null when it is missing or not a number. */
	public static Integer getParamInteger(Object[] params, int index) {
		// Reads the value as a JS number and truncates it toward zero, so 2.9 gives 2 and -1.5
		// gives -1; a string such as "abc" becomes NaN and therefore null.
		Object value = getParam(params, index);
		if (value == null) {
			return null;
		}
		double d = org.mozilla.javascript.Context.toNumber(value);
		if (Double.isNaN(d)) {
			return null;
		}
		return Integer.valueOf((int) d);
	}

	/** The argument at index as a boolean; "true"/"false" strings count; else null. */
	public static Boolean getParamBoolean(Object[] params, int index) {
		// Strings are matched after trimming: "TRUE", "1", "false" and "0" are accepted, while any
		// other string such as "yes" gives null instead of JS truthiness; non-strings use
		// Context.toBoolean, so 0 is false and 5 is true.
		Object value = getParam(params, index);
		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			String str = ((String) value).trim();
			if ("true".equalsIgnoreCase(str) || "1".equals(str)) {
				return Boolean.TRUE;
			}
			if ("false".equalsIgnoreCase(str) || "0".equals(str)) {
				return Boolean.FALSE;
			}
			return null;
		}
		return Boolean.valueOf(org.mozilla.javascript.Context.toBoolean(value));
	}

	/** The argument at index when it is a function, else null. */
	public static Function getParamFunction(Object[] params, int index) {
		Object value = getParam(params, index);
		return value instanceof Function ? (Function) value : null;
	}

	/**
	 * Shared by all getParam helpers: an index out of range, a null args array, null and Undefined
	 * all give null, and a Rhino Wrapper is unwrapped so callers' instanceof checks see the
	 * underlying Java object.
	 */
	private static Object getParam(Object[] params, int index) {
		if (params == null || index < 0 || index >= params.length) {
			return null;
		}
		Object value = params[index];
		if (value == null || value instanceof org.mozilla.javascript.Undefined) {
			return null;
		}
		if (value instanceof org.mozilla.javascript.Wrapper) {
			value = ((org.mozilla.javascript.Wrapper) value).unwrap();
		}
		return value;
	}

	/** Hands the VPN login result to the function that startSmsLogin kept. */
	public static void onvpnCallback(Integer ret) {
		callPageFunction(vpnPage, vpnCallBack, ret);
	}

	/** Hands the VPN stop result to the function that stopVpn kept. */
	public static void onvpnStopCallback(Integer ret) {
		callPageFunction(vpnPage, vpnStopCallBack, ret);
	}

	/**
	 * 关闭sanforVPN连接<p>
	 * 
	 * @param arg1:callback/null
	 * @return boolean 是否已发出关闭请求
	 */
	public boolean jsFunction_stopVpn(Object[] args) {
		// The function and page are stored before the engine is asked to stop, so a result
		// reported right away already finds them; the return value is the engine's own answer.
		vpnStopCallBack = getParamFunction(args, 0);
		vpnPage = window_ != null ? window_.getPageWindow() : null;
		return ExmobiSdkSanforVpnEngine.stopVpn();
	}

	/**
	 * 从相册选取图片<p>
	 * 
	 * @param arg1:callback 收到图片路径
	 * @param arg2:iscrop/null 是否裁剪
	 * @param arg3:pwidth/null 压缩宽度
	 */
	public void jsFunction_openAlbum(Object[] args) {
		// The pick result arrives later through setPhotoPath, so the function and settings are
		// kept in statics; a second openAlbum before that result replaces them.
		photoCallBack = getParamFunction(args, 0);
		Boolean crop = getParamBoolean(args, 1);
		Integer width = getParamInteger(args, 2);
		// Crop defaults to off and the width to 0, which the field comment describes as keeping
		// the photo's size.
		iscrop = crop != null && crop.booleanValue();
		pwidth = width != null ? width.intValue() : 0;
		photoPage = window_ != null ? window_.getPageWindow() : null;
		// Without an activity no picker is launched, but the callback stays stored.
		Activity activity = photoPage != null ? photoPage.getActivity() : null;
		if (activity != null) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			// Request code 1912 is the one the iscrop field comment ties to this pick.
			activity.startActivityForResult(intent, 1912);
		}
	}

	/** Hands the picked (and maybe cropped or scaled) photo's path to openAlbum's function. */
	public static void setPhotoPath(String path) {
		// Called from outside once the picked photo is ready; with no function stored it does
		// nothing.
		callPageFunction(photoPage, photoCallBack, path);
	}

	/**
	 * Single route for delayed results: no function means nothing happens, a null page falls back
	 * to AppUtil.getCurrentPage(), and the value is passed as the only argument through
	 * callUIJSFunction.
	 */
	private static void callPageFunction(HtmlPage2 page, Function fn, Object value) {
		if (fn == null) {
			return;
		}
		if (page == null) {
			page = AppUtil.getCurrentPage();
		}
		if (page != null && page.jsScript != null) {
			page.jsScript.callUIJSFunction(fn, new Object[] { value });
		}
	}

	/**
	 * 创建二维码或者条形码的bitmap
	 * 
	 * @param content
	 *            产生二维码或者条形码的文本内容
	 * @param width
	 *            二维码或者条形码的图片要用的文本框的宽度
	 * @param height
	 *            二维码或者条形码的图片要用的文本框的高度
	 * @param displayCodeContent
	 *            未使用
	 * @param format
	 *            二维码的格式还是条形码的格式
	 */
	public static Bitmap creatBarcode(String content, int width, int height,
			boolean displayCodeContent, BarcodeFormat format) {
		// Delegates to encodeAsBitmap; displayCodeContent is not read, and null comes back when
		// encoding fails.
		return encodeAsBitmap(content, format, width, height);
	}

	/**
	 * 创建文本内容的bitmap
	 * 
	 * @param content
	 *            创建文本内容的bitmap
	 * @param width
	 *            文本框的宽度
	 * @param height
	 *            文本框的高度
	 */
	protected static Bitmap creatCodeBitmap(String content, int width,
			int height, Context context) {
		// Renders the text off screen: the TextView is never attached to a window, so it is
		// measured and laid out by hand and its drawing cache is returned as the bitmap.
		TextView tv = new TextView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(layoutParams);
		tv.setText(content);
		tv.setHeight(height);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setWidth(width);
		tv.setDrawingCacheEnabled(true);
		tv.setTextColor(Color.BLACK);
		// With UNSPECIFIED specs the view takes the size that setWidth and setHeight fixed, and
		// layout then uses exactly that measured size.
		tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
		tv.buildDrawingCache();

		Bitmap bitmap = tv.getDrawingCache();
		return bitmap;
	}

	/**
	 * Encodes with ZXing and paints one pixel per matrix cell; only WriterException is caught, and
	 * in that case null is returned.
	 */
	protected static Bitmap encodeAsBitmap(String str,
			BarcodeFormat barcodeFormat, int desiredWidth, int desiredHeight) {
		Bitmap bitmap = null;
		BitMatrix result = null;
		try {
			MultiFormatWriter writer = new MultiFormatWriter();
			result = writer.encode(str, barcodeFormat, desiredWidth,
					desiredHeight, null);

		} catch (WriterException e) {
			e.printStackTrace();
		}

		if (result == null) {
			return null;
		}

		int width = result.getWidth();
		int height = result.getHeight();
		// Row-major pixel buffer: cell (x, y) goes to index y*width + x, so in a 3-wide matrix the
		// cell (1, 2) lands at index 7.
		int[] pixelsint = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				// Set cells become black and unset cells white, giving an opaque image.
				pixelsint[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixelsint, 0, width, 0, 0, width, height);

		return bitmap;
	}

	/**
	 * 两张bitmap合并
	 * 
	 * @param first
	 *            其中一张bitmap
	 * @param second
	 *            另外一张bitmap
	 * @param fromPoint
	 *            第二张bitmap左边开始的坐标
	 */
	protected static Bitmap mixtureBitmap(Bitmap first, Bitmap second,
			PointF fromPoint) {
		// Any null input gives null.
		if (first == null || second == null || fromPoint == null) {
			return null;
		}
		int marginW = 20;
		// Width adds a 20-pixel left margin to both widths and height stacks both heights; a
		// 100x50 bitmap and an 80x30 one give a 200x80 canvas.
		int width = first.getWidth() + second.getWidth() + marginW;
		int height = first.getHeight() + second.getHeight();

		Bitmap newBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);

		Canvas cv = new Canvas(newBitmap);
		// The first bitmap starts at x=20 at the top, and the second is placed wherever fromPoint
		// says, so it can overlap the first.
		cv.drawBitmap(first, marginW, 0, null);
		cv.drawBitmap(second, fromPoint.x, fromPoint.y, null);
		// The save and restore pair leaves the canvas state as it was, since nothing is drawn
		// between them.
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return newBitmap;
	}

	// >>>>>>>>>>>>>>>>>>>>>JS方法开始<<<<<<<<<<<<<<<<<<<<<<<

	/**
	 * 获取本地Vcards异步【包含本地群组信息】
	 * 
	 * @param arg1
	 *            或者name groupid
	 * @param arg
	 *            callback
	 */
	public void jsFunction_getVcardsAsyn(final Object[] args) {
		// Runs entirely on a new thread. The argument count decides what is read: one argument
		// gives a group id and no callback, so the list is built and discarded; two give group id
		// and callback; zero, or more than two, give neither.
		new Thread(new Runnable() {

			public void run() {
				String groupid = null;
				Function callback = null;
				if (args != null) {

					if (args.length == 0) {

					} else if (args.length == 1) {
						groupid = JSUtil2.getParamString(args, 0);

					} else if (args.length == 2) {
						groupid = JSUtil2.getParamString(args, 0);
						callback = JSUtil2.getParamFunction(args, 1);

					} else {
						NativeArray jsApis = new NativeArray(0);
					}
				}
				// 获取
				ArrayList<JSVcardValue> jsVcards = new ArrayList<JSVcardValue>();

				ArrayList<VcardEntity> alVcard = null;

				// The top activity is what the VcardUtil queries receive; a group id that is empty
				// or the literal string "undefined" counts as no group and reads every contact.
				Activity activity = GaeaManager.getTopActivity();

				// 查询数据库，获得联系人信息

				if (groupid != null && groupid.length() > 0
						&& !groupid.equalsIgnoreCase("undefined")) {
					// groud
					alVcard = VcardUtil.getVcardsByGroup(activity, groupid,
							false);

				} else {

					alVcard = VcardUtil.getAllVcards(activity);

				}
				// Any exception inside the loop ends it, and the contacts converted so far are
				// still delivered; a null list from VcardUtil also lands here and yields an empty
				// array.
				try {

					int size = alVcard.size();
					for (int i = 0; i < size; i++) {

						VcardEntity vCardEntity = alVcard.get(i);

						JSVcardValue jsVCardValue = new JSVcardValue();

						jsVCardValue.jsSet_id(vCardEntity.id);

						jsVCardValue.jsSet_name(vCardEntity.name);

						// Phone type codes follow the field: 1 mobile, 2 telephone, 3 work, 4
						// home, 5 fax, 6 pager, 7 car and 0 other.
						if (vCardEntity.mobile != null
								&& vCardEntity.mobile.length() > 0) {
							JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
							jsVCardValue.jsSet_mobile(vCardEntity.mobile);
							phone.jsSet_type("1");
							phone.jsSet_value(vCardEntity.mobile);
							jsVCardValue.phones.add(phone);
						}
						if (vCardEntity.telephone != null
								&& vCardEntity.telephone.length() > 0) {
							JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
							// When telephone is present it overwrites the mobile property that was
							// set from mobile, so a contact with both numbers reports telephone as
							// mobile.
							jsVCardValue.jsSet_mobile(vCardEntity.telephone);
							jsVCardValue.jsSet_mobile(vCardEntity.telephone);
							phone.jsSet_type("2");
							phone.jsSet_value(vCardEntity.telephone);
							jsVCardValue.phones.add(phone);
						}
						if (vCardEntity.workPhone != null
								&& vCardEntity.workPhone.length() > 0) {
							JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
							phone.jsSet_type("3");
							phone.jsSet_value(vCardEntity.workPhone);
							jsVCardValue.phones.add(phone);
						}
						if (vCardEntity.homePhone != null
								&& vCardEntity.homePhone.length() > 0) {
							JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
							phone.jsSet_type("4");
							phone.jsSet_value(vCardEntity.homePhone);
							jsVCardValue.phones.add(phone);
						}
						if (vCardEntity.fax != null
								&& vCardEntity.fax.length() > 0) {
							JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
							phone.jsSet_type("5");
							phone.jsSet_value(vCardEntity.fax);
							jsVCardValue.phones.add(phone);
						}
						if (vCardEntity.pager != null
								&& vCardEntity.pager.length() > 0) {
							JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
							phone.jsSet_type("6");
							phone.jsSet_value(vCardEntity.pager);
							jsVCardValue.phones.add(phone);
						}
						if (vCardEntity.carPhone != null
								&& vCardEntity.carPhone.length() > 0) {
							JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
							phone.jsSet_type("7");
							phone.jsSet_value(vCardEntity.carPhone);
							jsVCardValue.phones.add(phone);
						}
						if (vCardEntity.otherPhone != null
								&& vCardEntity.otherPhone.length() > 0) {
							JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
							phone.jsSet_type("0");
							phone.jsSet_value(vCardEntity.otherPhone);
							jsVCardValue.phones.add(phone);
						}
						// Email type codes: 1 for email, 2 work, 3 home and 0 other; the plain
						// email is also copied to the email property further down.
						if (vCardEntity.email != null
								&& vCardEntity.email.length() > 0) {
							JSVcardEmailInfoValue email = new JSVcardEmailInfoValue();
							email.jsSet_type("1");
							email.jsSet_value(vCardEntity.email);
							jsVCardValue.emails.add(email);
						}
						if (vCardEntity.workEmail != null
								&& vCardEntity.workEmail.length() > 0) {
							JSVcardEmailInfoValue email = new JSVcardEmailInfoValue();
							email.jsSet_type("2");
							email.jsSet_value(vCardEntity.workEmail);
							jsVCardValue.emails.add(email);
						}
						if (vCardEntity.homeEmail != null
								&& vCardEntity.homeEmail.length() > 0) {
							JSVcardEmailInfoValue email = new JSVcardEmailInfoValue();
							email.jsSet_type("3");
							email.jsSet_value(vCardEntity.homeEmail);
							jsVCardValue.emails.add(email);
						}
						if (vCardEntity.otherEmail != null
								&& vCardEntity.otherEmail.length() > 0) {
							JSVcardEmailInfoValue email = new JSVcardEmailInfoValue();
							email.jsSet_type("0");
							email.jsSet_value(vCardEntity.otherEmail);
							jsVCardValue.emails.add(email);
						}
						if (vCardEntity.address != null
								&& vCardEntity.address.length() > 0) {
							jsVCardValue.jsSet_address(vCardEntity.address);
						}
						if (vCardEntity.email != null
								&& vCardEntity.email.length() > 0) {
							jsVCardValue.jsSet_email(vCardEntity.email);
						}
						if (vCardEntity.birthday != null
								&& vCardEntity.birthday.length() > 0) {
							jsVCardValue.jsSet_birthday(vCardEntity.birthday);
						}
						if (vCardEntity.company != null
								&& vCardEntity.company.length() > 0) {
							jsVCardValue.jsSet_company(vCardEntity.company);
						}
						if (vCardEntity.groupId != null
								&& vCardEntity.groupId.length() > 0) {
							JSVcardGroupInfoValue group = new JSVcardGroupInfoValue();
							group.jsSet_id(vCardEntity.groupId);
							group.jsSet_name(vCardEntity.groupName);
							// The group's system flag is stored as a string and only the exact
							// text "true" sets it.
							if (vCardEntity.groupIsSystem.equals("true")) {
								group.jsSet_isSystem(true);
							} else {
								group.jsSet_isSystem(false);
							}
							jsVCardValue.jsSet_groupInfo(group);
						}

						jsVcards.add(jsVCardValue);

					}
				} catch (Exception e) {
					Log.e(tag, "jsFunction_getVcards() " + e.getMessage());
				}

				// The callback is invoked from this worker thread through callJSFunction, with the
				// page looked up at that moment rather than when the call was made.
				if (callback != null) {
					window_.getPageWindow().jsEngine
							.callJSFunction(
									callback,
									new Object[] { new NativeArray(jsVcards
											.toArray()) });
				}

			}
		}).start();

	}

	/**
	 * 获取本地vcardsyn异步方法【不包含本地群组信息】
	 * 
	 * @param arg1
	 *            或者name groupid
	 * @param arg2
	 *            callback
	 */
	public void jsFunction_getBasicVcardsAsyn(final Object[] args) {
		// Same argument handling and threading as getVcardsAsyn, but it reads basic contact data
		// (getBasicVcards, or getVcardsByGroup with true) and fills only id, name and the phone
		// list, with no emails, address, birthday, company or group.
		new Thread(new Runnable() {

			public void run() {
				String groupid = null;
				Function callback = null;

				// Start and end are logged with the current time in milliseconds as the tag, which
				// brackets how long the read took.
				Log.e(System.currentTimeMillis() + "", "start-----------");

				if (args != null) {

					if (args.length == 0) {

					} else if (args.length == 1) {
						groupid = JSUtil2.getParamString(args, 0);

					} else if (args.length == 2) {
						groupid = JSUtil2.getParamString(args, 0);
						callback = JSUtil2.getParamFunction(args, 1);

					} else {
						NativeArray jsApis = new NativeArray(0);
					}
				}

				// 获取
				ArrayList<JSVcardValue> jsVcards = new ArrayList<JSVcardValue>();

				ArrayList<VcardEntity> alVcard = null;

				Activity activity = GaeaManager.getTopActivity();

				// 查询数据库，获得联系人信息

				if (groupid != null && groupid.length() > 0
						&& !groupid.equalsIgnoreCase("undefined")) {
					// groud
					alVcard = VcardUtil.getVcardsByGroup(activity, groupid,
							true);

				} else {

					alVcard = VcardUtil.getBasicVcards(activity);

				}
				try {

					int size = alVcard.size();
					for (int i = 0; i < size; i++) {
						VcardEntity vCardEntity = alVcard.get(i);
						JSVcardValue jsVCardValue = new JSVcardValue();

						jsVCardValue.jsSet_id(vCardEntity.id);

						jsVCardValue.jsSet_name(vCardEntity.name);

						if (vCardEntity.mobile != null
								&& vCardEntity.mobile.length() > 0) {
							JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
							jsVCardValue.jsSet_mobile(vCardEntity.mobile);
							phone.jsSet_type("1");
							phone.jsSet_value(vCardEntity.mobile);
							jsVCardValue.phones.add(phone);
						}
						if (vCardEntity.telephone != null
								&& vCardEntity.telephone.length() > 0) {
							JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
							jsVCardValue.jsSet_mobile(vCardEntity.telephone);
							jsVCardValue.jsSet_mobile(vCardEntity.telephone);
							phone.jsSet_type("2");
							phone.jsSet_value(vCardEntity.telephone);
							jsVCardValue.phones.add(phone);
						}
						if (vCardEntity.workPhone != null
								&& vCardEntity.workPhone.length() > 0) {
							JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
							phone.jsSet_type("3");
							phone.jsSet_value(vCardEntity.workPhone);
							jsVCardValue.phones.add(phone);
						}
						if (vCardEntity.homePhone != null
								&& vCardEntity.homePhone.length() > 0) {
							JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
							phone.jsSet_type("4");
							phone.jsSet_value(vCardEntity.homePhone);
							jsVCardValue.phones.add(phone);
						}
						if (vCardEntity.fax != null
								&& vCardEntity.fax.length() > 0) {
							JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
							phone.jsSet_type("5");
							phone.jsSet_value(vCardEntity.fax);
							jsVCardValue.phones.add(phone);
						}
						if (vCardEntity.pager != null
								&& vCardEntity.pager.length() > 0) {
							JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
							phone.jsSet_type("6");
							phone.jsSet_value(vCardEntity.pager);
							jsVCardValue.phones.add(phone);
						}
						if (vCardEntity.carPhone != null
								&& vCardEntity.carPhone.length() > 0) {
							JSVcardPhoneInfoValue phone = new JSVcardPhoneInfoValue();
							phone.jsSet_type("7");
							phone.jsSet_value(vCardEntity.carPhone);
							jsVCardValue.phones.add(phone);
						}

						jsVcards.add(jsVCardValue);

					}
				} catch (Exception e) {
					Log.e(tag, "jsFunction_getVcards() " + e.getMessage());
				}

				if (callback != null) {

					window_.getPageWindow().jsEngine
							.callJSFunction(
									callback,
									new Object[] { new NativeArray(jsVcards
											.toArray()) });

				}
				Log.e(System.currentTimeMillis() + "", "end----------");

			}
		}).start();

	}

	/**
	 * 打开图片
	 * 
	 * @param jsonArray
	 *            参数如下 { "imageSrc": [ "app:assert/test2.jpg" ,
	 *            "app:assert/test2.jpg" ] , "imageIndex": 0 }
	 */
	public void jsFunction_openImageList(Object[] args) {
		// Needs at least one argument, since args[0] is read directly; the JSON is turned into the
		// image-list page data using the page's content, then posted as an OpenPageRequest with
		// openType 1 to the dispatcher.
		String paramStr = JScript
				.jsonToString(args[0]);

		if (paramStr != null && paramStr.length() > 0) {

			HtmlPage2 hp = window_.getPageWindow();

			String jsonStr = AppUtil.parseImageList(paramStr, hp.content);

			OpenPageRequest sendData = new OpenPageRequest();

			sendData.reload = false;
			sendData.jsonData = jsonStr;
			int type = 1;
			sendData.openType = type;
			MessageDispatcher dispatcher = MessageDispatcher.getInstance();
			dispatcher.postEvent(0, sendData,
					GaeaManager.appContext);

		}

	}

	/**
	 * 截屏
	 * 
	 * @param jsonStr
	 */
	public void jsFunction_screenClip(Object[] argsarray) {

		// Expects the JSON options first and an optional function second; the function is stored
		// in the shared callbackFun field before anything else is parsed.
		String jsonStr = JScript
				.jsonToString(argsarray[0]);

		callbackFun = JSUtil2.getParamFunction(argsarray, 1);
		if (jsonStr != null) {
			JSONObject argsObj = null;

			try {

				argsObj = new JSONObject(jsonStr);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Unparseable JSON reports {"code":1} to the function and takes no screenshot.
			if (argsObj == null) {

				if (callbackFun != null) {

					JSONObject errObj = new JSONObject();

					try {

						errObj.put("code", 1);

					} catch (JSONException e) {
						e.printStackTrace();
					}

					Object obj = JScript.parseJson(errObj.toString());

					window_.getPageWindow().jsEngine.callJSFunction(callbackFun,
							new Object[] { obj });

				}
			} else {

				try {
					imagePath = argsObj.getString("imagePath");
				} catch (JSONException e1) {

				}

				try {
					album = argsObj.getString("album");
				} catch (JSONException e1) {

				}

				try {
					// A missing type key resets the field to "png", whereas missing imagePath and
					// album keys keep their earlier values.
					type = argsObj.getString("type");
				} catch (JSONException e1) {
					type = "png";
				}

				HtmlPage2 page = glob_.getPageWindow();
				if (argsarray.length > 0) {

					// The path is resolved against the calling page's app, content, push
					// identifier and page stack before saving.
					imagePath = AppUtil.resolvePath(page.appId, imagePath,
							page.content, page.pushIdentifier, page.pageStack);

					// Captures the whole window's decor view through its drawing cache;
					// GaeaManager.appContext must be an Activity for these casts.
					View view = ((Activity) GaeaManager.appContext).getWindow()
							.getDecorView();

					view.setDrawingCacheEnabled(true);
					view.buildDrawingCache();
					Rect frame = new Rect();
					view.getWindowVisibleDisplayFrame(frame);
					// The top of the visible frame is taken as the status bar height and cut off:
					// on a 1080x1920 display with top 72 the result is 1080x1848 starting at y=72.
					int statusBarHeight = frame.top;

					Display display = ((Activity) (GaeaManager.appContext))
							.getWindowManager().getDefaultDisplay();
					int width = display.getWidth();
					int height = display.getHeight();
					bmp = Bitmap.createBitmap(view.getDrawingCache(), 0,
							statusBarHeight, width, height - statusBarHeight);

					// The decor view's cache is released once the cropped bitmap has been created.
					view.destroyDrawingCache();

					if (bmp != null) {
						Handler handler = AppUtil.handler;

						// 在主线程保存截图并回调
						handler.post(new Runnable() {

							// The function receives {"value":true} when a non-empty path was given
							// and a save was attempted, and {"value":false} otherwise;
							// saveBitmap's outcome is not checked.
							public void run() {

								boolean flag = false;
								if (imagePath != null && imagePath.length() > 0) {
									AppUtil.saveBitmap(bmp, imagePath);
									flag = true;
								}

								JSONObject retObj = new JSONObject();
								try {
									retObj.put("value", flag);
								} catch (JSONException e) {

								}
								Object obj = JScript.parseJson(retObj
										.toString());

								if (callbackFun != null) {
									window_.getPageWindow().jsEngine.callJSFunction(
											callbackFun, new Object[] { obj });
								}

							}

						});

					}
				}

			}

		}
	}

	/**
	 * 生成条形码图片
	 * 
	 * @param args
	 *            JSON对象 { "content", "format", "savePath", "width", "height" }
	 *            及回调方法
	 */
	public void jsFunction_createBarcodeImage(Object[] args) {
		// The JSON is read first and the function second; CODE_128 is the default and stays in use
		// when the format string matches none of the five names tried.
		String jsonStr = JScript
				.jsonToString(args[0]);
		callbackFun = JSUtil2.getParamFunction(args, 1);
		BarcodeFormat format = BarcodeFormat.CODE_128;
		if (jsonStr != null) {
			JSONObject argsObj;
			try {
				argsObj = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
				argsObj = null;
			}
			String content = "";
			try {
				content = argsObj.getString("content");
			} catch (JSONException e) {
			}
			String formatStr = "";
			try {
				formatStr = argsObj.getString("format");
				// Format names are compared case-insensitively, so "ean_13" selects EAN_13; the
				// raw string is what is echoed back in imageInfo.format.
				if (formatStr.equalsIgnoreCase("CODE_39")) {
					format = BarcodeFormat.CODE_39;
				} else if (formatStr.equalsIgnoreCase("CODE_93")) {
					format = BarcodeFormat.CODE_93;
				} else if (formatStr.equalsIgnoreCase("EAN_8")) {
					format = BarcodeFormat.EAN_8;
				} else if (formatStr.equalsIgnoreCase("CODE_128")) {
					format = BarcodeFormat.CODE_128;
				} else if (formatStr.equalsIgnoreCase("EAN_13")) {
					format = BarcodeFormat.EAN_13;
				}
			} catch (JSONException e) {
			}
			String savePath = "";
			try {
				savePath = argsObj.getString("savePath");
			} catch (JSONException e) {
			}
			int width = 0;
			try {
				// getString coerces numbers, so both "300" and 300 parse; a missing or non-numeric
				// value leaves 0, and ZXing then picks its own minimum size.
				width = Integer.parseInt(argsObj.getString("width"));
			} catch (Exception e) {
			}
			int height = 0;
			try {
				height = Integer.parseInt(argsObj.getString("height"));
			} catch (Exception e) {
			}
			JSONObject retObj = new JSONObject();
			JSONObject imageInfo = new JSONObject();
			// The file is written to the page view's full path, while imageInfo.savePath reports
			// the path as the script passed it.
			String fullPath = window_.getPageWindow().getPageView()
					.getFullPath(savePath);
			try {
				imageInfo.put("savePath", savePath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Bitmap bitmap = creatBarcode(content, width, height, true, format);
			// The result code is -1 when encoding fails (nothing saved) and 0 after the save;
			// imageInfo is filled in both cases.
			if (bitmap == null) {
				try {
					retObj.put("code", -1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AppUtil.saveBitmap(bitmap, fullPath);
				try {
					retObj.put("code", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				imageInfo.put("content", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				imageInfo.put("format", formatStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				imageInfo.put("width", width);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				imageInfo.put("height", height);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				retObj.put("imageInfo", imageInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Object obj = JScript.parseJson(retObj.toString());
			window_.getPageWindow().jsEngine.callJSFunction(callbackFun,
					new Object[] { obj });
		}
	}

	// addAlarm
	/**
	 * 添加闹钟
	 * 
	 * @param str
	 *            参数格式如下：json对象 { "id": "唯一标识一个闹钟", "date": 1361066400, "caption":
	 *            "标题", "text": "内容", "voice": "声音", "shake": 0 }
	 * @param callback
	 *            回调方法
	 */
	public void jsFunction_addAlarm(Object[] args) {
		// Acts only when given exactly two arguments, JSON then function; the alarm is added on
		// the handler's thread and its returned JSON string is parsed and passed to the function.
		if (args != null && args.length == 2) {
			final String alarmJson = JScript
					.jsonToString(args[0]);

			final Function callback = JSUtil2.getParamFunction(args, 1);

			if (alarmJson != null && alarmJson.length() > 0) {

				Handler handler = AppUtil.handler;

				handler.post(new Runnable() {

					public void run() {
						String retValue = CustomAlermNotify.getInstance(
								GaeaManager.getAppContext()).addAlarm(
								alarmJson, GaeaManager.getAppContext());
						Object jsret = JScript.parseJson(retValue);

						// 执行
						if (window_ != null
								&& window_.getPageWindow() != null
								&& window_.getPageWindow().jsEngine != null) {
							window_.getPageWindow().jsEngine.callJSFunction(
									callback, new Object[] { jsret });
						}
					}
				});

			}

		}

	}

	// removeAlarm
	/**
	 * 移除闹钟
	 * 
	 * @param str
	 *            参数格式如下：id或者str{ "id": "unique" }
	 */
	public boolean jsFunction_removeAlarm(Object[] args) {
		// Returns false without touching alarms when no argument is given; otherwise the
		// argument's string form is passed on as the id or JSON.
		boolean ret = false;
		if (args != null && args.length > 0) {
			String alarm = JSUtil2.getParamString(args, 0);
			ret = CustomAlermNotify.getInstance(GaeaManager.getAppContext())
					.removeAlarm(alarm, GaeaManager.getAppContext());
		}
		return ret;
	}

	// getAlarm(str)
	/**
	 * 根据id获得闹钟信息
	 * 
	 * @param str
	 *            闹钟id
	 * 
	 */
	public Object jsFunction_getAlarm(Object[] args) {
		// An empty id or an empty result gives null; otherwise the alarm JSON string is parsed
		// into a script object.
		String retStr = "";
		if (args != null && args.length > 0) {
			String alermId = JSUtil2.getParamString(args, 0);
			if (alermId != null && alermId.length() > 0) {
				retStr = CustomAlermNotify.getInstance(
						GaeaManager.getAppContext()).getAlarm(alermId,
						GaeaManager.getAppContext());
			}

		}

		if (retStr != null && retStr.length() > 0) {
			Object jsret = JScript.parseJson(retStr);
			return jsret;
		} else {
			return null;
		}

	}

	// getAlarms()
	/**
	 * 获得所有闹钟信息
	 */
	public Object jsFunction_getAlarms(Object[] args) {
		// Returns whatever CustomAlermNotify builds for the current page, with no conversion here.
		return CustomAlermNotify.getInstance(
				GaeaManager.getAppContext()).getAlerms(
				GaeaManager.getAppContext(), glob_.getPageWindow());
	}

	// removeAlarms
	/**
	 * 移除闹钟
	 */
	public boolean jsFunction_removeAlarms(Object[] args) {
		return CustomAlermNotify.getInstance(GaeaManager.getAppContext())
				.removeAlarms(GaeaManager.getAppContext());
	}

	// changeToBackground
	/**
	 * 退回后台
	 */
	public void jsFunction_changeToBackground(Object[] args) {

		Activity activity = GaeaManager.getTopActivity();
		if (activity != null) {
			// With true, the whole task moves to the back even when the top activity is not its
			// root.
			activity.moveTaskToBack(true);
		}

	}

	/**
	 * 获得应用信息[ID-页面]
	 * 
	 * @param str
	 *            id名称
	 */
	public JSApplicationValue jsFunction_getApplicationInfo(Object[] args) {

		// Loads the config.xml stored under the given app id and wraps it for scripts; any failure
		// or missing config gives null.
		try {
			String id = JSUtil2.getParamString(args, 0);
			String f = AppUtil.getAppFilePath(id, "config.xml");
			AppConfig2 appcfg = AppUtil.loadAppConfig(f, this.window_.getPageWindow().context);
			if (appcfg != null) {
				JSApplicationValue jsAppValue = new JSApplicationValue();
				jsAppValue.info_ = appcfg;
				return jsAppValue;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 安装应用
	 * 
	 * @param args
	 *            应用id, 安装文件路径
	 */
	public void jsFunction_setupApp(Object[] args) {
		try {
			String appId;
			String filePath;
			if (args != null) {
				// Only a call with exactly two arguments is read; anything else leaves empty
				// strings, and the request is then skipped.
				switch (args.length) {
				case 2:
					appId = JSUtil2.getParamString(args, 0);
					filePath = JSUtil2.getParamString(args, 1);
					break;
				default:
					appId = "";
					filePath = "";
					break;
				}
			} else {
				appId = "";
				filePath = "";
			}
			if (appId != null && filePath != null && appId.length() > 0
					&& filePath.length() > 0) {
				// The install file path is resolved against the calling page, or against the
				// current page when there is no window.
				HtmlPage2 hp = window_ != null ? window_.getPageWindow() : AppUtil
						.getCurrentPage();
				String path = AppUtil.resolvePath(hp.appId, filePath, hp.content,
						hp.pushIdentifier, hp.pageStack);
				// The install is sent asynchronously as a NetResponse with request type 5 and
				// action type 9, through dispatcher handler 0 with message 2, so this method
				// returns before it finishes.
				NetResponse request = new NetResponse();
				request.appId = appId;
				request.requestType = 5;
				request.actionType = 9;
				request.filePath = path;
				request.showProgress = false;
				request.params.put("appid", appId);
				request.intParams.put("gettype", 0);
				MessageDispatcher.getInstance().getHandler(0)
						.aSend(2, request, window_.getPageWindow().context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置手势密码校验次数
	 * 
	 * @return 成功或者失败
	 */
	public boolean jsFunction_setPatternCheckNumber(Object[] args) {
		// A missing or non-numeric value returns false without calling setCheckNumber; otherwise
		// its result is returned.
		Integer alarm = JSUtil2.getParamInteger(args, 0);
		return alarm != null && LocusPassWordView.setCheckNumber(alarm);
	}

	/**
	 * 获取手势密码校验次数
	 */
	public int jsFunction_getPatternCheckNumber() {
		return LocusPassWordView.getCheckNumber();
	}

	/**
	 * 设置logo
	 * 
	 * @param str
	 *            logo的路径
	 */
	public void jsFunction_setPatternLogo(Object[] args) {
		String alarm = JSUtil2.getParamString(args, 0);
		LocusPassWordView.setLogo(alarm);

	}

	/**
	 * 获得logo
	 * 
	 * @return logo路径
	 */
	public String jsFunction_getPatternLogo() {
		return LocusPassWordView.getLogo();
	}

	public void jsFunction_setPatternPrompt(Object[] args) {
		String alarm = JSUtil2.getParamString(args, 0);
		LocusPassWordView.setPrompt(alarm);
	}

	public String jsFunction_getPatternPrompt() {
		return LocusPassWordView.getPrompt();
	}

	/**
	 * 设置最小连接长度
	 */
	public boolean jsFunction_setPatternMinLength(Object[] args) {
		// Same pattern as the check number: null returns false, otherwise setMinLength's result is
		// returned.
		Integer alarm = JSUtil2.getParamInteger(args, 0);
		return alarm != null && LocusPassWordView.setMinLength(alarm);

	}

	/**
	 * 获取最小连接长度
	 */
	public int jsFunction_getPatternMinLength() {
		return LocusPassWordView.getMinLength();

	}

	/**
	 * 是否是手势锁密码
	 * 
	 * @return 返回是否包含手势锁密码
	 */
	public boolean jsFunction_isSetPatternPassword() {
		return LocusPassWordView.hasPassword();
	}

	/**
	 * 设置手势密码
	 * 
	 * @param args
	 * @return 是否成功
	 */
	public boolean jsFunction_setPatternPassword(Object[] args) {
		if (LocusPassWordView.isPatternSupport()) {
			String password = JSUtil2.getParamString(args, 0);
			// A password is accepted only when it has between minPasswordLength and 9 characters,
			// uses digits 0 to 8, and repeats no digit, since the lookahead rejects a digit that
			// occurs again later; "1123" fails and "0148" passes.
			if (password != null
					&& password.length() <= 9
					&& password.length() >= LocusPassWordView.minPasswordLength
					&& Pattern.compile("^(?:([0-8])(?!.*?\\1))+$").matcher(
							password).matches()) {
				// The digits are stored comma-separated; "0148" builds ",0,1,4,8" and
				// deleteCharAt(0) drops the leading comma to give "0,1,4,8".
				StringBuffer tempStr = new StringBuffer();
				for (char s : password.toCharArray()) {
					tempStr.append(",").append(s);
				}
				LocusPassWordView.savePassword(tempStr.deleteCharAt(0).toString());

				return true;
			}
		}
		return false;
	}

	/**
	 * 获取手势密码
	 * 
	 * @return 手势密码
	 */
	public String jsFunction_getPatternPassword() {
		// Removes the commas to return the script form, "0,1,4,8" becoming "0148"; a stored value
		// with no comma, such as an empty one, returns null.
		String returnVal = LocusPassWordView.getPassword();
		if (returnVal.contains(",")) {
			return returnVal.replace(",", "");
		}
		return null;
	}

	/**
	 * 设置手势锁忘记密码地址
	 * 
	 * @param args
	 */
	public void jsFunction_setPatternForgetUrl(Object[] args) {
		String alarm = JSUtil2.getParamString(args, 0);
		LocusPassWordView.setForgetUrl(alarm);
	}

	/**
	 * 设置手势密码锁的超时次数
	 * 
	 * @param args
	 */
	public void jsFunction_setPatternTimeout(Object[] args) {
		// The range 0 to 30 is inclusive; a missing value or one outside it is ignored without a
		// result.
		Integer timeoutNumber = JSUtil2.getParamInteger(args, 0);
		// 控制输入超时次数的最大、最小值
		if (timeoutNumber == null || timeoutNumber > 30 || timeoutNumber < 0) {
			return;
		}
		LocusPassWordView.setTimeout(timeoutNumber);

	}

	/**
	 * 打开手势锁
	 * 
	 * @param jsonarry
	 */
	public void jsFunction_openPattern(Object[] args) {
		// Does nothing unless the lock is enabled and a password exists; the function and page are
		// handed to DrawPatternActivity through its statics before it starts.
		if (LocusPassWordView.isPatternSupport()
				&& LocusPassWordView.hasPassword()) {
			DrawPatternActivity.callback = JSUtil2.getParamFunction(args, 0);
			DrawPatternActivity.page = window_.getPageWindow();
			DrawPatternActivity.start(window_.getPageWindow().getActivity());
		}
	}

	/**
	 * 打开设置手势密码窗体
	 * 
	 * @param jsonarry
	 */
	public void jsFunction_openSetPattern(Object[] args) {
		// Works even when no password exists yet; the function and page go into SetPatternActivity
		// statics before the activity is launched from the page's activity.
		if (LocusPassWordView.isPatternSupport()) {
			SetPatternActivity.callback = JSUtil2.getParamFunction(args, 0);
			SetPatternActivity.page = window_.getPageWindow();
			Intent intent = new Intent(window_.getPageWindow().getActivity(),
					SetPatternActivity.class);
			window_.getPageWindow().getActivity().startActivity(intent);
		}
	}

	/**
	 * 保持亮屏
	 */
	public void jsFunction_setKeepScreenOn() {
		PowerManager powerManager = (PowerManager) GaeaManager.appContext
				.getSystemService(Context.POWER_SERVICE);
		// Any lock already held is released first, so repeated calls hold one lock rather than
		// stacking acquisitions.
		if (AppConfig2.getInstance().wakeLock != null
				&& AppConfig2.getInstance().wakeLock.isHeld()) {
			AppConfig2.getInstance().wakeLock.release();
		}
		// A SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, until released;
		// AppConfig2.debugEnabled records the state that isKeepScreenOn returns.
		AppConfig2.getInstance().wakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "exmobi");
		AppConfig2.getInstance().wakeLock.acquire();
		AppConfig2.debugEnabled = true;
	}

	/**
	 * 取消保持亮屏
	 */
	public void jsFunction_clearKeepScreenOn() {
		// The lock object stays in AppConfig2 after release, and setKeepScreenOn replaces it on
		// its next call.
		if (AppConfig2.getInstance().wakeLock != null
				&& AppConfig2.getInstance().wakeLock.isHeld()) {
			AppConfig2.getInstance().wakeLock.release();
		}
		AppConfig2.debugEnabled = false;
	}

	/**
	 * 判断是否保持亮屏
	 */
	public boolean jsFunction_isKeepScreenOn() {
		return AppConfig2.debugEnabled;
	}

	/**
	 * 禁用手势锁
	 */
	public void jsFunction_disablePattern() {
		// Turning support off also cancels any running lock, while enablePattern starts the lock
		// again with the app context.
		LocusPassWordView.setPatternSupport(false);
		LocusPassWordView.cancelLock();
	}

	/**
	 * 启用手势锁
	 */
	public void jsFunction_enablePattern() {
		LocusPassWordView.setPatternSupport(true);
		LocusPassWordView.startLock(GaeaManager.appContext);
	}

	/**
	 * 判断手势锁
	 */
	public boolean jsFunction_isPattern() {
		return LocusPassWordView.isPatternSupport();
	}

	/**
	 * 获取手势密码控制输入超时次数
	 */
	public int jsFunction_getPatternTimeout() {
		return LocusPassWordView.getTimeout();
	}

	/**
	 * 进行base64编码
	 * 
	 * @param str
	 *            json对象 { "imagePath": 图片路径 }
	 */
	public String jsFunction_imageToBase64(Object[] args) {

		// Reads the options from args[0], resolves imagePath against the calling page, reads the
		// file's bytes and returns them base64-encoded; with no JSON it returns null.
		String jsonStr = JScript
				.jsonToString(args[0]);

		if (jsonStr == null) {
			return null;
		}

		JSONObject argsObj = null;
		try {
			argsObj = new JSONObject(jsonStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String imagePath = "";
		try {
			imagePath = argsObj.getString("imagePath");

		} catch (JSONException e) {
		}

		HtmlPage2 page = glob_.getWindow().getPageWindow();
		String path = AppUtil.resolvePath(page.appId,
				imagePath, page.content, page.pushIdentifier, page.pageStack);

		return BitmapUtils.encodeBase64(FileUtil
				.readFile(path, GaeaManager.getAppContext()));

	}

	/**
	 * 进行base64解码
	 * 
	 * @param str
	 *            json对象 { "data": base64字符串, "imagePath": 图片路径 }
	 */
	public boolean jsFunction_base64ToImage(Object[] args) {

		// Decodes "data" to a bitmap and saves it at the resolved imagePath; it returns false only
		// when there is no JSON and true otherwise, whether or not the save worked.
		String jsonStr = JScript
				.jsonToString(args[0]);

		if (jsonStr == null) {
			return false;
		}

		JSONObject argsObj = null;
		try {
			argsObj = new JSONObject(jsonStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String data = "";
		try {
			data = argsObj.getString("data");
		} catch (JSONException e1) {
		}

		String imagePath = "";
		try {
			imagePath = argsObj.getString("imagePath");
		} catch (JSONException e) {
		}

		HtmlPage2 page = glob_.getWindow().getPageWindow();

		String path = AppUtil.resolvePath(page.appId,
				imagePath, page.content, page.pushIdentifier, page.pageStack);

		Bitmap tempBmp = BitmapUtils.decodeBitmap(data);

		AppUtil.saveBitmap(tempBmp, path);

		return true;

	}

	/**
	 * 记录小视频<p>
	 * 
	 * @param arg1:JSON
	 *            对象 { "theme": "dark", "minTime": 3, "maxTime": 10 }
	 * @param arg2
	 *            :callback {"content":"文件路径"}
	 * @return void
	 */
	public void jsFunction_recordShortVideo(Object[] args) {
		// 获取json对象
		String argsStr = JScript
				.jsonToString(args[0]);
		// Both the JSON and the function are required; the function is stored on
		// VideoRecordActivity for the recorder to call with the file path.
		Function CallBackFunction = JSUtil2.getParamFunction(args, 1);
		if (argsStr == null || CallBackFunction == null) {
			return;
		}
		VideoRecordActivity.callback = CallBackFunction;
		JSONObject argsObj = null;
		try {
			argsObj = new JSONObject(argsStr);
		} catch (JSONException e) {
			return;
		}
		// 主题
		try {
			// A missing theme falls back to "dark".
			VideoRecordActivity.theme = argsObj.getString("theme");
		} catch (JSONException e) {
			e.printStackTrace();
			VideoRecordActivity.theme = "dark";
		}
		// 最小时间
		try {
			VideoRecorderView.minTime = Integer.parseInt(argsObj
					.getString("minTime"));
			// minTime must lie in 2..15 and falls back to 3; maxTime must lie in 3..15 and falls
			// back to 10, so {"minTime":20} gives 3.
			if (VideoRecorderView.minTime < 2 || VideoRecorderView.minTime > 15) {
				VideoRecorderView.minTime = 3;
			}
		} catch (JSONException e) {
			VideoRecorderView.minTime = 3;
		}
		// 最长时间
		try {
			VideoRecorderView.maxTime = Integer.parseInt(argsObj
					.getString("maxTime"));
			if (VideoRecorderView.maxTime < 3 || VideoRecorderView.maxTime > 15) {
				VideoRecorderView.maxTime = 10;
			}
		} catch (JSONException e) {
			VideoRecorderView.maxTime = 10;
		}

		// 打开页面
		Context cxt = GaeaManager.getAppContext();
		// The recorder is started from the application context, and its settings are read from the
		// statics set above.
		Intent intent = new Intent(cxt, VideoRecordActivity.class);
		cxt.startActivity(intent);
	}
	
	/**
	 * 选择视频<p>
	 * 
	 * @param option:JSON
	 *            对象 {"path":"路径"}
	 * @param callBack
	 *            :callback {"content":"文件路径"}
	 * @return void
	 */
	public void jsFunction_selectVideo(Object[] args){
		// Needs at least two arguments, JSON and function, and the function must be a real
		// function; otherwise nothing happens.
		if (args == null || args.length < 2) {
			return;
		}

		// 获取json对象
		String argsStr = JScript
				.jsonToString(args[0]);
		Function CallBackFunction = JSUtil2.getParamFunction(args, 1);
		if (argsStr == null || CallBackFunction == null) {
			return;
		}
		HomeFragmentActivity.callBackFun = CallBackFunction;
		JSONObject argsObj = null;
		// Default folder used when the JSON has no path key.
		String path = "sys:data/tmp";
		try {
			argsObj = new JSONObject(argsStr);
		} catch (JSONException e) {
			return;
		}
		try {
			path = argsObj.getString("path");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The page view's getFullPath is preferred; without a page view the path is resolved
		// through AppUtil against the page, or the current page when there is no window.
		if (window_ != null && window_.getPageWindow() != null
				&& window_.getPageWindow().getPageView() != null) {
			path = window_.getPageWindow().getPageView()
					.getFullPath(path);
		} else {
			HtmlPage2 hp = window_ != null ? window_.getPageWindow() : AppUtil
					.getCurrentPage();
			path = AppUtil.resolvePath(hp.appId, path, hp.content,
					hp.pushIdentifier, hp.pageStack);

		}
		// The folder is created when missing, and the chooser gets it with a trailing slash as its
		// root.
		File file = new File(path + "/");
		if (!file.exists()) {
			file.mkdirs();
		}
		HomeFragmentActivity.rootPath = path + "/";
		// 打开页面
		Context cxt = GaeaManager.getAppContext();
		Intent intent = new Intent(cxt, HomeFragmentActivity.class);
		cxt.startActivity(intent);
	}

	/**
	 * 
	 * 进行签名
	 * 
	 * @param str
	 *            json对象 { "privateKey": 私钥, "data": 待签名数据 }
	 */
	public String jsFunction_sdltRsaSign(Object[] args) {
		// Any missing or empty privateKey or data, unparseable JSON, or signing failure gives
		// null; the key text goes through FileUtil.decodeKey before RsaUtil.sign.
		if (args != null && args.length > 0) {
			String jsonStr = JScript
					.jsonToString(args[0]);

			if (jsonStr == null || jsonStr.length() <= 0) {
				return null;
			}

			JSONObject argsObj = null;
			try {
				argsObj = new JSONObject(jsonStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (argsObj == null) {
				return null;
			}
			String privateKey = "";
			try {
				privateKey = argsObj.getString("privateKey");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			String data = "";
			try {
				data = argsObj.getString("data");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				if (com.way.util.StringUtil
						.isNotEmpty(privateKey) && com.way.util.StringUtil.isNotEmpty(data)) {
					return RsaUtil
							.sign(data, FileUtil.decodeKey(privateKey));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;

	}

	/**
	 * 通过短信验证码登录sanfoVPN进行网络连接<p>
	 * 
	 * @param arg1:smsPassword/null
	 * @param arg2:callback/null
	 * @return void
	 */
	public void jsFunction_startSmsLogin(Object[] args) {
		// The function is stored before the login starts so that onvpnCallback can deliver the
		// result; a missing password is passed on as null.
		String smsPassword = JSUtil2.getParamString(args, 0);
		JSUtil2.vpnCallBack = JSUtil2.getParamFunction(args, 1);
		ExmobiSdkSanforVpnEngine.doVpnLogin(
				ExmobiSdkSanforVpnEngine
						.getIVpnDelegateStatus(ExmobiSdkSanforVpnEngine.AUTH_TYPE_SMS), smsPassword);
	}

	/**
	 * 获取验证码<p>
	 * 
	 * @param None
	 * @return void
	 */
	public void jsFunction_refreshSms() {
		// Uses the AUTH_TYPE_SMS1 status with an empty password; no function is kept, so the
		// outcome is not reported to the script here.
		ExmobiSdkSanforVpnEngine.doVpnLogin(
				ExmobiSdkSanforVpnEngine
						.getIVpnDelegateStatus(ExmobiSdkSanforVpnEngine.AUTH_TYPE_SMS1), "");
	}


	/**
	 * 将HTML特殊字符转换
	 */
	public String jsFunction_escapeXml(Object[] args) {
		// A missing or empty argument returns the empty string rather than null.
		String ret = "";
		// html里的特殊字符进行转换
		if (args != null && args.length > 0) {
			String value = JSUtil2.getParamString(args, 0);

			if (value != null && value.length() > 0) {
				ret = AppUtil.escapeXml(value);
			}
		}
		return ret;
	}

	/**
	 * 将HTML特殊字符反向转换
	 */
	public String jsFunction_unEscapeXml(Object[] args) {
		String ret = "";
		// html里的特殊字符进行反向转换
		if (args != null && args.length > 0) {
			String value = JSUtil2.getParamString(args, 0);

			if (value != null && value.length() > 0) {
				ret = AppUtil.unescapeXml(value);
			}
		}
		return ret;
	}

	/**
	 * xml转换为json对象
	 * 
	 * @param str
	 *            需要转换成json的xml字符串
	 * @return 转换成功后的json对象
	 * 
	 */
	public Object jsFunction_xmlToJson(Object[] args) {
		// With no argument the empty string is parsed, so the result is whatever JScript.parseJson
		// gives for "".
		String str = JSUtil2.getParamString(args, 0);
		String json = "";

		if (str != null) {
			json = XmlUtil.toJson(str);
		}

		return JScript.parseJson(json);
	}

	/**
	 * 获得推送消息相关信息
	 * 
	 * @param recordId
	 */
	public JSDirectPushInfo jsFunction_getDirectPushInfo(Object[] args) {
		// Looks the push record up by recordId in PushManager.store; no row gives null and, with
		// several rows, the last one wins because the loop overwrites pushInfo.
		JSDirectPushInfo ret = new JSDirectPushInfo();

		String recordId = JSUtil2.getParamString(args, 0);

		try {

			// 单引号转义，避免拼接SQL时被注入
			String safeId = recordId == null ? null : recordId.replace("'", "''");
			String cmd = "where recordid='" + safeId + "'";
			ArrayList list = PushManager.store
					.query(cmd);

			int count = list.size();
			if (count <= 0) {
				ret = null;
				return ret;
			} else {
				for (int i = 0; i < list.size(); i++) {
					PushInfo info = (PushInfo) list.get(i);
					ret.pushInfo = info;
				}
			}

		} catch (Exception e) {
			// On a query failure the object built above is returned with no pushInfo set, which
			// differs from the null returned for no rows.
			Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
		}

		return ret;
	}

	/**
	 * 获取屏幕密度
	 */
	public String jsFunction_getDpi() {

		return AppConfig2.getInstance().getDensityName();

	}

	/**
	 * 添加通知
	 * 
	 * @param content
	 *            Json对象 { "id": 通知id, "cleartype": "0" 常驻通知栏，其他值点击后清除,
	 *            "href": 点击后打开的地址, "param": 点击回调带给上层应用的参数,
	 *            "caption": 主消息标题, "sndcaption": 次消息标题 }
	 */
	public void jsFunction_addNotification(Object[] args) {
		// Reads the options from args[0]; unparseable JSON returns at once, and any missing key
		// stays as the empty string.
		String content = JScript
				.jsonToString(args[0]);
		Context context = GaeaManager.getAppContext();
		String appName = window_.getPageWindow().appId;

		JSONObject argsObj = null;
		try {
			argsObj = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String id = "";
		try {
			id = argsObj.getString("id");
		} catch (JSONException e) {
		}
		String cleartype = "";
		try {
			cleartype = argsObj.getString("cleartype");
		} catch (JSONException e) {
		}
		String href = "";
		try {
			href = argsObj.getString("href");
		} catch (JSONException e) {
		}
		String param = "";
		try {
			param = argsObj.getString("param");
		} catch (JSONException e) {
		}
		String headcaption = "";
		try {
			headcaption = argsObj.getString("caption");
		} catch (JSONException e) {
		}

		String caption = "";
		try {
			caption = argsObj.getString("sndcaption");
		} catch (JSONException e) {
		}

		// An id and a non-empty app id for the calling page are both required before anything is
		// shown.
		if (id == null || id.length() <= 0 || appName.length() <= 0) {
			return;
		}

		NotificationManager m = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int smallIconid = AppUtil.getResId(context, "R.drawable.exmobi_xpush_logo");
		// The string id is mapped to an int by AppUtil.getNotifyId, and clearNotification uses the
		// same mapping, so the same id always replaces or clears the same notification.
		int recordId = AppUtil.getNotifyId(id, 1010);
		String tickerText = headcaption == null ? context.getString(AppUtil.getResId(context,
				"R.string.exmobi_NoticificationMessage")) : headcaption;
		long when = System.currentTimeMillis();

		Notification n = new Notification(smallIconid, tickerText, when);

		// 创建一个clickevent
		Intent it = new Intent(context.getApplicationInfo().packageName
				+ "com.fh.xpush.pressderecttcppush");
		// The broadcast carries captions, app, param and cleartype; a non-empty href marks the
		// message "App" with immediately "1", and otherwise "Notify" with "0".
		it.removeExtra("titlehead");
		it.removeExtra("title");
		it.removeExtra("app");
		it.removeExtra("immediately");
		it.removeExtra("page");
		it.removeExtra("pushmsgtype");
		it.removeExtra("param");

		it.putExtra("titlehead", headcaption);
		it.putExtra("title", caption);
		it.putExtra("app", appName);
		it.putExtra("param", param);
		it.putExtra("cleartype", cleartype);
		if (href != null && href.length() > 0) {
			it.putExtra("pushmsgtype", "App");
			it.putExtra("immediately", "1");
		} else {
			it.putExtra("immediately", "0");
			it.putExtra("pushmsgtype", "Notify");
		}
		it.putExtra("page", href);
		it.putExtra("pushnotifyid", recordId);
		int DEFAULT_NOTIFICATION_ID = recordId;
		// The notification id doubles as the request code, and FLAG_CANCEL_CURRENT replaces any
		// earlier pending intent for that id, so a repeated id delivers the newest extras.
		PendingIntent pt = PendingIntent.getBroadcast(context,
				DEFAULT_NOTIFICATION_ID, it,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// cleartype "0" keeps the notification until it is removed in code; any other value,
		// including a missing one, lets a tap clear it.
		if (cleartype.equals("0")) {
			n.flags = Notification.FLAG_NO_CLEAR;
		} else {
			n.flags = Notification.FLAG_AUTO_CANCEL;
		}

		n.contentIntent = pt;
		n.ledOnMS = 5000;
		n.setLatestEventInfo(context, headcaption, caption, pt);

		n.ledARGB = 1;

		// Sound, vibration or lights follow the app's push notify mode, and with no settings the
		// default sound is used.
		if (AppConfig2.getSetting() == null) {
			n.defaults = Notification.DEFAULT_SOUND;
		} else {
			switch (AppConfig2.getSetting().pushNotifyMode) {
			case Vibrate:
				n.defaults = Notification.DEFAULT_VIBRATE;
				break;
			case Ring:
				n.defaults = Notification.DEFAULT_SOUND;
				break;
			case Mute:
				n.defaults = Notification.DEFAULT_LIGHTS;
				break;
			case RingAndVibrate:
				n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				break;
			default:
				n.defaults = Notification.DEFAULT_SOUND;
			}
		}

		m.notify(recordId, n);

	}

	/**
	 * 清除通知
	 * 
	 * @param content
	 *            通知id
	 */
	public void jsFunction_clearNotification(Object[] args) {
		// Maps the id the same way as addNotification, cancels it in the system and removes its
		// record from the push store.
		String content = JSUtil2.getParamString(args, 0);
		if (content != null && content.length() > 0) {
			int recordId = AppUtil.getNotifyId(content, 1010);
			NotificationManager notMng = (NotificationManager) GaeaManager.appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notMng.cancel(recordId);
			PushManager.store.removeNotify(recordId);
		}

	}

	/* 传感器 */

	public boolean jsFunction_isSupportOrientation() {
		// Each sensor has the same set of calls: support check, open with speed and function,
		// open-state check and close, all forwarded to SensorUtil with the app context.
		return SensorUtil.isSupportOrientation(GaeaManager.getAppContext());
	}

	/**
	 * The function is required; a missing speed is passed as -1, and without a function the sensor
	 * is not opened.
	 */
	public void jsFunction_openOrientation(Object[] args) {
		Context context = GaeaManager.getAppContext();
		Integer speed = JSUtil2.getParamInteger(args, 0);
		Function callback = JSUtil2.getParamFunction(args, 1);
		if (callback != null) {
			SensorUtil.openOrientation(context, speed != null ? speed : -1, callback);
		}
	}

	public boolean jsFunction_isOpenOrientationer() {
		return SensorUtil.isOpenOrientation();
	}

	public void jsFunction_closeOrientation() {
		SensorUtil.closeOrientation(GaeaManager.getAppContext());
	}

	public boolean jsFunction_isSupportMagnetic() {
		return SensorUtil.isSupportMagnetic(GaeaManager.getAppContext());
	}

	/**
	 * Same rules as openOrientation: no function means nothing happens, and a missing speed
	 * becomes -1.
	 */
	public void jsFunction_openMagnetic(Object[] args) {
		Context context = GaeaManager.getAppContext();
		Integer speed = JSUtil2.getParamInteger(args, 0);
		Function callback = JSUtil2.getParamFunction(args, 1);
		if (callback != null) {
			SensorUtil.openMagnetic(context, speed != null ? speed : -1, callback);
		}
	}

	public boolean jsFunction_isOpenMagneticer() {
		return SensorUtil.isOpenMagnetic();
	}

	public void jsFunction_closeMagnetic() {
		SensorUtil.closeMagnetic(GaeaManager.getAppContext());
	}

	public boolean jsFunction_isSupportAccelerometer() {
		return SensorUtil.isSupportAccelerometer(GaeaManager.getAppContext());
	}

	/**
	 * Same rules as the other open calls: the function is required and speed defaults to -1.
	 */
	public void jsFunction_openAccelerometer(Object[] args) {
		Context context = GaeaManager.getAppContext();
		Integer speed = JSUtil2.getParamInteger(args, 0);
		Function callback = JSUtil2.getParamFunction(args, 1);
		if (callback != null) {
			SensorUtil.openAccelerometer(context, speed != null ? speed : -1, callback);
		}
	}

	public boolean jsFunction_isOpenAccelerometer() {
		return SensorUtil.isOpenAccelerometer();
	}

	public void jsFunction_closeAccelerometer() {
		SensorUtil.closeAccelerometer(GaeaManager.getAppContext());
	}

	public boolean jsFunction_isSupportGyro() {
		return SensorUtil.isSupportGyro(GaeaManager.getAppContext());
	}

	/**
	 * Same rules as the other open calls: the function is required and speed defaults to -1.
	 */
	public void jsFunction_openGyro(Object[] args) {
		Context context = GaeaManager.getAppContext();
		Integer speed = JSUtil2.getParamInteger(args, 0);
		Function callback = JSUtil2.getParamFunction(args, 1);
		if (callback != null) {
			SensorUtil.openGyro(context, speed != null ? speed : -1, callback);
		}
	}

	public boolean jsFunction_isOpenGyro() {
		return SensorUtil.isOpenGyro();
	}

	public void jsFunction_closeGyro() {
		SensorUtil.closeGyro(GaeaManager.getAppContext());
	}

	public boolean jsFunction_isSupportLight() {
		return SensorUtil.isSupportLight(GaeaManager.getAppContext());
	}

	/**
	 * Same rules as the other open calls: the function is required and speed defaults to -1.
	 */
	public void jsFunction_openLight(Object[] args) {
		Context context = GaeaManager.getAppContext();
		Integer speed = JSUtil2.getParamInteger(args, 0);
		Function callback = JSUtil2.getParamFunction(args, 1);
		if (callback != null) {
			SensorUtil.openLight(context, speed != null ? speed : -1, callback);
		}
	}

	public boolean jsFunction_isOpenLight() {
		return SensorUtil.isOpenLight();
	}

	public void jsFunction_closeLight() {
		SensorUtil.closeLight(GaeaManager.getAppContext());
	}

	/**
	 * Builds PickerData from JSON {config, data, value} and shows the dialog; the function from
	 * args[1] is handed to PickerDialog statics. Missing config or data keys return without a
	 * dialog.
	 */
	public void jsFunction_openPicker(Object[] args) {

		ArrayList<String[]> alOne = new ArrayList<String[]>();// 基本数据一级
		ArrayList<String> alTwoName = new ArrayList<String>();// 联动数据二级名称
		ArrayList<String[]> alTwo = new ArrayList<String[]>();// 联动数据二级
		ArrayList<ArrayList<String[]>> alThree = new ArrayList<ArrayList<String[]>>();// 联动数据三级

		PickerData data = new PickerData();

		String jsonStr = JScript
				.jsonToString(args[0]);

		Function obj = JSUtil2.getParamFunction(args, 1);

		if (jsonStr != null && jsonStr.length() > 0) {
			JSONObject argsObj = null;

			try {
				argsObj = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String config;
			String dataStrs;
			try {
				config = argsObj.getString("config");
				dataStrs = argsObj.getString("data");
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}

			// value is a JSON array string such as [{"name":"A"},{"name":"B"}]; each missing slot
			// becomes "0", so that example gives third value "0". A missing value key sets all
			// three to "0".
			try {
				String strval = argsObj.getString("value");
				if (strval != null && strval.length() != 0) {
					JSONArray arr = null;
					try {
						arr = new JSONArray(strval);
					} catch (JSONException e) {
					}
					if (arr != null) {

						try {
							data.firstValue = arr.getJSONObject(0)
									.getString("name");
						} catch (JSONException e) {
							data.firstValue = "0";
						}
						try {
							data.secondValue = arr.getJSONObject(1)
									.getString("name");
						} catch (JSONException e) {
							data.secondValue = "0";
						}
						try {
							data.thirdValue = arr.getJSONObject(2)
									.getString("name");
						} catch (JSONException e) {
							data.thirdValue = "0";
						}

					}
				}
			} catch (JSONException e) {
				data.firstValue = "0";
				data.secondValue = "0";
				data.thirdValue = "0";
			}

			JSONObject cf = null;

			try {
				cf = new JSONObject(config);
			} catch (JSONException e) {
			}

			// Each config key falls back on its own: col 2, type "normal", and the listed colors
			// with overlay opacity 0.7.
			if (cf != null) {
				try {
					data.col = cf.getInt("col");
				} catch (JSONException e) {
					data.col = 2;
				}
				try {
					// The picker type also overwrites the instance type field that screenClip
					// uses.
					type = cf.getString("type");
					data.type = cf.getString("type");
				} catch (JSONException e) {
					data.type = "normal";
				}
				try {
					data.titleColor = cf.getString("titleColor");
				} catch (JSONException e) {
					data.titleColor = "#333333";
				}
				try {
					data.titleBgColor = cf.getString("titleBgColor");
				} catch (JSONException e) {
					data.titleBgColor = "#f9f9f9";
				}
				try {
					data.overlayBgColor = cf.getString("overlayBgColor");
				} catch (JSONException e) {
					data.overlayBgColor = "#000000";
				}

				try {
					data.overlayOpacity = (float) cf.getDouble("overlayOpacity");
				} catch (JSONException e) {
					data.overlayOpacity = 0.7f;
				}
				try {
					data.selectColor = cf.getString("selectColor");
				} catch (JSONException e) {
					data.selectColor = "#333333";
				}
				try {
					data.contentBgColor = cf.getString("contentBgColor");
				} catch (JSONException e) {
					data.contentBgColor = "#ffffff";
				}

			}
			// 处理数据 data

			JSONArray dataobj = null;
			JSONArray arr;

			try {
				arr = new JSONArray(dataStrs);
			} catch (JSONException e) {
				e.printStackTrace();
				arr = null;
			}

			// For "normal", data is an array of string arrays, one per column, such as
			// [["a","b"],["1","2"]]; a malformed column is skipped.
			if ("normal".equals(data.type)) {

				for (int i = 0; i < arr.length(); i++) {
					try {
						dataobj = arr.getJSONArray(i);
						String[] str = new String[dataobj.length()];

						for (int j = 0; j < dataobj.length(); j++) {
							str[j] = dataobj.getString(j);
						}
						alOne.add(str);
					} catch (JSONException e) {

					}
				}
			} else if ("union".equals(data.type)) {
				// For "union", data is an array of {name, child:[{name, child:[{name}]}]}: first
				// level names go to unionNames, second level names to unionChildren, and with col
				// 3 the third level names to unionGrandChildren.
				for (int i = 0; i < arr.length(); i++) {
					try {
						JSONObject item = arr.getJSONObject(i);
						alTwoName.add(item.getString("name"));
						dataobj = item.getJSONArray("child");
						if (dataobj == null && dataobj.length() == 0) {
							return;
						}
						String[] str = new String[dataobj.length()];
						ArrayList<String[]> al = new ArrayList<String[]>();
						for (int j = 0; j < dataobj.length(); j++) {
							str[j] = dataobj.getJSONObject(j).getString(
									"name");

							if (data.col == 3) {
								JSONArray cdataobj = dataobj
										.getJSONObject(j).getJSONArray(
												"child");
								String[] tempStr = new String[cdataobj
										.length()];
								for (int k = 0; k < cdataobj.length(); k++) {
									tempStr[k] = cdataobj.getJSONObject(k)
											.getString("name");
								}
								al.add(tempStr);
							}
						}
						// A list is added for every group even when col is not 3, so
						// unionGrandChildren stays index-aligned with unionNames and
						// unionChildren.
						alThree.add(al);

						alTwo.add(str);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			data.normalData = alOne;
			data.unionNames = alTwoName;
			data.unionChildren = alTwo;
			data.unionGrandChildren = alThree;

			PickerDialog picker = new PickerDialog(
					GaeaManager.appContext,
					AppUtil.getResId(GaeaManager.getAppContext(),
							"R.style.exmobi_Weel_AlertDialog"), data);
			picker.show();
			// The function and page are set after show(), so they are in place before any user
			// selection can be made.
			PickerDialog.callback = obj;
			PickerDialog.page = window_.getPageWindow();
		}

	}
}
