// Part of the pattern-lock stand-in: the screen layout the lock and set-pattern activities share.
package com.way.locus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A column with the logo (if one is set), a tip line, the pattern pad and an optional link line. */
class PatternScreen {
	final LinearLayout root;
	final TextView tip;
	final LocusPassWordView pad;
	final TextView link;

	PatternScreen(Activity activity, String title) {
		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.rgb(0x1e, 0x2a, 0x38));
		int pad16 = (int) (16 * activity.getResources().getDisplayMetrics().density);
		root.setPadding(pad16, pad16, pad16, pad16);

		String logo = LocusPassWordView.getLogo();
		if (logo != null && logo.length() > 0) {
			Bitmap bitmap = BitmapFactory.decodeFile(logo);
			if (bitmap != null) {
				ImageView logoView = new ImageView(activity);
				logoView.setImageBitmap(bitmap);
				root.addView(logoView, new LinearLayout.LayoutParams(pad16 * 5, pad16 * 5));
			}
		}
		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		root.addView(titleView);

		tip = new TextView(activity);
		tip.setTextColor(Color.LTGRAY);
		tip.setPadding(0, pad16, 0, pad16);
		root.addView(tip);

		pad = new LocusPassWordView(activity);
		root.addView(pad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		link = new TextView(activity);
		link.setTextColor(Color.rgb(0x3d, 0x9b, 0xe9));
		link.setPadding(0, pad16, 0, 0);
		root.addView(link);
	}

	void setTip(String text, boolean error) {
		tip.setText(text);
		tip.setTextColor(error ? Color.RED : Color.LTGRAY);
	}
}
