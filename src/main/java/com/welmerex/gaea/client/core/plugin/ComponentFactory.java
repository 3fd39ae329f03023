package com.welmerex.gaea.client.core.plugin;

import android.content.Context;

import com.welmerex.gaea.client.html.view.NativeComponentView;

/**
 * Makes the components of one native component type: each gets a fresh instance of the peer
 * class, bound to the view and activity that show it.
 */
public class ComponentFactory {
	private final Class peerClass;
	private final String appId;

	public ComponentFactory(Class peerClass, String appId) {
		this.peerClass = peerClass;
		this.appId = appId;
	}

	/**
	 * Builds a component around a new peer and looks up the peer's methods; returns null when
	 * the peer can't be made or lacks a required method.
	 */
	public Component createComponent(NativeComponentView view, Context activity) {
		try {
			Object peer = this.peerClass.newInstance();
			Component component = new Component(this, peer, this.appId, view, activity);
			component.loadMethods();
			return component;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The object handed to the peer's _sys_initComponent: the component itself, whose helper_
	 * methods the peer calls back.
	 */
	public Object createComponentContext(Component component) {
		return component;
	}
}
