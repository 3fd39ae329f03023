/*
 * Embeds a native map in the HTML page tree and keeps its markers, tagged lines and polygons, and
 * route or POI overlays in sync with page data and script calls. The node's attributes and child
 * nodes are read during construction and initWithParent. onDraw records the node's rectangle and
 * either posts a refresh and layout of the native map view, or paints a cached bitmap while the
 * page is busy, covered or offscreen. Name-based searches are queued as MarkerInfo tasks and run
 * one at a time through a shared PoiSearch whose listener is replaced on every request. Route, bus
 * line and reverse-geocode searches use their own search objects, and listener classes given this
 * instance report results back through the stored script Functions. onClose destroys the searches
 * and drops the lists.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.BusLineOverlay;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.listener.PageStack;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.MapEngine;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.MarkerInfo;
import com.welmerex.gaea.client.html.activity.SearchType;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.style.StyleAttributes;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.NumberUtil;
import com.welmerex.gaea.client.util.geo.GeoPoint;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

/**
 * Map node that is also the MapViewHolder; the data lists below are filled during setup and
 * redrawn by refreshOverlays.
 */
public class ViewPageCallback extends HtmlView2 implements MapViewHolder {
	// 路径规划类型
	public static int ROUTE_DRIVING = 0;
	public static int ROUTE_WALKING = 1;
	public static int ROUTE_TRANSIT = 2;
	public static int ROUTE_BUS = 3;
	/**
	 * The overlay kinds continue the route numbering, and all six values match the cases of
	 * removeOverlay: 3 clears busLineOverlay, 4 clears poiOverlayB and 5 clears poiOverlayA.
	 */
	public static int OVERLAY_POI = 4;
	public static int OVERLAY_POI_SEARCH = 5;
	/**
	 * Defaults to "bd09ll" in initFromConfig when the attribute is missing.
	 */
	String coordType;
	/**
	 * Set through setFlag. While true, updateCenter uses centerLat/centerLng instead of the last
	 * location or the first marker.
	 */
	private boolean centerFixed = false;
	/**
	 * Starts from the config value and is then overwritten by every map status change in
	 * mapStatusChange.
	 */
	public int zoomLevel = 13;
	public boolean satelliteMode = false;
	LocationClient locationClient;
	/**
	 * Static, so it holds only the most recently constructed instance.
	 */
	private static ViewPageCallback inst = null;
	boolean centerOnLocate;
	private boolean centerMarkerEnabled;
	private String markerIconPath;
	/**
	 * Fallback stroke colour for buildPolyline when a style string does not name one;
	 * getDefaultStyle and initWithParent replace it from the stylesheet.
	 */
	private int lineColor = Color.parseColor("#800080");
	private int lineWidth = 2;
	private int polygonLineColor = Color.parseColor("#800080");
	private int polygonBackgroundColor = Color.TRANSPARENT;
	/**
	 * -1 means unset: initFromConfig fixes the centre only when both parsed values differ from -1.
	 */
	public double centerLng = -1;
	public double centerLat = -1;

	/**
	 * Opacities run from 0 to 1 and are multiplied by 255 to give the alpha byte, so 1 is opaque
	 * and 0 is invisible.
	 */
	private float polygonLineOpacity = 1;
	private float lineOpacity = 1;
	private float polygonBackgroundOpacity = 0;
	private int polygonLineWidth = 2;

	/**
	 * Script functions stored by the setters below and read back through the getters by the
	 * listener classes that report map events.
	 */
	Function mapStatusCallback;
	Function routeCallback;
	Function markerCallback;
	Function poiCallback;
	Function geoCallback;
	String labelPoi;
	String labelRoute;
	String labelBus;
	String labelDriving;
	String labelWalking;
	String labelTransit;

	/**
	 * Scratch list rebuilt by applyLineOverlay and applyPolygonOverlay; it holds the markers whose
	 * tag equals the overlay id, in marker-list order.
	 */
	public ArrayList filteredPois = new ArrayList();
	public HtmlPage2 htmlView;
	public MapView mapView;
	public BaiduMap baiduMap;
	/**
	 * Markers to draw. A marker's index here becomes its zIndex, and selectedIndex points into
	 * this list.
	 */
	public ArrayList pendingPois;
	/**
	 * MarkerOptions built from pendingPois on each refresh. release and onClose recycle their
	 * icons and then set the list to null.
	 */
	ArrayList markerOptionsList = new ArrayList();
	BitmapDescriptor defaultMarkerIcon;
	BitmapDescriptor defaultCenterIcon;
	private int colorValue = ColorDefaults.defaultColor;
	/**
	 * -1 means nothing is selected; getSelectedPoi then falls back to the first marker.
	 */
	public int selectedIndex = -1;
	RoutePlanSearch mRoutePlanSearch = null;
	BusLineSearch mBusLineSearch = null;
	GeoCoder mGeoCoder = null;
	/**
	 * True while a queued search is in flight. startPendingSearch returns early while it is set,
	 * and dispatchPendingTask clears it once the queue is empty.
	 */
	private boolean searchPending = false;
	public Location lastLocation;
	public byte[] emptyBuffer = new byte[0];
	/**
	 * Queue of MarkerInfo search tasks. It is only touched through the synchronized addPendingTask
	 * and pollPendingTask.
	 */
	public ArrayList pendingTasks;
	PoiSearch mPoiSearch = null;
	/**
	 * Polyline or polygon options keyed by tag id. A later apply with the same id replaces the
	 * entry, and refreshOverlays adds every value to the map.
	 */
	private HashMap overlayOptionsMap = new HashMap();
	private String mapStatusJsFunction;
	WalkingRouteOverlay walkingOverlay = null;
	TransitRouteOverlay transitOverlay = null;
	DrivingRouteOverlay drivingOverlay = null;
	public BusLineOverlay busLineOverlay = null;
	PoiOverlay poiOverlayB = null;
	PoiOverlay poiOverlayA = null;
	BaiduMap.SnapshotReadyCallback snapshotCallback = new SnapshotCallback(this);
	InfoWindow.OnInfoWindowClickListener infoClickListener = null;
	public MarkerOptions centerMarkerOptions = null;
	BitmapDescriptor centerMarkerIcon = null;
	LatLng centerPoint = new LatLng(0.0, 0.0);
	public MapStatusListener mapStatusListener = new MapStatusListener(this);
	/**
	 * Once refreshPosted is set, layoutMap posts no further RefreshTask while it stays true.
	 */
	boolean viewReady = true;
	boolean refreshPosted = false;
	/**
	 * Quarter-size bitmap painted in place of the native map while it cannot be shown.
	 */
	Bitmap snapshotBitmap;
	private int snapshotCount;
	View popView;
	TextView popTitleView;
	ImageButton popNavButton;
	TextView popDescView;
	InfoWindow mInfoWindow;
	Context hostContext;

	/**
	 * offset stays at -1,-1 until getDefaultStyle computes it. The attributes are read here,
	 * before initWithParent supplies the parent and context.
	 */
	public ViewPageCallback(HtmlNode imageNode) {
		super(imageNode);
		offset = new Size(-1, -1);
		inst = this;
		snapshotBitmap = null;
		snapshotCount = 0;
		menuPos = new Rect2();
		initFromConfig();
	}

	/**
	 * Copies the rectangle recorded by onDraw into AbsoluteLayout params. It reuses the view's
	 * existing params object when one exists, then un-hides the map and hands the placement to
	 * GaeaManager. mapView must already be bound.
	 */
	private void updateLayout() {
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mapView
				.getLayoutParams();

		if (params == null) {
			params = new AbsoluteLayout.LayoutParams(this.menuPos.width,
					this.menuPos.height, this.menuPos.x, this.menuPos.y);
		} else {
			params.width = this.menuPos.width;
			params.height = this.menuPos.height;
			params.x = this.menuPos.x;
			params.y = this.menuPos.y;
		}
		getPage().getHostView().setGmapViewHide(false);
		GaeaManager.getInstance().layoutMapPage(params, mapView, getPage());

	}

	/**
	 * Looks at the top page of the first page manager's current stack. For an HtmlPage with panes,
	 * it reports another map only when main, left and right panes are all present and none of them
	 * is this node's page. For any other top page, it reports another map whenever that page is
	 * non-null and not htmlView. A missing manager or stack counts as no other map.
	 */
	private boolean isOtherMapVisible() {
		PageManager firstPm = (PageManager) MessageDispatcher.getInstance()
				.getPageManager(0);
		if (firstPm == null) {
			return false;
		}
		PageStack firstActive = firstPm.currentStack();
		if (firstActive == null) {
			return false;
		}
		HtmlPage2 topPage = firstActive.getCurrentPage();
		if (topPage instanceof HtmlPage) {
			if (topPage.mainPage != null && topPage.mainPage != htmlView
					&& topPage.leftPage != null
					&& topPage.leftPage != htmlView
					&& topPage.rightPage != null
					&& topPage.rightPage != htmlView) {
				return true;
			}
		} else if (topPage != null && topPage != htmlView) {
			return true;
		}
		return false;
	}

	/**
	 * Every listener receives this instance, so marker, click, status and drag events are routed
	 * back to this view. A fresh MapStatusListener is created here rather than reusing the field.
	 */
	final void bindMapListeners() {
		baiduMap.setOnMarkerClickListener(new MapMarkerClickListener(this));
		baiduMap.setOnMapClickListener(new MapClickListener(this));
		baiduMap.setOnMapDoubleClickListener(new MapDoubleClickListener(this));
		baiduMap.setOnMapLongClickListener(new MapLongClickListener(this));
		baiduMap.setOnMapStatusChangeListener(new MapStatusListener(this));
		baiduMap.setOnMarkerDragListener(new MarkerDragListener(this));
	}

	/**
	 * The centre is chosen in this order: the fixed centre, then the last known location, then the
	 * first pending marker. With none of these the map is not moved. The move is applied by
	 * DelayedCenterTask one second later on the main handler. The third branch expects pendingPois
	 * to be non-null.
	 */
	final void updateCenter() {
		if (isCenterFixed()) {
			this.centerPoint = new LatLng(centerLat, centerLng);
		} else {
			if (lastLocation != null) {
				this.centerPoint = new LatLng(lastLocation.getLatitude(),
						lastLocation.getLongitude());
			} else {
				if (pendingPois.size() > 0 && pendingPois.get(0) != null) {
					MarkerInfo marker = (MarkerInfo) pendingPois.get(0);
					this.centerPoint = new LatLng(marker.latitude, marker.longitude);
				} else {
					return;
				}
			}
		}
		if (this.centerPoint == null || this.mapView == null) {
			return;
		}
		AppUtil.mainHandler.postDelayed(new DelayedCenterTask(this), 1000L);
	}

	/**
	 * Does nothing while the map view is missing or not VISIBLE. The refreshPosted flag folds
	 * repeated onDraw calls into one posted RefreshTask.
	 */
	private void layoutMap() {
		if ((mapView == null) || (mapView.getVisibility() != View.VISIBLE)) {
			return;
		}
		if (!refreshPosted) {
			refreshPosted = true;
			AppUtil.mainHandler.post(new RefreshTask(this));
		}
	}

	/**
	 * Runs the next queued task, or ends the chain by clearing searchPending when the queue is
	 * empty. For queued tasks, the title is the keyword and the query is the city. For example,
	 * queueAddrResult("cafe", "Shanghai") leads to searchPoiInCity("cafe", "Shanghai").
	 */
	final void dispatchPendingTask() {
		MarkerInfo marker = pollPendingTask();
		if (marker != null) {
			switch (marker.searchType) {
			case Search_Mark:
				searchPoiWithMarker(marker.title, marker.query, marker);
				break;
			case Search_GetAddrResult:
				searchPoiInCity(marker.title, marker.query);
				break;
			case Search_AddMarksByName:
				searchPoiFiltered(marker.title, marker.query);
				break;
			case Search_GetGeoResult:
				searchPoiGeoInCity(marker.title, marker.query);
				break;
			case Search_AddGeoMarkByName:
				searchGeoByName(marker.title, marker.query);
				break;
			}
		} else {
			searchPending = false;
		}
	}

	/**
	 * The shared PoiSearch is created before the guard so that the search methods below always
	 * find it. searchPending is set before the poll, so tasks queued while a search runs wait for
	 * dispatchPendingTask.
	 */
	final void startPendingSearch() {
		if (mPoiSearch == null) {
			mPoiSearch = PoiSearch.newInstance();
		}

		if (searchPending) {
			return;
		}
		searchPending = true;
		MarkerInfo pendingTask = pollPendingTask();
		if (pendingTask != null) {
			switch (pendingTask.searchType) {
			case Search_Mark:// 异步搜索有结果打标注项
				searchPoiWithMarker(pendingTask.title, pendingTask.query,
						pendingTask);
				break;
			case Search_GetAddrResult: // 异步搜索返回位置信息
				searchPoiInCity(pendingTask.title, pendingTask.query);
				break;
			case Search_AddMarksByName:
				searchPoiFiltered(pendingTask.title, pendingTask.query);
				break;
			case Search_GetGeoResult:
				searchPoiGeoInCity(pendingTask.title, pendingTask.query);
				break;
			case Search_AddGeoMarkByName:
				searchGeoByName(pendingTask.title, pendingTask.query);
				break;
			}
		}
	}

	/**
	 * Removes and returns the head of the queue (first in, first out), or null when the queue is
	 * empty. It locks the same monitor as addPendingTask.
	 */
	private synchronized MarkerInfo pollPendingTask() {
		if (pendingTasks.size() > 0) {
			MarkerInfo marker = (MarkerInfo) pendingTasks.get(0);
			pendingTasks.remove(marker);
			return marker;
		}
		return null;
	}

	/**
	 * When the change included a zoom and a function name was configured, calls that page script
	 * function with a {longitude, latitude} object parsed into a script value. When the centre
	 * marker is enabled, it then moves that marker to the new target and redraws the map.
	 */
	private void onMapStatusFinished(MapStatus mapStatus, boolean zoomChange) {
		JScript jsScript = getPage().script;
		if ((jsScript != null) && (mapStatusJsFunction != null)
				&& (mapStatusJsFunction.length() > 0) && (zoomChange)) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("longitude", mapStatus.target.longitude);
				jsonObject.put("latitude", mapStatus.target.latitude);
				Object json = JScript.parseJson(jsonObject.toString());
				Object[] paramsObject = { json };
				jsScript.callJSFunction(mapStatusJsFunction, paramsObject);
			} catch (Exception e) {
				Log.e("地图回调", "onMapStatusChangeFinish(): " + e.getMessage());
			}
		}
		if (centerMarkerEnabled) {
			LatLng point = new LatLng(mapStatus.target.latitude,
					mapStatus.target.longitude);
			if ((markerIconPath != null) && (markerIconPath.length() > 0)) {
				try {
					HtmlPage2 page = getPage();
					// The custom icon is loaded only once and cached. If loading throws,
					// centerMarkerIcon stays null and no centre marker is drawn.
					if (centerMarkerIcon == null) {
						centerMarkerIcon = BitmapDescriptorFactory.fromPath(AppUtil
								.getImagePath(page.content, markerIconPath,
										page.appId, page.pageStack.appVersion,
										page.pushIdentifier));
					}
				} catch (Exception e) {
				}
			} else {
				centerMarkerIcon = defaultCenterIcon;
			}
			if (centerMarkerIcon != null) {
				if (centerMarkerOptions == null) {
					centerMarkerOptions = new MarkerOptions();
				}
				centerMarkerOptions.position(point);
				centerMarkerOptions.draggable(false);
				centerMarkerOptions.icon(centerMarkerIcon);
				// zIndex -10 keeps the centre marker below the ordinary markers, whose zIndex is
				// their list index of 0 or more.
				centerMarkerOptions.zIndex(-10);
				refreshOverlays();
			}
		}
	}

	/**
	 * Inflates a fresh popup on every call. Converting the position to a screen point and back
	 * snaps it to a pixel. The -47 y offset lifts the window above the point, and the click
	 * listener receives the title and position.
	 */
	void showInfoWindow(String title, String description,
			LatLng position) {
		infoClickListener = new PopupClickListener(this, title, position);
		Point point = baiduMap.getProjection().toScreenLocation(position);
		LatLng llInfo = baiduMap.getProjection().fromScreenLocation(point);
		Activity activity = (Activity) hostContext;
		popView = activity.getLayoutInflater().inflate(
				AppUtil.getResId(hostContext, "R.layout.exmobi_gmap_popview"),
				null);
		popTitleView = (TextView) popView.findViewById(AppUtil.getResId(
				hostContext, "R.id.exmobi_map_pop_title"));
		popNavButton = (ImageButton) popView.findViewById(AppUtil.getResId(
				hostContext, "R.id.exmobi_navigation_btn"));
		popDescView = (TextView) popView.findViewById(AppUtil.getResId(
				hostContext, "R.id.exmobi_map_pop_description"));

		// 泡泡详情信息
		popTitleView.setText(title);
		popDescView.setText(description);

		mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView),
				llInfo, -47, infoClickListener);
		baiduMap.showInfoWindow(mInfoWindow);
	}

	private synchronized void addPendingTask(MarkerInfo task) {
		pendingTasks.add(task);
	}

	/**
	 * Normalises the link and lets handleDebouncedPopMenu consume it. Otherwise it builds a link
	 * item, with the target parsed from the node attribute and charset as its mime type, and opens
	 * it through the page. Empty or null links do nothing.
	 */
	private void removeMarkerByTagInternal(String link) {
		// 标签不为空时
		if ((link != null) && (link.length() > 0)) {
			String str = normalizeUrl(link);
			if (handleDebouncedPopMenu(str)) {
				return;
			}
			HtmlPage2 page = getPage();
			// 创建一个属性链接项
			AttrItem aItem = createLinkWithDefaults(
					str,
					"",
					"",
					AppUtil.parseTarget(getAttributes().getString(234, "")));
			aItem.mimeType = charset;
			// 插入item项
			page.openLink(aItem, this, false, GaeaManager.appContext);
		}
	}

	/**
	 * Copies labels, the status-function name, map type, API key, coordinate type, centring flags,
	 * zoom and centre-icon path from node attributes. The API key keeps its current value when the
	 * attribute is missing.
	 */
	private void initFromConfig() {
		AttrMap attrs = getAttributes();
		labelPoi = attrs.getString(317, "");
		labelRoute = attrs.getString(219, "");
		labelBus = attrs.getString(607, "");
		labelDriving = attrs.getString(804, "");
		labelWalking = attrs.getString(805, "");
		labelTransit = attrs.getString(810, "");
		mapStatusJsFunction = attrs.getString(820, "");
		String mapType = attrs.getString(733, "normal");
		name = attrs.getString(228, "");
		GmapApiMan.apiKey = attrs.getString(739, GmapApiMan.apiKey);
		id = attrs.getString(200, "");
		coordType = attrs.getString(802, "bd09ll");
		centerOnLocate = attrs.getBoolean(801, false);
		centerMarkerEnabled = attrs.getBoolean(818, false);
		zoomLevel = attrs.getInt(734, zoomLevel);
		markerIconPath = attrs.getString(819, "");
		// The comparison ignores case, and only "satellite" turns satellite mode on; every other
		// value leaves the normal map.
		if (mapType.equalsIgnoreCase("satellite")) {
			satelliteMode = true;
		}
		// The centre is given as "lng,lat": "121.47,31.23" sets centerLng 121.47, centerLat 31.23
		// and fixes the centre. Text without exactly one comma, or with a non-numeric part, leaves
		// both at -1 and the centre unfixed.
		String centerXY = attrs.getString(738, "");
		if (centerXY.length() > 0) {
			String[] xy = centerXY.split(",");
			if (xy.length == 2) {
				try {
					centerLng = Double.parseDouble(xy[0]);
					centerLat = Double.parseDouble(xy[1]);
					if ((centerLng != -1) && (centerLat != -1)) {
						setFlag(true);
					}
				} catch (NumberFormatException e) {
				}
			}
		}
	}

	/**
	 * The first call after setup or detach posts InitTask and sets initialized at once, so later
	 * draws do not post it again. The layout is skipped while another map page sits on top.
	 */
	private void refreshMap() {
		if (!initialized) {
			AppUtil.mainHandler.post(new InitTask(this));
			this.initialized = true;
		}
		if (!isOtherMapVisible()) {
			this.colorValue = this.styleSheet.getColor(this.colorValue, false);
			updateLayout();
		}
	}

	/**
	 * Clearing initialized makes the next refreshMap post InitTask again and turns refreshOverlays
	 * into a no-op until then.
	 */
	@Override
	public void onDetached() {
		initialized = false;
		if (popView != null) {
			popView.setVisibility(View.GONE);
		}
		GaeaManager.getInstance().setPageEnabled(false, getPage());
	}

	/**
	 * Strings that cannot be parsed become 0, so a bad input measures from or to latitude 0,
	 * longitude 0.
	 */
	public double getDistance(String pt1_lat, String pt1_lng, String pt2_lat,
			String pt2_lng) {
		Log.e("baidu---dis===", pt1_lat);
		double lat1 = AppUtil.parseDouble(pt1_lat, 0);
		double lng1 = AppUtil.parseDouble(pt1_lng, 0);
		LatLng point1 = new LatLng(lat1, lng1);
		double lat2 = AppUtil.parseDouble(pt2_lat, 0);
		double lng2 = AppUtil.parseDouble(pt2_lng, 0);
		LatLng point2 = new LatLng(lat2, lng2);
		double distance = DistanceUtil.getDistance(point1, point2);
		return distance;
	}

	/**
	 * attrId 1 yields the height, 0 the width and anything else 0. A positive stylesheet value
	 * wins. Otherwise the available height or the screen width is used, minus a pull-refresh
	 * parent's padding; a CheckableNode parent is skipped to reach that container. For example, an
	 * available height of 800 with top and bottom padding of 10 gives 780.
	 */
	@Override
	public int getDefaultStyle(int attrId, Context context) {
		switch (attrId) {

		case 1: {
			int value = styleSheet.getHeight(0, -1);
			if (value > 0) {
				this.offset.height = value;
			} else {
				this.offset.height = getAvailableHeight(false);
				HtmlView2 parent = getParent();
				if (parent instanceof CheckableNode) {
					parent = parent.getParent();
				}
				if ((parent != null)
						&& ((parent instanceof PullRefreshContainer))) {
					PullRefreshContainer refresh = (PullRefreshContainer) parent;
					this.offset.height -= (refresh.padding.top + refresh.padding.bottom);
				}
			}
			return this.offset.height;
		}
		case 0: {
			int value2 = styleSheet.getWidth(AppConfig2.getInstance().screenWidth, -1);
			if (value2 > 0) {
				this.offset.width = value2;
			} else {
				this.offset.width = AppConfig2.getInstance().screenWidth;
				HtmlView2 parent = getParent();
				if (parent instanceof CheckableNode) {
					parent = parent.getParent();
				}
				if ((parent != null)
						&& ((parent instanceof PullRefreshContainer))) {
					PullRefreshContainer refresh = (PullRefreshContainer) parent;
					this.offset.width -= (refresh.padding.left + refresh.padding.right);
				}
			}
			// The width pass also loads line and polygon styles. A transparent colour forces its
			// opacity to 0.
			this.lineColor = styleSheet.getLineColor(lineColor);
			this.lineWidth = styleSheet.getLineSize(2);// 覆盖物线宽度（只对折线、直线起作用）

			this.polygonLineColor = styleSheet.getPolygonLineColor(polygonLineColor);
			this.polygonBackgroundColor = styleSheet
					.getPolygonBackgroundColor(polygonBackgroundColor);

			this.polygonLineOpacity = styleSheet.getPolygonLineOpacity(1.0F);
			this.polygonBackgroundOpacity = styleSheet.getPolygonBackgroundOpacity(0.0F);

			if (polygonLineColor == Color.TRANSPARENT) {
				polygonLineOpacity = 0;
			}
			if (polygonBackgroundColor == Color.TRANSPARENT) {
				polygonBackgroundOpacity = 0;
			}
			this.polygonLineWidth = styleSheet.getPolygonLineSize(2);

			return this.offset.width;
		}
		}
		return 0;
	}

	/**
	 * Returns null when pois is empty. The style string is split on ";", each part is matched by
	 * substring, and its value is the text after the first colon, so later parts override earlier
	 * ones. For example, "line-color:#ff0000;line-opacity:0.5;line-size:4" gives red, alpha 127
	 * (0.5 × 255 truncated) and width 4.
	 */
	public OverlayOptions buildPolyline(ArrayList pois, String pStyle) {
		List<LatLng> points = new ArrayList<LatLng>();
		for (int i = 0; i < pois.size(); i++) {
			MarkerInfo poi = (MarkerInfo) pois.get(i);
			LatLng point = new LatLng(poi.latitude, poi.longitude);
			points.add(point);
		}
		if (points.size() < 1) {
			return null;
		}
		int color = lineColor;
		int size = lineWidth;
		float opacity = lineOpacity;
		if ((pStyle != null) && (pStyle.length() > 0)) {
			String[] styleNames = pStyle.split(";");
			for (int i = 0; i < styleNames.length; i++) {
				if (styleNames[i].contains("line-color:")) {
					String value = styleNames[i].substring(styleNames[i]
							.indexOf(":") + 1);
					color = NumberUtil.parseColor(value, lineColor, true);
				} else if (styleNames[i].contains("line-opacity:")) {
					String value = styleNames[i].substring(styleNames[i]
							.indexOf(":") + 1);
					opacity = AppUtil.parseFloat(value, lineOpacity);
				} else if (styleNames[i].contains("line-size:")) {
					String value = styleNames[i].substring(styleNames[i]
							.indexOf(":") + 1);
					size = StyleAttributes.parseDimensionWithLimit(value, 0,
							lineWidth, false);
				}
			}
		}
		OverlayOptions polylineOptions = new PolylineOptions()
				.width(size)
				.color(NumberUtil.withAlpha((int) (opacity * 255.0F), color))
				.points(points);
		return polylineOptions;
	}

	/**
	 * Only "wgs84" (GPS) and "gcj02" (COMMON) are converted, ignoring case. Any other type,
	 * including the default "bd09ll", returns null, and callers then keep the original values.
	 */
	public LatLng convertCoord(double lat, double lng, String coord) {
		LatLng pt = new LatLng(lat, lng);
		CoordinateConverter converter = new CoordinateConverter();
		converter.coord(pt);
		if (coord.equalsIgnoreCase("wgs84")) {
			converter.from(CoordinateConverter.CoordType.GPS);
		} else if (coord.equalsIgnoreCase("gcj02")) {
			converter.from(CoordinateConverter.CoordType.COMMON);
		} else {
			return null;
		}
		LatLng desPt = converter.convert();
		return desPt;
	}

	/**
	 * Only "gps" (ignoring case) is treated as GPS input; every other type is converted as COMMON.
	 * Unparseable numbers become 0. Returns null if building the JSON fails.
	 */
	public JSONObject convertToJson(String latitude, String longitude,
			String coordType1) {
		CoordinateConverter converter = new CoordinateConverter();
		double lat = AppUtil.parseDouble(latitude, 0);
		double lng = AppUtil.parseDouble(longitude, 0);
		LatLng gps = new LatLng(lat, lng);
		converter.coord(gps);
		if (coordType1.equalsIgnoreCase("gps")) {
			converter.from(CoordinateConverter.CoordType.GPS);
		} else {
			converter.from(CoordinateConverter.CoordType.COMMON);
		}
		LatLng desLoc = converter.convert();
		JSONObject loc = null;
		try {
			loc = new JSONObject();
			loc.put("latitude", desLoc.latitude);
			loc.put("longitude", desLoc.longitude);
		} catch (JSONException e) {
			loc = null;
			e.printStackTrace();
		}
		return loc;
	}

	@Override
	public void onLoad() {
		// Raises snapshotCount from 0 to 1 only when a map view exists; onDraw resets it to 0 on
		// first load.
		if ((mapView != null) && (snapshotCount == 0)) {
			snapshotCount++;
		}
	}

	/**
	 * Longitude comes first here. Fixing the centre makes updateCenter use these values.
	 */
	public void setCenter(double lon, double lat) {
		setFlag(true);
		this.centerLat = lat;
		this.centerLng = lon;
		updateCenter();
	}

	@Override
	public void onLayout(int left, int top, int right, int bottom,
			Context context) {
		super.onLayout(left, top, right, bottom, context);
	}

	/**
	 * Coordinates are used when isCoord is set; otherwise city and place names. The result
	 * listener is replaced on each call. Only route values 0 to 2 issue a search, so ROUTE_BUS and
	 * other values do nothing. policy must be non-null for driving and transit.
	 */
	public void searchRoute(int route, String pt1City, String pt1Des,
			String pt2City, String pt2Des, String policy, boolean isCoord,
			LatLng pt1Coord, LatLng pt2Coord) {
		// 路径搜索
		if (mRoutePlanSearch == null) {
			mRoutePlanSearch = RoutePlanSearch.newInstance();
		}
		// 设置路径规划监听器
		mRoutePlanSearch.setOnGetRoutePlanResultListener(new RoutePlanListener(
				this));
		PlanNode startNode = null;
		PlanNode endNode = null;
		if (isCoord) {
			startNode = PlanNode.withLocation(pt1Coord);
			endNode = PlanNode.withLocation(pt2Coord);
		} else {
			startNode = PlanNode.withCityNameAndPlaceName(pt1City, pt1Des);
			endNode = PlanNode.withCityNameAndPlaceName(pt2City, pt2Des);
		}
		if (route == ROUTE_DRIVING) {// 驾车
			DrivingRoutePlanOption opt = new DrivingRoutePlanOption();
			opt.from(startNode);
			opt.to(endNode);
			// 驾车策略
			if (policy.equals("ECAR_FEE_FIRST")) {
				opt.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_FEE_FIRST);
			} else if (policy.equals("ECAR_TIME_FIRST")) {
				opt.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST);
			} else if (policy.equals("ECAR_AVOID_JAM")) {
				opt.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_AVOID_JAM);
			} else {
				opt.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST);
			}
			mRoutePlanSearch.drivingSearch(opt);
		} else if (route == ROUTE_WALKING) {// 步行
			WalkingRoutePlanOption opt = new WalkingRoutePlanOption();
			opt.from(startNode);
			opt.to(endNode);
			mRoutePlanSearch.walkingSearch(opt);
		} else if (route == ROUTE_TRANSIT) {// 公交
			TransitRoutePlanOption opt = new TransitRoutePlanOption();
			// The transit search is limited to the start city.
			opt.city(pt1City);
			opt.from(startNode);
			opt.to(endNode);
			// 公交策略
			if (policy.equals("EBUS_WALK_FIRST")) {
				opt.policy(TransitRoutePlanOption.TransitPolicy.EBUS_WALK_FIRST);
			} else if (policy.equals("ECAR_TIME_FIRST")) {
				opt.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST);
			} else if (policy.equals("EBUS_NO_SUBWAY")) {
				opt.policy(TransitRoutePlanOption.TransitPolicy.EBUS_NO_SUBWAY);
			} else {
				// An unknown policy falls back to transfer-first transit.
				opt.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TRANSFER_FIRST);
			}

			mRoutePlanSearch.transitSearch(opt);
		}
	}

	/**
	 * Inflates the popup views. With display mode 1 the map is hidden; otherwise it is laid out,
	 * unless its parent is a collapsed CheckableNode.
	 */
	public void initPopView(Context context) {
		Activity activity = (Activity) context;
		popView = activity.getLayoutInflater().inflate(
				AppUtil.getResId(context, "R.layout.exmobi_gmap_popview"), null);
		popTitleView = (TextView) popView.findViewById(AppUtil.getResId(context,
				"R.id.exmobi_map_pop_title"));
		popNavButton = (ImageButton) popView.findViewById(AppUtil.getResId(
				context, "R.id.exmobi_navigation_btn"));

		popDescView = (TextView) popView.findViewById(AppUtil.getResId(context,
				"R.id.exmobi_map_pop_description"));
		HtmlView2 parent = getParent();
		if (styleSheet.getDisplayMode(0) == 1) {
			mapView.setVisibility(View.GONE);
		} else {
			if (!(parent instanceof CheckableNode)
					|| ((CheckableNode) parent).isExpanded()) {
				layoutMap();
			}
		}
	}

	/**
	 * Must run before layoutMap, updateLayout or refreshOverlays, which all use these references.
	 */
	public void bindMap(MapView mapView, BaiduMap baiduMap) {
		this.mapView = mapView;
		this.baiduMap = baiduMap;
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context,
			Callback callback) {
		// Records the rectangle first, so that the next updateLayout places the native view at the
		// latest position.
		menuPos.set(rect);
		if ((mapView == null) || (AppUtil.isPaused())) {
			return;
		}
		layoutMap();
		if (!loaded) {
			if (this.snapshotBitmap == null) {
				try {
					// Quarter size: an 800 × 600 rectangle gives a 200 × 150 bitmap. On
					// OutOfMemoryError the bitmap stays null, and the map is then always refreshed
					// instead of painted.
					this.snapshotBitmap = Bitmap.createBitmap(rect.width / 4,
							rect.height / 4, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError err) {
					err.printStackTrace();
				}
			}
			this.loaded = true;
			this.snapshotCount = 0;
		}

		HtmlPage2 page = getPage();
		PageManager firstPm = (PageManager) MessageDispatcher.getInstance()
				.getPageManager(0);
		PageStack firstPs = firstPm.currentStack();
		HtmlPage2 topPage = firstPs.getCurrentPage();
		if (!(topPage instanceof HtmlPage)) {
			if ((page.forceRedraw)) {

			}
		}
		// While the page is busy, in an inactive tab, offscreen or covered by a popup, the native
		// map is detached and the cached bitmap is painted in its place. This only happens when a
		// bitmap exists.
		if (((page.busy) || (isInActiveTab()) || (callback.offscreen) || (page.coveredByPopup))
				&& (this.snapshotBitmap != null)) {
			onDetached();
			painter.drawBitmap(this.snapshotBitmap, rect);
		} else {
			refreshMap();
		}
	}

	/**
	 * The new marker is drawn at once, with the next index as its zIndex.
	 */
	public void addMarkerItem(MarkerInfo pi) {
		pendingPois.add(pi);
		refreshOverlays();
	}

	/**
	 * Registers this view with the first page manager and with the page's map list, and flags
	 * every CheckableNode ancestor as holding a map. It then resets the marker and task lists and
	 * turns child nodes into markers.
	 */
	@Override
	public void initWithParent(HtmlView2 parentView, Context hostContext) {
		super.initWithParent(parentView, hostContext);
		this.hostContext = hostContext;
		getPage().activityClass = GMapActivity.class;
		HtmlPage2.mapEngine = MapEngine.BaiduMap;
		((PageManager) MessageDispatcher.getInstance().getPageManager(0))
				.addOverlayView(this);
		this.htmlView = getPage();
		this.htmlView.getMapViews().add(this);
		this.htmlView.hasMapView = true;
		// 标记所有可折叠的上级节点包含地图
		for (HtmlView2 ancestor = getParent(); ancestor != null; ancestor = ancestor
				.getParent()) {
			if (ancestor instanceof CheckableNode) {
				((CheckableNode) ancestor).hasMapChild = true;
			}
		}
		defaultMarkerIcon = BitmapDescriptorFactory.fromResource(AppUtil
				.getResId(hostContext, "R.drawable.exmobi_map_marker"));
		defaultCenterIcon = BitmapDescriptorFactory.fromResource(AppUtil
				.getResId(hostContext,
						"R.drawable.exmobi_map_centerpointiconmarker"));
		if (pendingPois == null) {
			pendingPois = new ArrayList();
		} else {
			pendingPois.clear();
		}
		if (pendingTasks == null) {
			pendingTasks = new ArrayList();
		} else {
			pendingTasks.clear();
		}
		int count = node.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				MarkerInfo marker = new MarkerInfo();
				HtmlNode child = node.getChild(i);
				marker.id = child.attributes.getString(228, "");
				marker.coordType = child.attributes.getString(791, "bd09ll");
				try {
					// Missing coordinates default to -1. Parse failures keep whatever was set
					// before the failing parse, and wgs84/gcj02 input is converted to map
					// coordinates.
					marker.longitude = Double.parseDouble(child.attributes.getString(
							735, "-1"));
					marker.latitude = Double.parseDouble(child.attributes.getString(
							736, "-1"));
					LatLng converted = convertCoord(marker.latitude,
							marker.longitude, marker.coordType);
					if (converted != null) {
						marker.latitude = converted.latitude;
						marker.longitude = converted.longitude;
					}
				} catch (NumberFormatException e) {
				}
				marker.query = child.attributes.getString(763, "");
				marker.title = child.attributes.getString(200, "");
				marker.description = child.attributes.getString(737, "");
				marker.iconPath = child.attributes.getString(258, "");
				marker.detail = child.attributes.getString(773, "");
				marker.detailLink = child.attributes.getString(774, "");
				marker.extra = child.attributes.getString(216, "");
				marker.draggable = child.attributes.getBoolean(809, false);
				// A child with both coordinates is a marker. One without them but with a title and
				// query is queued for a name search, which this method does not start.
				if (marker.latitude != -1 && marker.longitude != -1) {
					pendingPois.add(marker);
				} else if (marker.title.length() > 0
						&& marker.query.length() > 0) {
					// 无坐标时按名称异步搜索
					addPendingTask(marker);
				}
			}
			for (int i = 0; i < pendingPois.size(); i++) {
				MarkerInfo pi = (MarkerInfo) pendingPois.get(i);
				// Markers with any negative coordinate stay in pendingPois but get no options.
				// Each marker's zIndex is its index, so later markers draw on top.
				if (pi.visible && pi.latitude >= 0 && pi.longitude >= 0) {
					LatLng pointLl = new LatLng(pi.latitude, pi.longitude);
					BitmapDescriptor icon = null;
					if ((pi.iconPath != null) && (pi.iconPath.length() > 0)) {
						try {
							icon = BitmapDescriptorFactory.fromPath(FileUtil
									.getFilePath(pi.iconPath));
						} catch (Exception e) {
						}
					} else {
						icon = defaultMarkerIcon;
					}
					if (icon != null) {
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.position(pointLl);
						markerOptions.draggable(pi.draggable);
						markerOptions.icon(icon);
						markerOptions.zIndex(i);
						markerOptionsList.add(markerOptions);
					}
				}
			}
			// Line and polygon styles are reloaded here only when the node has children.
			this.lineColor = styleSheet.getLineColor(lineColor);
			this.lineWidth = styleSheet.getLineSize(2);
			this.polygonLineColor = styleSheet.getPolygonLineColor(polygonLineColor);
			this.polygonBackgroundColor = styleSheet
					.getPolygonBackgroundColor(polygonBackgroundColor);
			this.polygonLineOpacity = styleSheet.getPolygonLineOpacity(1.0F);
			this.polygonBackgroundOpacity = styleSheet.getPolygonBackgroundOpacity(0.0F);
			if (polygonLineColor == Color.TRANSPARENT) {
				polygonLineOpacity = 0;
			}
			if (polygonBackgroundColor == Color.TRANSPARENT) {
				polygonBackgroundOpacity = 0;
			}
			this.polygonLineWidth = styleSheet.getPolygonLineSize(2);
		}
	}

	/**
	 * Walks backwards so that removals do not shift the unvisited indices. The match uses
	 * endsWith, so id "7" also removes "17".
	 */
	public void removeMarkersById(String id) {
		for (int i = pendingPois.size() - 1; i >= 0; i--) {
			MarkerInfo pi = (MarkerInfo) pendingPois.get(i);
			if (pi.id.endsWith(id)) {
				pendingPois.remove(pi);
			}
		}
		refreshOverlays();
	}

	/**
	 * Queues a city POI search: title is the keyword and query is the city. It starts at once
	 * unless another search is in flight.
	 */
	public void queueAddrResult(String title, String query) {
		MarkerInfo pendingLabel = new MarkerInfo();
		pendingLabel.title = title;
		pendingLabel.query = query;
		pendingLabel.searchType = SearchType.Search_GetAddrResult;
		addPendingTask(pendingLabel);
		startPendingSearch();
	}

	/**
	 * Results go to PrimaryPoiOverlayListener.
	 */
	public void searchPoiPage(String query, String city, int pageNum) {
		if (mPoiSearch == null) {
			mPoiSearch = PoiSearch.newInstance();
		}
		mPoiSearch.setOnGetPoiSearchResultListener(new PrimaryPoiOverlayListener(this));
		PoiCitySearchOption opt = new PoiCitySearchOption();
		opt.city(city);
		opt.keyword(query);
		opt.pageNum(pageNum);
		mPoiSearch.searchInCity(opt);
	}

	/**
	 * The listener receives the marker so the results can be merged into it.
	 */
	public void searchPoiWithMarker(String query, String city, MarkerInfo marker) {
		if (mPoiSearch == null) {
			mPoiSearch = PoiSearch.newInstance();
		}
		mPoiSearch.setOnGetPoiSearchResultListener(new PoiDetailMergeListener(this,
				query, city, marker));
		PoiCitySearchOption opt = new PoiCitySearchOption();
		opt.city(city);
		opt.keyword(query);
		mPoiSearch.searchInCity(opt);
	}

	/**
	 * Unparseable coordinates become 0. Results go to SecondaryPoiOverlayListener.
	 */
	public void searchPoiNearby(String query, String lat, String lng,
			int pageNum, int radius) {
		if (mPoiSearch == null) {
			mPoiSearch = PoiSearch.newInstance();
		}
		mPoiSearch.setOnGetPoiSearchResultListener(new SecondaryPoiOverlayListener(this));
		double realLat = AppUtil.parseDouble(lat, 0);
		double realLng = AppUtil.parseDouble(lng, 0);
		PoiNearbySearchOption opt = new PoiNearbySearchOption();
		opt.location(new LatLng(realLat, realLng));
		opt.keyword(query);
		opt.pageNum(pageNum);
		opt.radius(radius);
		mPoiSearch.searchNearby(opt);
	}

	public void setMapStatusCallback(Function function) {
		mapStatusCallback = function;
	}

	/**
	 * Hiding also detaches the map, so showing it again needs a new InitTask through refreshMap.
	 */
	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (visible == false) {
			onDetached();
		}
	}

	/**
	 * Needs a known location: without one it shows a toast and returns. The first marker with this
	 * id and non-negative coordinates becomes the destination of a driving-directions intent whose
	 * origin is the current location.
	 */
	public void navigateToPoi(String id) {
		int type = 0;
		if (lastLocation == null) {
			Toast.makeText(
					GaeaManager.appContext,
					StringResources.getString("exmobi_baidumapview_location",
							GaeaManager.appContext), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		for (Iterator iterator = pendingPois.iterator(); iterator
				.hasNext();) {
			MarkerInfo pi = (MarkerInfo) iterator.next();
			if (!(pi.id.equals(id)) || (!(pi.latitude >= 0)) || (!(pi.longitude >= 0))) {
				continue;
			}
			String uriString = null;
			try {
				uriString = "intent://map/direction?origin=name:"
						+ "当前位置" + "|latlng:"
						+ lastLocation.getLatitude() + ","
						+ lastLocation.getLongitude()
						+ "&destination=name:" + pi.title + "|latlng:"
						+ pi.latitude + "," + pi.longitude + "&mode=driving#Intent;scheme="
						+ "bdapp" + ";package=com.baidu.BaiduMap;end";
				Intent intent = Intent.getIntent(uriString);
				try {
					GaeaManager.appContext.startActivity(intent); // 启动调用
				} catch (Exception e) {
					Toast.makeText(
							GaeaManager.appContext,
							StringResources.getString(
									"exmobi_baidumapview_baidumap",
									GaeaManager.appContext), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (URISyntaxException e) {
			}
			new GeoPoint((int) (pi.latitude * 1E6),
					(int) (pi.longitude * 1E6));
			// Any non-zero type marks a match, even when the intent URI could not be parsed, so
			// the not-found toast is shown only when no marker matched.
			type = 1 + 4;
			break;
		}

		if (type == 0) {
			Toast.makeText(
					GaeaManager.appContext,
					StringResources.getString("exmobi_baidumapview_nofand",
							GaeaManager.appContext), Toast.LENGTH_SHORT).show();
		}
	}

	public void setFlag(boolean flag) {
		centerFixed = flag;
	}

	/**
	 * Built the same way as buildPolyline, with five polygon keys for stroke and fill. For
	 * example, "polygon-background-color:#00ff00;polygon-background-opacity:0.2" gives a green
	 * fill with alpha 51 (0.2 × 255). An empty list returns null.
	 */
	public OverlayOptions buildPolygon(ArrayList pois, String pStyle) {
		List<LatLng> points = new ArrayList<LatLng>();
		for (int i = 0; i < pois.size(); i++) {
			MarkerInfo poi = (MarkerInfo) pois.get(i);
			LatLng point = new LatLng(poi.latitude, poi.longitude);
			points.add(point);
		}
		if (points.size() < 1) {
			return null;
		}
		int color = polygonLineColor;
		int bgColor = polygonBackgroundColor;
		int size = polygonLineWidth;
		float opacity = polygonLineOpacity;
		float bgopacity = polygonBackgroundOpacity;
		if ((pStyle != null) && (pStyle.length() > 0)) {
			String[] styleNames = pStyle.split(";");
			for (int i = 0; i < styleNames.length; i++) {
				if (styleNames[i].contains("polygon-line-color:")) {
					String value = styleNames[i].substring(styleNames[i]
							.indexOf(":") + 1);
					color = NumberUtil.parseColor(value, polygonLineColor, true);
				} else if (styleNames[i].contains("polygon-line-opacity:")) {
					String value = styleNames[i].substring(styleNames[i]
							.indexOf(":") + 1);
					opacity = AppUtil.parseFloat(value, polygonLineOpacity);
				} else if (styleNames[i].contains("polygon-line-size:")) {
					String value = styleNames[i].substring(styleNames[i]
							.indexOf(":") + 1);
					size = StyleAttributes.parseDimensionWithLimit(value, 0,
							polygonLineWidth, false);
				} else if (styleNames[i].contains("polygon-background-color:")) {
					String value = styleNames[i].substring(styleNames[i]
							.indexOf(":") + 1);
					bgColor = NumberUtil.parseColor(value, polygonBackgroundColor, true);
				} else if (styleNames[i]
						.contains("polygon-background-opacity:")) {
					String value = styleNames[i].substring(styleNames[i]
							.indexOf(":") + 1);
					bgopacity = AppUtil.parseFloat(value,
							polygonBackgroundOpacity);
				}

			}
		}
		OverlayOptions polygonOptions = new PolygonOptions()
				.points(points)
				.stroke(new Stroke(size, NumberUtil.withAlpha(
						(int) (opacity * 255.0F), color)))
				.fillColor(
						NumberUtil.withAlpha((int) (bgopacity * 255.0F), bgColor));
		return polygonOptions;
	}

	/**
	 * Removing the overlay and nulling its field also stops refreshOverlays from adding it back.
	 * Unknown types are ignored.
	 */
	public void removeOverlay(int type) {
		switch (type) {
		case 0:// 车行路线
			if (drivingOverlay != null) {
				drivingOverlay.removeFromMap();
				drivingOverlay = null;
			}
			break;
		case 1:// 步行路线
			if (walkingOverlay != null) {
				walkingOverlay.removeFromMap();
				walkingOverlay = null;
			}
			break;
		case 2:// 公交路线
			if (transitOverlay != null) {
				transitOverlay.removeFromMap();
				transitOverlay = null;
			}
			break;
		case 3:// 线路覆盖物
			if (busLineOverlay != null) {
				busLineOverlay.removeFromMap();
				busLineOverlay = null;
			}
			break;
		case 4:// 查询poi列表覆盖物
			if (poiOverlayB != null) {
				poiOverlayB.removeFromMap();
				poiOverlayB = null;
			}
			break;
		case 5:// 添加一个按名称搜索的poi列表覆盖物
			if (poiOverlayA != null) {
				poiOverlayA.removeFromMap();
				poiOverlayA = null;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Results go to PoiListListener with the city. searchPoiFiltered below issues the same request
	 * with the same listener type.
	 */
	public void searchPoiInCity(String query, String city) {
		// 搜索poi列表
		if (mPoiSearch == null) {
			mPoiSearch = PoiSearch.newInstance();
		}
		// 设置poi检索监听者
		mPoiSearch.setOnGetPoiSearchResultListener(new PoiListListener(this,
				city));
		PoiCitySearchOption opt = new PoiCitySearchOption();
		opt.city(city);
		opt.keyword(query);
		mPoiSearch.searchInCity(opt);
	}

	public void setPoiCallback(Function function) {
		poiCallback = function;
	}

	/**
	 * Skipped while the page is busy. The bitmap arrives later through snapshotCallback.
	 */
	public void takeSnapshot() {
		if (getPage().busy) {
			return;
		}
		if (baiduMap != null) {
			this.baiduMap.snapshot(snapshotCallback);
		}
	}

	public void queueMarkByName(String title, String name) {
		MarkerInfo pendingLabel = new MarkerInfo();
		pendingLabel.title = title;
		pendingLabel.query = name;
		pendingLabel.searchType = SearchType.Search_AddMarksByName;
		addPendingTask(pendingLabel);
		startPendingSearch();
	}

	public void setMarkerCallback(Function function) {
		markerCallback = function;
	}

	/**
	 * baiduMap must already be bound.
	 */
	public void setSatelliteMode(boolean isSatellite) {
		this.satelliteMode = isSatellite;
		if (isSatellite) {
			baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		} else {
			baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		}
	}

	/**
	 * Collects the matching markers first, then removes them, so the list is not changed while it
	 * is scanned. When no marker carries the tag, it returns false and leaves that tag's line or
	 * polygon in place.
	 */
	public boolean removeOverlaysByTag(String tag) {
		boolean result = false;
		ArrayList markBefore = new ArrayList();
		for (int i = 0; i < pendingPois.size(); i++) {
			MarkerInfo pi = (MarkerInfo) pendingPois.get(i);
			if ((pi.tag != null) && (pi.tag.equals(tag))) {
				markBefore.add(pi);
			}
		}
		if (markBefore.size() > 0) {
			for (int i = 0; i < markBefore.size(); i++) {
				MarkerInfo pi = (MarkerInfo) markBefore.get(i);
				if ((pi.tag != null) && (pi.tag.equals(tag))) {
					pendingPois.remove(pi);
				}
			}
			if (filteredPois != null) {
				filteredPois.clear();
			}
			overlayOptionsMap.remove(tag);
			refreshOverlays();
			result = true;
		}
		return result;
	}

	public void searchPoiFiltered(String query, String city) {
		if (mPoiSearch == null) {
			mPoiSearch = PoiSearch.newInstance();
		}
		mPoiSearch.setOnGetPoiSearchResultListener(new PoiListListener(this,
				city));
		PoiCitySearchOption opt = new PoiCitySearchOption();
		opt.city(city);
		opt.keyword(query);
		mPoiSearch.searchInCity(opt);
	}

	public void setRouteCallback(Function function) {
		routeCallback = function;
	}

	@Override
	public void release() {
		// Native teardown is posted as ReleaseTask with the page. The bitmaps are recycled right
		// away, and afterwards markerOptionsList and overlayOptionsMap are null.
		HtmlPage2 page = getPage();
		getParent();
		AppUtil.getHandler().post(new ReleaseTask(this, page));
		if ((snapshotBitmap != null) && (snapshotBitmap.isRecycled() == false)) {
			snapshotBitmap.recycle();
			snapshotBitmap = null;
		}
		if (markerOptionsList != null) {
			for (int i = 0; i < markerOptionsList.size(); i++) {
				MarkerOptions options = (MarkerOptions) markerOptionsList
						.get(i);
				if (options.getIcon() != null) {
					options.getIcon().recycle();
				}
			}
		}
		markerOptionsList = null;
		if (overlayOptionsMap != null) {
			overlayOptionsMap.clear();
			overlayOptionsMap = null;
		}
		defaultMarkerIcon = null;
		lastLocation = null;
	}

	public void queueGeoResult(String title, String query) {
		MarkerInfo pendingLabel = new MarkerInfo();
		pendingLabel.title = title;
		pendingLabel.query = query;
		pendingLabel.searchType = SearchType.Search_GetGeoResult;
		addPendingTask(pendingLabel);
		startPendingSearch();
	}

	public void setGeoCallback(Function function) {
		geoCallback = function;
	}

	/**
	 * Rebuilds everything drawn on the map from the current data. It does nothing until
	 * initialized is set by refreshMap. Any exception is printed and the redraw stops at that
	 * point.
	 */
	public void refreshOverlays() {
		if (!initialized) {
			return;
		}

		try {
			Activity activity = (Activity) GaeaManager.appContext;
			View view = activity.getWindow().peekDecorView();
			// Only when the window is attached: the screen height and both canvases are resized to
			// the host view, the soft keyboard is hidden and the page's busy flag is cleared.
			if (view != null) {
				IBinder windowToken = view.getWindowToken();
				if (windowToken != null) {
					AppConfig2.getInstance().setScreenHeight(
							getPage().getHostView().getHeight());
					GaeaManager
							.getInstance()
							.selectCanvas(null, 2)
							.setSize(AppConfig2.getInstance().screenWidth,
									getPage().getHostView().getHeight());
					if (GaeaManager.getOverlayCanvas() != null) {
						GaeaManager
								.getOverlayCanvas()
								.setSize(AppConfig2.getInstance().screenWidth,
										getPage().getHostView().getHeight());
					}
					InputMethodManager inputMethodManager = (InputMethodManager) activity
							.getSystemService("input_method");
					inputMethodManager.hideSoftInputFromWindow(
							windowToken, 0);
					getPage().busy = false;
				}
			}
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}
			if (mapView != null && markerOptionsList.size() > 0) {
				markerOptionsList.clear();
				baiduMap.clear();
			}
			// With no markers, the map is cleared and the route and POI overlays are re-added.
			// Each overlay in turn becomes the marker-click listener and zooms to its span, so the
			// last non-null one in this order decides both. Tagged lines and polygons are not
			// drawn in this branch.
			if (pendingPois.size() <= 0) {// 地图无标注
				this.selectedIndex = -1;
				baiduMap.clear();// 清除地图上的所有元素
				if (drivingOverlay != null) {
					baiduMap.setOnMarkerClickListener(drivingOverlay);
					drivingOverlay.addToMap();
					drivingOverlay.zoomToSpan();
				}
				if (transitOverlay != null) {
					baiduMap.setOnMarkerClickListener(transitOverlay);
					transitOverlay.addToMap();
					transitOverlay.zoomToSpan();
				}
				if (walkingOverlay != null) {
					baiduMap.setOnMarkerClickListener(walkingOverlay);
					walkingOverlay.addToMap();
					walkingOverlay.zoomToSpan();
				}
				if (busLineOverlay != null) {
					baiduMap.setOnMarkerClickListener(busLineOverlay);
					busLineOverlay.addToMap();
					busLineOverlay.zoomToSpan();
				}
				if (poiOverlayB != null) {
					baiduMap.setOnMarkerClickListener(poiOverlayB);
					poiOverlayB.addToMap();
					poiOverlayB.zoomToSpan();
				}
				if (poiOverlayA != null) {
					baiduMap.setOnMarkerClickListener(poiOverlayA);
					poiOverlayA.addToMap();
					poiOverlayA.zoomToSpan();
				}
				if (centerMarkerOptions != null) {
					baiduMap.addOverlay(centerMarkerOptions);
				}
			} else {// 地图上有标注
				// Rebuilds the options from visible markers with non-negative coordinates. A
				// marker whose icon fails to load is skipped.
				for (int i = 0; i < pendingPois.size(); i++) {
					MarkerInfo pi = (MarkerInfo) pendingPois.get(i);
					if (!(pi.visible))
						continue;
					if (!(pi.latitude >= 0)) {
						continue;
					}
					if (!(pi.longitude >= 0)) {
						continue;
					}
					LatLng pointLl = new LatLng(pi.latitude, pi.longitude);
					BitmapDescriptor icon = null;
					if ((pi.iconPath != null) && (pi.iconPath.length() > 0)) {
						try {
							icon = BitmapDescriptorFactory.fromPath(FileUtil
									.getFilePath(pi.iconPath));
						} catch (Exception e) {
							icon = null;
						}
					} else {
						icon = defaultMarkerIcon;
					}

					if (icon != null) {
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.position(pointLl);
						markerOptions.draggable(pi.draggable);
						markerOptions.icon(icon);
						markerOptions.title(pi.title);
						markerOptions.zIndex(i);
						markerOptionsList.add(markerOptions);
					}
				}
				// 刷新地图
				if ((mapView != null) && (baiduMap != null)) {
					// Drawing order after the clear: centre marker, markers, tagged lines and
					// polygons, then route and POI overlays, the last of which again takes marker
					// clicks and the final zoom.
					baiduMap.clear();
					if (centerMarkerOptions != null) {
						baiduMap.addOverlay(centerMarkerOptions);
					}
					for (int i = 0; i < markerOptionsList.size(); i++) {
						baiduMap.addOverlay((MarkerOptions) markerOptionsList
								.get(i));
					}
					for (Iterator iter = overlayOptionsMap.entrySet().iterator(); iter
							.hasNext();) {
						Map.Entry element = (Map.Entry) iter.next();
						OverlayOptions value = (OverlayOptions) element
								.getValue();
						if (value != null) {
							baiduMap.addOverlay(value);
						}
					}
					if (drivingOverlay != null) {
						baiduMap.setOnMarkerClickListener(drivingOverlay);
						drivingOverlay.addToMap();
						drivingOverlay.zoomToSpan();
					}
					if (transitOverlay != null) {
						baiduMap.setOnMarkerClickListener(transitOverlay);
						transitOverlay.addToMap();
						transitOverlay.zoomToSpan();
					}
					if (walkingOverlay != null) {
						baiduMap.setOnMarkerClickListener(walkingOverlay);
						walkingOverlay.addToMap();
						walkingOverlay.zoomToSpan();
					}
					if (busLineOverlay != null) {
						baiduMap.setOnMarkerClickListener(busLineOverlay);
						busLineOverlay.addToMap();
						busLineOverlay.zoomToSpan();
					}
					if (poiOverlayB != null) {
						baiduMap.setOnMarkerClickListener(poiOverlayB);
						poiOverlayB.addToMap();
						poiOverlayB.zoomToSpan();
					}
					if (poiOverlayA != null) {
						baiduMap.setOnMarkerClickListener(poiOverlayA);
						poiOverlayA.addToMap();
						poiOverlayA.zoomToSpan();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Results go to GeoAddressListener, which receives both the keyword and the city.
	 */
	public void searchPoiGeoInCity(String query, String city) {
		if (mPoiSearch == null) {
			mPoiSearch = PoiSearch.newInstance();
		}
		mPoiSearch.setOnGetPoiSearchResultListener(new GeoAddressListener(this,
				query, city));
		PoiCitySearchOption opt = new PoiCitySearchOption();
		opt.city(city);
		opt.keyword(query);
		mPoiSearch.searchInCity(opt);
	}

	/**
	 * name is the keyword and desc the city when the task is dispatched.
	 */
	public void queueGeoMarkByName(String name, String desc) {
		MarkerInfo pendingLabel = new MarkerInfo();
		pendingLabel.title = name;
		pendingLabel.query = desc;
		pendingLabel.searchType = SearchType.Search_AddGeoMarkByName;
		addPendingTask(pendingLabel);
		startPendingSearch();
	}

	public boolean isCenterFixed() {
		return centerFixed;
	}

	/**
	 * Results go to SinglePoiListener with the keyword and city.
	 */
	public void searchGeoByName(String query, String city) {
		if (mPoiSearch == null) {
			mPoiSearch = PoiSearch.newInstance();
		}
		mPoiSearch.setOnGetPoiSearchResultListener(new SinglePoiListener(this,
				query, city));
		PoiCitySearchOption opt = new PoiCitySearchOption();
		opt.city(city);
		opt.keyword(query);
		mPoiSearch.searchInCity(opt);
	}

	/**
	 * The points are the markers tagged with id, in list order. With none, nothing changes.
	 * Otherwise the id's entry is replaced and the map redrawn.
	 */
	public void applyLineOverlay(String id, String style) {
		filteredPois.clear();
		for (Iterator iter = pendingPois.iterator(); iter.hasNext();) {
			MarkerInfo pi = (MarkerInfo) iter.next();
			if ((pi.tag != null) && (pi.tag.equals(id))) {
				filteredPois.add(pi);
			}
		}
		if (filteredPois.size() > 0) {
			OverlayOptions overlayOptions = buildPolyline(filteredPois, style);
			if (overlayOptions != null) {
				overlayOptionsMap.put(id, overlayOptions);
			}
			refreshOverlays();
		}
	}

	public void onClose() {
		// Stops location updates and unregisters the view from the page manager before the data is
		// dropped.
		if (this.locationClient != null) {
			locationClient.stop();
			locationClient = null;
		}
		PageManager pm = (PageManager) (MessageDispatcher.getInstance().getPageManager(0));
		pm.removeOverlayView(this);
		if ((pendingPois != null) && (!pendingPois.isEmpty())) {
			this.pendingPois.clear();
		}
		// pendingTasks is set to null only when it held tasks; an empty queue stays allocated.
		if ((pendingTasks != null) && (!pendingTasks.isEmpty())) {
			this.pendingTasks.clear();
			pendingTasks = null;
		}
		if (markerOptionsList != null) {
			for (int i = 0; i < markerOptionsList.size(); i++) {
				MarkerOptions options = (MarkerOptions) markerOptionsList
						.get(i);
				if (options.getIcon() != null) {
					options.getIcon().recycle();
				}
			}
		}
		markerOptionsList = null;
		if (overlayOptionsMap != null) {
			overlayOptionsMap.clear();
			overlayOptionsMap = null;
		}
		// Each search object is destroyed and nulled, so the lazy checks above create a new one if
		// a search is requested later.
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
			mPoiSearch = null;
		}
		if (mRoutePlanSearch != null) {
			mRoutePlanSearch.destroy();
			mRoutePlanSearch = null;
		}
		if (mBusLineSearch != null) {
			mBusLineSearch.destroy();
			mBusLineSearch = null;
		}
		if (mGeoCoder != null) {
			mGeoCoder.destroy();
			mGeoCoder = null;
		}
	}
	
	/**
	 * Like applyLineOverlay, but stores a polygon for the tagged markers.
	 */
	public void applyPolygonOverlay(String id, String style) {
		filteredPois.clear();
		for (Iterator iter = pendingPois.iterator(); iter.hasNext();) {
			MarkerInfo pi = (MarkerInfo) iter.next();
			if ((pi.tag != null) && (pi.tag.equals(id))) {
				filteredPois.add(pi);
			}
		}
		if (filteredPois.size() > 0) {
			OverlayOptions overlayOptions = buildPolygon(filteredPois, style);
			if (overlayOptions != null) {
				overlayOptionsMap.put(id, overlayOptions);
			}
			refreshOverlays();
		}
	}

	/**
	 * Leaves route, POI and tagged overlays in place; refreshOverlays then redraws them without
	 * markers.
	 */
	public void clearPendingPois() {
		if (pendingPois != null) {
			pendingPois.clear();
		}
		refreshOverlays();
	}

	/**
	 * The bus-line listener is attached before the POI search for busName in city is issued. The
	 * POI results go to BusPoiListener with the city.
	 */
	public void searchBusLine(String city, String busName) {
		// 搜索
		if (mBusLineSearch == null) {
			mBusLineSearch = BusLineSearch.newInstance();
		}
		mBusLineSearch.setOnGetBusLineSearchResultListener(new BusLineListener(
				this));
		if (mPoiSearch == null) {
			mPoiSearch = PoiSearch.newInstance();
		}
		mPoiSearch.setOnGetPoiSearchResultListener(new BusPoiListener(this,
				city));
		mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city)
				.keyword(busName));

	}

	/**
	 * An index out of range falls back to the first marker: with 3 markers and selectedIndex 5,
	 * marker 0 is returned. Returns null only when there are no markers.
	 */
	public MarkerInfo getSelectedPoi() {
		if ((pendingPois.size() > 0) && (selectedIndex >= 0)
				&& selectedIndex < pendingPois.size()) {
			return (MarkerInfo) pendingPois.get(selectedIndex);
		} else if (pendingPois.size() > 0) {
			return (MarkerInfo) pendingPois.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Unparseable coordinates become 0. The address arrives through ReverseGeoCodeListener.
	 */
	public void reverseGeocode(String lat, String lng) {
		if (mGeoCoder == null) {
			mGeoCoder = GeoCoder.newInstance();
		}
		mGeoCoder.setOnGetGeoCodeResultListener(new ReverseGeoCodeListener(this));
		double realLat = AppUtil.parseDouble(lat, 0);
		double realLng = AppUtil.parseDouble(lng, 0);
		LatLng ptCenter = new LatLng(realLat, realLng);
		mGeoCoder.reverseGeoCode((new ReverseGeoCodeOption())
				.location(ptCenter));
	}
	public Function getMapStatusCallback() {
		return mapStatusCallback;
	}
	public Function getMarkerCallback() {
		return markerCallback;
	}
	public Function getPoiCallback() {
		return poiCallback;
	}
	public Function getRouteCallback() {
		return routeCallback;
	}
	public Function getGeoCallback() {
		return geoCallback;
	}
	/**
	 * Removes every marker with a non-empty tag and clears all line and polygon options. When no
	 * marker is tagged it returns false and the overlays stay.
	 */
	public boolean removeMarkersWithTag() {
		boolean result = false;
		ArrayList markBefore = new ArrayList();
		for (int i = 0; i < pendingPois.size(); i++) {
			MarkerInfo pi = (MarkerInfo) pendingPois.get(i);
			if ((pi.tag != null) && (pi.tag.length() > 0)) {
				markBefore.add(pi);
			}
		}
		if (markBefore.size() > 0) {
			for (int i = 0; i < markBefore.size(); i++) {
				MarkerInfo pi = (MarkerInfo) markBefore.get(i);
				if ((pi.tag != null) && (pi.tag.length() > 0)) {
					pendingPois.remove(pi);
				}
			}
			if (filteredPois != null) {
				filteredPois.clear();
			}
			if (overlayOptionsMap != null) {
				overlayOptionsMap.clear();
			}
			refreshOverlays();
			result = true;
		}
		return result;
	}

	/**
	 * Drops the map's markers, overlays and searches, as closing the page does.
	 */
	public void clearData() {
		onClose();
	}

	/**
	 * Hides the info popup of the marker last tapped.
	 */
	public void hidePopup() {
		if (popView != null) {
			popView.setVisibility(View.GONE);
		}
	}

	/** Opens a marker's click link from the map view. */
	void doPopupClick(String url) {
		// Uses the node's own target. A null item opens nothing.
		AttrItem item = createLink(url, "", "", targetCode);
		if (item != null) {
			getPage().openLink(item, this, false, hostContext);
		}
	}

	/**
	 * Keeps the map's new centre and zoom; once the change has finished the page's status
	 * callback is told them (latitude, longitude, zoom).
	 */
	void mapStatusChange(MapStatus status, boolean finished) {
		if (status.target != null) {
			centerLat = status.target.latitude;
			centerLng = status.target.longitude;
		}
		// The zoom is truncated, so 15.7 is stored as 15.
		zoomLevel = (int) status.zoom;
		HtmlPage2 page = getPage();
		if (finished && mapStatusCallback != null && page != null && page.jsScript != null) {
			page.jsScript.callJSFunction(mapStatusCallback, new Object[] { centerLat, centerLng, zoomLevel });
		}
	}

	/** Closes the marker's info popup, as {@link #hidePopup}. */
	@Override
	public void dismiss() {
		hidePopup();
	}
}
