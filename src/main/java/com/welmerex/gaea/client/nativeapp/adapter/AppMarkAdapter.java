/*
 * Lists AppManager's marks, each a String array with a title at index 0, content text at 1 and an
 * icon URL at 2. getView reuses rows through MarkViewHolder, shows the cached icon or the bundled
 * default, and fills both texts. For entries with an icon URL it posts a MarkIconLoadTask once per
 * URL, tracked in markedPaths. Listeners for the tip image and the row capture the position and
 * are rebuilt on every bind.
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

import com.welmerex.gaea.client.nativeapp.AppManager;
import com.welmerex.gaea.client.nativeapp.util.LocalPathUtil;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class AppMarkAdapter extends BaseAdapter {
	ArrayList items = new ArrayList();
	private Context context;
	/**
	 * Icon URLs already queued for loading; a new MarkIconLoadTask is posted only when no entry
	 * here matches, ignoring case.
	 */
	public ArrayList markedPaths = new ArrayList();
	MarkIconRefresher iconRefresher;

	public AppMarkAdapter(Context c) {
		context = c;
		// Backed by AppManager's marks list itself, so its order defines the positions the
		// listeners and load tasks receive.
		this.items = AppManager.getInstance().marks;
		this.iconRefresher = new MarkIconRefresher(this);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MarkViewHolder holder = null;
		if (convertView == null){
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(AppUtil.getResourceId(context,"R.layout.exmobi_native_appmark_list_item"), null);
			holder = new MarkViewHolder(this);
			holder.nameText = (TextView)convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_emp_mark_list_item_text_nane"));
			holder.tipImage = (ImageView)convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_emp_mark_list_tip"));
			holder.logoImage = (ImageView)convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_emp_mark_item_logo"));
			holder.itemLayout = (RelativeLayout)convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_emp_mark_list_item"));
			holder.contentText = (TextView)convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_emp_mark_list_item_text_cont"));
			convertView.setTag(holder);
		}else{
			holder = (MarkViewHolder)convertView.getTag();
		}
		
		// sd, computed here for the icon choice, is reused below to decide whether the icon still
		// has to be loaded.
		String iconPath = LocalPathUtil.getLocalPath(((String[])items.get(position))[2]);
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
		
		
		holder.nameText.setText(((String[])items.get(position))[0]);
		holder.contentText.setText(((String[])items.get(position))[1]);
		
		// Entries without an icon path skip the load queue and have their click listeners cleared,
		// so a recycled row keeps no listeners bound to another position.
		if (((String[])items.get(position))[2]== null || ((String[])items.get(position))[2].length() == 0) {
			holder.tipImage.setOnClickListener(null);
			holder.itemLayout.setOnClickListener(null);
			return convertView;
		}
		
		boolean isTime = false;
		// Case-insensitive scan, so a URL already queued under different letter case is not posted
		// again.
		for (int i = 0; i < this.markedPaths.size(); i++) {
			if (((String) markedPaths.get(i)).equalsIgnoreCase(((String[])items.get(position))[2])) {
				isTime = true;
				break;
			}
		}
		
		// load the icon only once, and only when it is not cached locally yet
		if(!sd && !isTime){
			// The task is given the position rather than the array, and runs on AppUtil.handler
			// after a 300 ms delay.
			AppUtil.handler.postDelayed(new MarkIconLoadTask(this,position), 300);
			this.markedPaths.add(((String[])items.get(position))[2]);
		}
		
		// Rebound on each bind because both listeners hold the row's position, which changes when
		// a view is recycled.
		holder.tipImage.setOnClickListener(new MarkTipClickListener(this, position));		
		holder.itemLayout.setOnClickListener(new MarkItemClickListener(this, position));		
		
		return convertView;
	}
	
}
