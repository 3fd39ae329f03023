// Stand-in for the Baidu map SDK's OverlayOptions: the description an overlay is built from.
package com.baidu.mapapi.map;

/** What {@link BaiduMap#addOverlay} turns into an {@link Overlay}. */
public abstract class OverlayOptions {
	abstract Overlay createOverlay();
}
