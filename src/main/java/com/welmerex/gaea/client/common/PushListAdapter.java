/*
 * Adapter over an in-memory list of PushInfo messages, with addItemFirst for putting an entry at
 * the top. Each of its add, remove and clear methods calls notifyDataSetChanged so the attached
 * list redraws. Rows keep a holder in the view's tag, so recycled views skip the findViewById
 * lookups.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.xpush.data.PushInfo;

import java.util.ArrayList;

public class PushListAdapter extends BaseAdapter {

	/**
	 * This list is public and can be changed directly; changes made outside this class's methods
	 * need their own notifyDataSetChanged call.
	 */
	public ArrayList items;
	private Context context;

	public PushListAdapter(Context context) {
		this.context = context;
		items = new ArrayList();
	}

	public void clearItems() {
		items.clear();
		this.notifyDataSetChanged();
	}

	public void removeItem(int position) {
		// Out-of-range positions are ignored without notifying.
		if (position >= 0 && position < items.size()) {
			items.remove(position);
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		return items.size();
	}

	public void addItem(PushInfo item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void addItemFirst(PushInfo item) {
		items.add(0, item);
		notifyDataSetChanged();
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
		PushInfo pi = (PushInfo) items.get(position);
		View v = convertView;
		PushItemHolder holder;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(AppUtil.getResourceId(context, "R.layout.exmobi_push_list_item"), null);
			holder = new PushItemHolder();
			holder.icon = (ImageView) v.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_push_list_item_icon"));
			holder.tip = (ImageView) v.findViewById(AppUtil.getResourceId(context,
					"R.id.exmobi_push_list_tip"));
			holder.title = (TextView) v.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_push_list_item_text_title"));
			holder.date = (TextView) v.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_push_list_item_text_revdate"));
			// The holder travels with the view, so the else branch can rely on the tag of any view
			// this adapter inflated.
			v.setTag(holder);
		} else
			holder = (PushItemHolder) v.getTag();

		// The check ignores case, so "TRUE" also shows the attachment icon, while any other text,
		// such as "yes", gets the plain icon.
		if (pi.hasAttach.equalsIgnoreCase("true"))
			holder.icon.setBackgroundResource(AppUtil.getResourceId(context, "R.drawable.exmobi_syspage_pushmsg_attach"));
		else
			holder.icon.setBackgroundResource(AppUtil.getResourceId(context, "R.drawable.exmobi_syspage_pushmsg"));

		holder.tip.setBackgroundResource(AppUtil.getResourceId(context, "R.drawable.exmobi_icon_arrow"));
		holder.title.setText(pi.title);
		holder.date.setText(pi.receiveDate);
		return v;
	}
}
