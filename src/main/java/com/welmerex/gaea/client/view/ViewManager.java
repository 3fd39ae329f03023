package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.HtmlPage2;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps track of the views, pages and listeners that are waiting for an answer (an image or data
 * request), so that an answer arriving later is only delivered to a target that is still live.
 * Targets are held weakly: a released view drops out on its own.
 */
public class ViewManager {

	private static ViewManager instance;

	private final Set<Object> registered = Collections.synchronizedSet(
			Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));
	private HtmlPage2 currentPage;

	public static synchronized ViewManager getInstance() {
		if (instance == null) {
			instance = new ViewManager();
		}
		return instance;
	}

	public void register(Object target) {
		if (target != null) {
			registered.add(target);
		}
	}

	public void unregister(Object target) {
		registered.remove(target);
	}

	public boolean contains(Object target) {
		return target != null && registered.contains(target);
	}

	public boolean isRegistered(Object target) {
		return contains(target);
	}

	public void addView(Object view) {
		register(view);
	}

	/** A block waiting for its background image. */
	public void addPendingView(Object view) {
		register(view);
	}

	/** A gif waiting for its file. */
	public void addLoadingView(Object view) {
		register(view);
	}

	/** An image waiting for its file. */
	public void addWaitingView(Object view) {
		register(view);
	}

	/** The page whose request is being sent; it is registered so its answer reaches it. */
	public void setCurrentPage(HtmlPage2 page) {
		currentPage = page;
		register(page);
	}

	public HtmlPage2 getCurrentPage() {
		return currentPage;
	}
}
