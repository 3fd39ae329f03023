/*
 * Scales image files for scripts without blocking the caller. Each of the three jsFunction_
 * methods reads an options object from args[0] and a callback from args[1], resolves source and
 * target against the current page with AppUtil.resolvePath, and runs a BitmapUtils call on a new
 * thread. The worker posts its boolean result to a Handler created on the calling thread. That
 * Handler builds a result object with code 0 for success or -1 for failure plus the inputs, then
 * invokes the callback through the page's JScript. The fields source, target, source_, target_ and
 * retInfo are shared by all calls on one instance.
 */
package com.welmerex.gaea.client.html.js;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class JSImageUtil extends ScriptableObject {

  private static final long serialVersionUID = 112312321315L;

  /** The global (window) object the value was built with. */
  JSWindowValue glob_;
  /**
   * Message codes for the hand-off from worker to Handler; each Handler acts only on its own code
   * and ignores the rest.
   */
  private static final int RT_SCALE = 1001;
  private static final int RT_SCALEBYRATE = 1002;
  private static final int RT_SCALEBYFILESIZE = 1003;
  JSONObject retInfo = null;
  /**
   * Raw paths from the latest call's options, reported back to the script unresolved. The Handler
   * reads them when it runs, so overlapping calls on one instance report the most recent call's
   * values. A key missing from the options leaves the previous call's value in place.
   */
  String source = "";
  String target = "";
  /**
   * Resolved forms of source and target, computed on the calling thread before the worker starts.
   */
  String source_ = "";
  String target_ = "";
  public JSImageUtil() {
  }

  public JSImageUtil(JSWindowValue jsWindow) {
    glob_ = jsWindow;
  }

  @Override
  public String getClassName() {
    return "JSImageUtil";
  }

  /**
   * Scales source to a target width; the callback gets an object with code, source, target, width
   * and compress.
   */
  public void jsFunction_scale(Object[] args) {
    // args[0] must exist, and args[1] is read as the callback. If the options convert to null,
    // nothing runs and the callback is never called.
    String argsString = JScript.jsonToString(args[0]);
    final Function fn = JSUtil2.getParamFunction(args, 1);
    JSONObject pagerData = null;
    // Defaults used when a key is absent: quality 100 and an empty width, which parseInt later
    // turns into 0.
    String compress = "100";
    String width = "";
    if (argsString != null) {
      try {
        pagerData = new JSONObject(argsString);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // A missing key throws JSONException, which is swallowed here so the default or previous
      // value stays.
      try {
        source = pagerData.getString("source");
      } catch (JSONException e) {
      }
      try {
        target = pagerData.getString("target");
      } catch (JSONException e) {
      }
      try {
        width = pagerData.getString("width");
      } catch (JSONException e) {
      }
      try {
        compress = pagerData.getString("compress");
      } catch (JSONException e) {
      }
      // Paths are resolved against this page's appId, content, push identifier and page stack, and
      // this page's JScript later runs the callback.
      final HtmlPage2 pageWindow = glob_.getWindow().getPageWindow();
      
      source_ = AppUtil.resolvePath(pageWindow.appId, 
          source, pageWindow.content, pageWindow.pushIdentifier,
          pageWindow.pageStack);

      target_ = AppUtil.resolvePath(pageWindow.appId, 
          target, pageWindow.content, pageWindow.pushIdentifier,
          pageWindow.pageStack);
      // Unparsable numbers fall back the same way, so a width of "abc" becomes 0 and an empty
      // compress becomes 100.
      final int quality = AppUtil.parseInt(compress, 100);
      final int width_ = AppUtil.parseInt(width, 0);
      // Built with the no-argument constructor on the calling thread, so it uses that thread's
      // Looper and the callback runs there, not on the worker.
      final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case RT_SCALE:
              JScript js = pageWindow.jsScript;
              retInfo = new JSONObject();
              // The worker boxes its boolean into msg.obj; true maps to code 0 and false to -1.
              boolean retCode = (Boolean) msg.obj;
              int code = retCode ? 0 : -1;
              try {
                retInfo.put("code", code);
                retInfo.put("source", source);
                retInfo.put("target", target);
                retInfo.put("width", width_);
                retInfo.put("compress", quality);
              } catch (JSONException e) {
                e.printStackTrace();
              }
              // The JSON text is turned into a script object so the callback receives an object
              // rather than a string.
              Object nrt = JScript.parseJson(retInfo.toString());
              js.callJSFunction(fn, new Object[] { nrt });
              break;
            default:
              break;
          }
        }
      };
      // These copies are fixed before the thread starts, so a later call that reassigns source_
      // and target_ cannot redirect this worker.
      final String src = source_;
      final String dst = target_;
      new Thread(new Runnable() {
        public void run() {
          // Runs off the calling thread; the result comes back only through the Handler message.
          boolean retCode = BitmapUtils.scaleImageByWidth(src, dst, width_, 0, quality, GaeaManager.getAppContext());
          Message msg = new Message();
          msg.what = RT_SCALE;
          msg.obj = retCode;
          handler.sendMessage(msg);
        }
      }).start();
    }
  }

  /**
   * Shrinks source toward a file size taken from the size option, which defaults to 100 when
   * absent or unparsable; the callback receives code, source, target and size.
   */
  public void jsFunction_scaleByFileSize(Object[] args) {
    String argsString = JScript.jsonToString(args[0]);
    final Function fn = JSUtil2.getParamFunction(args, 1);
    JSONObject pagerData = null;
    String size = "100";
    if (argsString != null) {
      try {
        pagerData = new JSONObject(argsString);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      try {
        source = pagerData.getString("source");
      } catch (JSONException e) {
      }
      try {
        target = pagerData.getString("target");
      } catch (JSONException e) {
      }
      try {
        size = pagerData.getString("size");
      } catch (JSONException e) {
      }
      final HtmlPage2 pageWindow = glob_.getWindow().getPageWindow();

      source_ = AppUtil.resolvePath(pageWindow.appId,
          source, pageWindow.content, pageWindow.pushIdentifier,
          pageWindow.pageStack);

      target_ = AppUtil.resolvePath(pageWindow.appId,
          target, pageWindow.content, pageWindow.pushIdentifier,
          pageWindow.pageStack);
      final int size_ = AppUtil.parseInt(size, 100);
      // Same thread hand-off as in scale, keyed on RT_SCALEBYFILESIZE.
      final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case RT_SCALEBYFILESIZE:
              JScript js = pageWindow.jsScript;
              retInfo = new JSONObject();
              boolean retCode = (Boolean) msg.obj;
              int code = retCode ? 0 : -1;
              try {
                retInfo.put("code", code);
                retInfo.put("source", source);
                retInfo.put("target", target);
                retInfo.put("size", size_);
              } catch (JSONException e) {
                e.printStackTrace();
              }
              Object nrt = JScript.parseJson(retInfo.toString());
              js.callJSFunction(fn, new Object[] { nrt });
              break;
            default:
              break;
          }
        }
      };
      final String src = source_;
      final String dst = target_;
      new Thread(new Runnable() {
        public void run() {
          boolean retCode = BitmapUtils.scaleImageBySize(src, dst, size_);
          Message msg = new Message();
          msg.what = RT_SCALEBYFILESIZE;
          msg.obj = retCode;
          handler.sendMessage(msg);
        }
      }).start();
    }
  }

  /**
   * Scales source by a factor from the rate option, which defaults to 0.5 and is parsed as a
   * float. For rate "0.25" the worker is called with 0.25.
   */
  public void jsFunction_scaleByRate(Object[] args) {
    String argsString = JScript.jsonToString(args[0]);
    final Function fn = JSUtil2.getParamFunction(args, 1);
    JSONObject pagerData = null;
    String rate = "0.5";
    if (argsString != null) {
      try {
        pagerData = new JSONObject(argsString);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      try {
        source = pagerData.getString("source");
      } catch (JSONException e) {
      }
      try {
        target = pagerData.getString("target");
      } catch (JSONException e) {
      }
      try {
        rate = pagerData.getString("rate");
      } catch (JSONException e) {
      }
      final HtmlPage2 pageWindow = glob_.getWindow().getPageWindow();

      source_ = AppUtil.resolvePath(pageWindow.appId,
          source, pageWindow.content, pageWindow.pushIdentifier,
          pageWindow.pageStack);

      target_ = AppUtil.resolvePath(pageWindow.appId,
          target, pageWindow.content, pageWindow.pushIdentifier,
          pageWindow.pageStack);
      
      // A rate that does not parse also falls back to 0.5.
      final float rate_ = AppUtil.parseFloat(rate, (float)0.5);
      final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case RT_SCALEBYRATE:
              JScript js = pageWindow.jsScript;
              retInfo = new JSONObject();
              boolean retCode = (Boolean) msg.obj;
              int code = retCode ? 0 : -1;
              try {
                retInfo.put("code", code);
                retInfo.put("source", source);
                retInfo.put("target", target);
                // Unlike width and size, the rate is reported as a string, so 0.5 reaches the
                // callback as "0.5".
                retInfo.put("rate", ""+rate_);
              } catch (JSONException e) {
                e.printStackTrace();
              }
              Object nrt = JScript.parseJson(retInfo.toString());
              js.callJSFunction(fn, new Object[] { nrt });
              break;
            default:
              break;
          }
        }
      };
      final String src = source_;
      final String dst = target_;
      new Thread(new Runnable() {
        public void run() {
          // Quality is fixed at 100 here; this method reads no compress option.
          boolean retCode = BitmapUtils.scaleImageByRate(src, dst, rate_, 100);
          Message msg = new Message();
          msg.what = RT_SCALEBYRATE;
          msg.obj = retCode;
          handler.sendMessage(msg);
        }
      }).start();
    }
  }

}
