package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.view.HtmlView2;

/**
 * Asks the page manager (code 13) to open a page built from a template.
 */
public class PageTemplateRequest extends ActionEvent {
	/** The activity class of the page that opens the template page. */
	public Class activityClass;
	public boolean addHistory;
	public boolean animated;
	public int animation;
	public Object appInfo;
	public boolean autoSize;
	/** where the page shows; -1 on all four sides lets its pop style decide */
	public Rect2 bounds = new Rect2();
	public boolean byName;
	public boolean cacheable;
	public boolean cached;
	public String channelId;
	public String content;
	public int cornerRadius;
	public boolean customTransition;
	public boolean dimBackground;
	public boolean fixedLayout;
	public boolean fullScreen;
	public Object hostWindow;
	public boolean inline;
	public boolean isPopup;
	public int itemCount;
	public Object itemList;
	public boolean keepValue;
	public int listType;
	public boolean newStack;
	public int openMode;
	public Object openerId;
	public Object openerName;
	public String ownerPopStyle;
	public String pageData;
	public Object pageId;
	public String pageName;
	public int pageType;
	public String pageUrl;
	public Object parentControl;
	public boolean popup;
	public boolean popupAutoClose;
	public int popupType;
	public String pushIdentifier;
	public boolean reload;
	public boolean scrollable;
	public int showMode;
	/** the view that opens the page: the page's events go back to it */
	public HtmlView2 sourceView;
	public int style;
	public int templateType;
	public Object themeId;
	public Object transitionDuration;
	public Object transitionFrom;
	public Object transitionTo;
	public boolean transparent;
	public int visibleCount;
	public int windowId;
	public int windowType;

	public PageTemplateRequest() {
		super(13);
	}
}
