/*
 * Embeds a map from the map SDK in an HTML-rendered page and keeps its markers and polylines in
 * step with page data. initWithParent builds the marker lists from the node's child elements and
 * registers the view with the page manager. bindMapView then attaches the SDK MapView and
 * registers this object as its listener. Each onDraw either shows the live map through
 * showMap/showLayout or paints a bitmap snapshot of it. POI and geocode searches hand their
 * results to listener classes that receive this view. release and clearData null the shared lists,
 * so later refresh calls return early.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.b;
import com.amap.api.maps2d.c;
import com.amap.api.maps2d.d;
import com.welmerex.gaea.client.base.GaeaManager;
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
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.activity.MarkerInfo;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.Function;

public class GaodeMapView extends HtmlView2 implements b, c, d, com.amap.api.maps2d.e, MapViewHolder
{
  /**
   * Static reference that each constructor call overwrites, so it holds the most recently built
   * view.
   */
  private static GaodeMapView instance;
  public HtmlPage2 mapPage;
  /**
   * pois holds markers that have coordinates and is what redrawOverlays draws. nameOnlyPois holds
   * child entries that lacked coordinates but had both a title and a city.
   */
  public ArrayList pois;
  public ArrayList nameOnlyPois;
  public MapView mapView;
  public com.amap.api.maps2d.a_2 aMap;
  public Location location;
  public int zoomLevel = 13;
  public boolean satellite = false;
  /**
   * -1 marks an unset center. centerMap uses these only when both are >= 0, so any negative value
   * makes it fall back to location or the first POI.
   */
  public double latitude = -1;
  public double longitude = -1;
  /**
   * Fallback marker icon built from a drawable in initWithParent. It is null before that runs.
   */
  com.amap.api.maps2d.a.a_2 markerIcon;
  /**
   * One entry per marker that redrawOverlays added, in pois order with hidden or
   * negative-coordinate entries skipped. addPoi, removePoi and refresh cast an element and call
   * a() on it.
   */
  private List overlays = new ArrayList();
  /**
   * Both maps are keyed by group name. addPoiGroup fills them together, and removeGroup expects
   * every key in routeOverlays to also exist in poiCache.
   */
  HashMap routeOverlays = new HashMap();
  HashMap poiCache = new HashMap();

  private Function selectCallback;
  private Function infoClickCallback;
  private Function naviCallback;
  private Function dragCallback;
  /**
   * Set true only when the center attribute parses to two values other than -1, or through
   * setLoaded2. isLoaded reports it. It is separate from the inherited loaded flag that onDraw
   * uses.
   */
  private boolean loaded2 = false;
  private String apiKey;
  /**
   * The MapView is drawn into mapCanvas on every onDraw. onDraw paints mapBitmap in place of the
   * live map when the page is keyboard-shown, animating, in the active tab or force-redrawn.
   */
  private Bitmap mapBitmap;
  private Canvas mapCanvas;
  private View popView;
  private TextView popTitle;
  private ImageButton navigationButton;
  private TextView popDescription;
  /**
   * Holds the value styleSheet.getBackgroundColor returns in showMap. That value is fed back as
   * the default on the next call.
   */
  private int defaultWidth = ColorDefaults.BACKGROUND_COLOR;
  /**
   * -1 means no selection. getSelectedPoi indexes pois with this value, while addPoi, removePoi
   * and refresh index overlays with it.
   */
  public int selectedIndex = -1;
  private int lineColor = ColorDefaults.LINE_COLOR;
  private int lineWidth = 2;

  public GaodeMapView(HtmlNode node) {
    super(node);
    // -1 placeholders until getDefaultStyle writes the measured width and height.
    this.offset = new Size(-1, -1);
    instance = this;
    this.mapBitmap = null;
    this.mapCanvas = null;
    loadConfig();
  }

  /**
   * The center attribute is read as "lat,lng". For example, "30.5,114.3" sets latitude 30.5 and
   * longitude 114.3 and marks loaded2. "30.5,abc" leaves latitude at 30.5 but longitude at -1, so
   * loaded2 stays false. Text without exactly one comma is ignored.
   */
  private void loadConfig() {
    AttrMap attrs = getAttributes();
    this.apiKey = attrs.getString(317, "");
    String mapType = attrs.getString(733, "normal");
    this.id = attrs.getString(228, "");
    this.name = attrs.getString(200, "");
    this.zoomLevel = attrs.getInt(734, this.zoomLevel);
    // The comparison ignores case. Any map type other than "satellite" leaves satellite false.
    if (mapType.equalsIgnoreCase("satellite")) {
      this.satellite = true;
    }

    String center = attrs.getString(738, "");
    if (center.length() > 0) {
      String[] parts = center.split(",");
      if (parts.length == 2)
        try {
          this.latitude = Double.parseDouble(parts[0]);
          this.longitude = Double.parseDouble(parts[1]);
          if ((this.latitude != -1.0) && (this.longitude != -1.0))
            setLoaded2(true);
        } catch (NumberFormatException e) {
        }
    }
  }

  /**
   * The show task is posted to the main handler once. initialized blocks repeats until onDetached
   * clears it, and the layout step runs whenever isPageReady is false.
   */
  private void showMap() {
    if (!this.initialized) {
      AppUtil.mainHandler.post(new GaodeMapShowTask(this));

      this.initialized = true;
    }

    if (!isPageReady()) {
      this.defaultWidth = this.styleSheet.getBackgroundColor(this.defaultWidth, false);
      showLayout();
    }
  }

  /**
   * Places the view at menuPos, the rect recorded by the last onDraw. It then unhides the page's
   * map view and asks GaeaManager to lay out the page with those bounds.
   */
  private void showLayout() {
    AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
        this.menuPos.width, this.menuPos.height, this.menuPos.x, this.menuPos.y);
    getPage().getPageView().setGmapViewHide(false);
    GaeaManager.getInstance().layoutPage(layoutParams, getPage());
  }

  /**
   * True only when the top page of the current stack is some other page. For an HtmlPage, all of
   * its left, main and right pages must be non-null and different from mapPage. It returns false
   * when there is no page manager, stack or current page.
   */
  private boolean isPageReady() {
    boolean ready = false;
    PageManager pageManager = (PageManager) MessageDispatcher
        .getInstance().getModule(0);
    if (pageManager != null) {
      PageStack stack = pageManager.currentStack();
      if (stack != null) {
        HtmlPage2 currentPage = stack.getCurrentPage();
        if ((currentPage instanceof HtmlPage)) {
          if ((currentPage.leftPage != null)
              && (currentPage.leftPage != this.mapPage)
              && (currentPage.mainPage != null)
              && (currentPage.mainPage != this.mapPage)
              && (currentPage.rightPage != null)
              && (currentPage.rightPage != this.mapPage))
            ready = true;
        } else
          if ((currentPage != null) && (currentPage != this.mapPage)) {
            ready = true;
          }
      }
    }

    return ready;
  }

  /**
   * Picks the center in priority order: the explicit latitude/longitude when both are >= 0, then
   * the current location, then the first POI. For example, latitude 30 with longitude -1 skips to
   * location. Nothing moves when no source applies or mapView is unbound, and exceptions from aMap
   * are swallowed.
   */
  private void centerMap() {
    com.amap.api.maps2d.a.c center = null;
    if ((this.latitude >= 0.0D) && (this.longitude >= 0.0D))
      center = new com.amap.api.maps2d.a.c(this.latitude, this.longitude);
    else if (this.location != null) {
      center = new com.amap.api.maps2d.a.c(this.location.getLatitude(),
          this.location.getLongitude());
    } else if ((this.pois.size() > 0) && (this.pois.get(0) != null))
      center = new com.amap.api.maps2d.a.c(
          ((MarkerInfo) this.pois.get(0)).latitude,
          ((MarkerInfo) this.pois.get(0)).longitude);

    if ((center != null) && (this.mapView != null))
      try {
        this.aMap.b(com.amap.api.maps2d.g.a(center));
      } catch (Exception e) {
      }
  }

  public Function getSelectCallback() {
    return this.selectCallback;
  }

  public Function getInfoClickCallback() {
    return this.infoClickCallback;
  }

  public Function getNaviCallback() {
    return this.naviCallback;
  }

  public Function getDragCallback() {
    return this.dragCallback;
  }

  /**
   * Empties both group maps and redraws. redrawOverlays adds markers only for pois, so no group
   * polyline or group marker is re-added.
   */
  public void clearAll() {
    this.routeOverlays.clear();
    this.poiCache.clear();
    redrawOverlays();
  }

  /**
   * Rebuilds overlays from pois. It calls aMap.b() and sets a location style with a translucent
   * blue fill (alpha 100) and width 1.0 before adding markers. aMap must already be bound.
   */
  public void redrawOverlays() {
    this.overlays.clear();
    this.aMap.b();

    com.amap.api.maps2d.a.f locationStyle = new com.amap.api.maps2d.a.f();
    locationStyle.a(-16777216);
    locationStyle.b(Color.argb(100, 0, 0, 180));
    locationStyle.a(1.0F);
    this.aMap.a(locationStyle);

    this.aMap.a(true);
    Iterator iterator = this.pois.iterator();
    while (iterator.hasNext()) {
      MarkerInfo poi = (MarkerInfo) iterator.next();
      // Only visible entries whose coordinates are both >= 0 get a marker.
      if ((poi.visible) && (poi.latitude >= 0.0D)
          && (poi.longitude >= 0.0D)) {
        com.amap.api.maps2d.a.e markerOptions = new com.amap.api.maps2d.a.e();
        markerOptions.a(new com.amap.api.maps2d.a.c(poi.latitude, poi.longitude));
        markerOptions.a(poi.title).b(poi.address);
        markerOptions.a(true);

        com.amap.api.maps2d.a.a_2 icon = null;
        // An entry with an empty or null iconPath gets no icon on its options. A custom path that
        // fails to decode falls back to markerIcon.
        if ((poi.iconPath != null) && (poi.iconPath.length() > 0)) {
          icon = null;
          try {
            icon = com.amap.api.maps2d.a.b.a(FileUtil.decodeBitmap(poi.iconPath));
          } catch (Exception e) {
          }
          // fall back to the default marker when the custom icon cannot be loaded
          if (icon == null)
            icon = this.markerIcon;
        }

        if (icon != null) {
          markerOptions.a(icon);
        }

        // The object returned for each marker is kept so later code can select it by index.
        this.overlays.add(this.aMap.a(markerOptions));
      }
    }
  }

  @Override
  public void onDetached() {
    // Clearing initialized makes the next showMap post the show task again.
    this.initialized = false;
    GaeaManager.getInstance().setPageEnabled(false, getPage());
  }

  /**
   * Dimension 0 yields the width, 1 the height, and anything else 0. Each result is also cached in
   * offset.
   */
  @Override
  public int getDefaultStyle(int dimension, Context context) {
    int size = 0;
    switch (dimension) {
    default:
      break;
    case 0:
      int styleWidth = this.styleSheet.getWidth(
          AppConfig2.getInstance().screenWidth, -1);

      // A positive stylesheet width wins. Otherwise the screen width is reduced by a
      // PullRefreshContainer parent's horizontal padding, looking one level past a CheckableNode.
      // For example, 720 minus padding 10 and 10 gives 700.
      if (styleWidth > 0)
        this.offset.width = styleWidth;
      else {
        this.offset.width = (AppConfig2.getInstance().screenWidth);
        HtmlView2 parentView = getParent();
        if ((parentView instanceof CheckableNode))
          parentView = parentView.getParent();
        if ((parentView != null)
            && ((parentView instanceof PullRefreshContainer))) {
          PullRefreshContainer container = (PullRefreshContainer) parentView;
          this.offset.width -= container.padding.left
              + container.padding.right;
        }
      }
      size = this.offset.width;
      break;
    case 1:
      int styleHeight = this.styleSheet.getHeight(0, -1);
      if (styleHeight > 0)
        this.offset.height = styleHeight;
      else {
        // Same rule for height, starting from getAvailableHeight(false) and subtracting top and
        // bottom padding.
        this.offset.height = getAvailableHeight(false);
        HtmlView2 parentView = getParent();
        if ((parentView instanceof CheckableNode))
          parentView = parentView.getParent();
        if ((parentView != null)
            && ((parentView instanceof PullRefreshContainer))) {
          PullRefreshContainer container = (PullRefreshContainer) parentView;
          this.offset.height -= container.padding.top
              + container.padding.bottom;
        }
      }
      size = this.offset.height;
    }

    return size;
  }

  /**
   * Negative values make centerMap fall back to location or the first POI.
   */
  public void setLatLng(double latitude, double longitude) {
    this.longitude = longitude;
    this.latitude = latitude;
    centerMap();
  }

  @Override
  public void onLayout(int x, int y, int availableWidth,
      int availableHeight, Context context) {
    super.onLayout(x, y, availableWidth, availableHeight, context);
  }

  /**
   * context must be an Activity because of the cast. The pop-up fields stay null until this runs,
   * which is why hidePopup checks popView.
   */
  public void initPopView(Context context) {
    this.popView = ((Activity) context)
        .getLayoutInflater()
        .inflate(
            AppUtil.getResourceId(context, "R.layout.exmobi_gmap_popview"),
            null);

    this.popTitle = ((TextView) this.popView
        .findViewById(AppUtil.getResourceId(context,
            "R.id.exmobi_map_pop_title")));
    this.navigationButton = ((ImageButton) this.popView
        .findViewById(AppUtil.getResourceId(context,
            "R.id.exmobi_navigation_btn")));
    this.popDescription = ((TextView) this.popView
        .findViewById(AppUtil
            .getResourceId(context,
                "R.id.exmobi_map_pop_description")));
  }

  public void bindMapView(MapView mapView) {
    this.mapView = mapView;
    // aMap is taken from the first bound MapView only. A later call with another MapView keeps the
    // earlier aMap.
    if (this.aMap == null) {
      this.aMap = mapView.d();
    }

    // The same object is registered once under each of the four listener interfaces it implements.
    this.aMap.a((d) this);
    this.aMap.a((com.amap.api.maps2d.e) this);
    this.aMap.a((c) this);
    this.aMap.a((b) this);

    this.aMap.a().a(false);
  }

  /**
   * Records rect for showLayout, then returns until a MapView is bound. The snapshot bitmap is
   * created once, on the first bound draw.
   */
  @Override
  public void onDraw(Painter painter, Rect2 rect,
      Context context, Callback callback) {
    this.menuPos.set(rect);
    if (this.mapView == null)
      return;
    if (!this.loaded) {
      try {
        // ARGB_8888 needs 4 bytes per pixel, so an 800x600 rect needs 1,920,000 bytes. On
        // OutOfMemoryError it retries at a quarter of each side (200x150). If both attempts fail,
        // mapBitmap stays null and loaded is still set, so no later attempt is made.
        this.mapBitmap = Bitmap.createBitmap(rect.width,
            rect.height, Bitmap.Config.ARGB_8888);
        this.mapCanvas = new Canvas(this.mapBitmap);
      } catch (OutOfMemoryError e) {
        // retry with a quarter-size snapshot
        try {
          this.mapBitmap = Bitmap.createBitmap(rect.width / 4,
              rect.height / 4, Bitmap.Config.ARGB_8888);
          this.mapCanvas = new Canvas(this.mapBitmap);
        } catch (OutOfMemoryError e2) {
        }
        e.printStackTrace();
      }

      this.loaded = true;
    }

    if (this.mapCanvas != null)
      this.mapView.draw(this.mapCanvas);
    HtmlPage2 page = getPage();
    boolean htmlPageInFront = ((PageManager) MessageDispatcher.getInstance()
        .getModule(0)).currentStack().getCurrentPage() instanceof HtmlPage;
    if ((htmlPageInFront) || (page.isPopup)) {
      htmlPageInFront = false;
    }
    // The live map is shown when the keyboard is hidden, the view is not in the active tab, no
    // forced redraw is pending and the page is not animating, or whenever no snapshot exists.
    // Otherwise the view detaches, clearing initialized, and paints the snapshot into rect.
    if (((!page.keyboardShown) && (!isInActiveTab())
        && (!callback.forceRedraw) && (!page.animating))
        || (this.mapBitmap == null)) {
      showMap();
    } else {
      onDetached();
      painter.drawBitmap(this.mapBitmap, rect);
    }
  }

  /**
   * An existing selection is kept. Only when nothing is selected and at least one marker was drawn
   * does the first overlay get selected.
   */
  public void addPoi(MarkerInfo poi) {
    this.pois.add(poi);
    redrawOverlays();

    if ((this.selectedIndex != -1) || (this.mapView == null)
        || (this.overlays.size() <= 0))
      return;
    this.selectedIndex = 0;
    ((com.amap.api.maps2d.a.d) this.overlays
        .get(this.selectedIndex)).a();
  }

  @Override
  public void initWithParent(HtmlView2 parent, Context context) {
    super.initWithParent(parent, context);
    // Line color and width are read here for the polylines drawn by addPoiGroup and removeGroup.
    this.lineColor = this.styleSheet
        .getLineColor(ColorDefaults.LINE_COLOR);
    this.lineWidth = this.styleSheet.getLineWidth(2);

    // Marks the page as hosting a map, sets the static map engine, registers as an overlay view
    // with the page manager and flags a CheckableNode parent.
    getPage().activityClass = GaodeMapActivity.class;
    HtmlPage2.mapEngine = MapEngine.GaoDeMap;
    ((PageManager) MessageDispatcher.getInstance().getModule(0))
        .addOverlayView(this);
    this.mapPage = getPage();
    this.mapPage.getMapViews().add(this);
    this.mapPage.hasMapView = true;
    HtmlView2 parentView = getParent();
    if ((parentView instanceof CheckableNode)) {
      ((CheckableNode) parentView).containsMapView = true;
    }

    this.markerIcon = com.amap.api.maps2d.a.b.a(AppUtil.getResourceId(
        GaeaManager.appContext,
        "R.drawable.exmobi_map_marker"));

    // Existing lists are cleared rather than replaced, so repeated initialisation does not
    // duplicate entries.
    if (this.pois == null)
      this.pois = new ArrayList();
    else
      this.pois.clear();

    if (this.nameOnlyPois == null)
      this.nameOnlyPois = new ArrayList();
    else
      this.nameOnlyPois.clear();

    int childCount = this.node.childCount();

    if (childCount <= 0) {
      return;
    }
    // Each child becomes one MarkerInfo. If longitude fails to parse, latitude is not parsed
    // either.
    for (int j = 0; j < childCount; j++) {
      MarkerInfo poi = new MarkerInfo();
      HtmlNode child = this.node.getChild(j);
      poi.id = child.attributes.getString(228, "");
      poi.city = child.attributes.getString(763, "");
      try {
        poi.longitude = Double
            .parseDouble(child.attributes.getString(735, "-1"));
        poi.latitude = Double
            .parseDouble(child.attributes.getString(736, "-1"));
      } catch (NumberFormatException e) {
      }
      poi.title = child.attributes.getString(200, "");
      poi.address = child.attributes.getString(737, "");
      // points without coordinates are kept for a later name/city lookup
      if ((poi.latitude == -1.0D) || (poi.longitude == -1.0D)) {
        // Entries without coordinates are dropped entirely unless they have both a title and a
        // city. A dropped entry skips the icon, highlight and popup reads below.
        if ((poi.title.length() <= 0)
            || (poi.city.length() <= 0))
          continue;
        this.nameOnlyPois.add(poi);
      } else {
        this.pois.add(poi);
      }
      // These fields are set after the object is added to a list. The list holds the same
      // reference, so it sees the values.
      poi.iconPath = child.attributes.getString(258, "");
      poi.highlight = child.attributes.getString(773, "");

      poi.popup = child.attributes.getString(774, "");
    }
  }

  /**
   * index ends as the position removed, or -1 when no id matched. The removed slot may then be
   * reselected as index 0.
   */
  public void removePoi(String poiId) {
    // Only the first entry whose id matches is removed. Ids default to "", so an empty poiId
    // matches the first child without an id.
    int count = this.pois.size();
    int index = 0;
    while (true) {
      if (index >= count) {
        index = -1;
        break;
      }
      MarkerInfo poi = (MarkerInfo) this.pois.get(index);
      if (poi.id.equals(poiId)) {
        this.pois.remove(poi);
        break;
      }
      index++;
    }

    // Redraws even when nothing was removed.
    redrawOverlays();
    // When nothing is selected (-1) and no id matches (index -1), the condition holds and the
    // first overlay becomes selected.
    if ((this.selectedIndex == index) && (this.mapView != null)
        && (this.overlays.size() > 0)) {
      this.selectedIndex = 0;
      ((com.amap.api.maps2d.a.d) this.overlays
          .get(this.selectedIndex)).a();
    }
  }

  /**
   * Builds a query from keyword and city and sets its options before starting the search.
   * GaodeMapPoiSearchListener receives this view, the query, keyword and city to handle the
   * results.
   */
  public void searchPoi(final String keyword, final String city) {
    com.amap.api.a.b.c query = new com.amap.api.a.b.c(keyword, "",
        city);
    query.a(10);
    query.b(0);
    com.amap.api.a.b.a_2 poiSearch = new com.amap.api.a.b.a_2(
        GaeaManager.getAppContext(), query);
    poiSearch.a(new GaodeMapPoiSearchListener(this, query, keyword, city));

    poiSearch.a();
  }

  /**
   * Storing under an existing group name replaces both the cached points and the stored polyline
   * object.
   */
  public void addPoiGroup(ArrayList points,
      String groupName) {
    this.poiCache.put(groupName, points);
    com.amap.api.maps2d.a.h polylineOptions = new com.amap.api.maps2d.a.h();
    polylineOptions.a((float) this.lineWidth);
    polylineOptions.a(this.lineColor);
    Iterator iterator = points.iterator();
    while (iterator.hasNext()) {
      MarkerInfo poi = (MarkerInfo) iterator
          .next();
      // Every point goes into the polyline, including hidden or negative-coordinate ones. Only the
      // marker below is skipped for those.
      polylineOptions.a(new com.amap.api.maps2d.a.c(poi.latitude, poi.longitude));

      if ((!poi.visible)
          || (poi.latitude < 0.0D)
          || (poi.longitude < 0.0D))
        continue;
      com.amap.api.maps2d.a.e markerOptions = new com.amap.api.maps2d.a.e();
      markerOptions.a(new com.amap.api.maps2d.a.c(poi.latitude, poi.longitude));
      markerOptions.a(poi.title).b(poi.address);
      markerOptions.a(true);

      com.amap.api.maps2d.a.a_2 icon = null;
      if ((poi.iconPath != null) && (poi.iconPath.length() > 0)) {
        icon = null;
        try {
          icon = com.amap.api.maps2d.a.b
              .a(FileUtil.decodeBitmap(poi.iconPath));
        } catch (Exception e) {
        }
        if (icon == null)
          icon = this.markerIcon;
      }

      if (icon != null) {
        markerOptions.a(icon);
      }

      // Group markers are not added to overlays, so selection and refresh ignore them, and
      // redrawOverlays does not re-add them.
      this.aMap.a(markerOptions);
    }

    // removeGroup later reads this polyline object's points through a() to rebuild it.
    this.routeOverlays.put(groupName, this.aMap.a(polylineOptions));
  }

  public void setSelectCallback(Function callback) {
    this.selectCallback = callback;
  }

  @Override
  public void setVisible(boolean visible) {
    this.visible = visible;
    // Hiding detaches the view, so showing it again posts the show task anew.
    if (!visible)
      onDetached();
  }

  /**
   * Same flow as searchPoi, except poiId takes the city position in the query. The listener
   * receives poiId and keyword.
   */
  public void searchPoiReverse(final String keyword, final String poiId) {
    com.amap.api.a.b.c query = new com.amap.api.a.b.c(keyword, "", poiId);
    query.a(10);
    query.b(0);
    com.amap.api.a.b.a_2 poiSearch = new com.amap.api.a.b.a_2(
        GaeaManager.getAppContext(), query);
    poiSearch.a(new GaodeMapPoiSearchReverseListener(this, query, poiId,
        keyword));

    poiSearch.a();
  }

  public void setInfoClickCallback(Function callback) {
    this.infoClickCallback = callback;
  }

  public void refresh() {
    // Returns early before initialisation and after release or clearData has nulled overlays.
    if ((!this.initialized) || (this.overlays == null)) {
      return;
    }

    Activity activity = (Activity) GaeaManager.appContext;

    View decorView = activity.getWindow().peekDecorView();
    // When the keyboard is up and the window has a token, the screen height and both canvases are
    // resized to the page view height. The soft keyboard is then hidden and the flag cleared.
    if ((getPage().keyboardShown) && (decorView != null)
        && (decorView.getWindowToken() != null)) {
      AppConfig2.getInstance().setScreenHeight(
          getPage().getPageView().getHeight());
      GaeaManager.getInstance().selectCanvas(null, 2).setSize(
          AppConfig2.getInstance().screenWidth,
          getPage().getPageView().getHeight());
      if (GaeaManager.getOverlayCanvas() != null)
        GaeaManager.getOverlayCanvas().setSize(
            AppConfig2.getInstance().screenWidth,
            getPage().getPageView().getHeight());
      InputMethodManager inputManager = (InputMethodManager) activity
          .getSystemService("input_method");
      inputManager.hideSoftInputFromWindow(
          decorView.getWindowToken(), 0);
      getPage().keyboardShown = false;
    }

    // Passes 2 for satellite and 1 otherwise, the same values setSatellite uses.
    if (this.satellite)
      this.aMap.a(2);
    else {
      this.aMap.a(1);
    }

    // An empty list resets the selection. Otherwise the first drawn marker is selected, replacing
    // any earlier index.
    if (this.pois.size() <= 0) {
      this.selectedIndex = -1;
    }
    redrawOverlays();
    if ((this.mapView == null) || (this.overlays.size() <= 0)) {
      return;
    }
    this.selectedIndex = 0;
    ((com.amap.api.maps2d.a.d) this.overlays
        .get(this.selectedIndex)).a();
  }

  public void openNavigation(String poiId) {
    // Without a current location, only a toast is shown.
    if (this.location == null) {
      Toast
          .makeText(
              GaeaManager.appContext,
              StringResources.getString(
                  "exmobi_baidumapview_location",
                  GaeaManager.appContext),
              0).show();
    } else {
      int found = 0;
      Iterator iterator = this.pois.iterator();
      while (iterator.hasNext()) {
        MarkerInfo poi = (MarkerInfo) iterator
            .next();
        // Each POI with a matching id and non-negative coordinates starts its own intent.
        if ((!poi.id.equals(poiId))
            || (poi.latitude < 0.0D)
            || (poi.longitude < 0.0D))
          continue;
        found = 1;

        // The URI carries the POI's title, id, latitude and longitude, and setPackage limits the
        // intent to one app. startActivity throws ActivityNotFoundException when no app can handle
        // it, which lands in the catch and shows a toast.
        Intent intent = new Intent(
            "android.intent.action.VIEW",

            Uri.parse("androidamap://navi?sourceApplication=exmobi"
                + "&poiname="
                + poi.title
                + "&poiid="
                + poiId
                + "&lat="
                + poi.latitude
                + "&lon="
                + poi.longitude + "&dev=1" + "&style=2"));

        intent
            .setPackage("com.autonavi.minimap");
        try {
          GaeaManager.appContext
              .startActivity(intent);
          found = 1;
        } catch (Exception e) {
          Toast
              .makeText(
                  GaeaManager.appContext,
                  StringResources
                      .getString(
                          "exmobi_gaodemapview_installgaodemap",
                          GaeaManager.appContext),
                  0).show();
        }
      }

      // Shows the same toast when no POI matched the id.
      if (found == 0)
        Toast
            .makeText(
                GaeaManager.appContext,
                StringResources
                    .getString("exmobi_gaodemapview_installgaodemap",
                        GaeaManager.appContext),
                0).show();
    }
  }

  public void searchRoute(final String cityName, final String position) {
    // cityCode is null when position is empty or not found in the city database.
    String cityCode = getCityCode(position);
    com.amap.api.a.a.b geocodeSearch = new com.amap.api.a.a.b(GaeaManager
        .getAppContext());
    geocodeSearch.a(new GaodeMapGeocodeListener(this, cityName,
        position));

    geocodeSearch.a(new com.amap.api.a.a.a_2(cityName, cityCode));
  }

  public void setNaviCallback(Function callback) {
    this.naviCallback = callback;
  }

  public void setLoaded2(boolean loaded2) {
    this.loaded2 = loaded2;
  }

  /**
   * Redraws pois first. It then rebuilds a fresh polyline and markers for every remaining group
   * from the stored polyline points and cached POIs.
   */
  public void removeGroup(String groupName) {
    HashMap newRouteOverlays = new HashMap();
    redrawOverlays();
    this.routeOverlays.remove(groupName);
    this.poiCache.remove(groupName);

    // rebuild the remaining polylines and their markers
    Iterator groupIterator = this.routeOverlays.keySet()
        .iterator();
    while (groupIterator.hasNext()) {
      String group = (String) groupIterator.next();
      com.amap.api.maps2d.a.h polylineOptions = new com.amap.api.maps2d.a.h();
      polylineOptions.a((float) this.lineWidth);
      polylineOptions.a(this.lineColor);
      // The loop variable is reused, first for the polyline's points and then for the cached
      // MarkerInfo list.
      Object itemIterator = ((com.amap.api.maps2d.a.g) this.routeOverlays
          .get(group)).a().iterator();
      while (((Iterator) itemIterator).hasNext()) {
        com.amap.api.maps2d.a.c point = (com.amap.api.maps2d.a.c) ((Iterator) itemIterator)
            .next();
        polylineOptions.a(point);
      }
      newRouteOverlays.put(group, this.aMap.a(polylineOptions));

      // Relies on each remaining group also being present in poiCache.
      itemIterator = ((ArrayList) this.poiCache.get(group))
          .iterator();
      while (((Iterator) itemIterator).hasNext()) {
        MarkerInfo poi = (MarkerInfo) ((Iterator) itemIterator)
            .next();

        // Only null entries or negative coordinates are skipped here.
        if ((poi == null) || (poi.latitude < 0.0D)
            || (poi.longitude < 0.0D))
          continue;
        com.amap.api.maps2d.a.e markerOptions = new com.amap.api.maps2d.a.e();
        markerOptions.a(new com.amap.api.maps2d.a.c(poi.latitude, poi.longitude));
        markerOptions.a(poi.title).b(poi.address);
        markerOptions.a(true);

        com.amap.api.maps2d.a.a_2 icon = null;
        if ((poi.iconPath != null) && (poi.iconPath.length() > 0)) {
          icon = null;
          try {
            icon = com.amap.api.maps2d.a.b
                .a(FileUtil
                    .decodeBitmap(poi.iconPath));
          } catch (Exception e) {
          }
          if (icon == null)
            icon = this.markerIcon;
        }

        if (icon != null) {
          markerOptions.a(icon);
        }

        this.aMap.a(markerOptions);
      }
    }

    // New objects are collected in a separate map and swapped in after the loop. Putting them into
    // routeOverlays while iterating its key set would throw ConcurrentModificationException.
    this.routeOverlays.clear();
    this.routeOverlays.putAll(newRouteOverlays);
  }

  public void searchRouteReverse(final String poiId, final String keyword) {
    // Here keyword drives the city code and poiId is the first query argument, the reverse of
    // searchRoute.
    String cityCode = getCityCode(keyword);
    com.amap.api.a.a.b geocodeSearch = new com.amap.api.a.a.b(GaeaManager
        .getAppContext());
    geocodeSearch.a(new GaodeMapGeocodeReverseListener(this, keyword,
        poiId));
    com.amap.api.a.a.a_2 geocodeQuery = new com.amap.api.a.a.a_2(poiId, cityCode);
    geocodeSearch.a(geocodeQuery);
  }

  public void setDragCallback(Function callback) {
    this.dragCallback = callback;
  }

  /**
   * Returns null for null or empty input. Every "市" character is removed and the result trimmed,
   * so "上海市 " is looked up as "上海".
   */
  public String getCityCode(String cityName) {
    String cityCode = null;
    if ((cityName == null) || (cityName.length() == 0)) {
      return cityCode;
    }

    cityName = cityName.replaceAll("市", "").trim();

    // The database is copied from assets on the first call. An IOException during the copy returns
    // null.
    String dbPath = AppConfig2.fileRootPath + "data/db/" + "city.db3";
    File dbFile = new File(dbPath);
    // copy the bundled city database on first use
    if (!dbFile.exists()) {
      InputStream in = null;
      OutputStream out = null;
      try {
        in = GaeaManager.appContext.getAssets()
            .open("data/city.s3db");

        out = new FileOutputStream(
            dbFile);
        byte[] buffer = new byte[4096];
        int count;
        // Copies in 4096-byte chunks until read returns 0 or -1.
        while ((count = in.read(
            buffer, 0, buffer.length)) > 0) {
          out.write(buffer, 0, count);
        }
      } catch (IOException e) {
        return cityCode;
      } finally {
        if (in != null)
          try {
            in.close();
          } catch (IOException e) {
          }
        if (out != null)
          try {
            out.close();
          } catch (IOException e) {
          }
      }
    }

    String sql = "select * from city_number where city=?";

    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      // 268435456 = SQLiteDatabase.CREATE_IF_NECESSARY
      db = SQLiteDatabase.openDatabase(
          dbPath, null, 268435456);

      cursor = db.rawQuery(sql, new String[] { cityName });

      // Reads column 1 of the first row and prefixes a missing leading zero, so "10" becomes
      // "010". If the query has no row, getString throws, the catch runs and null is returned.
      if ((cursor != null) && (cursor.getCount() >= 0)) {
        cursor.moveToFirst();
        cityCode = cursor.getString(1);

        if (!cityCode.startsWith("0"))
          cityCode = "0" + cityCode;
      }
    }
    catch (Exception e) {
    }
    finally
    {
      // Errors while closing are ignored.
      try {
        cursor.close();
        db.close();
      } catch (Exception e) {
      }
    }
    return cityCode;
  }

  @Override
  public void release() {
    // Drops the script callbacks so they are no longer held after release.
    this.selectCallback = null;
    this.infoClickCallback = null;
    this.naviCallback = null;
    this.dragCallback = null;

    HtmlPage2 page = getPage();
    HtmlView2 parentView = getParent();
    // A CheckableNode parent gets the tab release task only while its tab is selected. Any other
    // parent always gets the plain release task.
    if ((parentView instanceof CheckableNode)) {
      if (((CheckableNode) parentView).isTabSelected())
        AppUtil.getUiHandler().post(new GaodeMapTabReleaseTask(this, page));
    } else
      AppUtil.getUiHandler().post(new GaodeMapReleaseTask(this, page));

    if ((this.mapBitmap != null) && (!this.mapBitmap.isRecycled())) {
      this.mapBitmap.recycle();
      this.mapBitmap = null;
    }
    this.mapCanvas = null;

    if (this.overlays != null) {
      this.overlays.clear();
      // Nulling overlays makes refresh return early afterwards.
      this.overlays = null;
    }

    if (this.mapView != null) {
      this.mapView.e();
      this.mapView = null;
    }

    this.mapView = null;
    this.location = null;
  }

  /**
   * aMap must be bound before this is called.
   */
  public void setSatellite(boolean satellite) {
    this.satellite = satellite;
    if (satellite)
      this.aMap.a(2);
    else
      this.aMap.a(1);
  }

  public boolean isLoaded() {
    return this.loaded2;
  }

  /**
   * Keeps the list objects and the group maps. It only empties pois and overlays, calls aMap.b()
   * and clears the selection.
   */
  public void clearPois() {
    if (this.pois != null) {
      this.pois.clear();
    }
    if (this.overlays != null) {
      this.overlays.clear();
    }
    this.aMap.b();
    this.selectedIndex = -1;
  }

  @Override
  public void onUnload() {
    super.onUnload();
  }

  public MarkerInfo getSelectedPoi() {
    // Returns null for an empty list or an out-of-range index.
    if ((this.pois.size() > 0) && (this.selectedIndex >= 0)
        && (this.selectedIndex < this.pois.size())) {
      return (MarkerInfo) this.pois
          .get(this.selectedIndex);
    }
    return null;
  }

  public void clearData() {
    ((PageManager) MessageDispatcher.getInstance()
        .getModule(0)).removeOverlayView(this);

    // Lists are nulled only when non-empty, and empty lists are kept. initWithParent recreates any
    // list that is null.
    if ((this.pois != null) && (!this.pois.isEmpty())) {
      this.pois.clear();
      this.pois = null;
    }
    if ((this.nameOnlyPois != null) && (!this.nameOnlyPois.isEmpty())) {
      this.nameOnlyPois.clear();
      this.nameOnlyPois = null;
    }
    if ((this.overlays != null) && (!this.overlays.isEmpty())) {
      this.overlays.clear();
      this.overlays = null;
    }
  }

  /**
   * Hides the info popup of the marker last tapped.
   */
  public void hidePopup() {
    // A no-op until initPopView has run.
    if (this.popView != null) {
      this.popView.setVisibility(View.GONE);
    }
  }
}
