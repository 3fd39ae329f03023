/*
 * Handles taps on map markers for a ViewPageCallback, using each marker's z-index as its index
 * into owner.pendingPois. A marker with a click URL passes that URL to doPopupClick. Otherwise a
 * popup view is inflated, filled with the marker's title, description and icon, and turned into a
 * bitmap. That bitmap is placed in an info window just above the marker, which is shown only if
 * the title is non-empty. The listener writes selectedIndex, infoClickListener, popView and its
 * child views, and mInfoWindow on the owner; it ignores a z-index of -10 and any index past the
 * list's end.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.activity.MarkerInfo;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

class MapMarkerClickListener implements BaiduMap.OnMarkerClickListener {
    final ViewPageCallback owner;

    MapMarkerClickListener(ViewPageCallback viewpagecallback) {
        super();
        owner = viewpagecallback;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int mark = marker.getZIndex();
        if (mark != -10) {
            // selectedIndex is set before the bounds check, so an index past the list's end is
            // still recorded.
            owner.selectedIndex = mark;
            MarkerInfo markerinfo = null;
            String url = null;
            if (null != owner.pendingPois) {
                if (owner.pendingPois.size() > mark) {
                    markerinfo = (MarkerInfo)owner.pendingPois.get(mark);
                    if (markerinfo.clickUrl != null
                            && markerinfo.clickUrl.length() > 0) {
                        url = markerinfo.clickUrl;
                        owner.doPopupClick(url);

                    } else {
                        // The click listener is bound to this tap's MarkerInfo and is replaced on
                        // every tap.
                        owner.infoClickListener = new InfoWindowClickListener(
                                this, markerinfo);
                        LatLng latlng = new LatLng(markerinfo.latitude,
                                markerinfo.longitude);
                        // The marker's position is moved 10 pixels up on screen and converted back
                        // to a map coordinate, which becomes the info window anchor.
                        Point p = owner.baiduMap.getProjection()
                                .toScreenLocation(latlng);
                        p.y -= 10;
                        LatLng ll = owner.baiduMap.getProjection()
                                .fromScreenLocation(p);

                        // The popup layout is inflated afresh on every tap, so popNavButton is
                        // replaced here and takes the marker's icon below.
                        owner.popView = ((Activity) owner.hostContext)
                                .getLayoutInflater()
                                .inflate(
                                        AppUtil.getResourceId(
                                                owner.hostContext,
                                                "R.layout.exmobi_gmap_popview"),
                                        null);
                        owner.popTitleView = (TextView)owner.popView
                                .findViewById(AppUtil.getResourceId(
                                                owner.hostContext,
                                                "R.id.exmobi_map_pop_title"));
                        owner.popNavButton = (ImageButton)owner.popView
                                .findViewById(AppUtil.getResourceId(
                                                owner.hostContext,
                                                "R.id.exmobi_navigation_btn"));
                        owner.popDescView = (TextView)owner.popView
                                .findViewById(AppUtil.getResourceId(
                                                owner.hostContext,
                                                "R.id.exmobi_map_pop_description"));

                        if (markerinfo.iconPath != null
                                && markerinfo.iconPath.length() > 0) {
                            // Any failure while loading the custom icon is swallowed, so the
                            // button keeps the layout's background.
                            try {
                                String realPath = FileUtil
                                        .resolveIconPath(markerinfo.iconPath);
                                Drawable img = FileUtil.loadDrawable(realPath,
                                        GaeaManager.appContext);
                                if (img != null)
                                    owner.popNavButton
                                            .setBackgroundDrawable(img);
                            } catch (Exception exception) {
                            }
                        } else {
                            // Without an icon path, the button uses the packaged arrow drawable,
                            // looked up by name.
                            owner.popNavButton
                                    .setBackgroundResource(AppUtil
                                            .getResourceId(
                                                    GaeaManager.appContext,
                                                    "R.drawable.exmobi_map_arrow"));
                        }

                        owner.popTitleView.setText(markerinfo.title);
                        owner.popDescView.setText(markerinfo.description);
                        // The popup is rendered to a bitmap, so later changes to popView do not
                        // appear in the window already built.
                        BitmapDescriptor bd = BitmapDescriptorFactory
                                .fromView(owner.popView);

                        // The window gets a y offset of -47 and the click listener created above.
                        owner.mInfoWindow = new InfoWindow(bd, ll, -47,
                                owner.infoClickListener);
                        // 弹出显示气泡布局
                        if (markerinfo.title != null
                                && markerinfo.title.length() > 0) {
                            owner.baiduMap.showInfoWindow(owner.mInfoWindow);
                        }
                    }

                }
            }
        }
        // Always returns false, whether or not the tap was handled.
        return false;
    }

}
