/*
 * Supplies grid cells for six transition icons, using the enter set or the exit set according to
 * the mode given to the constructor. Each icon has a normal drawable and a "_click" drawable at
 * the same index, and the cell at selectedIndex shows the click one. All four Integer arrays are
 * filled with resource ids looked up by name from the app context while the adapter is being
 * built, so that context must be set before construction. A position serves as the item value and
 * as its id.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.AppUtil;

public class TransitionIconAdapter extends BaseAdapter{
	LayoutInflater inflater;
	Context context;
	/**
	 * -1 matches no position, so no cell is highlighted until setSelectedIndex is called.
	 */
	int selectedIndex=-1;
	/**
	 * The constructor always overwrites this default.
	 */
	boolean enterMode = true;
	
	
	/**
	 * Index i here pairs with index i in outIcons: for example, index 0 is slideleft here and
	 * slideright there. The click arrays keep the same order.
	 */
	Integer[] inIcons = {
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slideleft"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slideright"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slidetbottom"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slidettop"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_fadein"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_zoomout")
			};
	Integer[] outIcons = {
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slideright"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slideleft"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slidettop"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slidetbottom"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_fadeout"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_zoomin")
			};
	Integer[] inClickIcons = {
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slideleft_click"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slideright_click"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slidebottom_click"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slidetop_click"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_fadein_click"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_zoomout_click")
			};
	Integer[] outClickIcons = {
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slideright_click"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slideleft_click"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slidetop_click"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_slidebottom_click"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_fadeout_click"),
			AppUtil.getResourceId(GaeaManager.getAppContext(),"R.drawable.exmobi_icon_zoomin_click")
			};
	
	public TransitionIconAdapter(Context c,boolean enterMode_){
		this.context = c;
		this.enterMode = enterMode_;
		
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Only the first enter icon is measured, so the result fits the other icons only if they have
	 * the same width.
	 */
	public int getIconWidth(){
		return context.getResources().getDrawable(inIcons[0]).getIntrinsicWidth();
	}
	
	/**
	 * Only stores the index; getView reads it when it builds a new cell.
	 */
	public void setSelectedIndex(int selectedIndex_){
		this.selectedIndex = selectedIndex_;
	}

	@Override
	public int getCount() {
		// Both arrays hold six ids, so the count is 6 in either mode.
		return enterMode?inIcons.length:outIcons.length;
	}

	@Override
	public Object getItem(int position) {
		// The position is the item itself; no separate data object stands behind a cell.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IconHolder holder;
		// Inflation, background choice and holder setup happen only when no view is passed in; a
		// passed-in convertView is returned unchanged.
		if(convertView == null){
			holder = new IconHolder();
			convertView = inflater.inflate(AppUtil.getResourceId(context,"R.layout.exmobi_gridview_item"), null);
			holder.image = (ImageView) convertView.findViewById(AppUtil.getResourceId(context,"R.id.exmobi_mImage"));
			holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Example: with selectedIndex 2 in enter mode, position 2 gets inClickIcons[2] and
			// every other position gets its inIcons entry.
			if(selectedIndex == position)
				holder.image.setBackgroundResource(enterMode?inClickIcons[position]:outClickIcons[position]);
			else
				holder.image.setBackgroundResource(enterMode?inIcons[position]:outIcons[position]);
			
			// The holder records both drawable ids for this position and is stored as the view's
			// tag.
			holder.icon = enterMode?inIcons[position]:outIcons[position];
			holder.clickIcon = enterMode?inClickIcons[position]:outClickIcons[position];
			convertView.setTag(holder);
		}
		
		return convertView;
	}
}
