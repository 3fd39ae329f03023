package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

/**
 * Steps an option popup's show and hide animations. 1015 grows a flipped menu downward; 1016 and
 * 1017 grow a menu or list upward from its bottom edge; 1018 to 1020 shrink them back the same
 * ways. Each step moves the panel edge by the popup's step, lays the items out again and asks for
 * a repaint; the popup's next draw sends the next message. When hiding ends, a click that closed
 * the popup is carried out.
 */
class RefreshHandler extends Handler {
	final OptionPopupView owner;

	RefreshHandler(OptionPopupView owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int step = Math.max(owner.scrollStep, 1);
		switch (msg.what) {
		case 1015:
			if (!owner.isShowing) {
				return;
			}
			owner.containerRect.height += step;
			if (owner.containerRect.height >= owner.panelHeight) {
				owner.containerRect.height = owner.panelHeight;
				owner.isShowing = false;
			}
			break;
		case 1016:
		case 1017:
			if (!owner.isShowing) {
				return;
			}
			owner.containerRect.y -= step;
			owner.containerRect.height += step;
			if (owner.containerRect.height >= owner.panelHeight) {
				owner.containerRect.y = owner.dragStartY;
				owner.containerRect.height = owner.panelHeight;
				owner.isShowing = false;
			}
			break;
		case 1018:
			if (!owner.isHiding) {
				return;
			}
			owner.containerRect.height -= step;
			if (owner.containerRect.height <= 0) {
				owner.containerRect.height = 0;
				owner.isHiding = false;
			}
			break;
		case 1019:
		case 1020:
			if (!owner.isHiding) {
				return;
			}
			owner.containerRect.y += step;
			owner.containerRect.height -= step;
			if (owner.containerRect.height <= 0) {
				owner.containerRect.height = 0;
				owner.isHiding = false;
			}
			break;
		default:
			return;
		}
		owner.layoutItems();
		owner.postRefresh();
		if (msg.what >= 1018 && !owner.isHiding) {
			owner.dispatchPendingClick();
		}
	}
}
