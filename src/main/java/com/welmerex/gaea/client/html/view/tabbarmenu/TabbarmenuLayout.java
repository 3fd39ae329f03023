/*
 * Builds the bottom tab bar: tab items split into a left half and a right half around a central
 * toggle button, plus a popup window that pages extra items through grids. Callers construct it
 * and then call setData, which finds the child views and runs initViews to create the item views
 * and their listeners. After that, bindLinks ties items to checkable page nodes and
 * setDefaultStatus marks the default items. The toggle opens the popup through showPopup, which
 * builds the window and its pages once and reuses them until an orientation change drops them. The
 * static context and pageSize are shared with the listeners and PopupGridAdapter.
 */
package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.CheckableNode;
import com.welmerex.gaea.client.html.view.HtmlView2;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import android.support.v4.view.ViewPager;

public class TabbarmenuLayout extends FrameLayout {

	/**
	 * Static and overwritten by each new instance; the listeners and resetItem look up resources
	 * through it.
	 */
	public static Context context = null;
	/**
	 * Recomputed by buildPages as twice the column count; PopupGridAdapter reads it to slice
	 * pages.
	 */
	public static int pageSize = 8;// 每屏最多显示个数

	private LinearLayout tabBgLayout;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	FrameLayout popupBgFrame;// 点击普通区域后出现的小菜单半透明区域
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private FrameLayout popupBgLayout;

	private ImageView toggleButton;// 一级菜单，显示全周周“＋”的按钮区域。
	private ImageView plusButton;// 一级菜单，显示全周周“＋”的按钮图片区域。
	ImageView toggleBgImage;// 二级菜单的半透明区域

	public TabbarMenuData menuData;// 控件数据区域
	PopupWindow popupWindow;// 二级菜单
	private TabbarPagerAdapter pagerAdapter;// 换页的适配器

	private ArrayList gridViews;// 页面列表
	DisplayImageOptions imageOptions = null;// bitmap载入参数
	FrameLayout.LayoutParams layoutParams = null;// 控件布局

	/**
	 * Replaced with menuData.columnCount by buildPages; updatePageIndicators also uses it, so the
	 * indicator count matches the grids only after buildPages has run.
	 */
	public int columns = 4;
	/**
	 * Set to true by onConfigurationChanged on a portrait or landscape change.
	 */
	public boolean pendingRefresh = false;// 旋转

	Bitmap toggleBgBitmap = null;// 背景的半透明图片
	private int pageCount = 1;// 页码总数

	Animation fadeBottomIn = AnimationUtils.loadAnimation(
			GaeaManager.getAppContext(), AppUtil.getResourceId(GaeaManager.getAppContext(), 
					"R.anim.exmobi_fadebutom_in_anim"));
	Animation fadeBottomOut = AnimationUtils.loadAnimation(
			GaeaManager.getAppContext(),  AppUtil.getResourceId(GaeaManager.getAppContext(), 
					"R.anim.exmobi_fadebutom_out_anim"));
	Animation fadeTopIn = AnimationUtils  .loadAnimation(
			GaeaManager.getAppContext(),  AppUtil.getResourceId(GaeaManager.getAppContext(), 
					"R.anim.exmobi_fadetop_in_anim"));
	Animation fadeTopOut = AnimationUtils.loadAnimation(
			GaeaManager.getAppContext(), AppUtil.getResourceId(GaeaManager.getAppContext(), 
					"R.anim.exmobi_fadetop_out_anim"));

	private ImageView[] pageIndicators;// 页码数组
	private int currentPage;// 当前页
	int selectedPosition = 0;// 一级菜单选中页
	int screenWidth;
	int screenHeight;
	/**
	 * Height given to the view pager: one 108 dp row, or two rows when there are more than four
	 * popup items. Set in initViews.
	 */
	int popupHeight;

	/**
	 * The inflated layout fills the width (-1 is MATCH_PARENT) and takes menuHeight pixels of
	 * height. The child view fields stay null until setData runs, so setData must come before the
	 * methods that use the views or menuData.
	 */
	public TabbarmenuLayout(Context viewContext, int menuHeight) {
		super(viewContext);
		context = viewContext;
		FrameLayout tabbarView = (FrameLayout) LayoutInflater.from(viewContext)
				.inflate(AppUtil.getResourceId(viewContext, "R.layout.exmobi_tabbar_layout"), null);
		addView(tabbarView, new FrameLayout.LayoutParams(-1, menuHeight));

	}

	/**
	 * Returns a new bitmap of the same size that keeps only the pixels inside a centered circle
	 * whose radius is half the larger side. For 64 x 64 that is the inscribed circle of radius 32;
	 * for 100 x 40 the radius is 50, so only the corners are cut away.
	 */
	public static Bitmap toCircleBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Rect destRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int centerX = bitmap.getWidth() / 2;
		int centerY = bitmap.getHeight() / 2;
		canvas.drawCircle(centerX, centerY, Math.max(centerX, centerY), paint);

		// SRC_IN keeps the bitmap's pixels only where the circle drawn above is opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, destRect, destRect, paint);
		return output;
	}

	/**
	 * 恢复刚才选中后弹起来的效果
	 * 
	 * @param itemView
	 */
	void resetItem(View itemView, int index) {
		ImageView iconView = (ImageView) itemView
				.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_tabarmenu_item_image"));
		TextView textView = (TextView) itemView
				.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_tabarmenu_item_text"));
		itemView.setSelected(false);
		iconView.setSelected(false);
		// index must equal the view's id so that the right item's normal icon is restored.
		iconView
				.setBackgroundDrawable(menuData.tabItems.get(index).normalIcon);
		itemView.setBackgroundColor(Color.parseColor("#00ffffff"));
		textView.setTextColor(menuData.textColor);
	}

	/**
	 * 更新选中项状态
	 * 
	 * @param selectedView
	 * @param index
	 */
	final void updateItem(View selectedView, int index,boolean asDefault) {
		LinearLayout itemView = menuData.tabItems.get(index).itemView;
		ImageView iconView = (ImageView) itemView
				.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_tabarmenu_item_image"));
		TextView textView = (TextView) itemView
				.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_tabarmenu_item_text"));
		// Only the item whose index equals the view's id is selected. Every other index gets the
		// unselected look, which is how resetAllItems clears the rest.
		if (selectedView.getId() == index) {
			itemView.setSelected(true);
			iconView.setSelected(true);
			// When asDefault is false the selection is acted on by selecting the linked node or loading
			// the url; when true (default state) the linked node is only checked, so no navigation
			// happens.
			if(!asDefault)
			{
				if (menuData.tabItems.get(
						index).linkId.length() > 0) {
					menuData.tabItems.get(index).linkNode
							.select();
				} else {
					navigateTo(menuData.tabItems.get(index).url, menuData.tabItems.get(index).params);
				}
			}
			else{
				if (menuData.tabItems.get(
						index).linkId.length() > 0) {
					menuData.tabItems.get(index).linkNode
							.setChecked(true);
				} 
			}

			
		
			if (menuData.tabItems.get(index).selectedIcon != null) {
				iconView.setBackgroundDrawable(menuData.tabItems
							.get(index).selectedIcon);
			} else {
				iconView.setBackgroundDrawable(menuData.tabItems
						.get(index).normalIcon);
			}

			// -1 counts as no selected background color and falls back to black.
			if (menuData.selectedBgColor != -1) {
				itemView.setBackgroundColor(menuData.selectedBgColor);
			} else {
				itemView.setBackgroundColor(Color.parseColor("#000000"));
			}

			// 0 counts as no selected text color, so the normal text color is kept.
			if (menuData.selectedTextColor != 0) {
				textView.setTextColor(menuData.selectedTextColor);
			} else {
				textView.setTextColor(menuData.textColor);
			}

		} else {
			itemView.setSelected(false);
			iconView.setSelected(false);
			iconView.setBackgroundDrawable(menuData.tabItems
					.get(index).normalIcon);
			itemView.setBackgroundColor(Color.parseColor("#00ffffff"));
			textView.setTextColor(menuData.textColor);
		}

	}

	/**
	 * handle the request of openurl
	 * 
	 * @param url
	 *            the page needed to be forwarded to
	 * @param params
	 *            data passed to the target page
	 */
	void navigateTo(String url, String params) {
		if ((url != null) && (url.length() > 0)) {
			// The target is the current page of the current stack, taken from the page manager the
			// dispatcher returns.
			PageManager pageManager = (PageManager) MessageDispatcher.getInstance()
					.getManager(0);
			HtmlPage2 pageNode = pageManager.currentStack().getCurrentPage();
			// For an HtmlPage the target moves to mainPage when that page has a root view, then
			// once more to the new page's mainPage if there is one, and finally to an overlay page
			// if one exists. Example: if A's mainPage B has no root view, the first step is
			// skipped and the second step moves to B.
			if (pageNode instanceof HtmlPage) {
				if ((pageNode.mainPage != null) && (pageNode.mainPage.rootView != null)) {
					pageNode = pageNode.mainPage;
				}
				if (pageNode.mainPage != null) {
					pageNode = pageNode.mainPage;
				}
				if (pageNode.overlayPage != null) {
					pageNode = pageNode.overlayPage;
				}
			}
			// The url is resolved against the chosen page's appId, content, push identifier and
			// page type before the request is built and handed to that page.
			url = AppUtil.resolveUrl(
					pageNode.appId, url, pageNode.content,
					pageNode.pushIdentifier, pageNode.pageType );
			menuData.prepareRequest();
			pageNode.handleLink(
					menuData.createRequest(url, "", "",
							AppUtil.parseParams(params)), null, false, GaeaManager.appContext);
		}
	}

	/**
	 * 显示弹出菜单
	 * 
	 * @param anchorView
	 */
	private void showPopup(View anchorView) {
		// The half-transparent frame behind the popup is made visible and recolored on every show.
		if (popupBgFrame.getVisibility() == View.GONE) {
			popupBgFrame.setVisibility(View.VISIBLE);
		}

		popupBgFrame.setBackgroundColor(menuData.popupBgColor);
		// The toggle's circle background is cleared while the popup is open;
		// onConfigurationChanged puts toggleBgBitmap back.
		toggleBgImage.setImageDrawable(null);

		// 生成PopupWindow;
		if (popupWindow == null) {

			DisplayMetrics dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupWindowView = inflater.inflate(
					AppUtil.getResourceId(context, "R.layout.exmobi_pop_tabmune"), null);

			// The window spans the configured screen height minus the tab bar, so placing it at
			// the frame's top minus its height keeps it above the bar.
			int windowHeight = AppConfig2.getInstance().screenHeight
					- menuData.tabbarHeight ;
			popupWindow = new PopupWindow(popupWindowView,
					ViewGroup.LayoutParams.MATCH_PARENT, windowHeight);
			// Must run before the pager adapter is created below, because it fills gridViews and
			// sets pageSize.
			buildPages();
			viewPager = (ViewPager) popupWindowView
					.findViewById(AppUtil.getResourceId(context, "R.id.myviewpager"));

			indicatorLayout = (LinearLayout) popupWindowView
					.findViewById(AppUtil.getResourceId(
							context, "R.id.cousorLayout"));
			popupBgLayout = (FrameLayout) popupWindowView
					.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_tabbar_pop_bg"));

			// The cast requires the pager's parent in the popup layout to be a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
			lp.height = popupHeight;
			viewPager.setLayoutParams(lp);

			pagerAdapter = new TabbarPagerAdapter(context, gridViews);
			viewPager.setAdapter(pagerAdapter);
			popupBgLayout.setBackgroundColor(menuData.popupFrameColor);
			popupBgLayout.setAlpha(menuData.popupAlpha);

			viewPager.setBackgroundColor(menuData.popupBgColor);
			indicatorLayout.setBackgroundColor(menuData.popupBgColor);
			// Lets the pager keep up to five pages on each side of the current one.
			viewPager.setOffscreenPageLimit(5);
		}

		// Runs on every show, after viewPager is assigned, because it reads the pager's current
		// item.
		updatePageIndicators();

		popupWindow.setOutsideTouchable(true);// popup弹出菜单外触发关闭弹出窗口
		int[] location = new int[2];
		popupBgFrame.getLocationOnScreen(location);
		// The window is placed at the frame's screen position, lifted by the window height so that
		// the window's bottom meets the frame's top.
		popupWindow.showAtLocation(popupBgFrame, Gravity.NO_GRAVITY, location[0],
				location[1] - popupWindow.getHeight());
		popupWindow.setTouchInterceptor(new PopupTouchInterceptor(TabbarmenuLayout.this));
		viewPager.setOnPageChangeListener(new PopupPageChangeListener(TabbarmenuLayout.this));
		toggleBgImage.setOnClickListener(new PopupBgClickListener(TabbarmenuLayout.this));
		popupBgLayout.setOnTouchListener(new PopupBgTouchListener(TabbarmenuLayout.this));
		popupBgLayout.setFocusable(true);
		popupBgLayout.setFocusableInTouchMode(true);

		// 监听菜单的物理按键事件
		popupBgLayout.setOnKeyListener(new PopupKeyListener(TabbarmenuLayout.this));

		// Turns the toggle 135 degrees about its center over 500 ms and keeps the end angle;
		// hidePopup turns it back.
		RotateAnimation ra = new RotateAnimation(0.0f, 135.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(500L);
		ra.setFillAfter(true);
		toggleButton.startAnimation(ra);

		if (indicatorLayout.getVisibility() == View.VISIBLE) {

		}

	}

	/**
	 * 初始化一级菜单控件
	 */
	private void initViews() {

		// A 64 dp square of toggleBgColor, cut to a circle, serves as the toggle's background
		// image.
		toggleBgBitmap = BitmapUtils.drawableToBitmap(new ColorDrawable(menuData.toggleBgColor), AppUtil
				.dip2px(64),  AppUtil.dip2px(64));
		toggleBgBitmap = toCircleBitmap(toggleBgBitmap);
		toggleBgImage.setImageBitmap(toggleBgBitmap);
		// The built-in drawable is the default, and a toggleDrawable from the data replaces it.
		toggleButton.setBackgroundResource(AppUtil.getResourceId(context, "R.drawable.exmobi_tabbar_btn"));
		if (menuData.toggleDrawable != null) {
			toggleButton.setBackgroundDrawable(menuData.toggleDrawable);
		}
		tabBgLayout.setBackgroundColor(menuData.tabBgColor);

		// Example: 5 popup items give two 108 dp rows (216 dp), and 4 items give one row; the
		// column count plays no part here.
		if (menuData.popupItems.size() > 4) {
			popupHeight = AppUtil.dip2px(108) * 2;
		} else {
			popupHeight = AppUtil.dip2px(108);
		}

		for (int i = 0; i < menuData.tabItems.size(); i++) {

			LinearLayout itemView = (LinearLayout) LayoutInflater.from(context)
					.inflate(
							AppUtil.getResourceId(context,
									"R.layout.exmobi_tabbar_menu_item"), null);
			LinearLayout itemLayout = (LinearLayout) itemView
					.findViewById(AppUtil.getResourceId(context, "R.id.layout_tabarmenu_item"));

			ImageView iconView = (ImageView) itemView
					.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_tabarmenu_item_image"));
			TextView textView = (TextView) itemView
					.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_tabarmenu_item_text"));

			LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLp.weight = 1;
			itemLayout.setLayoutParams(itemLp);

			// The view is stored on its item, and later methods reach each item's view through
			// tabItems.
			menuData.tabItems.get(i).itemView = itemView;
			String title = menuData.tabItems.get(i).title;
			
			// The icon is hidden only when all three icons are missing. With just a pressed or
			// selected icon it stays visible and gets its drawable later.
			if (menuData.tabItems.get(i).normalIcon == null) {
				if (  menuData.tabItems.get(i).pressedIcon == null &&  menuData.tabItems.get(i).selectedIcon == null) {
					iconView.setVisibility(View.GONE);
				}
			} else {
				iconView.setBackgroundDrawable(menuData.tabItems.get(i).normalIcon);
			}
			textView.setText(title);
			textView.setTextColor(menuData.textColor);// 控件初始化时状态都显示初始状态
			textView.setTextSize(menuData.textSize);


			// The first half, rounded up, goes left: 5 items put 3 on the left and 2 on the right,
			// and 4 items put 2 on each side.
			if (i < (menuData.tabItems.size() % 2 == 0 ? menuData.tabItems.size() / 2 : menuData.tabItems.size() / 2 + 1)) {
				leftLayout.addView(itemView);
			} else {
				rightLayout.addView(itemView);
			}
			// The id is the item's position, which the listeners, resetItem and updateItem use as
			// the index into tabItems.
			itemView.setId(i);
			itemView.requestLayout();
			// The touch listener only shows the pressed look and leaves the event to the click
			// listener.
			itemView.setOnTouchListener(new ItemTouchListener(
					TabbarmenuLayout.this));

			itemView.setOnClickListener(new TabItemClickListener(TabbarmenuLayout.this));
		}

		toggleButton.setOnClickListener(new ToggleClickListener(TabbarmenuLayout.this));
		tabBgLayout.setFocusable(true);
		tabBgLayout.setFocusableInTouchMode(true);
		tabBgLayout.setOnKeyListener(new TabbarKeyListener(TabbarmenuLayout.this));

	}

	/**
	 * 判断当前popupWindow是不是显示，根据情况执行显示隐藏动画
	 */
	final void toggleMenu() {

		if (menuData.popupItems.size() > 0) {
			if (this.popupWindow != null && this.popupWindow.isShowing()) {
				hidePopup();
			} else {
				toggleButton.setSelected(true);

				showPopup(toggleBgImage);

			}
		}

	}

	/**
	 * 隐藏二级菜单
	 * 
	 */
	final void hidePopup() {
		// Reverses the rotation from showPopup over 300 ms, and the listener attached to it is
		// notified as the animation runs.
		RotateAnimation ra = new RotateAnimation(135f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setDuration(300);
		ra.setFillAfter(true);

		ra.setAnimationListener(new CollapseAnimationListener(TabbarmenuLayout.this));
		toggleButton.startAnimation(ra);
		toggleButton.setSelected(false);

	}

	/**
	 * 更新页码
	 */
	final void updatePageIndicators() {
		float pageColums = 2 * columns;
		// pageColums is a float so the division keeps its fraction: 10 items at 4 columns give 10
		// / 8 = 1.25, rounded up to 2 pages.
		pageCount = (int) Math.ceil(menuData.popupItems.size()
				/ pageColums);

		currentPage = viewPager.getCurrentItem();

		// With a single page, or none, no indicators are drawn and the indicator layout keeps its
		// current children.
		if (pageCount > 1) {
			pageIndicators = new ImageView[pageCount];

			LinearLayout.LayoutParams indicatorLp = new LinearLayout.LayoutParams(
					AppUtil.dip2px(7),
					AppUtil.dip2px(7));

			indicatorLayout.removeAllViews();

			for (int i = 0; i < pageCount; i++) {
				ImageView imageView = new ImageView(context);

				indicatorLp.setMargins(AppUtil.dip2px(4), 0,
						 AppUtil.dip2px(4), 0);
				imageView.setLayoutParams(indicatorLp);

				Drawable drawable = null;
				// The page the pager shows gets the active color and alpha. Alpha values are read
				// as fractions and scaled to 0..255, so 0.5 becomes 127.
				if (i == currentPage) {
					drawable = new ColorDrawable( menuData.indicatorActiveColor);
					drawable.setAlpha((int) ( menuData.indicatorActiveAlpha * 255));
				} else {
					drawable = new ColorDrawable( menuData.indicatorColor);
					drawable.setAlpha((int) ( menuData.indicatorAlpha * 255));
				}
				Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable,  AppUtil
						.dip2px(20), AppUtil.dip2px(20));
				imageView.setImageBitmap(toCircleBitmap(bitmap));

				indicatorLayout.addView(imageView, i);
				pageIndicators[i] = (ImageView) indicatorLayout.getChildAt(i);
				pageIndicators[i].setEnabled(true);
				pageIndicators[i]
						.setTag(Integer.valueOf(i));

			}
			currentPage = 0;
			if (pageCount == 1) {
				pageIndicators[currentPage].setEnabled(true);
			} else {
				pageIndicators[currentPage].setEnabled(false);
			}

		}

	}

	public void buildPages() {

		// Sets the static pageSize first, because each PopupGridAdapter reads it in its
		// constructor, then builds one GridView per page over that page's slice. Example: 10 items
		// at 4 columns give pageSize 8 and two grids, holding items 0 to 7 and 8 to 9.
		ArrayList libraryItems = menuData.popupItems;
		columns = menuData.columnCount;
		pageSize = 2 * columns;
		float pageColums = 2 * columns;
		int pageCount = (int) Math.ceil(libraryItems.size() / pageColums);
		gridViews = new ArrayList();
		for (int i = 0; i < pageCount; i++) {
			GridView gv = new GridView(context);
			gv.setOnItemClickListener(new PopupItemClickListener(TabbarmenuLayout.this));
			gv.setSelector(new ColorDrawable(Color.parseColor("#00ffffff")));
			gv.setAdapter(new PopupGridAdapter(context, libraryItems, i,
					menuData));
			gv.setNumColumns(columns);
			gridViews.add(gv);
		}
	}

	public void highlightItem(final int index) {
		// Items whose linked node carries the given tab index are selected and all others are
		// reset. Both steps are posted to the handler, so they run later in posting order. A
		// tabIndex of -1 never matches, and selectedPosition ends as the last matching position.
		for (int i = 0; i < menuData.tabItems.size(); i++) {
			final TabbarItem libraryItem = menuData.tabItems.get(i);
			if ((libraryItem.linkNode != null) && (libraryItem.linkNode.tabIndex != -1)
					&& (libraryItem.linkNode.tabIndex == index)) {
				selectedPosition = i;
				AppUtil.handler.post(new SelectItemRunnable(TabbarmenuLayout.this, 
						libraryItem));
			} else {
				AppUtil.handler.post(new ResetItemRunnable(TabbarmenuLayout.this, 
						libraryItem));
			}
		}
	}

	public void resetAllItems(View v) {
		// Each index is passed with the same view, so the item whose index equals v's id is
		// selected and acted on, and the rest are cleared.
		for (int i = 0; i < menuData.tabItems.size(); i++) {
			updateItem(v, i,false);
		}
	}

	public void setData(final TabbarMenuData menuData) {

		// Must run after the constructor has inflated the layout, because the views below are
		// looked up among its children. initViews then needs all of them and menuData.
		this.menuData = menuData;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		tabBgLayout = (LinearLayout) findViewById(AppUtil.getResourceId(
				context, "R.id.exmobi_tab_bg"));
		tabBgLayout = (LinearLayout) findViewById(AppUtil.getResourceId(
				context, "R.id.exmobi_tab_bg"));
		popupBgFrame = (FrameLayout) findViewById(AppUtil.getResourceId(
				context, "R.id.tabarmenu_bg"));
		leftLayout = (LinearLayout) this.findViewById(AppUtil.getResourceId(context, 
				"R.id.layout_left"));
		rightLayout = (LinearLayout) this.findViewById(AppUtil.getResourceId(context, 
				"R.id.layout_right"));
		toggleButton = (ImageView) findViewById(AppUtil.getResourceId(context, "R.id.toggle_btn"));
		plusButton = (ImageView) findViewById(AppUtil
				.getResourceId(context, "R.id.plus_btn"));
		toggleBgImage = (ImageView) findViewById(AppUtil.getResourceId(context, "R.id.toggle_btn_bg"));
		initViews();
	}

	public void bindLinks() {
		int size = menuData.tabItems.size();
		// Each unlinked item with a non-empty linkId is tied to the node with that id on
		// menuData's page, if that node is a CheckableNode. The node receives the menu data, and
		// the item's position becomes its tabIndex, which highlightItem matches on. Items whose
		// node is missing or not checkable stay unlinked and are tried again on the next call.
		for (int i = 0; i < size; i++) {
			TabbarItem item = menuData.tabItems.get(i);
			if (item.linkId != null && item.linkId.length() > 0 && !item.linked) {
				HtmlView2 relativeNode = menuData.getPage().findViewById(item.linkId);
				if (relativeNode != null && relativeNode instanceof CheckableNode) {
					item.linked = true;
					item.linkNode = (CheckableNode) relativeNode;
					item.linkNode.tabbarData = this.menuData;
					item.linkNode.tabIndex = i;
				}
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Portrait and landscape are handled the same way. An existing popup is dismissed and
		// dropped, the toggle's circle background and angle are restored, and its selection is
		// cleared, so the next show rebuilds the popup for the new screen size.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (popupWindow != null) {
				toggleBgImage.setImageBitmap(toggleBgBitmap);
				if (popupBgFrame.getVisibility() == View.VISIBLE) {
					popupBgFrame.setVisibility(View.GONE);
				}
				popupWindow.dismiss();
				popupWindow = null;

				RotateAnimation ra = new RotateAnimation(135f, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				ra.setDuration(300);
				ra.setFillAfter(true);

				toggleButton.startAnimation(ra);
				toggleButton.setSelected(false);

			}
			pendingRefresh = true;

		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (popupWindow != null) {
				toggleBgImage.setImageBitmap(toggleBgBitmap);
				if (popupBgFrame.getVisibility() == View.VISIBLE) {
					popupBgFrame.setVisibility(View.GONE);
				}
				popupWindow.dismiss();
				popupWindow = null;

				RotateAnimation ra = new RotateAnimation(135f, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				ra.setDuration(300);
				ra.setFillAfter(true);

				toggleButton.startAnimation(ra);
				toggleButton.setSelected(false);

			}
			pendingRefresh = true;

		}
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Marks default items as selected without navigating (asDefault is true).
	 */
	public void setDefaultStatus() {
		for (int i = 0; i < menuData.tabItems.size(); i++) {
			// Each default item is passed its own view, whose id is i, so it is selected without
			// navigation; non-default items are left untouched.
			if (menuData.tabItems.get(i).defaultSelected) {
				updateItem(menuData.tabItems.get(i).itemView, i,true);
			}
		}
	}

}
