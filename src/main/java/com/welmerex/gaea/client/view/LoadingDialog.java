package com.welmerex.gaea.client.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal dialog with a spinner, a loading message and an optional detail line (such as
 * transfer progress), shown while a request or install runs.
 */
public class LoadingDialog extends Dialog {

	private final TextView loadingText;
	private final TextView detailText;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		loadingText = new TextView(context);
		loadingText.setGravity(Gravity.CENTER);
		layout.addView(loadingText);
		detailText = new TextView(context);
		detailText.setGravity(Gravity.CENTER);
		detailText.setVisibility(TextView.GONE);
		layout.addView(detailText);
		setContentView(layout);
		setCancelable(false);
	}

	public void setLoadingText(String text) {
		loadingText.setText(text);
	}

	/** Shows the detail line with text, or hides it for null or empty text. */
	public void setDetailText(String text) {
		detailText.setText(text);
		detailText.setVisibility(text != null && text.length() > 0 ? TextView.VISIBLE : TextView.GONE);
	}
}
