package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.core.event.AppLifecycleEvent;
import com.welmerex.gaea.client.core.event.KillPolicy;
import com.welmerex.gaea.client.core.event.KillTask;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the repeating timers of views (scrolling text, animated list items) by timer id, and stops
 * or pauses them when a kill task or a lifecycle step asks: a kill by id stops one timer, a kill
 * of all normal timers stops every one; the activity pausing holds them and resuming restarts them.
 */
public class ViewManager2 {

	private static ViewManager2 instance;

	/** A view's timer: its tick runs on the UI thread every interval milliseconds. */
	private static class ViewTimer {
		Runnable tick;
		int interval;
		TimerTask task;
	}

	private final HashMap<Integer, ViewTimer> timers = new HashMap<Integer, ViewTimer>();
	private Timer timer;
	private boolean paused;

	public static synchronized ViewManager2 getInstance() {
		if (instance == null) {
			instance = new ViewManager2();
		}
		return instance;
	}

	/** Starts (or restarts) the timer timerId, running tick every interval milliseconds. */
	public synchronized void startTimer(int timerId, int interval, Runnable tick) {
		stopTimer(timerId);
		ViewTimer viewTimer = new ViewTimer();
		viewTimer.tick = tick;
		viewTimer.interval = interval > 0 ? interval : 1000;
		timers.put(Integer.valueOf(timerId), viewTimer);
		if (!paused) {
			schedule(viewTimer);
		}
	}

	public synchronized void stopTimer(int timerId) {
		ViewTimer viewTimer = timers.remove(Integer.valueOf(timerId));
		if (viewTimer != null && viewTimer.task != null) {
			viewTimer.task.cancel();
		}
	}

	/** Carries out a kill task at once. */
	public void submit(KillTask task) {
		handleKill(task);
	}

	public synchronized boolean handleKill(KillTask task) {
		if (task.policy == KillPolicy.KILLTIMELEVEL_KILLTIMEBYIDONLY) {
			stopTimer(task.timerId);
		} else {
			stopAll();
		}
		return true;
	}

	public synchronized boolean handleLifecycle(LifecycleEvent event) {
		if (event == LifecycleEvent.OnPause || event == LifecycleEvent.OnStop) {
			pauseAll();
		} else if (event == LifecycleEvent.OnResume || event == LifecycleEvent.OnStart) {
			resumeAll();
		} else if (event == LifecycleEvent.OnDestroy) {
			stopAll();
		}
		return true;
	}

	/** An app-level step (the app leaving or closing) ends the view timers of the app. */
	public synchronized boolean handleAppLifecycle(AppLifecycleEvent event) {
		stopAll();
		return true;
	}

	private void schedule(final ViewTimer viewTimer) {
		if (timer == null) {
			timer = new Timer("view-timers", true);
		}
		viewTimer.task = new TimerTask() {
			public void run() {
				AppUtil.handler.post(viewTimer.tick);
			}
		};
		timer.schedule(viewTimer.task, viewTimer.interval, viewTimer.interval);
	}

	private void pauseAll() {
		paused = true;
		Iterator<ViewTimer> it = timers.values().iterator();
		while (it.hasNext()) {
			ViewTimer viewTimer = it.next();
			if (viewTimer.task != null) {
				viewTimer.task.cancel();
				viewTimer.task = null;
			}
		}
	}

	private void resumeAll() {
		if (!paused) {
			return;
		}
		paused = false;
		Iterator<ViewTimer> it = timers.values().iterator();
		while (it.hasNext()) {
			schedule(it.next());
		}
	}

	private void stopAll() {
		pauseAll();
		paused = false;
		timers.clear();
	}
}
