package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.MenuAdapter;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.util.AppUtil;

/**
 * The desktop that opens when the client has no home app: the list of apps, a side panel with
 * the client's menu (home, refresh, settings, register, about, side panel, exit), and two tabs
 * that switch the list between the installed apps and every app the client knows.
 */
public class DeskTopActivity extends Activity {

	/** Exits the client once the user confirms the exit question. */
	static final DialogInterface.OnClickListener exitCallback = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			GaeaManager.getInstance().exit(GaeaManager.getAppContext(), false);
		}
	};

	AbsoluteLayout.LayoutParams slideParams;
	View slideView;
	View overlayView;
	View menuView;
	View sidePanel;
	ListView listView;
	TextView emptyView;
	TextView tipText;
	View tabOneView;
	View tabTwoView;
	TextView tabOneText;
	TextView tabTwoText;
	View tabOneList;
	View tabTwoList;
	Animation slideInAnim;
	Animation slideOutAnim;
	MenuHelper menuHelper;
	int slideWidth;
	boolean panelOpen;
	boolean slideOpen;
	boolean sidePanelShown;
	boolean skipClick;
	boolean tabOneSelected = true;
	private boolean appRunning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaeaManager.pushActivity(this);
		GaeaManager.setAppContext(this);
		slideWidth = AppConfig2.getInstance().getScreenWidth();

		AbsoluteLayout root = new AbsoluteLayout(this);
		ListView menuList = new ListView(this);
		menuView = menuList;
		menuHelper = new MenuHelper(menuList);
		menuHelper.refresh();
		menuList.setOnItemClickListener(new DeskTopMenuItemListener(this));
		root.addView(menuView, new AbsoluteLayout.LayoutParams(slideWidth, -1, 0, 0));

		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setBackgroundColor(Color.WHITE);
		slideView = page;
		TextView menuButton = new TextView(this);
		menuButton.setText(StringResources.getString("exmobi_appdesktop_more", this));
		menuButton.setOnClickListener(new DeskTopSlideToggleListener(this));
		page.addView(menuButton);

		LinearLayout tabs = new LinearLayout(this);
		tabOneText = new TextView(this);
		tabOneText.setText(StringResources.getString("exmobi_appdesktop_enterhome", this));
		tabOneView = tabOneText;
		tabOneView.setOnClickListener(new DeskTopTabOneListener(this));
		tabTwoText = new TextView(this);
		tabTwoText.setText(StringResources.getString("exmobi_appdesktop_appmanager", this));
		tabTwoView = tabTwoText;
		tabTwoView.setOnClickListener(new DeskTopTabTwoListener(this));
		tabs.addView(tabOneView, new LinearLayout.LayoutParams(0, -2, 1));
		tabs.addView(tabTwoView, new LinearLayout.LayoutParams(0, -2, 1));
		page.addView(tabs);
		tabOneList = new View(this);
		tabTwoList = new View(this);
		tabTwoList.setVisibility(View.GONE);
		tabOneList.setBackgroundColor(Color.parseColor("#ed6c00"));
		tabTwoList.setBackgroundColor(Color.parseColor("#ed6c00"));
		page.addView(tabOneList, new LinearLayout.LayoutParams(-1, AppUtil.dipToPx(2)));
		page.addView(tabTwoList, new LinearLayout.LayoutParams(-1, AppUtil.dipToPx(2)));
		tipText = new TextView(this);
		page.addView(tipText);

		FrameLayout listFrame = new FrameLayout(this);
		listView = new ListView(this);
		listView.setOnItemClickListener(new DeskTopItemClickListener(this));
		emptyView = new TextView(this);
		emptyView.setText(AppUtil.getResourceId(this, "R.string.exmobi_desktop_tip_1"));
		listFrame.addView(listView);
		listFrame.addView(emptyView);
		listView.setEmptyView(emptyView);
		listView.setAdapter(new MenuAdapter(this, 1));
		page.addView(listFrame, new LinearLayout.LayoutParams(-1, -1));

		slideParams = new AbsoluteLayout.LayoutParams(slideWidth, -1, 0, 0);
		root.addView(slideView, slideParams);

		overlayView = new View(this);
		overlayView.setVisibility(View.GONE);
		overlayView.setOnClickListener(new DeskTopPanelToggleListener(this));
		root.addView(overlayView, new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));

		sidePanel = new LinearLayout(this);
		sidePanel.setVisibility(View.GONE);
		root.addView(sidePanel, new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));

		slideInAnim = AnimationUtils.loadAnimation(this, AppUtil.getResourceId(this, "R.anim.exmobi_slide_left_in"));
		slideOutAnim = AnimationUtils.loadAnimation(this, AppUtil.getResourceId(this, "R.anim.exmobi_slide_right_in"));
		setContentView(root);
	}

	/** Hides the menu once the page has slid back over it. */
	void closeSlide() {
		menuView.setVisibility(View.GONE);
	}

	public void setAppRunning(boolean running) {
		appRunning = running;
	}

	/** Asks or tells the user something; OK runs okListener and then the okCommand script. */
	void showAlert(AlertType type, String message, String title, DialogInterface.OnClickListener okListener, String okCommand, Context context) {
		PageDialog dialog = new PageDialog(context, type, message, title, okCommand);
		dialog.setActionListener(okListener);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		GaeaManager.finishActivity(this);
		super.onDestroy();
	}

	/** The labels of the side menu, in the order DeskTopMenuItemListener reads the positions. */
	class MenuHelper {
		final ListView list;

		MenuHelper(ListView menuList) {
			list = menuList;
		}

		void refresh() {
			String[] names = new String[] { "exmobi_desktop_more_list_back_home", "exmobi_desktop_more_list_download",
					"exmobi_desktop_more_list_setting", "exmobi_desktop_more_list_register", "exmobi_desktop_more_list_about",
					"exmobi_desktop_more_list_push", "exmobi_desktop_more_list_exit" };
			String[] labels = new String[names.length];
			for (int i = 0; i < names.length; i++) {
				labels[i] = StringResources.getString(names[i], DeskTopActivity.this);
			}
			list.setAdapter(new ArrayAdapter<String>(DeskTopActivity.this, android.R.layout.simple_list_item_1, labels));
		}
	}
}
