package com.welmerex.gaea.client.core.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.core.conn.ConnectModule;
import com.welmerex.gaea.client.core.datamanager.DataManagerModule;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.core.net.LogicManager;
import com.welmerex.gaea.client.core.plugin.PluginManager;
import com.welmerex.gaea.client.core.window.AppWindow;
import com.welmerex.xpush.core.PushModule;

/**
 * Routes events to the modules by slot: 0 page manager, 1 data manager, 2 logic manager,
 * 3 connection module, 4 plug-in manager, 5 push module. Every event is handled on the Android main looper:
 * send-style calls run the handler at once when already there, post-style calls always queue.
 */
public class MessageDispatcher {
	public static final int PAGE = 0;
	public static final int DATA = 1;
	public static final int LOGIC = 2;
	public static final int CONNECT = 3;
	public static final int PLUGIN = 4;

	private static MessageDispatcher instance;

	private final EventModule[] modules = new EventModule[6];
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized MessageDispatcher getInstance() {
		if (instance == null) {
			instance = new MessageDispatcher();
		}
		return instance;
	}

	/**
	 * Points the image cache at the data root, creates the modules once and sends each the start
	 * event (code 1).
	 */
	public synchronized void init(Context context) {
		if (this.modules[PAGE] != null) {
			return;
		}
		ActionEvent.setCacheDir();
		this.modules[PAGE] = new PageManager();
		this.modules[DATA] = new DataManagerModule();
		this.modules[LOGIC] = new LogicManager();
		this.modules[CONNECT] = ConnectModule.getInstance();
		this.modules[PLUGIN] = new PluginManager();
		this.modules[5] = new PushModule();
		for (int i = 0; i < this.modules.length; i++) {
			if (this.modules[i] != null) {
				dispatchSync(i, new ActionEvent(1), context);
			}
		}
	}

	/**
	 * Tells every module the client goes down (state 6) and drops them.
	 */
	public synchronized void release(Context context) {
		for (int i = 0; i < this.modules.length; i++) {
			if (this.modules[i] != null) {
				this.modules[i].handleEvent(new StateEvent(6), context);
				this.modules[i] = null;
			}
		}
		instance = null;
	}

	public EventModule getModule(int id) {
		if (id < 0 || id >= this.modules.length) {
			return null;
		}
		return this.modules[id];
	}

	public EventModule getManager(int id) {
		return getModule(id);
	}

	public EventModule getListener(int id) {
		return getModule(id);
	}

	public EventModule getHandler(int id) {
		return getModule(id);
	}

	public EventModule getPageManager(int id) {
		return getModule(id);
	}

	public EventModule getProcessor(int id) {
		return getModule(id);
	}

	/**
	 * The window of the page manager in slot id: its page manager is the current page stack.
	 * Other slots have no window.
	 */
	public AppWindow getWindow(int id) {
		final EventModule module = getModule(id);
		if (!(module instanceof PageManager)) {
			return null;
		}
		return new AppWindow() {
			public PageStack getPageManager() {
				return ((PageManager) module).currentStack();
			}
		};
	}

	/**
	 * Runs the target module's handler on the calling thread and returns its result.
	 */
	public boolean dispatchSync(int target, ActionEvent event, Context context) {
		EventModule module = getModule(target);
		if (module == null || event == null) {
			return false;
		}
		return module.handleEvent(event, context);
	}

	/**
	 * Queues the event for the target module on the main looper.
	 */
	public boolean post(int target, ActionEvent event, Context context) {
		if (getModule(target) == null || event == null) {
			return false;
		}
		return this.handler.post(new DispatchTask(this, target, event, context));
	}

	/**
	 * Handles the event at once when called on the main thread, else queues it there.
	 */
	public boolean sendMessage(int target, ActionEvent event, Context context) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return dispatchSync(target, event, context);
		}
		return post(target, event, context);
	}

	public boolean send(int target, ActionEvent event, Context context) {
		return sendMessage(target, event, context);
	}

	public boolean dispatch(int target, ActionEvent event, Context context) {
		return sendMessage(target, event, context);
	}

	public boolean sendEvent(int target, ActionEvent event, Context context) {
		return sendMessage(target, event, context);
	}

	public boolean openPage(int target, ActionEvent request, Context context) {
		return sendMessage(target, request, context);
	}

	public boolean postMessage(int target, ActionEvent event, Context context) {
		return post(target, event, context);
	}

	public boolean postEvent(int target, ActionEvent event, Context context) {
		return post(target, event, context);
	}

	/**
	 * Opens the home page through the logic manager, on the main looper.
	 */
	public void loadHome(final Context context) {
		final EventModule logic = getModule(LOGIC);
		if (logic instanceof LogicManager) {
			this.handler.post(new Runnable() {
				public void run() {
					((LogicManager) logic).goHome(context);
				}
			});
		}
	}

	/**
	 * Delivers one queued event, unless its module was released meanwhile.
	 */
	private static class DispatchTask implements Runnable {
		private final MessageDispatcher dispatcher;
		private final int target;
		private final ActionEvent event;
		private final Context context;

		DispatchTask(MessageDispatcher dispatcher, int target, ActionEvent event, Context context) {
			this.dispatcher = dispatcher;
			this.target = target;
			this.event = event;
			this.context = context;
		}

		public void run() {
			this.dispatcher.dispatchSync(this.target, this.event, this.context);
		}
	}
}
