/*
 * Lists one row per entry in the popup's pageLabels, inflating a text-and-marker row layout and
 * reusing it through a PopupItemHolder kept as the view tag.
 */
package com.welmerex.photoview.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.AppUtil;

  class PopupPageAdapter extends BaseAdapter {

	 final PreviewPagePopup popup;
	 
	PopupPageAdapter(PreviewPagePopup popup) {
		this.popup = popup;
	}

	@Override
	public int getCount() {
		return popup.pageLabels.size();
	}

	@Override
	public Object getItem(int position) {
		return popup.pageLabels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PopupItemHolder hold = null;
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater)popup.context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(AppUtil.getResourceId(popup.context, "R.layout.exmobi_preview_pop_list_item"), null);
			hold = new PopupItemHolder(popup);
			hold.textView = (TextView)convertView.findViewById(AppUtil.getResourceId(popup.context, "R.id.exmobi_preview_item_text"));
			hold.imageView = (ImageView)convertView.findViewById(AppUtil.getResourceId(popup.context, "R.id.exmobi_preview_item_img"));
			convertView.setTag(hold);
		}else{
			hold = (PopupItemHolder)convertView.getTag();
		}
		// selectedPage is 1-based and rows are 0-based, so with selectedPage 3 only row 2 shows
		// the marker. 0 and 8 are View.VISIBLE and View.GONE, and both branches are needed because
		// recycled rows keep their last visibility.
		if(position == popup.selectedPage -1) {
			hold.imageView.setVisibility(0);
		}else {
			hold.imageView.setVisibility(8);
		}
		hold.textView.setText((CharSequence) popup.pageLabels.get(position));
		return convertView;
	}

}
