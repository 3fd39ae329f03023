/*
 * Wraps the WeChat open SDK as a set of static helpers for sharing text, images and web pages,
 * requesting login authorization codes and starting payments. init must run first: it stores the
 * context and app id and creates the shared IWXAPI that the send methods use. Share methods build
 * a WXMediaMessage, attach a square thumbnail where an image can be loaded, and pick chat or
 * timeline from the mType argument. Responses are passed on through executeCallback,
 * executeOnTextCallback and payResp by reflection to static methods of an engine class loaded by
 * name, and Utils resolves paths and bitmaps through that same class.
 */
package com.welmerex.sdk.weixinshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ExmobiSdkWeixin {
	
	/**
	 * Shared SDK handle created by init; it is static so the callbacks and the share methods reach
	 * the same instance, and it stays null until init runs.
	 */
	public static IWXAPI api = null;
	/**
	 * Edge length in pixels of the square thumbnail; images are scaled to exactly this width and
	 * height, so a 600x300 picture becomes 150x150 and loses its aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	
	private String mContent = "";
	
	public int result = 0;
	
	// 发送消息的类型
	// -1 未发送
	// 0 文本
	// 1 多图文
	// 2 图片
	// 3 网页
	public static int sendType = -1;

	/**
	 * Replaced by init with the caller's app id; sendPayReq falls back to it when no appId is
	 * passed.
	 */
	public static String APPID = "YOUR_WEIXIN_APP_ID";//微信appid
	
	/**
	 * Fallback partner id for sendPayReq when mch_id is null or empty.
	 */
	public static String PARTNERID = "";//微信支付mch_id
	
	public static int loginCode = 0x2B03;
	
	static Context mContext = null;
	
	/**
	 * Resets the static handle and send type, so creating an instance leaves api null for every
	 * static method until init runs again.
	 */
	public ExmobiSdkWeixin() {
		api = null;
		sendType = -1;
	}
	
	public static void init(Context context,String appid) {
		mContext = context;
		APPID = appid;
		// The third argument is the SDK's checkSignature flag, turned off here.
		api = WXAPIFactory.createWXAPI(context, APPID, false);
		registerApp();
	}
	
	// 注册到微信
	public static void registerApp() {
		if (api != null) api.registerApp(APPID);
	}
	
	// 从微信注销
	public static void unRegisterApp() {
		if (api != null) api.unregisterApp();
	}
	
	/**
	 * 发送文本
	 * @params 要发送的文本
	 * @params mType 发送到哪个位置 0：聊天界面，1：朋友圈
	 * */
	public static void sendText(String content,Integer mType) {
    	// Null or empty text returns before sendType changes, unlike the image and web page
    	// senders, which set sendType first.
    	if (content == null || content.length() == 0) {
            return;
        }
    	
    	sendType = 0;
    	
    	// 初始化文本内容
    	WXTextObject textObj = new WXTextObject();
        textObj.text = content;
        // 初始化WXMediaMessage
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = content;
        // 初始化SendMessageToWX
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        // Only 1 selects the friends timeline; any other value sends to a chat session, and the
        // same rule holds in the other share methods.
        req.scene = (mType == 1) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // 发送
        api.sendReq(req);
    }
	
	// 发送多个图片
	public static void sendMultipleImage(String imageJson, Integer mType) {
		
		// Set before the input check, so an empty imageJson still marks this as a multi-image
		// send.
		sendType = 1;
		
		if (imageJson == null || imageJson.length() <= 0) return;
		
		String realImgPath = "";
		String imageUrl = "";
		String thumImgPath = "";
		String title = "";
		String description = "";
		
		JSONObject obj;
		try {
		    obj = new JSONObject(imageJson);
		    
	    	// Each key is read in its own try, so a missing key only logs and leaves that field as
	    	// an empty string; only JSON that fails to parse as a whole ends the method.
	    	try {
	    		thumImgPath = obj.getString("thumImgPath");
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    	
	    	try {
	    		realImgPath = obj.getString("realImgPath");
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    	
	    	try {
	    		imageUrl = obj.getString("imageUrl");
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    	
	    	try {
	    		title = obj.getString("title");
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
	    	
	    	try {
	    		description = obj.getString("description");
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    	}
		    
		} catch (JSONException e1) {
		    e1.printStackTrace();
		    return;
		} catch(Exception e) {
			e.printStackTrace();
			return;
		}
		
		// 添加imageObj
	    Bitmap bmp = null;
	    // getFilePath returns an empty string when resolution fails, which the length check below
	    // treats as no image.
	    realImgPath = Utils.getFilePath(realImgPath);
	    if (realImgPath != null && realImgPath.length() > 0) {
	    	
	    	// 检测图片是否来自本地
		    boolean isLocalFile = true;
		    // A path starting with http, which also covers https, or one of the other listed
		    // prefixes is read as a URL stream; anything else goes to the engine's bitmap loader.
		    if (realImgPath.startsWith("http") || 
		    	realImgPath.startsWith("ftp://") || 
		    	realImgPath.startsWith("sftp://") ||
		    	realImgPath.startsWith("cache@") ||
		    	realImgPath.startsWith("directurl:")) {
		    	isLocalFile = false;
		    }
		    
		    if (isLocalFile) {
		    	bmp = Utils.getBitmap(realImgPath);
		    } else {
		    	try {
					// Download failures are logged and leave bmp null, so the message goes out
					// with only imageUrl.
					bmp = BitmapFactory.decodeStream(new URL(realImgPath).openStream());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
	    }
	    
	    WXImageObject imgObj = null;
	    if (bmp != null) {
	    	imgObj = new WXImageObject(bmp);
	    } else {
	    	// Without a bitmap the image object carries just the imageUrl set below.
	    	imgObj = new WXImageObject();
	    }
	    imgObj.imageUrl = imageUrl;
	    
	    // 初始化WXMediaMessage
	    WXMediaMessage msg = new WXMediaMessage();
	    msg.mediaObject = imgObj;
	    
	    // An empty title or description leaves the message field unset rather than blank.
	    if (title != null && title.length() > 0) {
	    	msg.title = title;
	    }
	    
	    if (description != null && description.length() > 0) {
	    	msg.description = description;
	    }
	    
	    // 设置缩略图
	    thumImgPath = Utils.getFilePath(thumImgPath);
	    if (thumImgPath != null && thumImgPath.length() > 0) {
		    // The thumbnail is read straight from the file system, not through the remote or
		    // engine loaders used for the main image.
		    Bitmap thum = BitmapFactory.decodeFile(thumImgPath);
		    if (thum != null) {
		    	Bitmap thumbBmp = Bitmap.createScaledBitmap(thum, THUMB_SIZE, THUMB_SIZE, true);
		    	// The source is freed right after scaling; bmpToByteArray with needRecycle true
		    	// then frees the scaled copy, so the isRecycled check below skips a second
		    	// recycle.
		    	thum.recycle();
		        msg.thumbData = Utils.bmpToByteArray(thumbBmp, true, thumImgPath);
		    	if (thumbBmp != null && !thumbBmp.isRecycled())
		    		thumbBmp.recycle();
		    }
	    }
	    
	    // 初始化SendMessageToWX
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = buildTransaction("img");
	    req.message = msg;
	    req.scene = (mType == 1) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
	    // 发送
	    api.sendReq(req);
	}
	
	// 发送图片
	public static void sendImage(String imgPath, Integer mType) {
		
		// As in sendMultipleImage, sendType is set even when the path turns out empty.
		sendType = 2;
		
		if (imgPath == null || imgPath.length() == 0) return;
		
		// 新建bitmap
		Bitmap bmp = Utils.getBitmap(imgPath);
		// Here getBitmap may return null; the message is then sent without an image or thumbnail.
		WXImageObject imgObj = (bmp != null) ? new WXImageObject(bmp) : new WXImageObject();
		
		// 初始化WXMediaMessage
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		
		// 根据路径来创建缩略图
		Bitmap thumbBmp = (bmp != null) ? Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true) : null;
		// The thumbnail has to be scaled from bmp before this point, because bmp is recycled here.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		if (thumbBmp != null) {
			// The extension of imgPath picks JPEG or PNG for the thumbnail bytes.
			msg.thumbData = Utils.bmpToByteArray(thumbBmp, true, imgPath);
		}
		
		if (thumbBmp != null && !thumbBmp.isRecycled()) {
			thumbBmp.recycle();
		}
		
		// 初始化SendMessageToWX
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = (mType == 1) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// 发送
		api.sendReq(req);
	}
	
	// 发送网页
	public static void sendWebPage(String webJson, Integer mType) {
		
		sendType = 3;
		
		if (webJson == null || webJson.length() <= 0) return;
		
		String imgPath = "";
		String title = "";
		String description = "";
		String url = "";
		JSONObject obj;
		
		try {
		    obj = new JSONObject(webJson);
		    
		    // Missing keys are logged and keep their empty defaults, so an empty url still builds
		    // a web page object.
		    try {
		    	imgPath = obj.getString("imgPath");
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    }
		    
		    try {
		    	title = obj.getString("title");
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    }
		    
		    try {
		    	description = obj.getString("description");
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    }
		    
		    try {
		    	url = obj.getString("url");
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    }
		    
		} catch (JSONException e1) {
		    e1.printStackTrace();
		    return;
		} catch (Exception e2) {
			e2.printStackTrace();
			return;
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		if (title != null && title.length() > 0) {
			msg.title = title;
		}
		
		if (description != null && description.length() > 0) {
			msg.description = description;
		}
		
		Bitmap thum = null;
		// 设置缩略图
		imgPath = Utils.getFilePath(imgPath);
		// Here the one picture is the thumbnail, loaded from a remote URL or through the engine
		// just like the main image in sendMultipleImage.
		if (imgPath != null && imgPath.length() > 0) {
			
			// 检测图片是否来自本地
		    boolean isLocalFile = true;
		    if (imgPath.startsWith("http") || 
		    	imgPath.startsWith("ftp://") || 
		    	imgPath.startsWith("sftp://") ||
		    	imgPath.startsWith("cache@") ||
		    	imgPath.startsWith("directurl:")) {
		    	isLocalFile = false;
		    }
		    
		    if (isLocalFile) {
		    	thum = Utils.getBitmap(imgPath);
		    } else {
		    	try {
					thum = BitmapFactory.decodeStream(new URL(imgPath).openStream());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		    
		    if (thum != null) {
		    	Bitmap thumbBmp = Bitmap.createScaledBitmap(thum, THUMB_SIZE, THUMB_SIZE, true);
		    	thum.recycle();
		        msg.thumbData = Utils.bmpToByteArray(thumbBmp, true, imgPath);
		    	if (thumbBmp != null && !thumbBmp.isRecycled())
		    		thumbBmp.recycle();
		    }
		}
		
		// 初始化SendMessageToWX
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = (mType == 1) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// 发送
		api.sendReq(req);
	}
	
	// 判断微信客户端是否安装
	public static boolean isWeixinInstalled() {
		// Returns false before init, since no SDK handle exists yet.
		if (api != null) return api.isWXAppInstalled();
		return false;
	}
	
	/**
	 * Builds a request id from the type and the current millisecond count, e.g. "text" at 1234567
	 * ms gives "text1234567"; a null type yields just the number.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Clears the auth flag for any response, even null, then forwards only SendAuth responses, as
	 * a JSON string with errcode, state and code, to the engine's static getAuthCodeCallBackFun;
	 * other response types are ignored.
	 */
	public static void executeCallback(BaseResp rsp) {
		try {
			isGetAuthCode = false; 
			
			if(rsp == null) return;
			
			if(rsp instanceof SendAuth.Resp){
				SendAuth.Resp auth = (SendAuth.Resp) rsp;
				
				JSONObject json = new JSONObject();
				json.put("errcode", auth.errCode);
				json.put("state", auth.state);
				json.put("code", auth.code);
				
				try {
					String packageName = "com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine";
					Class<?> localClass = Class.forName(packageName);
					Method method_login = localClass.getMethod("getAuthCodeCallBackFun", String.class);
					method_login.setAccessible(true);
					Log.e("WXEntryActivity", "json = "+json.toString());
					// For a static method invoke ignores the receiver, so passing the Class object
					// works; any reflection failure is only logged.
					method_login.invoke(localClass, json.toString());
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True from the moment getAuthCode sends a request until executeCallback receives any
	 * response.
	 */
	public static boolean isGetAuthCode = false;
	
	/**
	 * A null or empty scope sends nothing and leaves isGetAuthCode unchanged; state is passed
	 * through and comes back in the response JSON.
	 */
	public static void getAuthCode(String scope, String state) {
		if(scope != null && scope.length() > 0) {
			isGetAuthCode = true;
	        SendAuth.Req req = new SendAuth.Req();
	        req.scope = scope;
	        req.state = state;
	        api.sendReq(req);
		}
	}
	
	/**
	 * Forwards a share result and its content to the engine's static sendMsgResp(Integer, String);
	 * failures, including an absent engine class, are only logged.
	 */
	public static void executeOnTextCallback(Integer result, String content){
		try {
			String packageName = "com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine";
			Class<?> localClass = Class.forName(packageName);
			Method method_login = localClass.getMethod("sendMsgResp",new Class[]{Integer.class, String.class});
			method_login.setAccessible(true);
			method_login.invoke(localClass,new Object[]{result, content});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isSupportPay() {
		
		boolean isPaySupported = false;
		
		if (api != null) {
			// Support is decided by comparing the installed app's supported API level with this
			// fixed threshold; without an SDK handle the result stays false.
			if (api.getWXAppSupportAPI() >= 0x22000001) {
				isPaySupported = true;
			} else {  
				isPaySupported =  false;
			}  
		}
		return isPaySupported;
	}
	
	/**
	 * Fills a PayReq from the prepay fields; appId and mch_id fall back to APPID and PARTNERID
	 * when null or empty, the other fields pass unchanged, and nothing is sent before init.
	 */
	public static void sendPayReq(String appId, String mch_id, String prepay_id,
			String nonc_str, String timestamp, String package_val, String sign) {

		PayReq req = new PayReq();
		req.appId = (appId != null && appId.length() > 0) ? appId : APPID;
		req.partnerId = (mch_id != null && mch_id.length() > 0) ? mch_id : PARTNERID;
		req.prepayId = prepay_id;
		req.nonceStr = nonc_str;
		req.timeStamp = timestamp;
		req.packageValue = package_val;
		req.sign = sign;
		
		if (api != null) api.sendReq(req);
	}

	/**
	 * Forwards a payment result to the engine's static sendPayResp(Integer, String); errorCode is
	 * boxed to Integer in the argument array, matching the looked-up signature.
	 */
	public static void payResp(int errorCode, String message) {
		
		try {
			String packageName = "com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine";
			Class<?> localClass = Class.forName(packageName);
			Method method_login = localClass.getMethod("sendPayResp", new Class[] {
					Integer.class, String.class });
			method_login.setAccessible(true);
			method_login.invoke(localClass, new Object[] { errorCode, message });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
