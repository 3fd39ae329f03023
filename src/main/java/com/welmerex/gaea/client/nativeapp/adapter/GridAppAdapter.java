/*
 * Shows in a grid the apps from AppManager's gridApps whose category list contains the localized
 * category name from string resources. The constructor and the overridden notifyDataSetChanged
 * both rebuild categoryApps with that filter, and getCount, getItem and getView read only that
 * list. getView reuses cells through GridViewHolder and picks a tablet or phone layout by
 * AppConfig2.isPad. It resolves the icon from the app's own icon path, then the cached download of
 * its icon URL, then the bundled default. Missing icons are posted once per URL as
 * GridIconLoadTask, tracked in pendingIcons.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.nativeapp.AppManager;
import com.welmerex.gaea.client.nativeapp.util.LocalPathUtil;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * emp应用中心一级界面的菜单列表适配器
 */
public class GridAppAdapter extends BaseAdapter {
	/**
	 * Holds AppManager's gridApps and is re-read on each notifyDataSetChanged.
	 */
	public ArrayList allApps = new ArrayList();
	/**
	 * The filtered subset that is actually shown; it is cleared and refilled rather than replaced,
	 * so it stays the same list object.
	 */
	public ArrayList categoryApps = new ArrayList();
	private Context context;
	public ArrayList pendingIcons = new ArrayList();
	final GridRefresher gridRefresher;

	public GridAppAdapter(Context c) {
		context = c;
		allApps = AppManager.getInstance().gridApps;
		for (int i = 0; i < allApps.size(); i++) {
			AppConfig2 ap = (AppConfig2) allApps.get(i);			
			if(ap.categories.size()>0){
				for(int j=0;j<ap.categories.size();j++){
					// The match ignores case, and break stops at the first match, so an app that
					// lists the category twice is added once.
					if(((String) ap.categories.get(j)).equalsIgnoreCase(StringResources.getString("exmobi_nativeappmanager_appcategory", c))){
						categoryApps.add(ap);
						break;
					}
				}
			}
		}
		this.gridRefresher = new GridRefresher(this);
	}

	@Override
	public int getCount() {
		return categoryApps.size();
	}

	@Override
	public Object getItem(int arg0) {
		// A position equal to the size returns null instead of throwing; any position further past
		// the end still throws from ArrayList.
		return arg0 == categoryApps.size() ? null : categoryApps.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		GridViewHolder holder = null;
		AppConfig2 localAppInfo = (AppConfig2) categoryApps.get(arg0);
		
		if (arg1 == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int layoutId = 0 ;
			// The layout is fixed when the cell is created, and recycled cells keep it.
			if(AppConfig2.isPad){
				layoutId = AppUtil.getResourceId(context,"R.layout.exmobi_native_grid_item_pad");
			}else{
				layoutId = AppUtil.getResourceId(context,"R.layout.exmobi_native_grid_item");
			}
			arg1 = inflater.inflate(layoutId, null);
			holder = new GridViewHolder(this);
								
			holder.itemLayout = (RelativeLayout)arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_grid_item_layout"));	
			holder.logoImage=(ImageView)arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_grid_item_logo"));
			holder.nameText=(TextView)arg1.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_grid_item_name"));
			
			arg1.setTag(holder);
		}else{
			holder = (GridViewHolder) arg1.getTag();
		}
		
		
		if(arg0 == categoryApps.size()){			
			holder.nameText.setText(" ");
		}else{
		
			holder.nameText.setText(localAppInfo.name);
			// The app's own iconPath is tried first; only if that loads nothing are the cached
			// icon-URL file and then the default tried.
			Drawable drawable = FileUtil.loadDrawable(localAppInfo.iconPath,context);
			if(drawable == null){
				String iconPath = LocalPathUtil.getLocalPath(localAppInfo.iconUrl);
				// A null local path skips the file check and uses the default icon.
				if(iconPath != null){				
					boolean sd = new File(iconPath).exists();
					if (sd) {
						drawable = FileUtil.loadDrawable(iconPath, context);
					} else {
						drawable = context.getResources().getDrawable(AppUtil.getResourceId(context,"R.drawable.exmobi_native_grid_icon"));
					}
				}else{
					drawable = context.getResources().getDrawable(AppUtil.getResourceId(context,"R.drawable.exmobi_native_grid_icon"));
				}
			}
			if(drawable != null)
				holder.logoImage.setImageDrawable(drawable);
			
			if (localAppInfo.iconUrl == null || localAppInfo.iconUrl.length() == 0)
				return arg1;
			
			boolean isTime = false;
			for (int j = 0; j < this.pendingIcons.size(); j++) {
				if (((String) pendingIcons.get(j)).equalsIgnoreCase(localAppInfo.iconUrl)) {
					isTime = true;
					break;
				}
			}
			String iconPath = LocalPathUtil.getLocalPath(localAppInfo.iconUrl);
			boolean sd = new File(iconPath).exists();
			
			// load the icon only once, and only when it is not cached locally yet
			if(!sd && !isTime){
				AppUtil.handler.postDelayed(new GridIconLoadTask(this,localAppInfo), 300);
				this.pendingIcons.add(localAppInfo.iconUrl);
			}
		}
		
		return arg1;
	}
	
	/**
	 * Refilters before calling super so that views re-querying getCount see the new subset;
	 * clearing first keeps repeated calls from duplicating entries.
	 */
	public void notifyDataSetChanged() {
		categoryApps.clear();
		allApps = AppManager.getInstance().gridApps;
		for (int i = 0; i < allApps.size(); i++) {
			AppConfig2 ap = (AppConfig2) allApps.get(i);			
			if(ap.categories.size()>0){
				for(int j=0;j<ap.categories.size();j++){
					if(((String) ap.categories.get(j)).equalsIgnoreCase(StringResources.getString("exmobi_nativeappmanager_appcategory", context))){
						categoryApps.add(ap);
						break;
					}
				}
			}
		}
		super.notifyDataSetChanged();
	}
	

}
