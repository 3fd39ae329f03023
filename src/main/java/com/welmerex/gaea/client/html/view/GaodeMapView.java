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

/**
 * Places an AMap 2D map on an HTML page. It keeps the markers parsed from child nodes, draws named
 * polyline groups, and swaps between the native view and a bitmap snapshot depending on page
 * state.
 */
public class GaodeMapView extends HtmlView2 implements b, c, d, com.amap.api.maps2d.e, MapViewHolder
{
  private static GaodeMapView instance;
  public HtmlPage2 mapPage;
  public ArrayList pois;
  public ArrayList nameOnlyPois;
  public MapView mapView;
  public com.amap.api.maps2d.a_2 aMap;
  public Location location;
  public int zoomLevel = 13;
  public boolean satellite = false;
  public double latitude = -1;
  public double longitude = -1;
  com.amap.api.maps2d.a.a_2 markerIcon;
  private List overlays = new ArrayList();
  HashMap routeOverlays = new HashMap();
  HashMap poiCache = new HashMap();

  private Function selectCallback;
  private Function infoClickCallback;
  private Function naviCallback;
  private Function dragCallback;
  private boolean loaded2 = false;
  private String apiKey;
  private Bitmap mapBitmap;
  private Canvas mapCanvas;
  private View popView;
  private TextView popTitle;
  private ImageButton navigationButton;
  private TextView popDescription;
  private int defaultWidth = ColorDefaults.BACKGROUND_COLOR;
  public int selectedIndex = -1;
  private int lineColor = ColorDefaults.LINE_COLOR;
  private int lineWidth = 2;

  public GaodeMapView(HtmlNode paramHtmlNode) {
    super(paramHtmlNode);
    this.offset = new Size(-1, -1);
    // The most recently constructed view replaces any earlier one in the static field.
    instance = this;
    this.mapBitmap = null;
    this.mapCanvas = null;
    loadConfig();
  }

  /**
   * Reads the key, map type, id, name, zoom and an optional "lat,lon" centre. The centre is used
   * only when it splits into exactly two parts that both parse; a parse error leaves the defaults
   * of -1.
   */
  private void loadConfig() {
    AttrMap localAttrMap = getAttributes();
    this.apiKey = localAttrMap.getString(317, "");
    String str2 = localAttrMap.getString(733, "normal");
    this.id = localAttrMap.getString(228, "");
    this.name = localAttrMap.getString(200, "");
    this.zoomLevel = localAttrMap.getInt(734, this.zoomLevel);
    if (str2.equalsIgnoreCase("satellite")) {
      this.satellite = true;
    }

    String localStringBuilder = localAttrMap.getString(738, "");
    if (localStringBuilder.length() > 0) {
      String[] arrayOfStrings = localStringBuilder.split(",");
      if (arrayOfStrings.length == 2)
        try {
          this.latitude = Double.parseDouble(arrayOfStrings[0]);
          this.longitude = Double.parseDouble(arrayOfStrings[1]);
          // loaded2 is set only when neither coordinate is the -1 default.
          if ((this.latitude != -1.0) && (this.longitude != -1.0))
            setLoaded2(true);
        } catch (NumberFormatException localNumberFormatException) {
        }
    }
  }

  /**
   * The show task is posted to the main thread only once per attach; onDetached resets the flag so
   * the next visible draw posts it again.
   */
  private void showMap() {
    if (!this.initialized) {
      AppUtil.mainHandler.post(new GaodeMapShowTask(this));

      this.initialized = true;
    }

    // The layout is pushed only while no other page is the current one; isPageReady returns true
    // when a different page is in front.
    if (!isPageReady()) {
      this.defaultWidth = this.styleSheet.getBackgroundColor(this.defaultWidth, false);
      showLayout();
    }
  }

  private void showLayout() {
    AbsoluteLayout.LayoutParams localLayoutParams = new AbsoluteLayout.LayoutParams(
        this.menuPos.width, this.menuPos.height, this.menuPos.x, this.menuPos.y);
    getPage().getPageView().setGmapViewHide(false);
    GaeaManager.getInstance().layoutPage(localLayoutParams, getPage());
  }

  /**
   * For an HtmlPage all three panes must be set and none may be the map's own page; for any other
   * page type it is enough that a different page is current.
   */
  private boolean isPageReady() {
    boolean bool = false;
    PageManager localPageManager = (PageManager) MessageDispatcher
        .getInstance().getModule(0);
    if (localPageManager != null) {
      PageStack localPageStack = localPageManager.currentStack();
      if (localPageStack != null) {
        HtmlPage2 localHtmlPage2 = localPageStack.getCurrentPage();
        if ((localHtmlPage2 instanceof HtmlPage)) {
          if ((localHtmlPage2.leftPage != null)
              && (localHtmlPage2.leftPage != this.mapPage)
              && (localHtmlPage2.mainPage != null)
              && (localHtmlPage2.mainPage != this.mapPage)
              && (localHtmlPage2.rightPage != null)
              && (localHtmlPage2.rightPage != this.mapPage))
            bool = true;
        } else
          if ((localHtmlPage2 != null) && (localHtmlPage2 != this.mapPage)) {
            bool = true;
          }
      }
    }

    return bool;
  }

  /**
   * Chooses the centre in order of priority: explicit coordinates, then the current location, then
   * the first marker. With none available the map is left where it is.
   */
  private void centerMap() {
    com.amap.api.maps2d.a.c localLatLng = null;
    if ((this.latitude >= 0.0D) && (this.longitude >= 0.0D))
      localLatLng = new com.amap.api.maps2d.a.c(this.latitude, this.longitude);
    else if (this.location != null) {
      localLatLng = new com.amap.api.maps2d.a.c(this.location.getLatitude(),
          this.location.getLongitude());
    } else if ((this.pois.size() > 0) && (this.pois.get(0) != null))
      localLatLng = new com.amap.api.maps2d.a.c(
          ((MarkerInfo) this.pois.get(0)).latitude,
          ((MarkerInfo) this.pois.get(0)).longitude);

    if ((localLatLng != null) && (this.mapView != null))
      try {
        this.aMap.b(com.amap.api.maps2d.g.a(localLatLng));
      } catch (Exception localException) {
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

  public void clearAll() {
    this.routeOverlays.clear();
    this.poiCache.clear();
    redrawOverlays();
  }

  /**
   * Rebuilds all single markers from pois and drops the old marker handles. Only visible markers
   * with non-negative coordinates are drawn, so overlays can be shorter than pois.
   */
  public void redrawOverlays() {
    this.overlays.clear();
    this.aMap.b();

    com.amap.api.maps2d.a.f localLocationStyle = new com.amap.api.maps2d.a.f();
    localLocationStyle.a(-16777216);
    localLocationStyle.b(Color.argb(100, 0, 0, 180));
    localLocationStyle.a(1.0F);
    this.aMap.a(localLocationStyle);

    this.aMap.a(true);
    Iterator localIterator = this.pois.iterator();
    while (localIterator.hasNext()) {
      MarkerInfo localMarkerInfo = (MarkerInfo) localIterator.next();
      if ((localMarkerInfo.visible) && (localMarkerInfo.latitude >= 0.0D)
          && (localMarkerInfo.longitude >= 0.0D)) {
        com.amap.api.maps2d.a.e localMarkerOptions = new com.amap.api.maps2d.a.e();
        localMarkerOptions.a(new com.amap.api.maps2d.a.c(localMarkerInfo.latitude, localMarkerInfo.longitude));
        localMarkerOptions.a(localMarkerInfo.title).b(localMarkerInfo.address);
        localMarkerOptions.a(true);

        com.amap.api.maps2d.a.a_2 localIcon = null;
        if ((localMarkerInfo.iconPath != null) && (localMarkerInfo.iconPath.length() > 0)) {
          localIcon = null;
          try {
            localIcon = com.amap.api.maps2d.a.b.a(FileUtil.decodeBitmap(localMarkerInfo.iconPath));
          } catch (Exception localException) {
          }
          // fall back to the default marker when the custom icon cannot be loaded
          if (localIcon == null)
            localIcon = this.markerIcon;
        }

        if (localIcon != null) {
          localMarkerOptions.a(localIcon);
        }

        this.overlays.add(this.aMap.a(localMarkerOptions));
      }
    }
  }

  @Override
  public void onDetached() {
    this.initialized = false;
    GaeaManager.getInstance().setPageEnabled(false, getPage());
  }

  @Override
  public int getDefaultStyle(int paramInt, Context paramContext) {
    int i = 0;
    switch (paramInt) {
    default:
      break;
    case 0:
      int j = this.styleSheet.getWidth(
          AppConfig2.getInstance().screenWidth, -1);

      if (j > 0)
        this.offset.width = j;
      else {
        this.offset.width = (AppConfig2.getInstance().screenWidth);
        HtmlView2 localHtmlView2 = getParent();
        if ((localHtmlView2 instanceof CheckableNode))
          localHtmlView2 = localHtmlView2.getParent();
        if ((localHtmlView2 != null)
            && ((localHtmlView2 instanceof PullRefreshContainer))) {
          PullRefreshContainer localPullRefreshContainer = (PullRefreshContainer) localHtmlView2;
          this.offset.width -= localPullRefreshContainer.padding.left
              + localPullRefreshContainer.padding.right;
        }
      }
      i = this.offset.width;
      break;
    case 1:
      int k = this.styleSheet.getHeight(0, -1);
      if (k > 0)
        this.offset.height = k;
      else {
        this.offset.height = getAvailableHeight(false);
        HtmlView2 localHtmlView3 = getParent();
        if ((localHtmlView3 instanceof CheckableNode))
          localHtmlView3 = localHtmlView3.getParent();
        if ((localHtmlView3 != null)
            && ((localHtmlView3 instanceof PullRefreshContainer))) {
          PullRefreshContainer localPullRefreshContainer = (PullRefreshContainer) localHtmlView3;
          this.offset.height -= localPullRefreshContainer.padding.top
              + localPullRefreshContainer.padding.bottom;
        }
      }
      i = this.offset.height;
    }

    return i;
  }

  public void setLatLng(double paramDouble1, double paramDouble2) {
    this.longitude = paramDouble2;
    this.latitude = paramDouble1;
    centerMap();
  }

  @Override
  public void onLayout(int paramInt1, int paramInt2, int paramInt3,
      int paramInt4, Context paramContext) {
    super.onLayout(paramInt1, paramInt2, paramInt3, paramInt4, paramContext);
  }

  public void initPopView(Context paramContext) {
    this.popView = ((Activity) paramContext)
        .getLayoutInflater()
        .inflate(
            AppUtil.getResourceId(paramContext, "R.layout.exmobi_gmap_popview"),
            null);

    this.popTitle = ((TextView) this.popView
        .findViewById(AppUtil.getResourceId(paramContext,
            "R.id.exmobi_map_pop_title")));
    this.navigationButton = ((ImageButton) this.popView
        .findViewById(AppUtil.getResourceId(paramContext,
            "R.id.exmobi_navigation_btn")));
    this.popDescription = ((TextView) this.popView
        .findViewById(AppUtil
            .getResourceId(paramContext,
                "R.id.exmobi_map_pop_description")));
  }

  /**
   * The map controller is fetched only the first time, so rebinding keeps the same controller
   * while attaching this view's listeners again.
   */
  public void bindMapView(MapView paramMapView) {
    this.mapView = paramMapView;
    if (this.aMap == null) {
      this.aMap = paramMapView.d();
    }

    this.aMap.a((d) this);
    this.aMap.a((com.amap.api.maps2d.e) this);
    this.aMap.a((c) this);
    this.aMap.a((b) this);

    this.aMap.a().a(false);
  }

  @Override
  public void onDraw(Painter paramPainter, Rect2 paramRect2,
      Context paramContext, Callback paramCallback) {
    // Records the draw rectangle first; showLayout later places the native view at this position
    // and size.
    this.menuPos.set(paramRect2);
    if (this.mapView == null)
      return;
    // The snapshot bitmap is created once, sized to the first draw rectangle. If memory runs out,
    // a quarter-size bitmap is tried, so a 1080x1920 area falls back to 270x480. If that fails
    // too, mapBitmap stays null and the branch below keeps showing the live map.
    if (!this.loaded) {
      try {
        this.mapBitmap = Bitmap.createBitmap(paramRect2.width,
            paramRect2.height, Bitmap.Config.ARGB_8888);
        this.mapCanvas = new Canvas(this.mapBitmap);
      } catch (OutOfMemoryError localOutOfMemoryError1) {
        // retry with a quarter-size snapshot
        try {
          this.mapBitmap = Bitmap.createBitmap(paramRect2.width / 4,
              paramRect2.height / 4, Bitmap.Config.ARGB_8888);
          this.mapCanvas = new Canvas(this.mapBitmap);
        } catch (OutOfMemoryError localOutOfMemoryError2) {
        }
        localOutOfMemoryError1.printStackTrace();
      }

      // Set even when both allocations failed, so creation is not retried on every draw.
      this.loaded = true;
    }

    // Renders the live map into the snapshot first so the painted bitmap matches what was last on
    // screen.
    if (this.mapCanvas != null)
      this.mapView.draw(this.mapCanvas);
    HtmlPage2 localHtmlPage2 = getPage();
    boolean bool = ((PageManager) MessageDispatcher.getInstance()
        .getModule(0)).currentStack().getCurrentPage() instanceof HtmlPage;
    if ((bool) || (localHtmlPage2.isPopup)) {
      bool = false;
    }
    // The live map view is shown only when nothing covers it: keyboard hidden, no forced redraw,
    // no page animation. Otherwise the view is detached and the last snapshot is painted in its
    // place. A null snapshot always forces the live view.
    if (((!localHtmlPage2.keyboardShown) && (!isInActiveTab())
        && (!paramCallback.forceRedraw) && (!localHtmlPage2.animating))
        || (this.mapBitmap == null)) {
      showMap();
    } else {
      onDetached();
      paramPainter.drawBitmap(this.mapBitmap, paramRect2);
    }
  }

  /**
   * The first marker is auto-selected only when nothing was selected before and at least one
   * marker was drawn.
   */
  public void addPoi(MarkerInfo paramMarkerInfo) {
    this.pois.add(paramMarkerInfo);
    redrawOverlays();

    if ((this.selectedIndex != -1) || (this.mapView == null)
        || (this.overlays.size() <= 0))
      return;
    this.selectedIndex = 0;
    ((com.amap.api.maps2d.a.d) this.overlays
        .get(this.selectedIndex)).a();
  }

  @Override
  public void initWithParent(HtmlView2 paramHtmlView2, Context paramContext) {
    super.initWithParent(paramHtmlView2, paramContext);
    this.lineColor = this.styleSheet
        .getLineColor(ColorDefaults.LINE_COLOR);
    this.lineWidth = this.styleSheet.getLineWidth(2);

    // Registers this view with the page and the page manager; clearData and release undo parts of
    // this.
    getPage().activityClass = GaodeMapActivity.class;
    HtmlPage2.mapEngine = MapEngine.GaoDeMap;
    ((PageManager) MessageDispatcher.getInstance().getModule(0))
        .addOverlayView(this);
    this.mapPage = getPage();
    this.mapPage.getMapViews().add(this);
    this.mapPage.hasMapView = true;
    HtmlView2 localHtmlView2 = getParent();
    if ((localHtmlView2 instanceof CheckableNode)) {
      ((CheckableNode) localHtmlView2).containsMapView = true;
    }

    this.markerIcon = com.amap.api.maps2d.a.b.a(AppUtil.getResourceId(
        GaeaManager.appContext,
        "R.drawable.exmobi_map_marker"));

    // Reusing the lists clears markers left from an earlier initialisation, so a second init does
    // not duplicate points.
    if (this.pois == null)
      this.pois = new ArrayList();
    else
      this.pois.clear();

    if (this.nameOnlyPois == null)
      this.nameOnlyPois = new ArrayList();
    else
      this.nameOnlyPois.clear();

    // Every child node becomes one marker; with no children both lists stay empty.
    int i = this.node.childCount();

    if (i <= 0) {
      return;
    }
    for (int j = 0; j < i; j++) {
      MarkerInfo localMarkerInfo = new MarkerInfo();
      HtmlNode localHtmlNode = this.node.getChild(j);
      localMarkerInfo.id = localHtmlNode.attributes.getString(228, "");
      localMarkerInfo.city = localHtmlNode.attributes.getString(763, "");
      try {
        localMarkerInfo.longitude = Double
            .parseDouble(localHtmlNode.attributes.getString(735, "-1"));
        localMarkerInfo.latitude = Double
            .parseDouble(localHtmlNode.attributes.getString(736, "-1"));
      } catch (NumberFormatException localNumberFormatException) {
      }
      localMarkerInfo.title = localHtmlNode.attributes.getString(200, "");
      localMarkerInfo.address = localHtmlNode.attributes.getString(737, "");
      // points without coordinates are kept for a later name/city lookup
      if ((localMarkerInfo.latitude == -1.0D) || (localMarkerInfo.longitude == -1.0D)) {
        if ((localMarkerInfo.title.length() <= 0)
            || (localMarkerInfo.city.length() <= 0))
          continue;
        this.nameOnlyPois.add(localMarkerInfo);
      } else {
        this.pois.add(localMarkerInfo);
      }
      // These attributes are read after the point was added to a list, which is fine because the
      // list holds the same object.
      localMarkerInfo.iconPath = localHtmlNode.attributes.getString(258, "");
      localMarkerInfo.highlight = localHtmlNode.attributes.getString(773, "");

      localMarkerInfo.popup = localHtmlNode.attributes.getString(774, "");
    }
  }

  /**
   * j ends as the index that was removed, or -1 when no id matched. The removed slot may then be
   * reselected as index 0.
   */
  public void removePoi(String paramString) {
    int i = this.pois.size();
    int j = 0;
    while (true) {
      if (j >= i) {
        j = -1;
        break;
      }
      MarkerInfo localMarkerInfo = (MarkerInfo) this.pois.get(j);
      if (localMarkerInfo.id.equals(paramString)) {
        this.pois.remove(localMarkerInfo);
        break;
      }
      j++;
    }

    redrawOverlays();
    if ((this.selectedIndex == j) && (this.mapView != null)
        && (this.overlays.size() > 0)) {
      this.selectedIndex = 0;
      ((com.amap.api.maps2d.a.d) this.overlays
          .get(this.selectedIndex)).a();
    }
  }

  public void searchPoi(final String keyword, final String city) {
    com.amap.api.a.b.c localQuery = new com.amap.api.a.b.c(keyword, "",
        city);
    localQuery.a(10);
    localQuery.b(0);
    com.amap.api.a.b.a_2 localPoiSearch = new com.amap.api.a.b.a_2(
        GaeaManager.getAppContext(), localQuery);
    localPoiSearch.a(new GaodeMapPoiSearchListener(this, localQuery, keyword, city));

    localPoiSearch.a();
  }

  /**
   * Every point goes into the polyline, including hidden ones or ones with negative coordinates;
   * only markers are filtered. The group is cached by name so removeGroup can redraw it.
   */
  public void addPoiGroup(ArrayList paramArrayList,
      String paramString) {
    this.poiCache.put(paramString, paramArrayList);
    com.amap.api.maps2d.a.h localPolylineOptions = new com.amap.api.maps2d.a.h();
    localPolylineOptions.a((float) this.lineWidth);
    localPolylineOptions.a(this.lineColor);
    Iterator localIterator = paramArrayList.iterator();
    while (localIterator.hasNext()) {
      MarkerInfo localMarkerInfo = (MarkerInfo) localIterator
          .next();
      localPolylineOptions.a(new com.amap.api.maps2d.a.c(localMarkerInfo.latitude, localMarkerInfo.longitude));

      if ((!localMarkerInfo.visible)
          || (localMarkerInfo.latitude < 0.0D)
          || (localMarkerInfo.longitude < 0.0D))
        continue;
      com.amap.api.maps2d.a.e localMarkerOptions = new com.amap.api.maps2d.a.e();
      localMarkerOptions.a(new com.amap.api.maps2d.a.c(localMarkerInfo.latitude, localMarkerInfo.longitude));
      localMarkerOptions.a(localMarkerInfo.title).b(localMarkerInfo.address);
      localMarkerOptions.a(true);

      com.amap.api.maps2d.a.a_2 localIcon = null;
      if ((localMarkerInfo.iconPath != null) && (localMarkerInfo.iconPath.length() > 0)) {
        localIcon = null;
        try {
          localIcon = com.amap.api.maps2d.a.b
              .a(FileUtil.decodeBitmap(localMarkerInfo.iconPath));
        } catch (Exception localException) {
        }
        if (localIcon == null)
          localIcon = this.markerIcon;
      }

      if (localIcon != null) {
        localMarkerOptions.a(localIcon);
      }

      this.aMap.a(localMarkerOptions);
    }

    // A repeated group name replaces the stored polyline handle.
    this.routeOverlays.put(paramString, this.aMap.a(localPolylineOptions));
  }

  public void setSelectCallback(Function paramFunction) {
    this.selectCallback = paramFunction;
  }

  @Override
  public void setVisible(boolean paramBoolean) {
    this.visible = paramBoolean;
    if (!paramBoolean)
      onDetached();
  }

  public void searchPoiReverse(final String keyword, final String poiId) {
    com.amap.api.a.b.c localQuery = new com.amap.api.a.b.c(keyword, "", poiId);
    localQuery.a(10);
    localQuery.b(0);
    com.amap.api.a.b.a_2 localPoiSearch = new com.amap.api.a.b.a_2(
        GaeaManager.getAppContext(), localQuery);
    localPoiSearch.a(new GaodeMapPoiSearchReverseListener(this, localQuery, poiId,
        keyword));

    localPoiSearch.a();
  }

  public void setInfoClickCallback(Function paramFunction) {
    this.infoClickCallback = paramFunction;
  }

  /**
   * Does nothing before the first show or after release. If the keyboard is up, the canvases are
   * resized to the visible height before it is hidden.
   */
  public void refresh() {
    if ((!this.initialized) || (this.overlays == null)) {
      return;
    }

    Activity localActivity = (Activity) GaeaManager.appContext;

    View localView = localActivity.getWindow().peekDecorView();
    if ((getPage().keyboardShown) && (localView != null)
        && (localView.getWindowToken() != null)) {
      AppConfig2.getInstance().setScreenHeight(
          getPage().getPageView().getHeight());
      GaeaManager.getInstance().selectCanvas(null, 2).setSize(
          AppConfig2.getInstance().screenWidth,
          getPage().getPageView().getHeight());
      if (GaeaManager.getOverlayCanvas() != null)
        GaeaManager.getOverlayCanvas().setSize(
            AppConfig2.getInstance().screenWidth,
            getPage().getPageView().getHeight());
      InputMethodManager localInputMethodManager = (InputMethodManager) localActivity
          .getSystemService("input_method");
      localInputMethodManager.hideSoftInputFromWindow(
          localView.getWindowToken(), 0);
      getPage().keyboardShown = false;
    }

    if (this.satellite)
      this.aMap.a(999999);
    else {
      this.aMap.a(999999);
    }

    // Selection resets when there are no points, and after a redraw the first drawn marker is
    // selected.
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

  /**
   * Needs a known current location. Every marker with a matching id and non-negative coordinates
   * launches the AMap navigation intent; if none match, the install prompt is shown.
   */
  public void openNavigation(String paramString) {
    if (this.location == null) {
      Toast
          .makeText(
              GaeaManager.appContext,
              StringResources.getString(
                  "exmobi_baidumapview_location",
                  GaeaManager.appContext),
              0).show();
    } else {
      int i = 0;
      Iterator localIterator = this.pois.iterator();
      while (localIterator.hasNext()) {
        MarkerInfo localMarkerInfo = (MarkerInfo) localIterator
            .next();
        if ((!localMarkerInfo.id.equals(paramString))
            || (localMarkerInfo.latitude < 0.0D)
            || (localMarkerInfo.longitude < 0.0D))
          continue;
        i = 1;

        Intent localIntent = new Intent(
            "android.intent.action.VIEW",

            Uri.parse("androidamap://navi?sourceApplication=exmobi"
                + "&poiname="
                + localMarkerInfo.title
                + "&poiid="
                + paramString
                + "&lat="
                + localMarkerInfo.latitude
                + "&lon="
                + localMarkerInfo.longitude + "&dev=1" + "&style=2"));

        // Restricting the intent to the AMap package makes startActivity throw when that app is
        // absent; the catch shows an install prompt.
        localIntent
            .setPackage("com.autonavi.minimap");
        try {
          GaeaManager.appContext
              .startActivity(localIntent);
          i = 1;
        } catch (Exception localException) {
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

      if (i == 0)
        Toast
            .makeText(
                GaeaManager.appContext,
                StringResources
                    .getString("exmobi_gaodemapview_installgaodemap",
                        GaeaManager.appContext),
                0).show();
    }
  }

  /**
   * The city code is derived from the position text and may be null when no row matches.
   */
  public void searchRoute(final String cityName, final String position) {
    String str = getCityCode(position);
    com.amap.api.a.a.b localGeocodeSearch = new com.amap.api.a.a.b(GaeaManager
        .getAppContext());
    localGeocodeSearch.a(new GaodeMapGeocodeListener(this, cityName,
        position));

    localGeocodeSearch.a(new com.amap.api.a.a.a_2(cityName, str));
  }

  public void setNaviCallback(Function paramFunction) {
    this.naviCallback = paramFunction;
  }

  public void setLoaded2(boolean paramBoolean) {
    this.loaded2 = paramBoolean;
  }

  /**
   * Redrawing first clears the map, so every remaining group's polyline is rebuilt from its stored
   * points and their markers are re-added. The new handles then replace the old map contents.
   */
  public void removeGroup(String paramString) {
    HashMap localHashMap = new HashMap();
    redrawOverlays();
    this.routeOverlays.remove(paramString);
    this.poiCache.remove(paramString);

    // rebuild the remaining polylines and their markers
    Iterator localIterator1 = this.routeOverlays.keySet()
        .iterator();
    while (localIterator1.hasNext()) {
      String str = (String) localIterator1.next();
      com.amap.api.maps2d.a.h localPolylineOptions = new com.amap.api.maps2d.a.h();
      localPolylineOptions.a((float) this.lineWidth);
      localPolylineOptions.a(this.lineColor);
      Object localObject = ((com.amap.api.maps2d.a.g) this.routeOverlays
          .get(str)).a().iterator();
      while (((Iterator) localObject).hasNext()) {
        com.amap.api.maps2d.a.c localLatLng = (com.amap.api.maps2d.a.c) ((Iterator) localObject)
            .next();
        localPolylineOptions.a(localLatLng);
      }
      localHashMap.put(str, this.aMap.a(localPolylineOptions));

      localObject = ((ArrayList) this.poiCache.get(str))
          .iterator();
      while (((Iterator) localObject).hasNext()) {
        MarkerInfo localMarkerInfo = (MarkerInfo) ((Iterator) localObject)
            .next();

        if ((localMarkerInfo == null) || (localMarkerInfo.latitude < 0.0D)
            || (localMarkerInfo.longitude < 0.0D))
          continue;
        com.amap.api.maps2d.a.e localMarkerOptions = new com.amap.api.maps2d.a.e();
        localMarkerOptions.a(new com.amap.api.maps2d.a.c(localMarkerInfo.latitude, localMarkerInfo.longitude));
        localMarkerOptions.a(localMarkerInfo.title).b(localMarkerInfo.address);
        localMarkerOptions.a(true);

        com.amap.api.maps2d.a.a_2 localIcon = null;
        if ((localMarkerInfo.iconPath != null) && (localMarkerInfo.iconPath.length() > 0)) {
          localIcon = null;
          try {
            localIcon = com.amap.api.maps2d.a.b
                .a(FileUtil
                    .decodeBitmap(localMarkerInfo.iconPath));
          } catch (Exception localException) {
          }
          if (localIcon == null)
            localIcon = this.markerIcon;
        }

        if (localIcon != null) {
          localMarkerOptions.a(localIcon);
        }

        this.aMap.a(localMarkerOptions);
      }
    }

    this.routeOverlays.clear();
    this.routeOverlays.putAll(localHashMap);
  }

  public void searchRouteReverse(final String poiId, final String keyword) {
    String str = getCityCode(keyword);
    com.amap.api.a.a.b localGeocodeSearch = new com.amap.api.a.a.b(GaeaManager
        .getAppContext());
    localGeocodeSearch.a(new GaodeMapGeocodeReverseListener(this, keyword,
        poiId));
    com.amap.api.a.a.a_2 localGeocodeQuery = new com.amap.api.a.a.a_2(poiId, str);
    localGeocodeSearch.a(localGeocodeQuery);
  }

  public void setDragCallback(Function paramFunction) {
    this.dragCallback = paramFunction;
  }

  public String getCityCode(String paramString) {
    String str1 = null;
    if ((paramString == null) || (paramString.length() == 0)) {
      return str1;
    }

    // Strips the 市 suffix and surrounding spaces so both "武汉市" and "武汉" look up the same city row;
    // null or empty input returns null before any file work.
    paramString = paramString.replaceAll("市", "").trim();

    String str2 = AppConfig2.fileRootPath + "data/db/" + "city.db3";
    File localFile = new File(str2);
    // copy the bundled city database on first use
    if (!localFile.exists()) {
      InputStream localInputStream = null;
      OutputStream localOutputStream = null;
      try {
        localInputStream = GaeaManager.appContext.getAssets()
            .open("data/city.s3db");

        localOutputStream = new FileOutputStream(
            localFile);
        // Copies in 4096-byte chunks; read returns -1 at end of stream, which ends the loop.
        byte[] arrayOfByte = new byte[4096];
        int j;
        while ((j = localInputStream.read(
            arrayOfByte, 0, arrayOfByte.length)) > 0) {
          localOutputStream.write(arrayOfByte, 0, j);
        }
      } catch (IOException localIOException) {
        return str1;
      } finally {
        if (localInputStream != null)
          try {
            localInputStream.close();
          } catch (IOException localIOException1) {
          }
        if (localOutputStream != null)
          try {
            localOutputStream.close();
          } catch (IOException localIOException2) {
          }
      }
    }

    String str3 = "select * from city_number where city=?";

    SQLiteDatabase localSQLiteDatabase = null;
    Cursor localCursor = null;
    try {
      // 268435456 = SQLiteDatabase.CREATE_IF_NECESSARY
      localSQLiteDatabase = SQLiteDatabase.openDatabase(
          str2, null, 268435456);

      // Binds the trimmed city name as a query argument rather than splicing it into the SQL text.
      localCursor = localSQLiteDatabase.rawQuery(str3, new String[] { paramString });

      if ((localCursor != null) && (localCursor.getCount() >= 0)) {
        localCursor.moveToFirst();
        str1 = localCursor.getString(1);

        // Codes come back with a leading zero; for example "27" becomes "027", while "027" is left
        // as it is.
        if (!str1.startsWith("0"))
          str1 = "0" + str1;
      }
    }
    catch (Exception localException) {
    }
    finally
    {
      // Either handle may still be null if opening or querying threw; the catch absorbs that so
      // the method still returns whatever code was read, or null.
      try {
        localCursor.close();
        localSQLiteDatabase.close();
      } catch (Exception localException1) {
      }
    }
    return str1;
  }

  /**
   * Callbacks are dropped, and the release task is posted to the UI thread: inside a tab only when
   * that tab is selected. The snapshot is recycled at most once.
   */
  @Override
  public void release() {
    this.selectCallback = null;
    this.infoClickCallback = null;
    this.naviCallback = null;
    this.dragCallback = null;

    HtmlPage2 localHtmlPage2 = getPage();
    HtmlView2 localHtmlView2 = getParent();
    if ((localHtmlView2 instanceof CheckableNode)) {
      if (((CheckableNode) localHtmlView2).isTabSelected())
        AppUtil.getUiHandler().post(new GaodeMapTabReleaseTask(this, localHtmlPage2));
    } else
      AppUtil.getUiHandler().post(new GaodeMapReleaseTask(this, localHtmlPage2));

    if ((this.mapBitmap != null) && (!this.mapBitmap.isRecycled())) {
      this.mapBitmap.recycle();
      this.mapBitmap = null;
    }
    this.mapCanvas = null;

    if (this.overlays != null) {
      this.overlays.clear();
      this.overlays = null;
    }

    if (this.mapView != null) {
      this.mapView.e();
      this.mapView = null;
    }

    this.mapView = null;
    this.location = null;
  }

  public void setSatellite(boolean paramBoolean) {
    this.satellite = paramBoolean;
    if (paramBoolean)
      this.aMap.a(999999);
    else
      this.aMap.a(999999);
  }

  public boolean isLoaded() {
    return this.loaded2;
  }

  /**
   * Clears the map and the marker lists but leaves routeOverlays and poiCache in place.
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

  /**
   * Returns null for an empty list or an index outside the list.
   */
  public MarkerInfo getSelectedPoi() {
    if ((this.pois.size() > 0) && (this.selectedIndex >= 0)
        && (this.selectedIndex < this.pois.size())) {
      return (MarkerInfo) this.pois
          .get(this.selectedIndex);
    }
    return null;
  }

  /**
   * Lists are nulled only when non-empty, so empty lists survive for later reuse.
   */
  public void clearData() {
    ((PageManager) MessageDispatcher.getInstance()
        .getModule(0)).removeOverlayView(this);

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
    if (this.popView != null) {
      this.popView.setVisibility(View.GONE);
    }
  }
}
