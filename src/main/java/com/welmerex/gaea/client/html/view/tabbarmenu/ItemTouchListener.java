/*
 * Gives a tab bar item its pressed look as soon as a finger goes down. The look is the pressed
 * icon when one is set, the pressed text color and the pressed background color, all read from the
 * owning layout's menu data. The touched view's id is the index into tabItems, because initViews
 * sets each item view's id to its position.
 */
package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.AppUtil;

class ItemTouchListener implements View.OnTouchListener {

	final TabbarmenuLayout layout;
	
	ItemTouchListener(TabbarmenuLayout layout) {
		this.layout = layout;
	}
	 @Override
	 public boolean onTouch(View view, MotionEvent motionevent)
     {
         // Action 0 is ACTION_DOWN, so moves and releases leave the look unchanged.
         if(motionevent.getAction() == 0)
         {
           ImageView localImageView = (ImageView) view
					.findViewById(AppUtil.getResourceId(TabbarmenuLayout.context,
							 "R.id.exmobi_tabarmenu_item_image"));
       
                         if (layout.menuData.tabItems.size() > 0
                                 && layout.menuData.tabItems.get(view.getId()).pressedIcon != null)
                         {
                             localImageView.setBackgroundDrawable(layout.menuData.tabItems.get(view.getId()).pressedIcon);
                         }
                         TextView localTextView2 = (TextView) view.findViewById(AppUtil.getResourceId(TabbarmenuLayout.context,
								"R.id.exmobi_tabarmenu_item_text"));
                         localTextView2.setTextColor(layout.menuData.pressedTextColor);
                         layout.menuData.tabItems.get(view.getId()).itemView.setBackgroundColor(layout.menuData.pressedBgColor);
         }

           // Returning false leaves the event unconsumed, so the item's click listener still runs.
           return false;
     }
}
