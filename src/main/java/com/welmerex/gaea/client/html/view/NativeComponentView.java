/*
 * A page node that hosts a native Android view supplied by a plugin Component. The constructor
 * takes the component type from the node's "type" attribute, or an IM component name for node
 * types 150, 154, 155 and 156, then createComponent loads the component through the plugin
 * manager, hands it the node's attributes and children, initialises it and takes its view. In
 * onDraw the view is either hidden and replaced by a page snapshot bitmap, or shown and
 * positioned, clipped to the bounds of the nearest scrolling ancestor. Visibility and position
 * changes are posted as tasks to the handler. Lifecycle calls, attributes and activity results are
 * forwarded to the component whenever one exists.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppUtils;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.core.plugin.Component;
import com.welmerex.gaea.client.core.plugin.PluginManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.view.imgpreview.PhotoPreviewLayout;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.ViewHolder;

import java.util.Iterator;
import java.util.Set;

/*
 * 原生控件页面节点
 */
public class NativeComponentView extends MediaView {
	/**
	 * Taken from component.getView(). It stays null when loading fails, and then onDraw and
	 * getDefaultStyle do nothing.
	 */
	public View view;

	static String TAG = "NativeComponentView=======";
	private Component component;
	public String componentType;
	/**
	 * Set from the node type. closeOtherImPages compares isImChat and isImList against other
	 * registered views.
	 */
	public boolean isImList = false;
	public boolean isImChat = false;
	public boolean isImGroupNotice = false;
	/**
	 * Read from attributes 824–828 in createComponent and passed to the component under lowercase
	 * keys after init.
	 */
	public String onNotifyClick = "";
	public String onMemberClick = "";
	public String onGroupClick = "";
	public String onIconClick = "";
	public String onReceiverIconClick = "";
	public String imComponentName = "";
	public int index;

	/**
	 * contentArea holds the visible bounds of the nearest scrolling ancestor. layoutArea is the
	 * draw rectangle clipped vertically to it.
	 */
	protected Rect2 contentArea;
	protected Rect2 layoutArea;
	/**
	 * Set when a snapshot replaces the view. While it is set, each shown draw posts the view
	 * visible again unless an option popup is open.
	 */
	protected boolean isHidden;

	/*
	 * HtmlNode节点初始化
	 */
	public NativeComponentView(HtmlNode htmlNode) {
		super(htmlNode);
		if (htmlNode.attributes != null) {
			this.componentType = (String) htmlNode.attributes.get("type");
		}

		int nodeType = htmlNode.getNodeType();
		if (nodeType == 150) {
			isImList = true;
			componentType = "ImComponent";
			imComponentName = "ImlistComponent";
		} else if (nodeType == 154) {
			isImChat = true;
			componentType = "ImComponent";
			imComponentName = "ImChatComponent";
		} else if (nodeType == 155) {
			isImChat = true;
			componentType = "ImComponent";
			imComponentName = "ImChatComponent";
		} else if (nodeType == 156) {
			isImGroupNotice = true;
			componentType = "ImComponent";
			imComponentName = "ImGroupNoticeComponent";
		}

		this.contentArea = new Rect2();
		this.layoutArea = new Rect2();
		this.isHidden = false;
		index = -1;
		// Registers itself with its page before the component is created.
		getPage().nativeComponentView = this;
		createComponent();
	}

	/**
	 * 关闭其它页面中同类型IM控件所在的页面
	 */
	private void closeOtherImPages() {
		// Walks the views registered with PageManager by initWithParent, casting each to this
		// class. Opening a chat closes other pages holding a chat, and opening a list closes other
		// pages holding a list. Group-notice views are not compared.
		PageManager pm = (PageManager) MessageDispatcher.getInstance()
				.getManager(0);
		if (pm != null && pm.views != null) {
			for (int i = 0; i < pm.views.size(); i++) {
				NativeComponentView tmp = (NativeComponentView) ((ViewHolder) pm.views
						.get(i)).view;
				if (tmp.getPage() != null && tmp.getPage() != getPage()) {
					if (this.isImChat && tmp.isImChat) {
						tmp.getPage().closePage(GaeaManager.getAppContext(),
								true);
					} else if (this.isImList && tmp.isImList) {
						tmp.getPage().closePage(GaeaManager.getAppContext(),
								true);
					}
				}
			}
		}
	}

	/*
	 * 对页面进行暂停，停止的响应
	 */
	public void stop() {
		if (component != null) {
			component.onStop();
		}
	}

	/*
	 * 对页面进行暂停，运行的响应
	 */
	public void resume() {
		if (component != null) {
			component.onResume();
		}
	}

	/*
	 * 页面暂停的响应
	 */
	public void pause() {
		if (component != null) {
			component.onPause();
		}
	}

	/**
	 * Called when a touch on the page ends: a native view that holds the input focus gives it up
	 * and hides the soft keyboard, as the page's web views dismiss their input.
	 */
	public void onPageTouched() {
		if (view == null || !view.hasFocus()) {
			return;
		}
		View focused = view.findFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null && focused != null) {
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
		view.clearFocus();
	}

	/*
	 * 返回属性值
	 */
	public String getValue() {
		return this.value;
	}

	/*
	 * 对NativeComponentView的view绘制
	 */
	public void drawView() {
		// Draws the native view into the page's snapshot canvas for menuPos. It is skipped while
		// the page is suspended or no canvas is available.
		if (!getPage().suspended) {
			if (this.view != null && getPage().getSnapshotCanvas(this.menuPos) != null) {
				this.view.draw(getPage().getSnapshotCanvas(this.menuPos));
			}
		}
	}

	/*
	 * 计算原生控件的滚动范围
	 */
	protected void updateContentArea() {
		// Climbs parents to the first node of type 3, 14, 15, 22, 23 or 32. Type 3 gives the
		// PullRefreshContainer scroll rect; the others give PullRefreshContainer2 boundsRect or
		// BlockView scrollBounds. If none is found, contentArea keeps its previous value.
		HtmlView2 p = this.getParent();
		while (p != null) {
			int ppType = p.getType();
			if (ppType == 3
					|| ppType == 14
					|| ppType == 15
					|| ppType == 22
					|| ppType == 23
					|| ppType == 32) {
				if (ppType == 3) {
					this.contentArea.set(((PullRefreshContainer) p)
							.getScrollRect());
				} else {
					if (p instanceof PullRefreshContainer2) {
						this.contentArea.set(((PullRefreshContainer2) p).boundsRect);
					} else {
						BlockView b = (BlockView) p;
						this.contentArea.set(b.scrollBounds);
					}
				}
				return;
			}
			p = p.getParent();
		}
	}

	/**
	 * 隐藏nativecomponent使用,详见onDraw
	 */
	@Override
	public void onDetached() {
		try {
			if (this.view != null) {
				this.view.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, "hide native view fail", e);
		}
	}

	@Override
	public int getDefaultStyle(int what, Context context) {
		int width = 0;
		if (view == null) {
			return width;
		}

		switch (what) {
		case 0:
			// The width is the screen width minus the PullRefreshContainer's left and right
			// padding, looking past a CheckableNode parent. Example: 1080 − (16 + 16) = 1048.
			this.rowIndex = AppUtil.getScreenWidth();
			HtmlView2 parent = this.getParent();
			// 如果父节点是scrollcontainer，剪裁宽度
			if (parent instanceof CheckableNode) {
				parent = parent.getParent();
			}

			if (parent != null && parent instanceof PullRefreshContainer) {
				PullRefreshContainer c = (PullRefreshContainer) parent;
				this.rowIndex -= c.padding.left + c.padding.right;
			}
			width = this.rowIndex;
			break;

		case 1:
			// The height is the available height, minus the container's padding.left +
			// padding.right, minus the top and bottom margins. Example: 1600 − 32 − (10 + 10) =
			// 1548.
			this.spacing = this.getAvailableHeight(false);
			// 如果父节点是scrollcontainer,剪裁空间
			parent = this.getParent();
			if (parent instanceof CheckableNode) {
				parent = parent.getParent();
			}

			if (parent != null) {
				if (parent != null && parent instanceof PullRefreshContainer) {
					PullRefreshContainer c = (PullRefreshContainer) parent;
					this.spacing -= c.padding.left + c.padding.right;
				}
			}

			int h = this.styleSheet.getMarginTop(0, 0, 0);
			int v = this.styleSheet.getMarginBottom(0, 0, 0);
			this.spacing -= h;
			this.spacing -= v;
			width = this.spacing;
			break;
		}
		return width;
	}

	/*
	 * 取回属性
	 */
	public String getAttribute(String name) {
		if (component != null) {
			return component.get(name);
		}
		return "";
	}

	/*
	 * 页面调用
	 */
	public String callComponent(String[] params) {
		if (component != null) {
			return component.call(params);
		}
		return "";
	}

	@Override
	public void onLayout(int l, int t, int r, int b, Context context) {
		super.onLayout(l, t, r, b, context);
	}

	/*
	 * 界面之间交互的返回结果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (component != null) {
			component.onActivityResult(requestCode, resultCode, data);
		}
	};

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, Callback cb) {
		if (view == null) {
			return;
		}
		// On the first draw the drawing cache is enabled (except for PhotoPreviewLayout), the view
		// is posted visible and a page snapshot is taken.
		if (!loaded) {
			if (!(view instanceof PhotoPreviewLayout)) {
				view.setDrawingCacheEnabled(true);
			}
			this.menuPos.set(rect);
			loaded = true;
			this.setVisibleDelayed(true);
			try {
				getPage().getSnapshot(rect);
				if (!(view instanceof PhotoPreviewLayout)) {
					getPage().getSnapshot(rect);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		
		HtmlPage2 page = this.getPage();
		PageManager pm = ((PageManager) MessageDispatcher.getInstance().getManager(0));
		if (!(pm.currentStack().getCurrentPage() instanceof HtmlPage) && page.isJsonPage) {
			// 此情形不做处理
		}
		this.menuPos.set(rect);
		updateContentArea();
		// The snapshot replaces the live view while the page is suspended, animating, drawing
		// offscreen, showing an option popup, or isInActiveTab() reports true. This happens only
		// if a snapshot is available.
		if ((page.suspended || this.isInActiveTab()
				|| page.optionPopup != null || cb.offscreen || page.animating)
				&& page.getSnapshot(rect) != null) {
			this.isHidden = true;
			this.onDetached();
			painter.drawBitmap(page.getSnapshot(rect), rect);
		} else {
			if (view.getVisibility() == View.GONE) {
				this.setVisibleDelayed(false);
			}

			if (this.isHidden && page.optionPopup == null) {
				this.setVisibleDelayed(false);
			}
			
			if (page.getMapLayer() != null && view != null) {
				Rect2 rect2 = new Rect2(this.contentArea);
				//计算
				if (rect.y < rect2.y) {
					this.layoutArea.set(rect);
					this.layoutArea.height = rect.y + rect.height - rect2.y;
					this.layoutArea.y = rect2.y;
				} else if (rect.y + rect.height > rect2.y + rect2.height) {
					this.layoutArea.set(rect);
					this.layoutArea.height = rect2.y + rect2.height - rect.y;
				} else {
					this.layoutArea.set(rect);
				}
				
				//判断参数是否为null
				AbsoluteLayout.LayoutParams lp = null;
				if (this.view.getLayoutParams() != null) {
					lp = (AbsoluteLayout.LayoutParams) this.view
							.getLayoutParams();
				}
				// The view is moved when its layout y differs from the clipped y or clipping
				// changed the rect. Pages named "right" or "left" are always moved, to follow
				// horizontal page sliding.
				if (lp != null && lp.y != this.layoutArea.y) {
					this.positionView(this.layoutArea);
				} else if (!this.layoutArea.sameAs(rect)) {
					this.positionView(this.layoutArea);
				}
				
				//页面左右滑动时重新定位
				if (page.pageName.length() > 0
						&& (page.pageName.equals("right") || page.pageName.equals("left"))) {
					this.positionView(this.layoutArea);
				}
			} else {
				// Without a map layer nothing is positioned; a redraw is scheduled 500 ms later
				// instead.
				AppUtil.handler.postDelayed(new DelayedRedrawTask(this), 500);
			}
		}
	};

	/*
	 * 显示原生view并调整其位置
	 */
	protected void positionView(Rect2 rect) {
		// Visibility is set at once, but the move itself is posted to the handler as a
		// PositionViewTask.
		if (view != null && view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
		AppUtil.handler.post(new PositionViewTask(this, rect));
	}

	/*
	 * 父节点初始化
	 */
	@Override
	public void initWithParent(HtmlView2 p, Context context) {
		super.initWithParent(p, context);
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getManager(0);
		HtmlPage2 page = this.getPage();
		HtmlView2 p2 = this.getParent();
		// Flags a CheckableNode parent and the page as holding native content. The PageManager
		// registration is what closeOtherImPages iterates and release removes.
		if (p2 instanceof CheckableNode) {
			CheckableNode c = (CheckableNode) p2;
			c.hasNativeChild = true;
		}
		page.hasNativeComponent = true;
		pm.addView(this);
	}


	/*
	 * 设置属性
	 */
	public void setAttribute(String name, String value) {
		if (component != null) {
			component.set(name, value);
		}
	}

	/*
	 * 设置是否显示
	 */
	@Override
	public void setVisible(boolean visible) {
		// Hiding also sets the view GONE through onDetached. Showing only records the flag, and
		// onDraw restores the view.
		this.visible = visible;
		if (!visible) {
			this.onDetached();
		}
	}

	@Override
	public boolean canHandleEvent(ChannelSender out) {
		AttrMap attrs = this.getAttributes();
		// Unless attribute 222 (read as disabled in createComponent) is true, it reports attribute
		// 200 (the name) mapped to attribute 201. The pair is put only when both are non-empty. It
		// returns true in every case.
		if (attrs.getBoolean(222, false) == false) {
			String c = attrs.getString(200, "");
			String r = attrs.getString(201, "");
			if (c.length() > 0 && r.length() > 0) {
				out.put(c, r);
			}
		}
		return true;
	}
	
	/*
	 * 设置index
	 */
	public void setIndex(int i) {
		this.index = i;
	}

	/*
	 * 设置value
	 */
	public void setComponentName(String value) {
		// The value and attribute 201 are updated only when the current value is non-null.
		if (this.value != null) {
			this.value = value;
			getAttributes().put(Integer.valueOf(201), this.value);
		}
	}

	/*
	 * 延迟设置原生view的显示状态
	 */
	protected void setVisibleDelayed(final boolean visible) {
		HtmlPage2 page = getPage();
		AppUtil.handler.post(new ShowNativeViewTask(this, page, visible));
	}

	/*
	 * 消息反注册
	 */
	@Override
	public void release() {
		// Unregisters from PageManager before releasing the component. Nulling the component turns
		// later forwarded calls into no-ops; the view is released by a task on the main handler.
		PageManager pm = (PageManager) MessageDispatcher.getInstance().getManager(0);
		pm.removeView(this);
		if (component != null) {
			try {
				component.release();
			} catch (Exception e) {
				Log.e(TAG, "release native component fail ", e);
			}
			component = null;
		}
		AppUtil.getMainHandler().post(new ReleaseViewTask(this));
	}

	/*
	 * 页面原生控件的创建
	 */
	public void createComponent() {
		this.readAttributes();
		AttrMap attris = this.getAttributes();
		this.id = attris.getString(228, "");
		this.name = attris.getString(200, "");
		this.disabled = attris.getBoolean(222, false);
		this.busy = attris.getBoolean(215, false);
		this.onNotifyClick = attris.getString(824, "");
		this.onMemberClick = attris.getString(825, "");
		this.onGroupClick = attris.getString(826, "");
		this.onIconClick = attris.getString(827, "");
		this.onReceiverIconClick = attris.getString(
				828, "");

		// With no component type nothing is created and view stays null.
		if (componentType != null) {
			PluginManager pm = (PluginManager) MessageDispatcher.getInstance()
					.getManager(4);
			pm.loadNativeComponents(this.getPage().appId, this.componentType); //this.getPage()页面对象
			if (!isImChat && !isImList && !isImGroupNotice) {
				component = pm.createComponentByType(componentType, this, this
						.getPage().getActivity());
			} else {
				// IM node types use the overload that also takes the IM component name.
				component = pm.createComponentByType(componentType,
						imComponentName, this, this.getPage().getActivity());
			}

			if (component == null) {
				Log.e(TAG, "Can not load native component " + componentType);
			} else {
				component.setProjectName(AppUtils.getProjectName(this.getPage().context));

				HtmlNode node = this.getNode();
				if (node.attributes != null) {
					Set<String> keys = node.attributes.keySet();
					Iterator<String> itor = keys.iterator();
					while (itor.hasNext()) {
						String key = (String) itor.next();
						String tmpStr = (String) node.attributes.get(key);
						// A failure on one attribute is logged and the remaining attributes are
						// still set.
						try {
							if (component != null) {
								component.set(key, tmpStr);
							}
						} catch (Exception e) {
							Log.e(TAG, "Set nativecomponent attribute " + key
									+ ":" + tmpStr + " fail!", e);
						}
					}
				}
				int count = node.getChildCount();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						HtmlNode element = node.getChild(i);
						try {
							if (component != null) {
								component.addChildElement(element.name,
										element.attributes.getNamedAttributes());
							}
						} catch (Exception e) {
							Log.e(TAG, "nativecomponent addChildElement " + i
									+ ":" + element.name + " fail!", e);
							// A failing child element aborts the rest of setup, so init never runs
							// and no view is taken; an init failure aborts the same way.
							return;
						}
					}
				}
				try {
					if (component != null) {
						component.init();
					}
				} catch (Exception e) {
					Log.e(TAG, "nativecomponent init ", e);
					return;
				}

				try {
					if (component != null) {
						view = component.getView();
					}
				} catch (Exception e) {
					// A getView failure is only logged; the click handlers are still set and other
					// IM pages are still closed.
					Log.e(TAG, "nativecomponent getView ", e);
				}

				if (onNotifyClick != null && component != null) {
					if (onNotifyClick.length() > 0) {
						try {
							component.set("onnotifyclick", onNotifyClick);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
				if (onMemberClick != null && component != null) {
					if (onMemberClick.length() > 0) {
						try {
							component.set("onmemberclick", onMemberClick);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
				if (onGroupClick != null && component != null) {
					if (onGroupClick.length() > 0) {
						try {
							component.set("ongroupclick", onGroupClick);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
				if (onIconClick != null && component != null) {
					if (onIconClick.length() > 0) {
						try {
							component.set("oniconclick", onIconClick);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
				if (onReceiverIconClick != null && component != null) {
					if (onReceiverIconClick.length() > 0) {
						try {
							component.set("onreceivericonclick",
									onReceiverIconClick);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
				// Runs last, after the component is fully set up.
				closeOtherImPages();
			}
		}
	}

	/*
	 * 本地组件对页面的响应
	 */
	public void start() {
		// Like the other lifecycle calls, this is forwarded only when a component was created.
		if (component != null) {
			component.onStart();
		}
	}
}
