/*
 * Lists the apps returned by AppManager.getLocalApps, taken once when the adapter is built.
 * getView reuses rows through LocalAppViewHolder and wires the more button, row and operate panel
 * only when a row is created. On every call it then rebinds, per app, the detail listener, icon,
 * name, status text and the install and delete actions. The app's installed flag decides the row:
 * installed apps show an uninstall action and a non-clickable install button, and the rest get a
 * delete action and an install action.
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
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.util.ArrayList;

/**
 * 手机内部已下载的应用适配器
 */
public class LocalAppAdapter extends BaseAdapter {
	private ArrayList apps = new ArrayList();
	private LayoutInflater inflater;
	Context context;
	final OperateMenuListener operateMenuListener = new OperateMenuListener(this);
	LinearLayout operateLayout;
	
	public LocalAppAdapter(Context c) {
		context = c;
		// Fetched only here; nothing in this adapter calls getLocalApps again.
		this.apps = AppManager.getInstance().getLocalApps();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LocalAppViewHolder holder = null;
		AppConfig2 app = (AppConfig2) apps.get(position);
		// New rows look up their views once and attach the listeners that need only the holder,
		// which stay valid through recycling.
		if (convertView == null) {
			convertView = inflater.inflate(AppUtil.getResourceId(context,"R.layout.exmobi_native_localapp_list_item"), null);
			holder = new LocalAppViewHolder(this);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_emp_category_list_item"));
			holder.logoImage = (ImageView) convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_emp_category_item_logo"));
			holder.nameText = (TextView) convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_emp_category_app_name"));
			holder.versionText = (TextView) convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_emp_category_app_version"));
			holder.moreButton = (ImageView) convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_more_btn"));
			holder.downloadText = (TextView)convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_download_txt"));	
			holder.removeText = (TextView)convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_remove_txt"));	
			holder.operateLayout = (LinearLayout) convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_widget_view_operate"));
			holder.installImage = (ImageView)convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_appInstall_img"));
			holder.deleteImage = (ImageView)convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_appDelete_img"));
			holder.detailImage = (ImageView)convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_native_appDetial_img"));
			convertView.setTag(holder);							
			holder.moreButton.setOnClickListener(new LocalMoreClickListener(this,holder));
			holder.itemLayout.setOnClickListener(new LocalItemClickListener(this,holder));
			// Hidden only when the row is created; a recycled row keeps its panel's last
			// visibility.
			holder.operateLayout.setVisibility(View.GONE);	
			holder.operateLayout.setOnClickListener(new OperateLayoutClickListener(this));			
		}else{
			holder = (LocalAppViewHolder) convertView.getTag();
		}	
		// Rebound on every call because the row may have last shown another app.
		holder.detailImage.setOnClickListener(new LocalInstallButtonListener(this,app));				
		
		// The icon comes from the app's stored icon path, with the bundled default when that load
		// returns null; setImageDrawable runs on every call, so a recycled row never keeps the
		// previous app's logo.
		Drawable drawable = FileUtil.loadDrawable(app.iconPath,convertView.getContext());
		if (drawable == null){
			drawable = context.getResources().getDrawable(AppUtil.getResourceId(context,"R.drawable.exmobi_native_grid_icon"));
		}
		holder.logoImage.setImageDrawable(drawable);
		holder.nameText.setText(app.name);
		// Status text only: installed apps get the installed label, the rest get the downloaded
		// label.
		if(app.installed){
			holder.versionText.setText(StringResources.getString("exmobi_setuped", context));
		}else{
			holder.versionText.setText(StringResources.getString("exmobi_downloadmanager_downloaded", context));
		}
		// Installed apps get an uninstall action and a non-clickable install button; the rest get
		// a delete action and an install action that registers for package broadcasts first.
		if (app.installed) {
			holder.installImage.setClickable(false);
			holder.removeText.setText(StringResources.getString("exmobi_res_msg_unload", context));
			holder.deleteImage.setOnClickListener(new LocalUninstallListener(this,app));
		} else {
			holder.deleteImage.setOnClickListener(new LocalDeleteListener(this,app));
			holder.removeText.setText(StringResources.getString("exmobi_nativecategory_delete", context));
			holder.installImage.setClickable(true);
			holder.installImage.setOnClickListener(new LocalAppInstallListener(this,app));
		}
		
		return convertView;
	}

}
