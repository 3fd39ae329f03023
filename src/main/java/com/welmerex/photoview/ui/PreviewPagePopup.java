/*
 * A focusable popup listing one label per page, set up entirely in the constructor. The
 * constructor inflates the layout and fills pageLabels with "第n页" for n from 1 to totalPage. It
 * then wires the touch listener, adapter and item-click listener, which read its package-private
 * fields.
 */
package com.welmerex.photoview.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welmerex.gaea.client.util.AppUtil;

import java.util.ArrayList;

public class PreviewPagePopup extends PopupWindow {

	Context context;
	/**
	 * 1-based page number whose row the adapter marks.
	 */
	int selectedPage;
    View contentView;
    private ListView listView;
    ArrayList pageLabels = new ArrayList();
	public PreviewPagePopup(Context context, int totalPage, int currentPage) {
		super(context);
		this.context = context;
		this.selectedPage = currentPage;
		LayoutInflater mInflater = (LayoutInflater)this.context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	    contentView = mInflater.inflate(AppUtil.getResourceId(this.context, "R.layout.exmobi_exit_dialog_from_settings"), null);
	    listView = (ListView)contentView.findViewById(AppUtil.getResourceId(this.context, "R.id.exmobi_preview_pop_listview"));
	    for(int i=0; i<totalPage; i++) {
	    	String str = "第"+(i+1)+"页";
	    	pageLabels.add(str);
	    }
	    
	    this.setContentView(contentView);
	    this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
	    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	    this.setFocusable(true);
	    this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	
	    contentView.setOnTouchListener(new PopupTouchListener(this));
	    listView.setAdapter(new PopupPageAdapter(this));
	    listView.setOnItemClickListener(new PopupItemClickListener(this));
	}
	
    /**
     * Selects the row for the 1-based page pageCount, so page 1 maps to row 0.
     */
    public void selectPage(int pageCount) {
    	listView.setSelection(pageCount-1);
    }
}
