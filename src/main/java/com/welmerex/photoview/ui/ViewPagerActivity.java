/*
 * Hosts a paged document preview made of a ViewPager, a bottom menu bar, an exit button, a page
 * counter and a page-picker popup, sized from the currentPage and totalPage intent extras.
 * currentPage, totalPage and preloadQueue count pages from 1, while ViewPager items count from 0,
 * hence the currentPage - 1 conversions. loadPage, goPrevious and goNext set jumpPending or
 * pagingDirection, fill preloadQueue and ask the adapter to load. onPreloadFinished removes each
 * finished page and starts the next one, and once the queue is empty it moves the ViewPager. The
 * listener classes read and write these package-private fields directly.
 */
package com.welmerex.photoview.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.welmerex.photoview.PageTransformer;
import com.welmerex.xloc.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import android.support.v4.view.ViewPager;

public class ViewPagerActivity extends Activity{

	/**
	 * Set in onCreate and cleared in onDestroy, so it refers to the live activity only between
	 * those calls.
	 */
	public static Activity instance = null;
	// 缓冲视图
	ViewPager viewPager;
	//总页数
	public int totalPage;
	public String url;
	//当前页
	public int currentPage;
	// 适配器
	PreviewPagerAdapter adapter;
	// 根布局，底部菜单
	private RelativeLayout rootLayout;
	private LinearLayout menuBar;
	// 滚动状态、滚动方向
	int scrollState;
	PagingDirection pagingDirection;
	ArrayList pendingPages;
	/**
	 * 1-based page numbers still to load; removePage takes finished pages out and starts loading
	 * the head entry.
	 */
	ArrayList preloadQueue = new ArrayList();
	// 上一个滚动页面
	int lastSelectedPage = -1;
	// 跳过滚动
	boolean skipNextSelect = false;
	// 请求分页
	boolean jumpPending = false;
	// 是否预加载的开关
	boolean preloadNeeded = false;
	// 是否横屏
	boolean landscape = false;
	private float scrollOffset = 1.0f;
	private Toast toast = null;
	private ImageView startButton;
	private ImageView preButton;
	private ImageView nextButton;
	private ImageView endButton;
	private ImageView exitButton;

	public String fileName;
	
	Handler handler = null;
	/**
	 * Treats floats within 0.0001 of zero as zero, for ViewPager scroll offsets.
	 */
	boolean isZero(float num) {
	    return Math.abs(num) < 0.0001;
	}
	
	// 页码文本、正在预加载提示文本
	TextView pageText;
	TextView preloadText;
	RelativeLayout previewBackground;
	public PreviewPagePopup pagePopup;
	HashMap pageCache = new LinkedHashMap();

	/**
	 * The four animations load when the activity object is constructed, before onCreate calls
	 * GaeaManager.setAppContext, so they resolve through whatever context GaeaManager held then.
	 */
	Animation fadeBottomIn = AnimationUtils
			.loadAnimation(
					GaeaManager.getAppContext(),
					AppUtil.getResourceId(
							GaeaManager.getAppContext(),
							"R.anim.exmobi_fadebutom_in_anim"));
	Animation fadeBottomOut = AnimationUtils
			.loadAnimation(
					GaeaManager.getAppContext(),
					AppUtil.getResourceId(
							GaeaManager.getAppContext(),
							"R.anim.exmobi_fadebutom_out_anim"));
	Animation fadeTopIn = AnimationUtils
			.loadAnimation(
					GaeaManager.getAppContext(),
					AppUtil.getResourceId(
							GaeaManager.getAppContext(),
							"R.anim.exmobi_fadetop_in_anim"));
	Animation fadeTopOut = AnimationUtils
			.loadAnimation(
					GaeaManager.getAppContext(),
					AppUtil.getResourceId(
							GaeaManager.getAppContext(),
							"R.anim.exmobi_fadetop_out_anim"));

	// 在缓冲队列里移除一页
	private void removePage(int pageNum) {
		// Comparing the int pageNum with the (Integer) cast unboxes each entry, so values are
		// compared, not references.
		for (int i=0; i<preloadQueue.size(); i++) {
			if (pageNum == (Integer)preloadQueue.get(i)) {
				preloadQueue.remove(i);
			}
		}
		// A call with -1 matches no page, so it only restarts loading at the head of the queue; an
		// empty queue loads nothing.
		if (preloadQueue.size() > 0) {
			adapter.loadPage((Integer)preloadQueue.get(0));
		}
	}
	/**
	 * 初始化页面
	 * 
	 */
	private void setupViews() {
		// 0 and 8 are View.VISIBLE and View.GONE. The background is made visible but fully
		// transparent, so ShowPopupClickListener can fade it in later.
		this.previewBackground.setVisibility(0);
		previewBackground.setAlpha(0);
		// A single page needs no paging controls, so the menu bar is hidden.
		if (totalPage <= 1) {
			menuBar.setVisibility(8);
		}
		preloadText.setVisibility(8);
		pageText.setText(currentPage + "/" + totalPage);

		startButton.setOnClickListener(new StartClickListener(this));
		preButton.setOnClickListener(new PreClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
		endButton.setOnClickListener(new EndClickListener(this));
		exitButton.setOnClickListener(new ExitClickListener(this));
		pageText.setOnClickListener(new ShowPopupClickListener(this));
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
		viewPager.setOnTouchListener(new PageTouchListener(this));
	}
	
	//实现翻页效果
	public void initPageTransformer() {
		viewPager.setPageTransformer(true, new PageTransformer());
	}
	
	public void setScrollOffset(float offset) {
	    this.scrollOffset = offset;
	}

	/**
	 * 跳转到指定页并预加载相邻页
	 * 
	 * @param pageNum
	 */
	public void loadPage(int pageNum) {
		// jumpPending stops onPageSelected from stepping currentPage, and it makes
		// onPreloadFinished move the pager to item currentPage - 1 once the queue empties. For
		// example, pageNum 5 of 5 queues 5 and 4, since 6 is out of range.
		jumpPending = true;
		currentPage = pageNum;
		if (currentPage >= 1 && currentPage <= totalPage) {
			preloadQueue.add(currentPage);
		}
		if (currentPage - 1 >= 1 && currentPage - 1 <= totalPage) {
			preloadQueue.add(currentPage - 1);
		}
		if (currentPage + 1 >= 1 && currentPage + 1 <= totalPage) {
			preloadQueue.add(currentPage + 1);
		}
		adapter.loadPage(currentPage);
	}

	public void showEndToast() {

		// Applies only on the last page of a multi-page document. A new toast is made only when
		// none exists or the previous one is no longer shown, so the hints don't stack.
		if (this.currentPage == this.totalPage && totalPage > 1) {
			if (toast == null) {
				toast = this
						.makeToast(
								GaeaManager.appContext
										.getResources()
										.getString(
												AppUtil.getResourceId(
														GaeaManager.appContext,
														"R.string.exmobi_preview_to_end"),
												GaeaManager.appContext),
								GaeaManager.appContext);
			} else if (toast != null && !toast.getView().isShown()) {
				toast = this
						.makeToast(
								GaeaManager.appContext
										.getResources()
										.getString(
												AppUtil.getResourceId(
														GaeaManager.appContext,
														"R.string.exmobi_preview_to_end"),
												GaeaManager.appContext),
								GaeaManager.appContext);
			}
		}
	}

	// 页面滚动后，重新预加载
	public void onPreloadFinished(int pageCount) {
		// Hides the loading hint and drops the finished page from preloadQueue, which starts the
		// next one; the pager moves below wait until the queue is empty.
		preloadText.setVisibility(8);
		removePage(pageCount);
		if (preloadQueue.size() <= 0 && currentPage > 0) {
			Logger.log("setPreloadGone == "+this.pagingDirection);
			// setCurrentItem dispatches onPageSelected, where the index change steps currentPage
			// by one, so each direction flag moves the pager one item and is then cleared.
			if (this.pagingDirection == PagingDirection.GOING_RIGHT) {
				this.pagingDirection = PagingDirection.IDLE;
				int c = viewPager.getCurrentItem();
				viewPager.setCurrentItem(c + 1);
			}
			if (this.pagingDirection == PagingDirection.GOING_LEFT) {
				this.pagingDirection = PagingDirection.IDLE;
				int p = viewPager.getCurrentItem() - 1;
				Logger.log("getCurrentItem == "+p);
				// Item 0 has nothing before it, so a left move from there is skipped.
				if (p >= 0) {
					viewPager.setCurrentItem(p);
				}
			}

			Logger.log("setPreloadGone == "+this.pagingDirection);
			// GOING_LAST targets item currentPage - 1, the 0-based item holding the 1-based
			// currentPage.
			if (this.pagingDirection == PagingDirection.GOING_LAST) {
				this.pagingDirection = PagingDirection.IDLE;
				if (this.currentPage <= totalPage) {
					viewPager.setCurrentItem(this.currentPage - 1);
				}
			}

			// setCurrentItem must run while jumpPending is still true, so the onPageSelected it
			// triggers leaves currentPage alone; only afterwards is the flag cleared.
			if (jumpPending) {
				viewPager.setCurrentItem(currentPage - 1);
				jumpPending = false;
			}
			
			if (preloadNeeded) {
				preloadNeeded = false;
				// Guards the currentPage + 1 index into pagePaths. Because currentPage > 0, the
				// currentPage - 1 index below is at least 0 and also under the size.
				if (currentPage + 1 < adapter.pagePaths.size()) {
					String filePathNext = (String) adapter.pagePaths
							.get(currentPage + 1);
					File fileNext = new File(filePathNext);
					boolean bFileExistNext = fileNext.exists();
					// A missing file at index currentPage + 1 queues page currentPage + 2, and a
					// missing file at index currentPage - 1 queues currentPage - 2; both are kept
					// within 1..totalPage.
					if (!bFileExistNext) {
						if (this.currentPage + 2 >= 1
								&& this.currentPage + 2 <= totalPage) {
							preloadQueue.add(currentPage + 2);
						}
					}
					String filePathPre = (String) adapter.pagePaths
							.get(currentPage - 1);
					File filePre = new File(filePathPre);
					boolean bFileExistPre = filePre.exists();
					if (!bFileExistPre) {
						if (this.currentPage - 2 >= 1
								&& this.currentPage - 2 <= totalPage) {
							preloadQueue.add(currentPage - 2);
						}
					}
					// Removes nothing and starts loading whatever was just queued.
					removePage(-1);
				}
			}
		}
	}

	public void showBeginToast() {
		// Mirrors showEndToast for the first page of a multi-page document.
		if (this.currentPage == 1 && totalPage > 1) {
			if (toast == null) {
				toast = this
						.makeToast(
								GaeaManager.appContext
										.getResources()
										.getString(
												AppUtil.getResourceId(
														GaeaManager.appContext,
														"R.string.exmobi_preview_to_begin"),
												GaeaManager.appContext),
								GaeaManager.appContext);
			} else if (toast != null && !toast.getView().isShown()) {
				toast = this
						.makeToast(
								GaeaManager.appContext
										.getResources()
										.getString(
												AppUtil.getResourceId(
														GaeaManager.appContext,
														"R.string.exmobi_preview_to_begin"),
												GaeaManager.appContext),
								GaeaManager.appContext);
			}
		}
	}

	public void goPrevious() {
		this.preloadNeeded = false;
		// While the loading hint is visible the press is ignored; onPreloadFinished hides the hint
		// again.
		if (preloadText.getVisibility() == View.VISIBLE)
			return;
		if (this.currentPage == 1 && totalPage > 1) {

			AppUtil.makeToast(GaeaManager.appContext.getResources().getString(
					AppUtil.getResourceId(GaeaManager.appContext,
							"R.string.exmobi_preview_to_begin"),
					GaeaManager.appContext), GaeaManager.appContext);
		} else {
			Logger.log("exmobi_preview_pre=== "+this.currentPage);
			pagingDirection = PagingDirection.GOING_LEFT;
			// Queues the target, the current page and the page before the target, each kept within
			// 1..totalPage. From page 4 the queue gets 3, 4, 2 and the adapter is asked for 3.
			if (currentPage-1 >= 1
					&& currentPage-1 <= totalPage) {
				preloadQueue.add(currentPage - 1);
			}
			if (currentPage >= 1 && currentPage <= totalPage) {
				preloadQueue.add(currentPage);
			}
			if (currentPage - 2 >= 1 && currentPage - 2 <= totalPage) {
				preloadQueue.add(currentPage - 2);
			}
			adapter.loadPage(currentPage - 1);
		}
	}

	public void goNext() {
		this.preloadNeeded = false;
		if (preloadText.getVisibility() == View.VISIBLE)
			return;
		if (this.currentPage == totalPage && totalPage > 1) {

			AppUtil.makeToast(GaeaManager.appContext.getResources().getString(
					AppUtil.getResourceId(GaeaManager.appContext,
							"R.string.exmobi_preview_to_end"),
					GaeaManager.appContext), GaeaManager.appContext);
		} else {
			// Queues currentPage + 1, the current page and, when in range, currentPage + 2. From
			// page 2 of 5 the queue gets 3, 2, 4 and adapter.loadPage receives 2.
			pagingDirection = PagingDirection.GOING_RIGHT;
			preloadQueue.add(currentPage + 1);
			if (currentPage >= 1 && currentPage <= totalPage) {
				preloadQueue.add(currentPage);
			}
			if (currentPage + 2 >= 1 && currentPage + 2 <= totalPage) {
				preloadQueue.add(currentPage + 2);
			}
			adapter.loadPage(currentPage);
		}
	}

	public void toggleControls() {
		// The menu bar toggles only for multi-page documents, while the exit button toggles every
		// time; each animation starts before its visibility flip.
		if (totalPage > 1) {
			if (this.menuBar.getVisibility() == View.VISIBLE) {
				menuBar.startAnimation(fadeBottomOut);
				menuBar.setVisibility(8);
			} else {
				menuBar.startAnimation(fadeBottomIn);
				menuBar.setVisibility(0);
			}
		}
		if (exitButton.getVisibility() == View.VISIBLE) {
			exitButton.startAnimation(fadeTopOut);
			exitButton.setVisibility(8);
		} else {
			exitButton.startAnimation(fadeTopIn);
			exitButton.setVisibility(0);
		}
	}

	public void fadeOutOverlay() {
		Animation fadeOut = AnimationUtils
				.loadAnimation(GaeaManager.getAppContext(), AppUtil
						.getResourceId(GaeaManager.getAppContext(),
								"R.anim.exmobi_fadeout_alpha"));
		previewBackground.startAnimation(fadeOut);
		// Alpha 0 matches setupViews, leaving the background visible but transparent for the next
		// fade-in.
		previewBackground.setAlpha(0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Orientations other than portrait and landscape leave the flag unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.landscape = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.landscape = true;

		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		MobArkAgent.setHardwareAccelerated(this);
		ActivityUtil.removeTitleBar(this);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.landscape = true;
		}
		setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_preview"));
		// Hands this activity to GaeaManager as its app context; this runs after the field
		// animations above were already loaded.
		GaeaManager.setAppContext((Context) this);

		// Missing extras default to -1 for both page numbers.
		currentPage = getIntent().getIntExtra("currentPage", -1);
		totalPage = getIntent().getIntExtra("totalPage", -1);
		url = getIntent().getStringExtra("url");
		fileName = getIntent().getStringExtra("fileName");
		rootLayout = (RelativeLayout) this
				.findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_rl"));
		previewBackground = (RelativeLayout) this
				.findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_rl_bg"));
		menuBar = (LinearLayout) this
				.findViewById(AppUtil.getResourceId(this, "R.id.exmobi_memubar"));
		// The layout's pager view is cast to HackyViewPager, so any other type throws
		// ClassCastException here.
		viewPager = (HackyViewPager) this
				.findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_viewpage"));
		startButton = (ImageView) this
				.findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_start"));
		preButton = (ImageView) this
				.findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_pre"));
		nextButton = (ImageView) this
				.findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_next"));
		endButton = (ImageView) this
				.findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_end"));
		exitButton = (ImageView) this
				.findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_exit"));
		pageText = (TextView) this
				.findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_text"));
		preloadText = (TextView) this
				.findViewById(AppUtil.getResourceId(this, "R.id.exmobi_preview_preload"));

		adapter = new PreviewPagerAdapter(this);
		viewPager.setAdapter(adapter);
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		// setupViews registers listeners on the views found above and uses pageText and totalPage,
		// so it must follow the lookups and the extras.
		setupViews();

		handler = new ActivityHandler(this);
	}
	@Override
	protected void onDestroy() {
	    instance = null;
	    super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (keyCode) {
		// Back runs goPrevious and the first-page hint, refreshes the adapter and then finishes
		// the activity, and the key is reported as handled.
		case KeyEvent.KEYCODE_BACK: {
			adapter.activity.goPrevious();
			adapter.activity.showBeginToast();
			adapter.notifyDataSetChanged();
			finish();
			break;
		}
		default:
			result = super.onKeyUp(keyCode, event);

		}
		return result;
	}

	/** Shows a short toast and returns it, so the edge hints can tell whether one is still on screen. */
	private Toast makeToast(String text, Context context) {
		Toast shown = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		shown.show();
		return shown;
	}
}
