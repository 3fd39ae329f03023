package com.welmerex.gaea.client.html.js;

import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.ButtonElement;
import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.html.view.MapViewHolder;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.PullRefreshContainer;

import java.util.HashMap;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * The global object of a page's scripts ("window"): the script objects are built with it, reach
 * their page through it, and scripts use it for timers, page events and the page's elements.
 */
public class JSWindowValue extends ScriptableObject {

	private static final long serialVersionUID = -6650120437221837734L;

	/** The page whose scripts run in this scope. */
	public HtmlPage2 page_;

	private JScript script_;

	private Handler handler_;

	private int nextTimer_ = 1;

	private HashMap<Integer, Runnable> timers_ = new HashMap<Integer, Runnable>();

	public JSWindowValue() {
	}

	public JSWindowValue(HtmlPage2 page, JScript script) {
		this.page_ = page;
		this.script_ = script;
	}

	public HtmlPage2 getPageWindow() {
		return page_;
	}

	/** The window object of the scope; the global object is itself the window. */
	public JSWindowValue getWindow() {
		return this;
	}

	public JScript getScript() {
		return script_;
	}

	@Override
	public String getClassName() {
		return "JSWindowValue";
	}

	/** Keeps a function for a page event ("onload", "onstart", "backbind", ...). */
	public void jsFunction_addEventListener(String type, Object function) {
		if (type != null && function instanceof Function && page_ != null) {
			page_.putFunction(type.toLowerCase(), (Function) function);
		}
	}

	/** The script object of the element with that id, or null. */
	public Object jsFunction_getElementById(String id) {
		if (id == null || page_ == null) {
			return null;
		}
		HtmlView2 view = page_.findViewById(id);
		if (view == null) {
			return null;
		}
		JSCtrlValue value;
		if (view instanceof ButtonElement) {
			value = new JSButtonValue();
		} else if (view instanceof CameraView) {
			value = new JSCameraValue();
		} else if (view instanceof PullRefreshContainer) {
			value = new JSBodyValue();
		} else if (view instanceof MapViewHolder) {
			value = new JSMapValue();
		} else if (view instanceof NativeComponentView) {
			value = ((NativeComponentView) view).isImGroupNotice ? new JSImNotifyValue() : new JSImChatValue();
		} else {
			value = new JSCtrlValue();
		}
		value.setView(view);
		return value;
	}

	/** Runs a function or script string once after delay ms; answers the timer id. */
	public int jsFunction_setTimeout(Object action, int delay) {
		return schedule(action, delay, false);
	}

	/** Runs a function or script string every delay ms until cleared; answers the timer id. */
	public int jsFunction_setInterval(Object action, int delay) {
		return schedule(action, delay, true);
	}

	public void jsFunction_clearTimeout(int id) {
		cancel(id);
	}

	public void jsFunction_clearInterval(int id) {
		cancel(id);
	}

	private synchronized int schedule(final Object action, final int delay, final boolean repeat) {
		if (handler_ == null) {
			handler_ = new Handler(Looper.getMainLooper());
		}
		final int id = nextTimer_++;
		Runnable task = new Runnable() {
			public void run() {
				if (script_ == null) {
					return;
				}
				if (repeat) {
					handler_.postDelayed(this, Math.max(delay, 1));
				} else {
					synchronized (JSWindowValue.this) {
						timers_.remove(id);
					}
				}
				if (action instanceof Function) {
					script_.callJSFunction((Function) action, new Object[0]);
				} else if (action != null) {
					script_.callJSFunction(org.mozilla.javascript.Context.toString(action));
				}
			}
		};
		timers_.put(id, task);
		handler_.postDelayed(task, Math.max(delay, 0));
		return id;
	}

	private synchronized void cancel(int id) {
		Runnable task = timers_.remove(id);
		if (task != null && handler_ != null) {
			handler_.removeCallbacks(task);
		}
	}

	/** Stops the timers of the page; its script is gone. */
	synchronized void onDestroy() {
		if (handler_ != null) {
			for (Runnable task : timers_.values()) {
				handler_.removeCallbacks(task);
			}
		}
		timers_.clear();
		script_ = null;
	}
}
