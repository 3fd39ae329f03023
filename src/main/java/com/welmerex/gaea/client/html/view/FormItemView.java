/*
 * Renders one selectable row of a form or list and turns touches and key presses into navigation,
 * file-browser requests, popups or checkbox toggles. initWithParent copies the node's attributes
 * into fields. measureHeight sizes the row, and onDraw runs layoutContent once per load (the
 * loaded flag) before painting every part into a private bitmap, which it copies to the page
 * painter. Touch down records which part was hit and toggles the checkbox; touch up stores
 * clickState and menuRect, and isScrollable then opens the icon or right-image link or calls
 * performAction. Text wider than its box scrolls while focused: onDraw posts a timer request,
 * onItemChanged advances the offsets, and reset or cancelTimer stops it.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.app.DownloadManager;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.FileBrowseRequest;
import com.welmerex.gaea.client.core.event.KillPolicy;
import com.welmerex.gaea.client.core.event.KillTask;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.PageRemoveRequest;
import com.welmerex.gaea.client.core.event.PageTemplateRequest;
import com.welmerex.gaea.client.core.event.ShowMode;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.TimerStartRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.listener.PageManager;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.view.browser.BrowserHelper;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.NumberUtil;

import java.io.File;

/**
 * Relies on inherited HtmlView2 state such as menuPos, menuRect, focused, busy, disabled, loaded,
 * pendingUpdate, attributes and styleSheet, which the methods below read and write directly.
 */
public class FormItemView extends HtmlView2 {

	// 属性区
	private TextStyle textPaint;

	private TextStyle subTextPaint;

	/**
	 * Pixel size of the first text line, parsed in onUnload from sysIconPath; it sets textRect's
	 * height through TextStyle.lineHeight.
	 */
	private int textSize;

	private int subTextSize;

	/**
	 * Full unclipped width of text from measureText. layoutContent compares it with textRect.width
	 * to decide scrolling, and onItemChanged wraps textScroll back to 0 once the offset passes it.
	 */
	private int textWidth;

	/**
	 * Full width of subText; it plays the same role for subTextScroll and subTextScrollable.
	 */
	private int subTextWidth;

	// 头图片相对菜单的位置
	private Rect2 iconRect;

	// 尾图片相对菜单的位置
	private Rect2 rightRect;

	// 文本相对菜单的位置
	private Rect2 textRect;

	// 子文本相对菜单的位置
	private Rect2 subTextRect;

	// 复选框相对菜单的位置
	private Rect2 checkboxRect;

	// 绘制缓冲
	private Bitmap bitmap;

	/**
	 * Canvas over bitmap; drawBackground clears it to transparent at the start of each frame.
	 */
	private Canvas canvas;

	/**
	 * Draws into the off-screen buffer and is used by the draw helpers. It is a different object
	 * from the page painter that onDraw receives, and it is null until layoutContent has run.
	 */
	private Painter painter;

	// 文本滚动的值
	private int textScroll = 0;

	// 子文本滚动的值
	private int subTextScroll = 0;

	// 滚动的步进
	private int scrollStep;

	// 内部空间
	private int innerGap;

	// 中间竖空隙
	private int verticalGap;

	// Formitem对应的linktype
	public short linkType; 

	/**
	 * 7 measures subText as wrapped lines and never scrolls it; 8 keeps it on one line and lets it
	 * scroll when too wide.
	 */
	private int selectMode; // listitem的选择模式，7:multiple，8:single

	/**
	 * Link type passed to createLinkWithDefaults when the icon action is opened in isScrollable.
	 */
	private short iconType; // 头图对应的链接类型

	/**
	 * Link type used to build the AttrItem when the right-image action is opened.
	 */
	private short rightType;// 尾图对应的链接类型

	/**
	 * Set in layoutContent once textWidth exceeds textRect.width; only onUnload clears it again.
	 */
	private boolean textScrollable;
	// 子文本是否要滚动

	private boolean subTextScrollable;

	// 选择栏背景图路径 没值时候为空字符串
	private String bgImagePath = "";

	/**
	 * Loaded on first use from bgImagePath in drawBackground and then reused until release drops
	 * it.
	 */
	private Drawable bgDrawable;

	// 头图实例
	public Drawable iconImage;

	// iconPath 对应的图片实例
	private Drawable iconDrawable;

	// 尾图实例
	public Drawable rightImage;

	// checkbox 选择后实例
	public Drawable checkboxSelected;

	// checkbox 没采用前的实例
	public Drawable checkboxNormal;

	// 选择效果
	public Drawable selectedIconImage;

	/**
	 * Shown in place of rightImage while the right image is pressed, but only if selectedRightPath
	 * is non-empty.
	 */
	public Drawable selectedRightImage;

	// 样式表给出的图片路径
	private String iconPath;

	// 头图点击后的路径
	private String selectedIconPath;

	/**
	 * Emptied in layoutContent when the file does not exist. An empty value turns off the pressed
	 * look and touch-down detection for the right image and allows its frame to be drawn.
	 */
	private String selectedRightPath;

	/**
	 * Loaded by layoutContent only when it names an existing file.
	 */
	private String rightPath = "";

	// 头图的地址
	private String imageSource = "";

	// listitem的文字
	private String text = "";

	// listitem的子文字
	private String subText = "";

	// 表单选择栏的值
	public String valueText = "";

	// 文件操作的路径
	private String folderPath = "";

	// checkbox的选中与否
	private boolean checkedState;

	// 文字颜色
	public int textColor = StringResources.defaultColor;

	// 子文字颜色
	public int subTextColor = StringResources.defaultColor; 

	/**
	 * Set from attribute 285: "bottom" gives 9, "top" gives 10, and any other value, empty
	 * included, gives 11.
	 */
	private int iconAlign;// 头图的栏位置，9:bottom，10:top，11:center

	/**
	 * Set from attribute 286 with the same mapping as iconAlign.
	 */
	private int rightAlign;// 尾图的栏位置，9:bottom，10:top，11:center

	/**
	 * Everything in the layout and hit-testing treats 12 as "no checkbox". 13 puts the box at the
	 * left edge, before the icon, and 14 puts it at the right edge, after the right image.
	 */
	private int checkboxMode;// checkbox的栏位置，12:none，13:left，14:right

	/**
	 * Parsed from attribute 270; -1 means not given, and the value is relative to the available
	 * width.
	 */
	private int iconWidth; // 头图的宽度

	/**
	 * Parsed from attribute 271; -1 means not given.
	 */
	private int iconHeight; // 头图的高度

	/**
	 * Parsed from attribute 280, relative to the available width; -1 means not given.
	 */
	private int rightWidth;// 尾图的宽度

	/**
	 * Parsed from attribute 281; -1 means not given.
	 */
	private int rightHeight;// 尾图的高度

	/**
	 * Read from the style sheet with 0 as the default; drawBackground treats 0 as "no background
	 * colour".
	 */
	private int backgroundColor; // 列表栏的背景色

	// 是否显示头图的选中效果
	private boolean showIconFrame = false;

	// 是否显示checkbox的效果
	private boolean showCheckboxFrame = false;

	// 是否显示尾图的选中效果
	private boolean showRightFrame = false;

	/**
	 * Attribute 272. touch up resolves it against attribute 287 and isScrollable opens the result.
	 */
	private String iconAction;// 头图的点击事件
	
	/**
	 * Attribute 282, handled like iconAction but for the right image.
	 */
	private String rightAction;// 尾图的点击事件

	/**
	 * Attribute 274, parsed by onUnload into textSize.
	 */
	private String sysIconPath;// 文字字号

	/**
	 * Attribute 275, parsed by onUnload into subTextSize.
	 */
	private String sysIconTip;// 子文字字号
	
	/**
	 * Attribute 287, read only when actionType is preview. "dir" and "up" decide how the
	 * FileBrowseRequest's source and directory are filled in performAction.
	 */
	public String fileAction= "";
	// 根据这个属性的取值决定后续处理, 3:inputfile,4:saveas,5:preview
	public int actionType = 6; 


	/**
	 * True while the scroll timer has been requested. onDraw starts a timer only when this is
	 * false, so a running marquee is not started twice.
	 */
	private boolean animating;// 是否正在动画

	/**
	 * Set on touch down inside the icon when a selected icon path exists. drawIcon then shows
	 * selectedIconImage, and isScrollable clears the flag.
	 */
	private boolean iconPressed;// 头图是否被点击

	/**
	 * Set on touch down or touch up over the right image. drawRightImage clears it after drawing
	 * the pressed image once, and isScrollable clears it at the end of a click.
	 */
	private boolean rightPressed;// 尾图是否被点击

	// 鼠标起的时候 所产生的状态
	private ClickState clickState = ClickState.NOCLICK;

	// 定时器的ID
	private int timerId = 0;

	// 定时器速度
	private int timerInterval = 100;

	// 是否注册为控件
	private boolean registered = false;
	
	/**
	 * Fetched from dispatcher handler 0 the first time onItemChanged needs it, then kept until
	 * release.
	 */
	private PageManager pageManager = null;

	/**
	 * The constructor ends with onUnload so the rectangles, fonts and measurement fields exist
	 * before the first layout. The gaps are two scaled pixels, and the scroll step is one scaled
	 * pixel per tick.
	 */
	public FormItemView(HtmlNode node) {
		super(node);
		this.disabled = false;
		this.textScroll = 0;
		this.subTextScroll = 0;
		this.innerGap = AppUtil.scaleX(2);
		this.verticalGap = AppUtil.scaleY(2);
		flags |= 1;
		this.bgImagePath = "";
		this.timerId = 0;
		this.iconImage = null;
		this.rightImage = null;
		this.selectedIconImage = null;
		this.selectedRightImage = null;
		this.scrollStep = AppUtil.scaleX(1);
		// Action type 6 matches none of 3, 4 or 5, so performAction takes its general branch: open
		// valueText as a link or show the matching popup.
		this.actionType= 6; // 默认打开网址
		this.fileAction = "";
		this.pageManager = null;

		this.onUnload();
	}

	// 绘制头图
	private void drawIcon() {
		// Draws nothing unless the icon was given a positive width in layout and an image was
		// loaded.
		if (this.iconRect != null && this.iconRect.width > 0
				&& this.iconImage != null) {
			// The pressed image needs focus, not busy, a recorded press and a selected path. If
			// that image failed to load, nothing is drawn for the icon in this frame.
			if (this.focused && !this.busy && this.iconPressed
					&& this.selectedIconPath.length() > 0) {
				if (this.selectedIconImage != null) {
					this.painter.drawDrawable(this.selectedIconImage,
							this.painter.getCanvas(), this.iconRect,
							this);
				}
			} else if (this.iconImage != null && this.iconRect != null) {
				this.painter.drawDrawable(this.iconImage, this.painter.getCanvas(),
						this.iconRect, this);
			}
			// 没有选中效果时候要画个框
			if (this.selectedIconPath.length() <= 0 && this.showIconFrame) {
				this.painter.drawRect(this.iconRect,
						ColorDefaults.frameColor, 7, 0,
						Paint.Style.FILL);
			}
		}
	}

	// 绘制文本
	private void drawText() {
		// The clip starts at the first text line's left edge, or at the sub-line's edge when the
		// first line starts at x 0. Scrolled text shifted left is therefore cut off there and
		// never paints over the icon or checkbox.
		int x = this.textRect.x;
		if (x == 0) {
			x = this.subTextRect.x;
		}
		Rect2 oldClip = this.painter.getClip();
		Rect2 newClip = new Rect2(x, 0, this.menuPos.width - x,
				this.menuPos.height);
		this.painter.setClip(newClip, getPage());
		// 如果文本存在的话
		if (this.text.length() > 0) {
			// The box moves left by the offset and widens by the same amount, so its right edge
			// stays put. Example: x 40, width 200, textScroll 15 gives x 25, width 215, right edge
			// still 240.
			if (this.textScrollable) {
				Rect2 scrolledRect = new Rect2(
						this.textRect);
				scrolledRect.x -= this.textScroll;
				scrolledRect.width += this.textScroll;
				this.painter.drawText(
						this.text,
						this.styleSheet.resolveColor(
								this.textColor, false),
						scrolledRect, 0, 50, this.textPaint, -1);
			} else {
				this.painter.drawText(
						this.text,
						this.styleSheet.resolveColor(
								this.textColor, false),
						this.textRect, 0, 50, this.textPaint, -1);
			}
		}
		// 如果子文本存在的话
		if (this.subText.length() > 0) {
			// Only single-line mode (8) scrolls the sub-line; multi-line mode and non-scrolling
			// text go through drawTextLine instead.
			if (this.subTextScrollable && this.selectMode == 8) {
				Rect2 scrolledRect = new Rect2(
						this.subTextRect);
				scrolledRect.x -= this.subTextScroll;
				scrolledRect.width += this.subTextScroll;
				this.painter.drawText(
						this.subText,
						this.styleSheet.resolveColor(
								this.subTextColor, false),
						scrolledRect, 0, 50, this.subTextPaint,
						-1);
			} else {
				this.painter.drawTextLine(
						this.subText,
						this.styleSheet.resolveColor(
								this.subTextColor, false),
						this.subTextRect, 0, 50, this.subTextPaint,
						-1, null);
			}
		}
		// Restores the clip saved above so that the icon, right image and checkbox, drawn
		// afterwards into the same buffer, are not cut to the text area.
		this.painter.restoreClip(oldClip, getPage());
	}

	// 执行点击动作
	private void performAction() {
		// A disabled or busy item ignores both key presses and item clicks.
		if (this.disabled  || this.busy )
		{
			return;
		}
		if (this.actionType == 3) // 表示从上传文件的地方过来的
		{
			// A path containing a dot is treated as a file pick. Without a dot it is treated as a
			// folder to browse into.
			if (folderPath.indexOf('.') >= 0) {

				HtmlPage2 menu = getPage();
				if (menu == null || menu.sourceView == null) {
					return;
				}
				// The page's sourceView is the view that opened this chooser page. It receives the
				// picked path, and then the page is removed.
				FileChooserView fd = (FileChooserView)menu.sourceView;
				fd.setFilePath(folderPath);
				PageRemoveRequest req = new PageRemoveRequest();
				MessageDispatcher.getInstance().post((short) 0,
						req, GaeaManager.getAppContext());
			} else {
				// The marquee timer is stopped and its id dropped before the listing is replaced,
				// so no more ticks reach this item.
				cancelTimer();
				animating = false;
				timerId = 0;

				// Rebuilds the listing for folderPath and loads it into the first bar child of
				// this page.
				String htmlContent = FileBrowserHtmlBuilder
						.buildFileBrowserHtml(folderPath, getPageId(), null, true);

				PullRefreshContainer barView = findFirstBarChild();
				if (barView != null) {
					barView.loadHtml(htmlContent, GaeaManager.getAppContext());
				}
				// Keeps the view registered under index 19999 showing the same folder as the
				// listing that was just loaded.
				FileBrowserView tf = (FileBrowserView) getIndexed(19999);
				tf.setPath(folderPath);
			}
		} else if (this.actionType == 4) {
			cancelTimer();
			animating = false;
			timerId = 0;

			// The save page is built from the file name of DownloadManager's current saveTask plus
			// the target folder, then opened in window 0 without adding history.
			String downloadViewid = DownloadManager.getInstance((Database) null).saveTask
					.fileName;

			String htmlContent = FileBrowserHtmlBuilder
					.buildSaveFileHtml(downloadViewid, folderPath);
			OpenPageRequest req = new OpenPageRequest();
			req.content = htmlContent;
			req.addHistory = false;
			req.windowId = 0;
			MessageDispatcher.getInstance().send(0,
					req, GaeaManager.getAppContext());
		} else if(this.actionType == 5){
			cancelTimer();
			animating = false;
			timerId = 0;
			// Makes this item BrowserHelper's active view before the preview request is sent.
			BrowserHelper.getInstance().activeView = this;
			
			HtmlPage2 menu = getPage();   
			FileBrowseRequest req = new FileBrowseRequest(); 
			
			AttrMap map = this.getAttributes();
			req.action = fileAction;
			// "dir" and "up" both take the source from attribute 288 and the directory from
			// folderPath, with "up" falling back to an empty directory. Any other action sends
			// folderPath as the source and no directory.
			if(fileAction.equalsIgnoreCase("dir"))
			{
				req.source = map.getString(288, "");
				req.directory = this.folderPath;
			}else if(fileAction.equalsIgnoreCase("up")){
				req.source = map.getString(288, "");
				if(folderPath != null && folderPath.length() > 0 )
					req.directory = folderPath; //上级文件夹
				else
					req.directory = ""; 
			}else{
				req.source = this.folderPath;
				req.directory = "";
			}
			req.hostId = menu.hostId;
			req.browserIndex = menu.hostIndex;// 浏览器序号
			req.fileName = "";
			req.mode = "1";

			// extra is copied only when the page has a non-empty one; otherwise the request keeps
			// its own default.
			if(menu.extra != null && menu.extra.length() > 0)
				req.extra = menu.extra;
			req.showDialog = false;
			MessageDispatcher.getInstance().send(1, req,
					GaeaManager.getAppContext());
		}else { // 就是一般的点击列表规则了, 就是一般的走链接了
			// With an empty valueText no link is opened, but the popup search below still runs.
			if(this.valueText.length() > 0)
			{
				cancelTimer();
				animating = false;
				timerId = 0;
				String oaddr = this.valueText;
				String url = normalizeUrl(oaddr);
				if(url != null && url.length() > 0)
				{
					// When handleDebouncedPopMenu reports it handled the URL, performAction
					// returns here and skips the popup search as well.
					if(handleDebouncedPopMenu(url)){
						return;
					}
					// The link carries this item's linkType, and its mimeType is set from charset
					// before the page opens it.
					AttrItem link = createLinkWithDefaults(url, "", "", linkType);
					link.mimeType = charset;
					HtmlPage2 p= this.getPage();
					p.openLink(link, this, false, GaeaManager.getAppContext());
				}
			}
			
			// Ok, now find the popup menu, if available.
			int size = node.parent.getChildCount();
			// Looks through the parent node's children for the first one with tag type 76 whose
			// attribute 239 equals this item's name. An empty name never matches, so such items
			// never get a popup.
			OptionPopupView popup = null;
			for(int i = 0; i < size; i++) {
				HtmlNode item = node.parent.getChild(i);
				if (name.length() > 0 && item.getTagType() == 76) {
					AttrMap attrs = item.attributes;
					String exp = attrs.getString(239, "");
					if(exp.equals(name)) {
						popup = new OptionPopupView(item);
						break;
					}
				}
			}
			
			// A matching node becomes a popup bound to this item's parent. It is posted as a
			// dimmed, transparent page in window 1 with popup type 6, and this item is its
			// sourceView.
			if(popup != null) {
				cancelTimer();
				animating = false;
				timerId = 0;
				popup.bind(this.getParent(), GaeaManager.getAppContext());
				size = popup.items.size();
				String html = buildPopupHtml(popup.items, popup.placeholderText);
				PageTemplateRequest req = new PageTemplateRequest();
				req.dimBackground = true;
				req.content = html;
				req.addHistory = false;
				req.transparent = true;
				req.windowId = 1;
				AppUtil.fillPopupItems(req.itemList, size, -1, false, popup.items, this.getPage());
				req.sourceView = this;
				req.popupType = 6;
				MessageDispatcher.getInstance().post((short) 0, req, GaeaManager.getAppContext());
			}
		}	
	}
	
	private void drawBackground(Painter painter, Rect2 clip, Context ctx) {
		Canvas c = canvas;

		// Clears the whole buffer to transparent first, so nothing from the previous frame shows
		// under the new one.
		c.drawColor(0, PorterDuff.Mode.CLEAR);
		// Picks between two paths on needsRepaint(). When it is false, the normal background,
		// colour and optional image are drawn. When it is true, the mask colour and the style
		// sheet's focus image are drawn instead.
		if (!this.needsRepaint()) {
			// With no background colour, the buffer bitmap is drawn onto the painter passed in, at
			// the clip's position. Otherwise the buffer's full area is filled with the colour.
			if (this.backgroundColor == 0) {
				Rect2 r = new Rect2(clip.x, clip.y,
						this.menuPos.width, this.menuPos.height);
				painter.drawBitmap(this.bitmap, r);
			} else {
				// 画背景更新控件颜色
				this.painter.fillRect(this.menuPos,
						this.backgroundColor, 0, -1.0,
						Paint.Style.FILL);
			}

			if (this.bgImagePath.length() > 0) {
				// The checked fill with styleValue applies only when no background colour is set;
				// otherwise the colour already painted stays.
				if (this.checked && this.backgroundColor == 0) {
					// 画背景更新控件颜色
					this.painter.fillRect(
							this.menuPos, this.styleValue, 0, -1.0,
							Paint.Style.FILL);
				}
				// Loaded on first use and then cached. The image is stretched over the buffer's
				// full width and height.
				if (bgDrawable == null) {
					bgDrawable = ImageLoader2.getInstance().loadImage(
							this.bgImagePath, HtmlPage2.current());
				}
				if (bgDrawable != null) {
					Rect2 dst = new Rect2(0, 0, this.painter.width,
							this.painter.height);
					painter.drawDrawable(bgDrawable, c, dst, this);
				}
			}
		} else {
			// The mask is drawn at full alpha over the item area through the painter passed in.
			painter.fillRectWithAlpha(this.menuPos,
					ColorDefaults.maskColor, 0, 0, 1.0,
					Paint.Style.FILL);
			// The focus image from the style sheet is stretched over the full buffer. iconPath is
			// empty unless layoutContent found it as an existing file.
			if (this.iconPath.length() > 0 && this.needsRepaint()) {
				if (this.iconDrawable == null) {
					this.iconDrawable = ImageLoader2.getInstance().loadImage(
							this.iconPath, HtmlPage2.current());
				}
				if (this.iconDrawable != null) {
					Rect2 dst = new Rect2(0, 0, this.painter.width,
							this.painter.height);
					painter.drawDrawable(this.iconDrawable, c, dst, this);
				}
			}
		}
	}

	/**
	 * Same rules as drawIcon, with one difference: after the pressed image is drawn, rightPressed
	 * is cleared, so the pressed look lasts for that single frame.
	 */
	private void drawRightImage(Context ctx) {
		if (this.rightRect != null && this.rightRect.width > 0
				&& this.rightImage != null) {
			if (focused && !busy && rightPressed
					&& this.selectedRightPath.length() > 0) {
				if (this.selectedRightImage != null) {
					this.painter.drawDrawable(this.selectedRightImage,
							this.painter.getCanvas(), this.rightRect,
							this);
					this.rightPressed = false;
				}
			} else {
				this.painter.drawDrawable(this.rightImage,
						this.painter.getCanvas(), this.rightRect, this);
			}
			// The frame shows only when there is no selected right image to mark the press.
			if (this.selectedRightPath.length() <= 0 && this.showRightFrame) {
				this.painter.drawRect(this.rightRect,
						ColorDefaults.frameColor, 7, 0,
						Paint.Style.FILL);
			}
		}
	}

	// 绘制 checkBox
	private void drawCheckbox(Context ctx) {
		// Mode 12 means no checkbox, so nothing is drawn.
		if (this.checkboxMode != 12) {
			// The frame goes behind the image and appears when the box is checked or when
			// showCheckboxFrame is set.
			if (this.checkedState || this.showCheckboxFrame) {
				this.painter.drawRect(this.checkboxRect,
						StringResources.checkboxFrameColor, 7, 0,
						Paint.Style.FILL);
			}
			if (this.checkedState) { // 已经选中的情况，画那个选中图标
				// Loaded here only if still null. layoutContent normally loads both checkbox
				// images already.
				if (this.checkboxSelected == null) {
					checkboxSelected = ImageLoader2.getInstance().loadImage(
							ImageKind.SYSTEM_IMAGE_CHECKBOX_SELECTED,
							HtmlPage2.current());
				}
				this.painter.drawDrawable(this.checkboxSelected,
						this.painter.getCanvas(), this.checkboxRect, this);
			} else {
				if (this.checkboxNormal == null) {
					checkboxNormal = ImageLoader2.getInstance().loadImage(
							ImageKind.SYSTEM_IMAGE_CHECKBOX_NORMAL,
							HtmlPage2.current());
				}// 没有选中效果的，画那个正常的效果
				this.painter.drawDrawable(this.checkboxNormal,
						this.painter.getCanvas(), this.checkboxRect, this);
			}
		}
	}

	//
	// ********************************************************************
	// * PUBLIC METHODS
	// ********************************************************************
	public int getTextColor() {
		// Reads attribute 261 each time rather than textColor, so a disabled item still reports
		// its configured colour, not the disabled one.
		return getAttributes().getColor(261, ColorDefaults.defaultTextColor, true);
	}

	public int getSubTextColor() {
		return getAttributes().getColor(262, ColorDefaults.defaultTextColor, true);

	}

	public String getImagePath() {
		return this.imageSource;
	}

	public String getSubText() {
		return this.subText;
	}

	public String getText() {
		return this.text;
	}

	public String getValue() {
		return this.valueText;
	}

	/**
	 * Always false when the item has no checkbox, whatever checkedState holds.
	 */
	public boolean isChecked() {
		if (this.checkboxMode != 12) {
			return this.checkedState;
		}
		return false;
	}

	//
	// ********************************************************************
	// * METHODS FOR VIEW
	// ********************************************************************
	
	@Override
	public int getDefaultStyle(int which, Context ctx) {
		// Case 1 recomputes height from the stored width in style and returns it; any other value
		// returns the stored width. measureHeight runs onUnload, so case 1 also forces a fresh
		// layoutContent on the next draw.
		switch (which) {
		case 1:
			height = this.measureHeight(style);
			return height;
		}

		return style;
	}

	@Override
	public void onLayout(int currentX, int currentY, int maxWidth,
			int maxHeight,
			Context ctx) {
		// A non-positive maxWidth falls back to the screen width. The width is currentX capped at
		// maxWidth. Example: currentX 500, maxWidth 0, screen 480 gives style 480.
		if (maxWidth <= 0) {
			maxWidth = AppUtil.getScreenWidth();
		}
		style = currentX;
		if (maxWidth < style) {
			style = maxWidth;
		}

		height = this.measureHeight(style);
	}

	/**
	 * Does nothing until onDraw has assigned a positive timerId. The request names this view as
	 * the listener and uses timerInterval, 100 by default.
	 */
	public void startTimer(Context ctx) {
		if (this.timerId > 0) {
			TimerStartRequest req = new TimerStartRequest();
			req.timerId = this.timerId;
			req.interval = this.timerInterval;
			req.listener = this;
			MessageDispatcher.getInstance().post((short) 0, req, ctx);
		}
	}

	/**
	 * Full layout pass on the item's own clip, run once per load from onDraw. It resolves image
	 * files, sizes and places every rectangle, reallocates the buffer and decides which lines
	 * scroll.
	 */
	public void layoutContent(Painter painter, Rect2 clip,
			Context ctx) {
		this.updateChecked();

		int cx = clip.width;
		AttrMap attrs = this.getAttributes();
		boolean bRelative = this.isScaled();
		// Each size defaults to "-1", meaning not given. Widths are resolved against the clip
		// width and heights against -1.
		this.iconWidth = AppUtil.parseSize(
				attrs.getString(270, "-1"), bRelative, true, getDisplayMode(), cx);
		this.iconHeight = AppUtil.parseSize(
				attrs.getString(271, "-1"), bRelative, true, getDisplayMode(), -1);
		this.rightWidth = AppUtil.parseSize(
				attrs.getString(280, "-1"), bRelative, true, getDisplayMode(), cx);
		this.rightHeight = AppUtil.parseSize(
				attrs.getString(281, "-1"), bRelative, true, getDisplayMode(), -1);
		this.backgroundColor = this.styleSheet.getBackgroundColor(0, true);
		this.bgImagePath = this.styleSheet.getBackgroundImage("");

		this.iconPath = this.styleSheet.getFocusImage();
		this.iconPath = normalizeUrl(this.iconPath);
		// The focus image is kept only if it resolves to an existing local file; otherwise the
		// path is emptied and drawBackground skips it.
		if (!(new File(iconPath)).exists()) { 
			iconPath = "";
		}
		
		// The background image follows the same rule: normalised, and emptied unless the file
		// exists.
		if (bgImagePath != null && bgImagePath.length() > 0) {
			this.bgImagePath = normalizeUrl(bgImagePath);
			if (!(new File(bgImagePath)).exists()) { 
				bgImagePath = "";
			}
		} else
			this.bgImagePath = "";

		// Widths must be measured here, before the scrollable flags are decided at the end of this
		// method.
		this.measureText();

		String url = normalizeUrl(this.imageSource);
		this.iconImage = GaeaManager.viewManager.loadImage(url, HtmlPage2.current());
		// The selected icon is loaded only when its file exists. Otherwise the path is cleared,
		// which turns off both the pressed image and the press detection on touch down.
		String dir = this.selectedIconPath;
		// 为了防止选中的图片失败
		if ((new File(dir)).exists()) { 
			this.selectedIconImage = GaeaManager.viewManager.loadImage(normalizeUrl(dir), HtmlPage2.current());
		} else {
			this.selectedIconPath = "";
		}
		
		// 不能有头图片 就没有选择效果
		if (this.iconImage == null) {
			// Without an icon there can be no pressed icon effect.
			this.selectedIconPath = "";
		}

		// 为了防止尾图片加载失败
		if ((new File(this.rightPath)).exists()) { // 为了防止尾图片加载失败
			this.rightImage = GaeaManager.viewManager.loadImage(
					normalizeUrl(this.rightPath), HtmlPage2.current());
			dir = this.selectedRightPath;
			if ((new File(dir)).exists())
			{
				this.selectedRightImage = GaeaManager.viewManager.loadImage(
					normalizeUrl(dir), HtmlPage2.current());
			}
			else
			{
				this.selectedRightPath = "";
			}
		} else {
			this.selectedRightPath = "";
		}
		
		// The checkbox is a square of 24 scaled pixels, shrunk to fit the item height. Example:
		// scaleX(24) = 36 with a clip height of 30 gives a 30 by 30 box.
		if (this.checkboxMode != 12) {
			this.checkboxRect.width = (AppUtil.scaleX(24));
			this.checkboxRect.height = this.checkboxRect.width;
			if (this.checkboxRect.height > clip.height) // 如果想要的复选框大小超出了itemmenu的大小限制的话 我们就让他的大小等于itemmenu的高度
			{
				this.checkboxRect.height = clip.height;
				this.checkboxRect.width = this.checkboxRect.height;
			}
		}

		// From here on, menuPos is the item's own area at origin 0,0, and all part rectangles are
		// placed relative to it.
		this.menuPos.set(clip);
		this.menuPos.x = (0);
		this.menuPos.y = (0);

		// view like menu里面的头图片
		if (this.iconWidth > 0 && this.iconHeight > 0 && this.iconImage != null) { 
			// Four sizing cases: both sizes given; only the width, with the height scaled from the
			// image's proportions; only the height, with the width scaled; or neither, which uses
			// the image's own size. A zero on one axis with a positive value on the other matches
			// no case, so the icon is hidden.
			this.iconRect.width = (this.iconWidth);
			this.iconRect.height = (this.iconHeight);

		} else if (this.iconWidth > 0 && this.iconHeight < 0
				&& this.iconImage != null) {
			this.iconRect.width = (this.iconWidth);
			this.iconRect.height = (AppUtil
					.scaleHeight(this.iconImage.getIntrinsicWidth(),
							this.iconImage.getIntrinsicHeight(),
							this.iconWidth));

		} else if (this.iconWidth < 0 && this.iconHeight > 0
				&& this.iconImage != null) {
			this.iconRect.height = (this.iconHeight);
			this.iconRect.width = (AppUtil
					.scaleWidth(this.iconImage.getIntrinsicWidth(),
							this.iconImage.getIntrinsicHeight(),
							this.iconHeight));

		} else if (this.iconWidth <= 0 && this.iconHeight <= 0
				&& this.iconImage != null) {
			this.iconRect.width = (this.iconImage.getIntrinsicWidth());
			this.iconRect.height = (this.iconImage.getIntrinsicHeight());
		} else {
			this.iconRect.width = 0;
			this.iconRect.height = 0;
		}

		// 限制头图的宽度
		if (this.iconRect.width > 0 && this.iconRect.height > 0) {
			// Limits the icon to half of the width left after the checkbox, minus two gaps.
			// Example: width 320, checkbox 36, innerGap 2 gives (320 - 36) / 2 - 4 = 138, and the
			// height is rescaled to that width.
			int width = (this.menuPos.width - this.checkboxRect.width)
					/ 2 - this.innerGap * 2;// 头图的宽度最多占总宽度50%
			if (this.iconRect.width > width) {
				this.iconRect.width = width;
				this.iconRect
						.height = AppUtil.scaleHeight(
								this.iconImage
										.getIntrinsicWidth(),
								this.iconImage
										.getIntrinsicHeight(),
								width);
			}
		} else {
			this.iconRect.width = 0;
			this.iconRect.height = 0;
		}

		// view like menu里面的尾图片
		if (this.rightWidth > 0 && this.rightHeight > 0
				&& this.rightImage != null) {
			// Same sizing cases as the icon, except the last one needs both values negative. A
			// zero on either axis with no positive partner leaves the right image at zero size.
			this.rightRect.width = (this.rightWidth);
			this.rightRect.height = (this.rightHeight);
		} else if (this.rightWidth > 0 && this.rightHeight < 0
				&& this.rightImage != null) {
			this.rightRect.width = (this.rightWidth);
			this.rightRect.height = (AppUtil
					.scaleHeight(this.rightImage.getIntrinsicWidth(),
							this.rightImage.getIntrinsicHeight(),
							this.rightWidth));

		} else if (this.rightWidth < 0 && this.rightHeight > 0
				&& this.rightImage != null) {
			this.rightRect.height = (this.rightHeight);
			this.rightRect.width = (AppUtil
					.scaleWidth(this.rightImage.getIntrinsicWidth(),
							this.rightImage.getIntrinsicHeight(),
							this.rightHeight));

		} else if (this.rightWidth < 0 && this.rightHeight < 0
				&& this.rightImage != null) {
			this.rightRect.width = (this.rightImage.getIntrinsicWidth());
			this.rightRect.height = (this.rightImage.getIntrinsicHeight());
		} else {
			this.rightRect.width = 0;
			this.rightRect.height = 0;
		}
		// The right image gets the same half-width limit as the icon.
		if (this.rightRect.width > 0 && this.rightRect.height > 0) {
			int width = (this.menuPos.width - this.checkboxRect.width)
					/ 2 - this.innerGap * 2;
			if (this.rightRect.width > width) {
				this.rightRect.width = width;
				this.rightRect
						.height = AppUtil.scaleHeight(
								this.rightImage
										.getIntrinsicWidth(),
								this.rightImage
										.getIntrinsicHeight(),
								width);
			}
			// The right image is also limited to the item height. Its width is then rescaled from
			// that height, which can undo the width limit above.
			if (this.rightRect.height > this.menuPos.height) {
				this.rightRect.height = this.menuPos.height;
				this.rightRect
						.width = AppUtil.scaleWidth(
								this.rightImage
										.getIntrinsicWidth(),
								this.rightImage
										.getIntrinsicHeight(),
								this.rightRect.height);
			}
		} else {
			this.rightRect.width = 0;
			this.rightRect.height = 0;
		}

		// 如果只有一个文本的情况
		if (this.text.length() > 0 && this.subText.length() <= 0) {
			// Each line starts at the full clip width and loses each present part plus two gaps.
			// Example: clip 320, icon 40, checkbox 36, innerGap 2 gives 320 - 44 - 40 = 236.
			this.textRect.width = clip.width;
			this.textRect.height = TextStyle.lineHeight(this.textSize);
			this.subTextRect.width = 0;
			this.subTextRect.height = 0;

			if (this.iconRect.width > 0) {
				// 如果有头图的情况下
				this.textRect.width -= this.iconRect.width + this.innerGap * 2;
			}

			if (this.rightRect.width > 0) {
				//如果有尾图的情况下
				this.textRect.width -= this.rightRect.width + this.innerGap * 2;
			}

			if (this.checkboxMode != 12) {
				//如果有复选框的情况下
				this.textRect.width -= this.checkboxRect.width + this.innerGap * 2;
			}
		} else if (this.text.length() > 0 && this.subText.length() > 0) { // 如果同为两个文本
																				// 情况
			this.textRect.width = clip.width;
			this.textRect.height = TextStyle.lineHeight(this.textSize);
			this.subTextRect.width = clip.width;
			this.subTextRect.height = TextStyle.lineHeight(this.subTextSize);

			if (this.iconRect.width > 0) {
				// 如果有头图的情况下
				this.textRect.width -= this.iconRect.width + this.innerGap * 2;
			}

			if (this.rightRect.width > 0) { // 如果有尾图的情况下
				this.textRect.width -= this.rightRect.width + this.innerGap * 2;
			}

			if (this.checkboxMode != 12) { // 如果有复选框的情况下
				this.textRect.width -= this.checkboxRect.width + this.innerGap * 2;
			}

			this.subTextRect.width = this.textRect.width;

			// In multi-line mode, the sub-line's height becomes the wrapped height of subText at
			// the final width instead of one line height.
			if (this.selectMode == 7) {
				// 如果是多行显示的情况下
				this.subTextRect.height = painter.measureTextHeight(
						this.subTextPaint, this.subText,
						this.subTextRect.width, -1, null);
			}
		} else if (this.text.length() <= 0 && this.subText.length() > 0) { // 如果只有子文本的情况
			this.subTextRect.width = clip.width;
			this.subTextRect.height = TextStyle
					.lineHeight(this.subTextSize);

			if (this.iconRect.width > 0) { 
				this.subTextRect.width -= this.iconRect.width + this.innerGap * 2;
			}

			if (this.rightRect.width > 0) { 
				this.subTextRect.width -= this.rightRect.width + this.innerGap * 2;
			}

			if (this.checkboxMode != 12) { 
				this.subTextRect.width -= this.checkboxRect.width + this.innerGap * 2;
			}

			// 如果是多行显示的情况下
			if (this.selectMode == 7) {
				this.subTextRect.height = painter.measureTextHeight(
						this.subTextPaint, this.subText,
						this.subTextRect.width, -1, null);
			}
		}

		// Placement depends on checkbox mode. Mode 12 places the icon, then the text after it,
		// then the right image at the right edge. Each vertical position is clamped so it is not
		// negative.
		if (this.checkboxMode == 12) { 

			if (this.iconRect.width > 0) { 
				// 11 centres vertically, 10 is one vertical gap from the top, and 9 is one
				// vertical gap from the bottom.
				if (this.iconAlign == 11) { 
					this.iconRect.x = this.innerGap;
					this.iconRect.y = (this.menuPos.height - this.iconRect.height) / 2;
					if (this.iconRect.y < 0) {
						this.iconRect.y = 0;
					}
				} else if (this.iconAlign == 10) { 
					this.iconRect.x = this.innerGap;
					this.iconRect.y = this.verticalGap;
					if (this.iconRect.y + this.iconRect.height > this.menuPos.height) {
						this.iconRect.y = this.menuPos.height - this.iconRect.height;
						if (this.iconRect.y < 0) {
							this.iconRect.y = 0;
						}
					}
				} else if (this.iconAlign == 9) { // 如果是bottom
					this.iconRect.x = this.innerGap;
					this.iconRect.y = this.menuPos.height - this.iconRect.height - this.verticalGap;
					if (this.iconRect.y < 0) {
						this.iconRect.y = 0;
					}
				}
			}

			// 设置文本所在栏的位置
			if (this.text.length() > 0 && this.subText.length() <= 0) {
				// 如果只有一个text的情况下
				this.textRect.x = (this.iconRect.x + this.iconRect.width + this.innerGap);
				this.textRect.y = (this.menuPos.height - this.textRect.height) / 2;
			} else if (this.text.length() > 0 && this.subText.length() > 0) {
				// 如果有两个文本的情况下
				this.textRect.x = (this.iconRect.x + this.iconRect.width + this.innerGap);
				this.textRect.y = (this.menuPos.height - this.textRect.height
										- this.subTextRect.height - this.verticalGap) / 2;
				if (this.textRect.y < 0) {
					this.textRect.y = 0;
				}
				this.subTextRect.x = (this.textRect.x);
				this.subTextRect.y = this.textRect.y + this.textRect.height
						+ this.verticalGap;
			} else if (this.text.length() <= 0 && this.subText.length() > 0) { // 只有子文本的情况，默认是竖排居中
				this.subTextRect.x = (this.iconRect.x + this.iconRect.width + this.innerGap);
				this.subTextRect.y = (this.menuPos.height - this.subTextRect.height) / 2;
			}

			if (this.rightRect.width > 0) { 
				if (this.rightAlign == 11) { 
					this.rightRect.x = (this.menuPos.width - this.innerGap- this.rightRect.width);
					this.rightRect.y = (this.menuPos.height - this.rightRect.height) / 2;
					if (this.rightRect.y < 0) {
						this.rightRect.y = 0;
					}
				} else if (this.rightAlign == 10) { 
					this.rightRect.x = (this.menuPos.width - this.innerGap- this.rightRect.width);
					this.rightRect.y = this.verticalGap;
					if (this.rightRect.y + this.rightRect.height > this.menuPos.height) {
						this.rightRect.y = (this.menuPos.height - this.rightRect.height);
					}
				} else if (this.rightAlign == 9) { 
					this.rightRect.x = (this.menuPos.width - this.innerGap- this.rightRect.width);
					this.rightRect.y = this.menuPos.height - this.rightRect.height- this.verticalGap;
					if (this.rightRect.y < 0) {
						this.rightRect.y = 0;
					}
				}
			}
		} else if (this.checkboxMode == 13) { 
			// Mode 13 puts the checkbox one gap from the left, centred vertically, and shifts the
			// icon and text to start after it.
			this.checkboxRect.x = (this.innerGap);
			this.checkboxRect.y = (this.menuPos.height - this.checkboxRect.height)/ 2;

			if (this.iconRect.width > 0) { 
				if (this.iconAlign == 11) { 
					this.iconRect.x = this.checkboxRect.x+ this.checkboxRect.width+ this.innerGap;
					this.iconRect.y = (this.menuPos.height- this.iconRect.height)/ 2;
					if (this.iconRect.y < 0) {
						this.iconRect.y = 0;
					}
				} else if (this.iconAlign == 10) { 
					this.iconRect.x = this.checkboxRect.x+ this.checkboxRect.width+ this.innerGap;
					this.iconRect.y = this.verticalGap;
					if (this.iconRect.y + this.iconRect.height > this.menuPos.height) {
						this.iconRect.y = (this.menuPos.height - this.iconRect.height);
					}
				} else if (this.iconAlign == 9) { 
					this.iconRect.x = this.checkboxRect.x+ this.checkboxRect.width+ this.innerGap;
					this.iconRect.y = this.menuPos.height - this.iconRect.height- this.verticalGap;
					if (this.iconRect.y < 0) {
						this.iconRect.y = 0;
					}
				}
			}

			if (this.text.length() > 0 && this.subText.length() <= 0) { 
				if (this.iconRect.width > 0) {
					this.textRect.x = (this.iconRect.x+ this.iconRect.width+ this.innerGap);
				} else {
					this.textRect.x = (this.checkboxRect.x+ this.checkboxRect.width+ this.innerGap);
				}
				this.textRect.y = (this.menuPos.height - this.textRect.height)/ 2;

			} else if (this.text.length() > 0 && this.subText.length() > 0) { // 如果有两个文本的情况下
				if (this.iconRect.width > 0) {
					this.textRect.x = (this.iconRect.x+ this.iconRect.width+ this.innerGap);
				} else {
					this.textRect.x = (this.checkboxRect.x
											+ this.checkboxRect.width
											+ this.innerGap);
				}
				this.textRect.y = (this.menuPos.height
										- this.textRect.height
										- this.subTextRect.height
										- this.verticalGap)/ 2;
				this.subTextRect.x = (this.textRect.x);
				this.subTextRect.y = (this.textRect.y
					+ this.textRect.height + this.verticalGap);
			} else if (this.text.length() <= 0 && this.subText.length() > 0) { 
				// 默认竖排
				if (this.iconRect.width > 0) { 
					this.subTextRect.x = (this.iconRect.x
											+ this.iconRect.width
											+ this.innerGap);
				} else {
					this.subTextRect.x = (this.checkboxRect.x
											+ this.checkboxRect.width
											+ this.innerGap);
				}
				this.subTextRect.y = (this.menuPos.height- this.subTextRect.height)/ 2;
			}

			if (this.rightRect.width > 0) { 
				if (this.rightAlign == 11) { 
					this.rightRect.x = (this.menuPos.width- this.innerGap- this.rightRect.width);
					this.rightRect.y = (this.menuPos.height- this.rightRect.height)/ 2;
					if (this.rightRect.y < 0) {
						this.rightRect.y = 0;
					}
				} else if (this.rightAlign == 10) { 
					this.rightRect.x = (this.menuPos.width - this.innerGap- this.rightRect.width);
					this.rightRect.y = this.verticalGap;
					if ((this.rightRect.y + this.rightRect.height) > this.menuPos.height) {
						this.rightRect.y = (this.menuPos.height - this.rightRect.height);
					}
				} else if (this.rightAlign == 9) { 
					this.rightRect.x = (this.menuPos.width- this.innerGap- this.rightRect.width);
					this.rightRect.y = this.menuPos.height- this.rightRect.height
											- this.verticalGap;
					if (this.rightRect.y < 0) {
						this.rightRect.y = 0;
					}
				}
			}
		} else if (this.checkboxMode == 14) { 
			// Mode 14 puts the checkbox two gaps from the right edge. The icon and text start from
			// the left, and the right image sits to the left of the checkbox.
			this.checkboxRect.x = (this.menuPos.width - this.innerGap * 2- this.checkboxRect.width);
			this.checkboxRect.y = (this.menuPos.height - this.checkboxRect.height)/ 2;
			if (this.iconRect.width > 0) { // 如果有头图的情况下
				if (this.iconAlign == 11) { 
					this.iconRect.x = this.innerGap;
					this.iconRect.y = (this.menuPos.height- this.iconRect.height)/ 2;
					if (this.iconRect.y < 0) {
						this.iconRect.y = 0;
					}
				} else if (this.iconAlign == 10) { 
					this.iconRect.x = this.innerGap;
					this.iconRect.y = this.verticalGap;
					if (this.iconRect.y + this.iconRect.height > this.menuPos.height) {
						this.iconRect.y = (this.menuPos.height - this.iconRect.height);
					}
				} else if (this.iconAlign == 9) { 
					this.iconRect.x = this.innerGap;
					this.iconRect.y = this.menuPos.height- this.iconRect.height
											- this.verticalGap;
					if (this.iconRect.y < 0) {
						this.iconRect.y = 0;
					}
				}
			}

			if (this.text.length() > 0 && this.subText.length() <= 0) { 
				if (this.iconRect.width > 0) {
					this.textRect.x = (this.iconRect.x + this.iconRect.width + this.innerGap);
				} else {
					this.textRect.x = this.innerGap;
				}
				this.textRect.y = (this.menuPos.height - this.textRect.height) / 2;
			} else if (this.text.length() > 0 && this.subText.length() > 0) { 
				if (this.iconRect.width > 0) {
					this.textRect.x = (this.iconRect.x + this.iconRect.width + this.innerGap);
				} else {
					this.textRect.x = this.innerGap;
				}
				this.textRect.y = (this.menuPos.height
									- this.textRect.height
									- this.subTextRect.height
									- this.verticalGap)
						/ 2;
				this.subTextRect.x = this.textRect.x;
				this.subTextRect.y = this.textRect.y + this.textRect.height
						+ this.verticalGap;
			} else if (this.text.length() <= 0 && this.subText.length() > 0) { 
				if (this.iconRect.width > 0) {
					this.subTextRect.x = (this.iconRect.x
											+ this.iconRect.width
											+ this.innerGap);
				} else {
					this.subTextRect.x = this.innerGap;
				}
				this.subTextRect.y = (this.menuPos.height - this.subTextRect.height) / 2;
			}

			if (this.rightRect.width > 0) { 
				if (this.rightAlign == 11) { 
					// Three gaps plus the checkbox width are reserved to the right of the right
					// image. Example: width 320, right image 30, checkbox 36, innerGap 2 gives x =
					// 320 - 6 - 30 - 36 = 248.
					this.rightRect.x = ( this.menuPos.width- this.innerGap * 3 - this.rightRect.width - this.checkboxRect.width);
					this.rightRect.y = (this.menuPos.height - this.rightRect.height) / 2;
					if (this.rightRect.y < 0) {
						this.rightRect.y = 0;
					}
				} else if (this.rightAlign == 10) { 
					this.rightRect.x = (this.menuPos.width - this.innerGap * 3
											- this.rightRect.width
											- this.checkboxRect.width);
					this.rightRect.y = this.verticalGap;
					if (this.rightRect.y + this.rightRect.height > this.menuPos.height) {
						this.rightRect.y = (this.menuPos.height - this.rightRect.height);
					}
				} else if (this.rightAlign == 9) { 
					this.rightRect.x = (this.menuPos.width- this.innerGap * 3
											- this.rightRect.width
											- this.checkboxRect.width);
					this.rightRect.y = this.menuPos.height- this.rightRect.height
											- this.verticalGap;
					if (this.rightRect.y < 0) {
						this.rightRect.y = 0;
					}
				}
			}
		}
		
		// The previous buffer is recycled before a new one is made, so its pixel memory is
		// released first. The new buffer matches the clip size and uses ARGB_4444.
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			this.bitmap.recycle();
		}
		try {
			this.bitmap = Bitmap.createBitmap(clip.width, clip.height, Bitmap.Config.ARGB_4444);
			this.canvas = new Canvas(this.bitmap);
			this.painter = new Painter(ctx, clip.width, clip.height, this.canvas);
		} catch (OutOfMemoryError e) {
			// 内存不足时改用四分之一大小的位图
			try {
				// If memory runs out, a buffer a quarter of the size in each dimension is tried.
				// The painter is still given the full clip size.
				this.bitmap = Bitmap.createBitmap(clip.width / 4, clip.height / 4, Bitmap.Config.ARGB_4444);
				this.canvas = new Canvas(this.bitmap);
				this.painter = new Painter(ctx, clip.width, clip.height, this.canvas);
			} catch (OutOfMemoryError e2) {
				e2.printStackTrace();
			}
		}
		// In single-line mode the sub-line scrolls only when it is wider than its box. Multi-line
		// mode forces scrolling off. Otherwise the flag keeps its earlier value.
		if(this.subTextWidth > this.subTextRect.width &&  this.selectMode == 8)
		{
			this.subTextScrollable = true;
		}
		else if(this.selectMode == 7)
		{
			this.subTextScrollable = false;
		}
		
		// This only ever sets the flag; it is cleared in onUnload.
		if(this.textWidth > this.textRect.width)
		{
			this.textScrollable = true;
		}
		
		// Both checkbox images are reloaded from the system image paths on every layout, replacing
		// any earlier instances.
		String temp = AppUtil.resolveSysPath(
				 "sys:/img/selected_checkbox.png");
		this.checkboxSelected = (ImageLoader2
				.getInstance()
				.loadImage(temp, HtmlPage2.current()));
		
		temp = AppUtil.resolveSysPath(
				 "sys:/img/normal_checkbox.png");
		this.checkboxNormal = ImageLoader2
				.getInstance()
				.loadImage(temp, HtmlPage2.current());	
	}
		
	@Override
	public void onDraw(Painter painter, Rect2 clip,
			Context ctx, Callback cb) {
		// menuPos is refreshed from the clip on every frame.
		this.menuPos.set(clip);
		// layoutContent runs only once after each onUnload; loaded stays true until the next reset
		// of measurements.
		if (!this.loaded) {
			this.layoutContent(painter, clip, ctx);
			this.loaded = true;
		}

		// Losing focus while the marquee runs stops the timer and rewinds both offsets to the
		// start.
		if (!focused && animating) {
			this.reset();
		}
		
		// A timer starts only when a line can scroll, no timer is already marked running, and the
		// item is focused and enabled.
		boolean timerGo = (this.subTextScrollable || this.textScrollable) && !animating && focused
		&& !disabled;
		if (timerGo) {
			// A timer id is taken once from the shared counter and reused for later restarts,
			// until release or the action paths set it back to 0.
			if (this.timerId == 0) {
				this.timerId = getCurrentTimerId();
			}
			this.startTimer(ctx);
			animating = true;
		}

		// Parts are painted in this order, so later ones cover earlier ones: background, text,
		// icon, right image, checkbox.
		this.drawBackground(painter, clip, ctx);
		this.drawText();
		this.drawIcon();
		this.drawRightImage(ctx);
		this.drawCheckbox(ctx);
		
		// Copies the finished buffer onto the page painter at the item's clip.
		painter.drawBitmap(this.bitmap, clip);
	}

	/**
	 * Copies the node attributes into fields after the parent setup. Image paths are normalised
	 * here, and icon alignment, checkbox mode, select mode and action type are mapped to the
	 * numeric codes the rest of the class tests.
	 */
	@Override
	public void initWithParent(HtmlView2 newParent, Context ctx) {
		super.initWithParent(newParent, ctx);
		this.readAttributes();
		if (this.attributes != null) {
			AttrMap map = this.attributes;
			this.imageSource = map.getString(258, "");
			this.imageSource = normalizeUrl(this.imageSource);
			this.selectedIconPath = map.getString(279, "");
			this.selectedIconPath = normalizeUrl(this.selectedIconPath);
			this.rightPath = map.getString(277, "");
			this.rightPath = normalizeUrl(this.rightPath);
			this.selectedRightPath = map.getString(278, "");
			this.selectedRightPath = normalizeUrl(this.selectedRightPath);
			// A registered item becomes BrowserHelper's active view. release clears that only if
			// this item is still the active one.
			this.registered = map.getBoolean(520, false);
			if( this.registered ) {
				BrowserHelper.getInstance().activeView = this;
			}
			
			String temp = map.getString(285, "");
			if (temp.equalsIgnoreCase("bottom")) { // 如果头图是bottom对齐
				this.iconAlign = 9;
			} else if (temp.equalsIgnoreCase("top")) { // 如果头图是top对齐
				this.iconAlign = 10;
			} else { // 其余都为居中对齐
				this.iconAlign = 11;
			}

			temp = map.getString(286, "");
			if (temp.equalsIgnoreCase("bottom")) { // 如果尾图是bottom对齐
				this.rightAlign = 9;
			} else if (temp.equalsIgnoreCase("top")) { // 如果尾图是top对齐
				this.rightAlign = 10;
			} else { // 其余都为居中对齐
				this.rightAlign = 11;
			}

			// Any value other than "false", compared without case, turns on the checkbox.
			// Attribute 284 equal to "right" moves it to the right (14); anything else keeps it on
			// the left (13).
			temp = map.getString(263, "false");
			this.checkboxMode = 12;
			if (!temp.equalsIgnoreCase("false")) {
				this.checkboxMode = 13;
				temp = map.getString(284, "");
				if (temp.equalsIgnoreCase("right")) {
					this.checkboxMode = 14;
				}
			}

			this.busy = map.getBoolean(215, false);
			this.linkType = (short) AppUtil.parseLinkType(map.getString(234,
							""));
			this.iconType = (short) AppUtil.parseLinkType(map.getString(
					273, ""));
			this.rightType = (short) AppUtil.parseLinkType(map.getString(283, ""));
			this.text = map.getString(233, "");
            this.text = this.text.trim();
			this.subText = map.getString(259, "");
            this.subText = this.subText.trim();
			this.valueText = map.getString(216, "");
			this.iconAction = map.getString(272, "");
			this.rightAction = map.getString(282, "");
			// Colours default to the current field values when the attribute is absent.
			this.textColor = map.getColor(261,
					this.textColor, true);
			this.subTextColor = map.getColor(262,
					this.subTextColor, true);
			this.sysIconPath = map.getString(274, "");
			this.sysIconTip = map.getString(275, "");
			temp = map.getString(276, "");
			// Only "multiple" selects the multi-line mode; any other value, empty included, gives
			// single-line mode 8.
			if (temp.equalsIgnoreCase("multiple")) {
				this.selectMode = 7;
			} else {
				this.selectMode = 8;
			}

			// A disabled item overrides both text colours with the disabled colour.
			this.disabled = map.getBoolean(222, false);
            if (this.disabled) {
                this.textColor = this.subTextColor = ColorDefaults.disabledTextColor;
            }
			this.name = map.getString(200, "");
			this.value = map.getString(201, "");
			this.id = map.getString(228, "");
			// The folder used by the file actions defaults to "/".
			folderPath = map.getString(265,
					"/");
			// Any other value of attribute 204 leaves actionType at 6 from the constructor.
			temp = map.getString(204, "");
			if (temp.equalsIgnoreCase("inputfile")) {
				this.actionType = 3;
			} else if (temp.equalsIgnoreCase("saveas")) {
				this.actionType = 4;
			} else if (temp.equalsIgnoreCase("preview")) {
				fileAction = map.getString(287,"");
				this.actionType = 5;
			}  
		}
		// Soft keys are registered only after every field above has been read.
		this.registerSoftKeys();
	}

	public void setSubText(String value) {
		this.subText = value;
	}

	/**
	 * Adds name=value to the submission only when the item is not disabled, has a non-empty name,
	 * has a checkbox and is checked. It returns true in every case.
	 */
	@Override
	public boolean canHandleEvent(ChannelSender sender) {
		AttrMap attrs = this.getAttributes();
		// 未禁用时才提交
		if (!attrs.getBoolean(222, false)) {
			String sn = attrs.getString(
					200, "");
			String sv = attrs.getString(201, "");
			if (sn.length() > 0
					&& this.checkboxMode != 12) {
				if (this.checkedState) { // 如果是选中状态，需要特殊处理

					sender.addParam(sn, sv);
				}
			}
		}

		return true;
	}

	/**
	 * Stops the marquee before and after showing the popup text, clears any pending touch and
	 * takes focus. The result of showPopupText is returned.
	 */
	@Override
	public boolean onEvent(TapEvent e) {
		this.reset();
		this.pendingUpdate = false;
		this.requestFocus(true);
        boolean result = this.showPopupText();
        this.reset();
		return result;
	}

	// 触屏接口 鼠标按下 执行动作
	@Override
	public boolean onEvent(TouchDownEvent e) {
		// Returns true even for a busy item, but only a non-busy item records the press.
		boolean bUp = true;
		if (this.disabled) {
			return false;
		}

		if (!this.busy) {
			this.pendingUpdate = true;
			boolean bchecked = false;

			// Only the first part hit counts, tested in this order: icon (needs a selected icon
			// path), right image (needs a selected right path), checkbox.
			if (this.iconRect.width > 0
					&& this.iconRect.contains(e.x, e.y)
					&& this.selectedIconPath.length() > 0)// 如果点中了头图片
			{
				this.iconPressed = true;
			} else if (this.rightRect.width > 0
					&& this.rightRect.contains(e.x, e.y)
					&& this.selectedRightPath.length() > 0) {
				this.rightPressed = true;
			} else if (this.checkboxRect.width > 0
					&& this.checkboxRect.contains(e.x, e.y)
					&& this.checkboxMode != 12) {
				// The checkbox toggles on touch down, so touch up only needs to leave it alone.
				bchecked = !this.checkedState;
				this.checkedState = bchecked;
			}

			// Records this item as the press target and then runs onPressDown.
			e.pressTask.downView = this;

			this.onPressDown();
		}

		return bUp;
	}

	// 触屏接口 鼠标抬起 执行动作
	@Override
	public boolean onEvent(TouchUpEvent e) {
		boolean b = false;
		// Touch up acts only after a touch down on this item set pendingUpdate.
		if (this.pendingUpdate) {
			// Under a scrolling parent, or when released outside the item, the touch is consumed
			// without recording a click.
			if (this.hasScrollParent() || this.isOutsideMenu(e.x, e.y)) {
				b = true;
			} else if (this.busy) {
				b = true;
			} else if (!this.disabled) {
				// The outcome is stored in clickState, and isScrollable carries it out later. Here
				// only the target, menuRect and state are set.
				e.pressTask.upView = (this);
				String baseId = this.attributes.getString(
						287, "");
				// An icon or right-image click is recorded only when its action resolves to a
				// non-null URL. Otherwise clickState stays as it was.
				if (this.iconRect.width > 0
						&& this.iconRect.contains(e.x, e.y)
						&& this.iconAction.length() > 0) {
					String oaddr = this.iconAction;
					String url = this.resolveUrl(oaddr, baseId);
					if (url != null) {
						// menuRect is the touched part's box, built from the event's screen
						// position plus the part's offset inside the item, with the part's size.
						this.menuRect.x = e.screenX + this.iconRect.x;
						this.menuRect.y = e.screenY + this.iconRect.y;
						this.menuRect.width = this.iconRect.width;
						this.menuRect.height = this.iconRect.height;
						this.clickState = ClickState.ICONRC;
					}
				} else if (this.rightRect.width > 0
						&& this.rightRect.contains(e.x, e.y)
						&& this.rightAction.length() > 0) {
					this.rightPressed = true;
					String oaddr = this.rightAction;
					String url = this.resolveUrl(oaddr, baseId);
					if (url != null) {
						this.menuRect.x = e.screenX + this.rightRect.x;
						this.menuRect.y = e.screenY + this.rightRect.y;
						this.menuRect.width = this.rightRect.width;
						this.menuRect.height = this.rightRect.height;
						this.clickState = ClickState.RICONRC;
					}
				}// 如果点中了复选框 ,因为在上面TOUCHDOWN中已经处理过了，所以不用任何处理，主要是不希望复选框的问题被forminput
					// 掉了
				else if (this.checkboxRect.width > 0
						&& this.checkboxRect.contains(e.x, e.y)
						&& this.checkboxMode != 12) {
					// 因为在此不需要特殊处理

				} else {
					// A release anywhere else on the item records a whole-item click, which leads
					// to performAction.
					this.menuRect.x = e.screenX;
					this.menuRect.y = e.screenY;
					this.menuRect.width = this.menuPos.width;
					this.menuRect.height = this.menuPos.height;
					this.clickState = ClickState.ITEMCLICK;

				}
				// Requests a redraw so that the pressed images or the cleared press state show on
				// screen.
				this.requestRedraw();
				b = true;
			}
		}
		return b;
	}

	// 计算高度
	public int measureHeight(int newWidth) {
		// Calls onUnload first, which recreates the rectangles and fonts and clears loaded, so the
		// next onDraw lays the item out again. Images are loaded through the view manager without
		// the file checks done in layoutContent.
		this.onUnload();
		Painter painter = GaeaManager.getDrawer();
		String url = normalizeUrl(this.imageSource);
		this.iconImage = GaeaManager.viewManager.loadImage(url, HtmlPage2.current());
		// 为了防止尾图片加载失败
		url = normalizeUrl(this.rightPath);
		this.rightImage = GaeaManager.viewManager.loadImage(
				url, HtmlPage2.current());

		AttrMap attrs = this.getAttributes();
		boolean bRelative = this.isScaled();

		// Widths are resolved against the given width rather than a clip, because no clip exists
		// yet at measure time.
		this.iconWidth = AppUtil.parseSize(
				attrs.getString(270, "-1"), bRelative, true, getDisplayMode(), newWidth);
		this.iconHeight = AppUtil.parseSize(
				attrs.getString(271, "-1"), bRelative, true, getDisplayMode(), -1);
		this.rightWidth = AppUtil.parseSize(
				attrs.getString(280, "-1"), bRelative, true, getDisplayMode(), newWidth);
		this.rightHeight = AppUtil.parseSize(attrs.getString(
				281, "-1"), bRelative, true, getDisplayMode(), -1);

		// The icon and right image use the same size cases as in layoutContent.
		if (this.iconWidth > 0 && this.iconHeight > 0 && this.iconImage != null) {
			this.iconRect.width = (this.iconWidth);
			this.iconRect.height = (this.iconHeight);
		} else if (this.iconWidth > 0 && this.iconHeight < 0
				&& this.iconImage != null) {
			this.iconRect.width = (this.iconWidth);
			this.iconRect.height = (AppUtil
					.scaleHeight(this.iconImage.getIntrinsicWidth(),
							this.iconImage.getIntrinsicHeight(),
							this.iconWidth));
		} else if (this.iconWidth < 0 && this.iconHeight > 0
				&& this.iconImage != null) {
			this.iconRect.height = (this.iconHeight);
			this.iconRect.width = (AppUtil
					.scaleWidth(this.iconImage.getIntrinsicWidth(),
							this.iconImage.getIntrinsicHeight(),
							this.iconHeight));

		} else if (this.iconWidth <= 0 && this.iconHeight <= 0
				&& this.iconImage != null) {
			this.iconRect.width = (this.iconImage.getIntrinsicWidth());
			this.iconRect.height = (this.iconImage.getIntrinsicHeight());

		} else {
			this.iconRect.width = 0;
			this.iconRect.height = 0;
		}

		if (this.iconRect.width > 0 && this.iconRect.height > 0) {
			// Here the half-width limit ignores the checkbox. Example: newWidth 320 and innerGap 2
			// gives 156.
			int width = (newWidth) / 2 - this.innerGap * 2;// 头图的宽度最多占总宽度50%
			if (this.iconRect.width > width) {
				this.iconRect.width = width;
				this.iconRect.height = AppUtil
						.scaleHeight(this.iconImage.getIntrinsicWidth(),
								this.iconImage.getIntrinsicHeight(),
								width);
			}
		} else {
			this.iconRect.width = 0;
			this.iconRect.height = 0;
		}
		// view like menu里面的尾图片
		if (this.rightWidth > 0 && this.rightHeight > 0
				&& this.rightImage != null) {
			this.rightRect.width = (this.rightWidth);
			this.rightRect.height = (this.rightHeight);

		} else if (this.rightWidth > 0 && this.rightHeight < 0
				&& this.rightImage != null) {
			this.rightRect.width = (this.rightWidth);
			this.rightRect.height = (AppUtil
					.scaleHeight(this.rightImage.getIntrinsicWidth(),
							this.rightImage.getIntrinsicHeight(),
							this.rightWidth));

		} else if (this.rightWidth < 0 && this.rightHeight > 0
				&& this.rightImage != null) {
			this.rightRect.height = (this.rightHeight);
			this.rightRect.width = (AppUtil
					.scaleWidth(this.rightImage.getIntrinsicWidth(),
							this.rightImage.getIntrinsicHeight(),
							this.rightHeight));

		} else if (this.rightWidth < 0 && this.rightHeight < 0
				&& this.rightImage != null) {
			this.rightRect.width = (this.rightImage.getIntrinsicWidth());
			this.rightRect.height = (this.rightImage.getIntrinsicHeight());

		} else {
			this.rightRect.width = 0;
			this.rightRect.height = 0;
		}
		if (this.rightRect.width > 0 && this.rightRect.height > 0) {
			int width = (newWidth) / 2 - this.innerGap * 2;
			if (this.rightRect.width > width) {
				this.rightRect.width = width;
				this.rightRect.height = AppUtil
						.scaleHeight(
								this.rightImage
										.getIntrinsicWidth(),
								this.rightImage
										.getIntrinsicHeight(),
								width);
			}
		} else {
			this.rightRect.width = 0;
			this.rightRect.height = 0;

		}
		// The checkbox is not shrunk to the item height here, because the height is still being
		// computed.
		if (this.checkboxMode != 12) {
			this.checkboxRect.width = AppUtil
					.scaleX(24);
			this.checkboxRect.height = this.checkboxRect.width;
		}

		// The text widths are derived as in layoutContent. They matter because the multi-line
		// sub-line's wrapped height depends on them.
		if (this.text.length() > 0 && this.subText.length() <= 0) {
			this.textRect.width = newWidth;
			this.textRect.height = TextStyle.lineHeight(this.textSize);
			this.subTextRect.width = 0;
			this.subTextRect.height = 0;

			if (this.iconRect.width > 0) { 
				this.textRect.width -= this.iconRect.width + this.innerGap * 2;
			}

			if (this.rightRect.width > 0) { 
				this.textRect.width -= this.rightRect.width + this.innerGap * 2;
			}

			if (this.checkboxMode != 12) { 
				this.textRect.width -= this.checkboxRect.width + this.innerGap * 2;
			}
		} else if (this.text.length() > 0 && this.subText.length() > 0) { // 如果同为两个文本
																				// 情况
			this.textRect.width = newWidth;
			this.textRect.height = TextStyle.lineHeight(this.textSize);
			this.subTextRect.width = newWidth;
			this.subTextRect.height = TextStyle.lineHeight(this.subTextSize);

			if (this.iconRect.width > 0) { 
				this.textRect.width -= this.iconRect.width + this.innerGap * 2;
			}

			if (this.rightRect.width > 0) { 
				this.textRect.width -= this.rightRect.width + this.innerGap * 2;
			}

			if (this.checkboxMode != 12) { 
				this.textRect.width -= this.checkboxRect.width + this.innerGap * 2;
			}

			this.subTextRect.width = this.textRect.width;

			if (this.selectMode == 7) { 
				this.subTextRect.height = painter.measureTextHeight(this.subTextPaint,
						this.subText, this.subTextRect.width, -1, null);
			}
		} else if (this.text.length() <= 0 && this.subText.length() > 0) { 
			this.subTextRect.width = newWidth;
			this.subTextRect.height = TextStyle.lineHeight(this.subTextSize);

			if (this.iconRect.width > 0) { // 如果有头图的情况下
				this.subTextRect.width -= this.iconRect.width + this.innerGap * 2;
			}

			if (this.rightRect.width > 0) { // 如果有尾图的情况下
				this.subTextRect.width -= this.rightRect.width + this.innerGap * 2;
			}

			if (this.checkboxMode != 12) { // 如果有复选框的情况下
				this.subTextRect.width -= this.checkboxRect.width + this.innerGap * 2;
			}

			// 如果是多行显示的情况下
			if (this.selectMode == 7) {
				this.subTextRect.height = painter.measureTextHeight(this.subTextPaint,
						this.subText, this.subTextRect.width, -1, null);
			}

		}

		int itemHeight = (this.subTextRect.height
				+ this.textRect.height + this.verticalGap * 3);
		if (itemHeight <= this.iconRect.height + this.verticalGap * 2)
			itemHeight = this.iconRect.height + this.verticalGap * 2;

		if (itemHeight <= this.rightRect.height
				+ this.verticalGap * 2)
			itemHeight = this.rightRect.height + this.verticalGap * 2;

		return itemHeight;

	}

	// 快捷键事件
	@Override
	public boolean onKeyPressed(int key, Context ctx) {
		// Every key press runs the item action and is reported as handled.
		this.performAction();
		return true;
	}

	@Override
	public void onItemChanged(int timerId) {
		// Ticks are ignored while the page is hidden or suspended, and while the page manager is
		// in any mode other than ShowNormal.
		if (!(this.getPage().visibleFlag && !this.getPage().suspended))
			return;
		if (this.pageManager == null)
		{
			this.pageManager = (PageManager) MessageDispatcher.getInstance()
			.getHandler(0);
		}	
		if (this.pageManager.mode != ShowMode.ShowNormal) {
			return;
		}

		if (this.visible) {// 如果可见
			// Offsets advance only when the item is visible, focused and not inside a scrolling
			// parent.
			if (!hasScrollParent() && focused
					&& (this.textScrollable || this.subTextScrollable)) {
				if (this.textScrollable) { // 说明文本可以进行滚动
					this.textScroll += this.scrollStep;
					// An offset wraps to 0 once it passes the full width. Example: textWidth 300
					// and step 1 run 301 ticks before wrapping.
					if (this.textScroll > this.textWidth) {
						this.textScroll = 0;
					}
				}
				if (this.subTextScrollable) { //  说明子文本可以进行滚动
					this.subTextScroll += this.scrollStep;
					if (this.subTextScroll > this.subTextWidth) {
						this.subTextScroll = 0;
					}
				}
			}
		}
		HtmlPage2 currentPage = this.getPage();
		// After each tick that passes the checks above, it records lastActionTime and dispatches a
		// BackPressEvent with no target or data through GaeaManager.
		if (currentPage == null || currentPage.visibleFlag && !currentPage.suspended) {
			this.lastActionTime = System.currentTimeMillis();
			BackPressEvent e = new BackPressEvent(); 
			
			e.target  = null; 
			e.data = null;
	        GaeaManager.getInstance().dispatchEvent(e);
		}
	}

	public void setValue(String value) {
		this.valueText = value;
	}

	/**
	 * Ignored when the item has no checkbox.
	 */
	public void setChecked(boolean value) {
		if (this.checkboxMode != 12) {
			this.checkedState = value;
			this.requestRedraw();
		}
	}

	public void setText(String value) {
		this.text = value;
	}

	@Override
	public void release() {
		// Recycles the buffer and drops its canvas and painter. After this the draw helpers cannot
		// run until layoutContent builds new ones.
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
			this.canvas = null;
			this.painter = null;
		}
		
		this.pageManager = null;
		this.menuPos = null;
		this.bgDrawable = null;
		this.iconImage = null;
		this.rightImage = null;
		this.iconDrawable = null;
		this.checkboxNormal = null;
		this.checkboxSelected = null;
		this.selectedRightImage = null;
		this.selectedIconImage = null;
		this.iconRect = null;
		this.rightRect = null;
		this.textRect = null;
		this.subTextRect = null;
		this.checkboxRect = null;
		this.textPaint = null;
		this.subTextPaint = null;
		// animating is left true, so onDraw's start condition fails and no new timer is requested.
		// The current timer is then cancelled and its id dropped.
		this.animating = true;
		cancelTimer();
		this.timerId = 0;
		// Clears the shared active view only if this registered item still holds it, so another
		// item's registration is not removed.
		if( this.registered && BrowserHelper.getInstance().activeView == this ) {
			BrowserHelper.getInstance().activeView = null;
		}
	}

	/**
	 * Also writes the path into attribute 258 so later attribute reads agree. onUnload forces
	 * re-measurement, and the path is normalised when the image is loaded.
	 */
	public void setImagePath(String value) {
		this.imageSource = value;
		AttrMap map = this.getAttributes();
		map.put(Integer.valueOf(258), this.imageSource);
		this.onUnload();

	}
	
	// 计算第一行、第二行文字的宽度
	public void measureText() {
		// Each width is 0 when the shared drawer is unavailable or the string is empty, so such a
		// line never becomes scrollable.
		Painter painter = GaeaManager.getDrawer();
		if (painter != null && text != null && this.text.length() > 0) {
			this.textWidth =  painter.measureTextWidth(this.textPaint, this.text);
		} else {
			this.textWidth = 0;
		}
		if (painter != null && this.subText != null && this.subText.length() > 0) {
			this.subTextWidth = painter.measureTextWidth(this.subTextPaint, this.subText);
		} else {
			this.subTextWidth = 0;
		}
		
	}
	
	@Override
	public String getIdentifier() {
		return id;
	}

	/**
	 * Every time the item is shown, its checkbox starts unchecked.
	 */
	@Override
	public void onShow() {
		this.checkedState = false;
	}

	/**
	 * timerId is kept, so onDraw can restart the same timer later.
	 */
	public void reset() {
		cancelTimer();
		this.animating = false;
		this.textScroll = 0;
		this.subTextScroll = 0;
	}

	@Override
	public boolean isScrollable() {
				
		// Clears the press state and requests a redraw, then carries out the click recorded by
		// touch up. It always returns false.
		this.iconPressed = false;
		this.pendingUpdate = false;
		this.requestRedraw();
	
		String baseId = this.attributes.getString(
				287, "");
		// The icon action is re-resolved with the same base attribute as on touch up. It opens
		// with iconType and charset, and only when both the link and the page exist.
		if (this.clickState == ClickState.ICONRC && this.iconAction.length() > 0) {
			HtmlPage2 menu = getPage();
			String oaddr = this.iconAction;
			String url = this.resolveUrl(oaddr, baseId);
			if (url != null) {
				AttrItem link = createLinkWithDefaults(url, "", "", iconType);
				if (link != null && menu != null) {
					link.mimeType = charset;
					menu.openLink(link, this, false, GaeaManager.getAppContext());
				}
			}
		} else if (this.clickState == ClickState.RICONRC
				&& this.rightAction.length() > 0) {
			this.rightPressed = true;
			String oaddr = this.rightAction;
			HtmlPage2 menu = getPage();
			String url = this.resolveUrl(oaddr, baseId);
			if (url != null) {
				// The right-image link is built directly from rightType and the page's hostId,
				// without setting a mimeType.
				AttrItem link = new AttrItem(url, rightType, menu.hostId);
				if (link != null && menu != null) {
					menu.openLink(link, this, false, GaeaManager.getAppContext());
				}
			}
		} else if (this.clickState == ClickState.ITEMCLICK) { // 这个就是从表单输入点击后
																			// 来的		
			this.performAction();// 执行快捷键合并的逻辑

		}

		// Every call ends with the right-image press cleared and no click pending, whatever branch
		// ran.
		this.rightPressed = false;
		this.clickState = ClickState.NOCLICK;
		return false;
	}

	@Override
	public void stopTimer(int timerId) {
		// Rewinds both offsets and marks the marquee stopped. It does not cancel the timer or
		// clear timerId.
		this.textScroll = 0;
		this.subTextScroll = 0;
		this.animating = false;		
	}
	
	
	@Override
	public void onUnload() {
		// Clearing loaded forces layoutContent on the next draw. Every part rectangle is recreated
		// empty, and fonts are rebuilt from the style sheet with sizes parsed from sysIconPath and
		// sysIconTip, falling back to the default font size.
		this.textWidth = 0;
		this.subTextWidth = 0;
		this.textScrollable = false;
		this.subTextScrollable = false;
		this.loaded = false;
		this.animating = false;
		this.iconPressed = false;
		this.rightPressed = false;
		menuPos = new Rect2(0, 0, 0, 0);
		textRect = new Rect2(0, 0, 0, 0);
		subTextRect = new Rect2(0, 0, 0, 0);
		rightRect = new Rect2(0, 0, 0, 0);
		iconRect = new Rect2(0, 0, 0, 0);
		checkboxRect = new Rect2(0, 0, 0, 0);
		this.textSize = NumberUtil.parseFontSize(
				this.sysIconPath, AppUtil.defaultFontSize(1.0 , isScaled()), isScaled());
		this.textPaint = StringResources.fonts
				.getFont(this.styleSheet.getFontStyle()
				| this.styleSheet.getFontFlag(8),
				styleSheet.getFontSizeValue(this.textSize, isScaled()));
		this.subTextSize = NumberUtil.parseFontSize(
				this.sysIconTip ,  AppUtil.defaultFontSize(1.0, isScaled()), isScaled());
		this.subTextPaint = StringResources.fonts
				.getFont(this.styleSheet.getFontStyle()
				| this.styleSheet.getFontFlag(8),
					styleSheet.getFontSizeValue(this.subTextSize, isScaled()));
	} 
	
	@Override
	public boolean isSelectable() {
		// Being selected stops the marquee and rewinds it; the item always reports itself
		// selectable.
		this.reset();
		return true;
	}
	
	public void cancelTimer()
	{
		// Posts a kill request for this id only when one was assigned. It leaves timerId
		// unchanged, and the callers reset it themselves.
		if( this.timerId >0 )
		{
			KillTask req = new KillTask(
					this.timerId,
					KillPolicy.KILLTIMELEVEL_KILLTIMEBYIDONLY);
			MessageDispatcher.getInstance().post((short) 0, req, GaeaManager.getAppContext());
		}
	}

	/** Counter the marquee timers of form items take their ids from. */
	private static int timerCounter = 0;

	/** The item's measured width (capped at the available width) and height. */
	public int style;
	/**
	 * Set together with style by onLayout and by getDefaultStyle case 1.
	 */
	public int height;

	/** A new id for the item's marquee timer. */
	private static synchronized int getCurrentTimerId() {
		// Pre-increment makes the first id 1, so 0 keeps meaning "no timer" in startTimer and
		// cancelTimer. The method is synchronized, so two items can never receive the same id.
		return ++timerCounter;
	}
}
