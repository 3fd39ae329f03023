/*
 * Backs the app list with AppManager's listApps, one row per AppConfig2. getView builds or
 * recycles a row through AppViewHolder and sets its icon and name. It then looks up the local
 * record with findLocalApp, and that record's presence, installed flag and a version comparison
 * choose the row's labels and each button's listener. Icons missing from local storage are posted
 * to AppUtil.handler as AppIconLoadTask after 300 ms, and their URLs are kept in pendingIcons so
 * each is queued once.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.nativeapp.AppManager;
import com.welmerex.gaea.client.nativeapp.util.LocalPathUtil;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 菜单列表适配器
 */
public class AppListAdapter extends BaseAdapter {
	/**
	 * Replaced in the constructor by AppManager's listApps itself, so additions or removals made
	 * there show up here after refresh().
	 */
	private ArrayList installedApps = new ArrayList();
	private LayoutInflater inflater;
	Context context;
	/**
	 * Icon URLs already posted for loading, compared case-insensitively in getView so that a URL
	 * found here is not queued again.
	 */
	private ArrayList pendingIcons = new ArrayList();
	LinearLayout operateLayout;
	final AppListRefresher updater = new AppListRefresher(this);

	public AppListAdapter(Context c) {
		context = c;
		this.installedApps  = AppManager.getInstance().listApps;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return installedApps.size();
	}

	@Override
	public Object getItem(int arg0) {
		return installedApps.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids shift whenever the list order changes.
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		AppViewHolder holder = null;
		AppConfig2 app = (AppConfig2) installedApps.get(arg0);
		// Only a new row looks up its views and wires the listeners that need just the holder;
		// those stay valid when the row is recycled, while listeners tied to one app are rebound
		// below on every call.
		if (arg1 == null) {
			arg1 = inflater.inflate(AppUtil.getResourceId(context,"R.layout.exmobi_native_applist_item"), null);
			holder = new AppViewHolder(this);
			holder.itemLayout = (RelativeLayout) arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_emp_category_list_item"));
			holder.logoImage = (ImageView) arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_emp_category_item_logo"));
			holder.nameText = (TextView) arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_emp_category_app_name"));
			holder.versionText = (TextView) arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_emp_category_app_version"));
			holder.operateLayout = (LinearLayout) arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_widget_view_operate"));
			holder.installLine = (LinearLayout) arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_appInstall_line"));
			holder.deleteLine = (LinearLayout) arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_appDelete_line"));
			holder.detailLine = (LinearLayout) arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_appDetial_line"));
			holder.installImage = (ImageView)arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_appInstall_img"));
			holder.deleteImage = (ImageView)arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_appDelete_img"));
			holder.detailImage = (ImageView)arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_appDetial_img"));	
			holder.moreButton = (ImageView)arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_more_btn"));
			holder.downloadText = (TextView)arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_download_txt"));	
			holder.removeText = (TextView)arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_remove_txt"));	
			// Set only for new rows, so a recycled row keeps whatever visibility its operate panel
			// was left with.
			holder.operateLayout.setVisibility(View.GONE);	
			holder.operateLayout.setOnClickListener(new MoreToggleListener(this));
			holder.moreButton.setOnClickListener(new AppMoreClickListener(this, holder));
			holder.itemLayout.setOnClickListener(new AppItemClickListener(this, holder));	
			
			arg1.setTag(holder);
		}else{
			holder = (AppViewHolder) arg1.getTag();
		}	
		// Rebound on each call because a recycled row may have last shown a different app.
		holder.detailImage.setOnClickListener(new NativeAppInstallListener(this, app));
		
		// Uses the cached icon when its file exists and the bundled default otherwise; if either
		// load yields null, the default is set by resource id below.
		String iconPath = LocalPathUtil.getLocalPath(app.iconUrl);
		boolean sd = new File(iconPath).exists();
		Drawable dra = null;
		if (sd) {
			dra = FileUtil.loadDrawable(iconPath, context);
		} else {
			dra = context.getResources().getDrawable(AppUtil.getResourceId(context,"R.drawable.exmobi_native_grid_icon"));
		}
		if (dra != null)
			holder.logoImage.setImageDrawable(dra);
		else
			holder.logoImage.setImageResource(AppUtil.getResourceId(context,"R.drawable.exmobi_native_grid_icon"));
		
		holder.nameText.setText(app.name);
		
		// With no local record the row offers a download; with one, the installed flag picks the
		// delete button's action and the version comparison picks the install button's.
		AppConfig2 lapp = AppManager.getInstance().findLocalApp(app.appId);
		if (lapp != null) {
			holder.installImage.setImageResource(AppUtil.getResourceId(context,"R.drawable.exmobi_native_install_click_bg"));	
			// Copies the local APK path onto the list entry, so the listeners given app below
			// carry the downloaded file's path.
			app.apkPath= lapp.apkPath;
			holder.deleteImage.setClickable(true);
			if (lapp.installed) {
				holder.removeText.setText(StringResources.getString("exmobi_res_msg_unload", context));
				holder.deleteImage.setOnClickListener(new UninstallClickListener(this,lapp));
			} else {
				holder.deleteImage.setOnClickListener(new InstallClickListener(this,app));
				holder.removeText.setText(StringResources.getString("exmobi_nativecategory_delete", context));
			}

			int result = AppUtil.compareVersion(app.remoteVersion, lapp.version);

			// A positive result is treated as a newer remote version, so the update action is
			// offered even when the local copy is already installed.
			if (result > 0) {
				holder.installImage.setClickable(true);
				holder.downloadText.setText(StringResources.getString("exmobi_nativecategory_update", context));
				holder.installImage.setOnClickListener(new UpdateClickListener(this,app));
				holder.versionText.setText(StringResources.getString("exmobi_nativecategory_canupdate", context));
			} else {
				if(lapp.installed){
					holder.downloadText.setText(StringResources.getString("exmobi_res_msg_down", context));
					holder.installImage.setClickable(false);
					holder.versionText.setText(StringResources.getString("exmobi_setuped", context));
				}else{
					holder.downloadText.setText(StringResources.getString("exmobi_res_msg_setup", context));
					holder.versionText.setText(StringResources.getString("exmobi_res_msg_notsetup",context));	
					holder.installImage.setClickable(true);
					// Passes the local record rather than the list entry; the listener installs by
					// that record's appId after registering for package broadcasts.
					holder.installImage.setOnClickListener(new AppInstallListener(this,lapp));
				}
			}
		} else {
			holder.installImage.setImageResource(AppUtil.getResourceId(context,"R.drawable.exmobi_native_download_click_bg"));	
			holder.deleteImage.setClickable(false);
			holder.installImage.setClickable(true);
			holder.downloadText.setText(StringResources.getString("exmobi_res_msg_down", context));
			holder.installImage.setOnClickListener(new DownloadClickListener(this,app));
			holder.versionText.setText(StringResources.getString("exmobi_nativecategory_nodownload",context));
			
		}
			
	
		// Entries without an icon URL have nothing to fetch, so they return before the load queue
		// is checked.
		if (app.iconUrl == null || app.iconUrl.length() == 0)
			return arg1;
		
		boolean isTime = false;
		// Linear, case-insensitive scan: a URL that differs only in letter case from one already
		// queued counts as pending.
		for (int i = 0; i < this.pendingIcons.size(); i++) {
			if (((String) pendingIcons.get(i)).equalsIgnoreCase(app.iconUrl)) {
				isTime = true;
				break;
			}
		}
		String LocalIconPath = LocalPathUtil.getLocalPath(app.iconUrl);
		boolean sdIcon = new File(LocalIconPath).exists();
		
		// load the icon only once, and only when it is not cached locally yet
		if(!sdIcon && !isTime){
			// The URL is recorded right after posting, so other rows with the same URL that are
			// bound before the delayed task runs do not queue it again.
			AppUtil.handler.postDelayed(new AppIconLoadTask(this,app), 300);
			this.pendingIcons.add(app.iconUrl);
		}
		
		return arg1;
		
	}
}
