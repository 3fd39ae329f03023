// Stand-in for the support library's LocalBroadcastManager: a small working replacement that
// delivers in-process broadcasts to the receivers registered here, on the main thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps receivers with their filters and hands each sent intent to every receiver whose filter
 * matches it. Nothing leaves the process.
 */
public class LocalBroadcastManager {
	private static LocalBroadcastManager instance;

	private final Context appContext;
	private final Handler handler;
	private final List<ReceiverRecord> receivers = new ArrayList<ReceiverRecord>();

	/** One registration: a receiver and the filter it was registered with. */
	private static class ReceiverRecord {
		final BroadcastReceiver receiver;
		final IntentFilter filter;

		ReceiverRecord(BroadcastReceiver receiver, IntentFilter filter) {
			this.receiver = receiver;
			this.filter = filter;
		}
	}

	private LocalBroadcastManager(Context context) {
		this.appContext = context;
		this.handler = new Handler(Looper.getMainLooper());
	}

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new LocalBroadcastManager(app != null ? app : context);
		}
		return instance;
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		synchronized (receivers) {
			receivers.add(new ReceiverRecord(receiver, filter));
		}
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		synchronized (receivers) {
			for (int i = receivers.size() - 1; i >= 0; i--) {
				if (receivers.get(i).receiver == receiver) {
					receivers.remove(i);
				}
			}
		}
	}

	/**
	 * Finds the receivers whose filters match the intent and posts their delivery to the main
	 * thread. Returns whether any receiver matched.
	 */
	public boolean sendBroadcast(final Intent intent) {
		final List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
		synchronized (receivers) {
			for (ReceiverRecord record : receivers) {
				int match = record.filter.match(intent.getAction(),
						intent.resolveTypeIfNeeded(appContext.getContentResolver()),
						intent.getScheme(), intent.getData(), intent.getCategories(),
						"LocalBroadcastManager");
				if (match >= 0) {
					targets.add(record.receiver);
				}
			}
		}
		if (targets.isEmpty()) {
			return false;
		}
		handler.post(new Runnable() {
			public void run() {
				for (BroadcastReceiver receiver : targets) {
					receiver.onReceive(appContext, intent);
				}
			}
		});
		return true;
	}
}
