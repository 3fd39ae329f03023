package com.welmerex.gaea.client.core.event;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;

/**
 * A receiver of events: the modules registered with the {@link MessageDispatcher} (page manager,
 * data manager, logic manager, connection module, plug-ins) and the pages and views, which take
 * the events their module hands down. Modules override handleEvent; views override the onEvent
 * overload of each event they take. The base handles nothing and reports every event unhandled.
 */
public class EventModule {

	/**
	 * Handles one event a module is sent; returns whether it was handled.
	 */
	public boolean handleEvent(ActionEvent event, Context context) {
		return false;
	}

	/**
	 * The dispatcher slot the module serves, or -1 for pages and views.
	 */
	public short getModuleId() {
		return -1;
	}

	/**
	 * Posts the event to module target on the main looper and returns at once.
	 */
	public boolean aSend(int target, ActionEvent event, Context context) {
		return MessageDispatcher.getInstance().post(target, event, context);
	}

	/**
	 * Hands the event to module target: at once on the main thread, else posted to it.
	 */
	public boolean sendEvent(int target, ActionEvent event, Context context) {
		return MessageDispatcher.getInstance().sendMessage(target, event, context);
	}

	/**
	 * Whether this receiver takes events of the kind at all.
	 */
	public boolean canHandle(ActionEvent event) {
		return false;
	}

	public boolean onEvent(TouchDownEvent event) {
		return false;
	}

	public boolean onEvent(TouchMoveEvent event) {
		return false;
	}

	public boolean onEvent(TouchUpEvent event) {
		return false;
	}

	public boolean onEvent(TapEvent event) {
		return false;
	}

	public boolean onEvent(DoubleTapEvent event) {
		return false;
	}

	public boolean onEvent(PressEvent event) {
		return false;
	}

	public boolean onEvent(HoverEvent event) {
		return false;
	}

	public boolean onEvent(KeyDownEvent event) {
		return false;
	}

	public boolean onEvent(KeyUpEvent event) {
		return false;
	}

	public boolean onEvent(ScrollEvent event) {
		return false;
	}

	public boolean onEvent(PostMessageEvent event) {
		return false;
	}

	public boolean onEvent(ClickEvent2 event) {
		return false;
	}

	public boolean onEvent(ClickMessage event) {
		return false;
	}

	public boolean onEvent(KeyboardHideEvent event) {
		return false;
	}

	public boolean onEvent(KeyboardShowEvent event) {
		return false;
	}

	public boolean onEvent(LongPressEvent event) {
		return false;
	}

	public boolean onEvent(PenCancelEvent event) {
		return false;
	}

	public boolean onEvent(PenDownEvent event) {
		return false;
	}

	public boolean onEvent(PenUpEvent event) {
		return false;
	}

	public boolean onEvent(ScrollSyncEvent event) {
		return false;
	}

	public boolean onEvent(SwipeEvent event) {
		return false;
	}

	public boolean onEvent(GestureEvent event) {
		return false;
	}

	public boolean onEvent(ScrollGestureEvent event) {
		return false;
	}

	public boolean onEvent(CancelEvent event) {
		return false;
	}

	/**
	 * Takes an event whose kind is known only when it arrives (a page or stack forwards what its
	 * module hands on) to the handler of its kind, so the overrides of that handler run.
	 */
	public boolean onEvent(ActionEvent event) {
		if (event instanceof TouchDownEvent) {
			return onTouchDown((TouchDownEvent) event);
		}
		if (event instanceof TouchMoveEvent) {
			return onTouchMove((TouchMoveEvent) event);
		}
		if (event instanceof TouchUpEvent) {
			return onTouchUp((TouchUpEvent) event);
		}
		if (event instanceof TapEvent) {
			return onTap((TapEvent) event);
		}
		if (event instanceof DoubleTapEvent) {
			return onDoubleTap((DoubleTapEvent) event);
		}
		if (event instanceof HoverEvent) {
			return onHover((HoverEvent) event);
		}
		if (event instanceof GestureEvent) {
			return onGesture((GestureEvent) event);
		}
		if (event instanceof ScrollGestureEvent) {
			return onScrollGesture((ScrollGestureEvent) event);
		}
		if (event instanceof CancelEvent) {
			return onCancel((CancelEvent) event);
		}
		if (event instanceof PressEvent) {
			return onEvent((PressEvent) event);
		}
		if (event instanceof KeyDownEvent) {
			return onEvent((KeyDownEvent) event);
		}
		if (event instanceof KeyUpEvent) {
			return onEvent((KeyUpEvent) event);
		}
		if (event instanceof ClickEvent2) {
			return onEvent((ClickEvent2) event);
		}
		if (event instanceof ClickMessage) {
			return onEvent((ClickMessage) event);
		}
		if (event instanceof ScrollEvent) {
			return onEvent((ScrollEvent) event);
		}
		if (event instanceof PostMessageEvent) {
			return onEvent((PostMessageEvent) event);
		}
		if (event instanceof LongPressEvent) {
			return onEvent((LongPressEvent) event);
		}
		if (event instanceof SwipeEvent) {
			return onEvent((SwipeEvent) event);
		}
		if (event instanceof ScrollSyncEvent) {
			return onEvent((ScrollSyncEvent) event);
		}
		if (event instanceof KeyboardShowEvent) {
			return onEvent((KeyboardShowEvent) event);
		}
		if (event instanceof KeyboardHideEvent) {
			return onEvent((KeyboardHideEvent) event);
		}
		if (event instanceof PenDownEvent) {
			return onEvent((PenDownEvent) event);
		}
		if (event instanceof PenUpEvent) {
			return onEvent((PenUpEvent) event);
		}
		if (event instanceof PenCancelEvent) {
			return onEvent((PenCancelEvent) event);
		}
		return false;
	}

	public boolean onEvent(ClickEvent event, Context context) {
		return false;
	}

	public boolean onEvent(KeyEvent2 event, Context context) {
		return false;
	}

	public boolean onEvent(KeyPressEvent event, Context context) {
		return false;
	}

	// The pages call the handlers below by these names; each runs the onEvent overload of its event.

	public boolean onTouchDown(TouchDownEvent event) {
		return onEvent(event);
	}

	public boolean onTouchMove(TouchMoveEvent event) {
		return onEvent(event);
	}

	public boolean onTouchUp(TouchUpEvent event) {
		return onEvent(event);
	}

	public boolean onTap(TapEvent event) {
		return onEvent(event);
	}

	public boolean onDoubleTap(DoubleTapEvent event) {
		return onEvent(event);
	}

	public boolean onHover(HoverEvent event) {
		return onEvent(event);
	}

	public boolean onGesture(GestureEvent event) {
		return onEvent(event);
	}

	public boolean onScrollGesture(ScrollGestureEvent event) {
		return onEvent(event);
	}

	public boolean onCancel(CancelEvent event) {
		return onEvent(event);
	}

	public boolean onKeyDown(KeyDownEvent event, Context context) {
		return onEvent(event);
	}

	public boolean onKeyUp(KeyUpEvent event, Context context) {
		return onEvent(event);
	}

	public boolean onKey(KeyEvent2 event) {
		return onEvent(event, GaeaManager.getAppContext());
	}

	public boolean onPress(PressEvent event) {
		return onEvent(event);
	}

	public boolean onClick(ClickEvent event, Context context) {
		return onEvent(event, context);
	}

	public boolean onKeyAction(KeyEvent2 event, Context context) {
		return onEvent(event, context);
	}

	public boolean handleMessage(ClickMessage message) {
		return onEvent(message);
	}

	/**
	 * A stack offers the event to its top page first; the page takes it when it handles it.
	 */
	public boolean interceptEvent(ActionEvent event) {
		return onEvent(event);
	}

	public boolean onPageEvent(ActionEvent event) {
		return onEvent(event);
	}

	/** Stops a timer that this module started through ViewManager2. */
	public void stopTimer(int timerId) {
		com.welmerex.gaea.client.view.ViewManager2.getInstance().stopTimer(timerId);
	}

	/** Whether this module takes the key event; modules that do override it. */
	public boolean canHandleEvent(KeyEvent2 event, android.content.Context context) {
		return false;
	}
}
