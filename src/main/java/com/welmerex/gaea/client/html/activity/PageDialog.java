package com.welmerex.gaea.client.html.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.ActionData;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.util.ArrayList;

/**
 * A page shown in a dialog window: either a page of class "alert" loaded from its xhtml, or a
 * plain alert with a title, a message and its buttons. The OK button runs the alert's command as
 * a script action (module 2).
 */
public class PageDialog extends HtmlPage2 {
	public AlertType alertType = AlertType.ALERT_INFO;
	public String message = "";
	public String buttonText;
	public String positiveLabel;
	public String okCommand;
	/** The script action (a String) or script function (JsCallBack) the alert hands back. */
	public Object callback;
	public boolean needClose;
	public boolean showLicense;
	public boolean useSystemTheme;
	public boolean pinned;
	public boolean exclusive;
	public ArrayList menuItems = new ArrayList();

	private final Context dialogContext;
	private Dialog dialog;
	private View.OnClickListener buttonClickListener;
	private DialogInterface.OnClickListener actionListener;
	private DialogInterface.OnDismissListener dismissListener;
	private DialogInterface.OnCancelListener cancelListener;

	public PageDialog(Context context, String appId) {
		super(appId, "", "");
		dialogContext = context;
	}

	public PageDialog(Context context, String dialogTitle, String dialogMessage, String button, boolean systemTheme) {
		super(null, "", "");
		dialogContext = context;
		title = dialogTitle;
		message = dialogMessage;
		buttonText = button;
		useSystemTheme = systemTheme;
	}

	public PageDialog(Context context, AlertType type, String dialogMessage, String dialogTitle, String command) {
		super(null, "", "");
		dialogContext = context;
		alertType = type;
		message = dialogMessage;
		title = dialogTitle;
		okCommand = command;
	}

	/**
	 * Loads the page of an "alert" class page into this dialog, drawn on its own canvas.
	 */
	@Override
	public boolean loadPage(HtmlParser parser, boolean lazyScript, Context context, int width, int height) {
		GaeaCanvas canvas = new GaeaCanvas(context, 1);
		canvas.init();
		ScreenView screen = ScreenView.create(context, canvas);
		screen.getCanvas().setPage(this);
		setScreen(screen);
		if (!super.loadPage(parser, lazyScript, context, width, height)) {
			return false;
		}
		dialog = new Dialog(dialogContext);
		dialog.setContentView(screen);
		applyListeners();
		return true;
	}

	/**
	 * Builds the alert window: title, message, OK (the first menu item's label, or the button
	 * text) and, for a question, Cancel.
	 */
	public void initContent() {
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(title);
		builder.setMessage(message);
		String ok = buttonText;
		if (menuItems.size() > 0) {
			ok = ((AttrItem) menuItems.get(0)).name;
		}
		if (ok == null || ok.length() == 0) {
			ok = positiveLabel != null ? positiveLabel : StringResources.getString("exmobi_ok", dialogContext);
		}
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				runOkCommand(dialogContext);
				if (actionListener != null) {
					actionListener.onClick(d, which);
				}
			}
		});
		if (alertType == AlertType.ALERT_ASK) {
			builder.setNegativeButton(StringResources.getString("exmobi_cancel", dialogContext), null);
		}
		builder.setCancelable(!pinned);
		dialog = builder.create();
		applyListeners();
	}

	public void show() {
		if (dialog == null) {
			initContent();
		}
		dialog.show();
		attachButtonClick();
	}

	/** Hands the OK button of a shown alert window to the owner's listener. */
	private void attachButtonClick() {
		if (buttonClickListener != null && dialog instanceof AlertDialog) {
			Button ok = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
			if (ok != null) {
				ok.setOnClickListener(new ButtonClick());
			}
		}
	}

	/** Runs the alert's command, if it has one, as a script action. */
	public void runOkCommand(Context context) {
		if (okCommand != null && okCommand.length() > 0) {
			ActionData actionData = new ActionData();
			actionData.script = okCommand;
			MessageDispatcher.getInstance().sendMessage(2, actionData, context);
		}
	}

	public void cancel() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/** Closes the window and releases the page it showed. */
	public void destroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		release();
	}

	public void setCallback(String script) {
		callback = script;
	}

	public void setExclusive(boolean value) {
		exclusive = value;
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		buttonClickListener = listener;
		if (dialog != null && dialog.isShowing()) {
			attachButtonClick();
		}
	}

	public void setActionListener(DialogInterface.OnClickListener listener) {
		actionListener = listener;
	}

	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
		applyListeners();
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		cancelListener = listener;
		applyListeners();
	}

	private void applyListeners() {
		if (dialog != null) {
			dialog.setOnDismissListener(dismissListener);
			dialog.setOnCancelListener(cancelListener);
		}
	}

	/** The OK button when an owner listens to it: the owner's listener, then the alert's own OK. */
	private class ButtonClick implements View.OnClickListener {
		public void onClick(View v) {
			buttonClickListener.onClick(v);
			runOkCommand(dialogContext);
			if (actionListener != null) {
				actionListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
			dialog.dismiss();
		}
	}
}
