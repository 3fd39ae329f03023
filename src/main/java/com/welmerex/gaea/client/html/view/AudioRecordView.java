/*
 * Renders an HTML form control for audio recordings and sends its touches to recording and
 * playback screens. The constructor reads node attributes and a matching style rule. The first
 * onDraw then applies the page style sheet and loads the icon images. Each draw lays out the
 * record, play, list and clear hit rectangles that the touch handlers test afterwards. Selection
 * is the selected flag of the RecordItem objects in recordItems, and the value field mirrors the
 * selected item's path. Recording and playback hand this view to RecordActivity through a static
 * field before RecordActivity or RecordListActivity is started.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.RecordItem;
import com.welmerex.gaea.client.common.RecordUtil;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.RecordActivity;
import com.welmerex.gaea.client.html.activity.RecordListActivity;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.io.File;
import java.util.ArrayList;

public class AudioRecordView extends HtmlView2 {
	
	/**
	 * Holds RecordItem objects in a raw list; each selection lookup below casts it and takes the
	 * first item whose selected flag is set.
	 */
	public ArrayList recordItems = new ArrayList();
	
	/**
	 * Hit rectangles are filled in by onDraw and read by the touch handlers, so a touch only
	 * matches what the last draw laid out; release sets them to null.
	 */
	private Rect2 listRegion = new Rect2();
	private Rect2 playRegion = new Rect2();
	private Rect2 recordRegion = new Rect2();
	
	private ImageHolder iconImage;//录音图标
	private ImageHolder overlayImage;
	private ImageHolder overlayClickImage;
	private ImageHolder middleIconImage;//播放图标
	
	/**
	 * Passed through to drawBackground on each draw.
	 */
	private boolean hidden;
	private int iconAlign;
	/**
	 * Holds the Painter corner constant chosen in initLayout and passed to drawRect for the icon
	 * cell: CORNER_RIGHT when iconAlign is 100, CORNER_LEFT otherwise.
	 */
	private int backgroundColor;

	private TextStyle textStyle;
	private int borderColor;
	private int margin;
	private int strokeWidth;
	
	private String middleIconPath;
	private String overlayIconPath;
	private String overlayClickPath;
	private String recordIconPath;
	
	/**
	 * Sizes in dp, converted with AppUtil.dipToPx before use; for example the icon cell is
	 * iconSize plus two iconPadding, 40 dp.
	 */
	final int iconPadding = 4;
	final int buttonSize = 44;
	final int iconSize = 32;

	/**
	 * Display text of the selected item from getSelectedPath, refreshed at the start of each
	 * onDraw; empty means no selection.
	 */
	private String selectedFile = "";
	
	/**
	 * Set by startRecording: the directory plus fileSuffix when no file name is configured,
	 * otherwise the configured file path itself.
	 */
	public String recordFilePath;
	/**
	 * After loadViewAttributes this can hold a file path rather than a directory, because a
	 * non-empty recordFileName replaces it.
	 */
	public String saveDir;
	public String fileSuffix;
	public int maxDuration;
	public String defaultDir = "sys:data/tmp";
	public boolean changed = false;
	
	public String recordFileName;
	public boolean visible;
	
	/**
	 * 是否清除键被pressed
	 */
	boolean clearPressed = false;
	/**
	 * 有内容时才显示
	 */
	boolean showClear = false;
	/**
	 * 是否显示清除键
	 */
	boolean clearable = false;
	
	private Rect2 clearRegion = new Rect2();

	public AudioRecordView(HtmlNode node) {
		super(node);
		// Padding defaults are set before attribute and style loading so that a style rule can
		// override each side with these as fallback.
		padding = new Padding(12,8,12,8);
		loadViewAttributes();
		initResources();
	}

	private void loadViewAttributes() {
		AttrMap attributes=getAttributes();
		
		// Attributes are read by numeric key with defaults; clearable only permits the clear
		// button, which onDraw still hides until an item is selected.
		clearable = attributes.getBoolean(776, false);
		
		name=attributes.getString(200, "");
		id=attributes.getString(228, "");
		disabled=attributes.getBoolean(222,false);
		hidden=attributes.getBoolean(194,false);
		label=attributes.getString(198, "");
		// Falls back to StringResources.defaultLabelColor both when the attribute is absent and
		// when it reads as zero.
		contentWidth=attributes.getIntOrDefault(197, StringResources.defaultLabelColor, true);
		if (contentWidth == 0) {
			contentWidth = StringResources.defaultLabelColor;
		}
		
		// A non-numeric value gives 60; a value above 3600 or below 1 is reset to 60 rather than
		// clamped, so 7200 becomes 60 while 120 stays.
		try{
			maxDuration = attributes.getInt(601, 60);
        } catch(NumberFormatException nfe){
        	maxDuration = 60;
        }
		if (maxDuration > 3600) {
			maxDuration = 60;
		} else if(maxDuration <1) {
			maxDuration = 60;
		}
		busy=attributes.getBoolean(215, false);
		iconAlign = 100;
		saveDir = attributes.getString(267, "");
		if (saveDir.length() > 0) {
			defaultDir = saveDir;
		}
		// A non-empty file name overrides saveDir, so startRecording treats saveDir as a full file
		// path and creates only its parent directory.
		recordFileName = attributes.getString(731, "");
		if (recordFileName.length() > 0) {
			defaultDir = recordFileName;
			saveDir = recordFileName;
		}
	}
	
	/**
	 * Starts from StringResources defaults and lets a style rule found by element type, page app
	 * id and the class attribute override them; each style getter gets the current value as its
	 * fallback.
	 */
	private void initResources(){
		borderColor = StringResources.defaultBorderColor;
		margin = StringResources.defaultBackgroundColor;
		strokeWidth = StringResources.defaultButtonColor;
		tempX = StringResources.defaultTextColor;
		if (contentWidth == 0) {
			contentWidth = StringResources.defaultLabelColor;
		}
		HtmlPage2 page = getPage();
		int elementtype = StyleManager.getInstance().getElementType(this);
		String classtype=getAttributes().getString(203, "");
		ViewStyle viewstyle=StyleManager.getInstance().findStyleRule(elementtype,page.appId,classtype);
		// Without a matching rule the four ImageHolder fields stay null here; initLayout creates
		// the missing ones on the first draw.
		if(viewstyle!=null){
			padding.left=viewstyle.style.getPaddingLeft(padding.left);
			padding.top=viewstyle.style.getPaddingTop(padding.top);
			padding.right=viewstyle.style.getPaddingRight(padding.right);;
			padding.bottom=viewstyle.style.getPaddingBottom(padding.bottom);

			tempX = viewstyle.style.getTextColor(tempX);
			borderColor = viewstyle.style.getBorderColor(borderColor, false);
			margin = viewstyle.style.getBackgroundColor(margin, true);
			strokeWidth = viewstyle.style.getButtonColor(strokeWidth, true);
			contentWidth=viewstyle.style.getLabelColor(contentWidth, false);
			scrollX = viewstyle.style.getCornerRadius(AppUtil.dipToPx(4));
			baseFontSize=viewstyle.style.getBorderWidth(baseFontSize);
			//gaeaImage录音图标添加
			iconAlign=viewstyle.style.getIconAlign(iconAlign);
			recordIconPath = viewstyle.style.getRecordIcon();
			iconImage = new ImageHolder();
			AppUtil.loadImageConfig(recordIconPath, iconImage, this, ImageKind.SYSTEM_RECORD_ICON);
			
			//gaeaImage播放图标
			middleIconPath = viewstyle.style.getMiddleIcon();
			middleIconImage = new ImageHolder();
			AppUtil.loadImageConfig(middleIconPath, middleIconImage, this, ImageKind.SYSTEM_RECORD_MIDDLE_ICON);
			
			//gaeaImage图标蒙板 默认
			overlayIconPath = viewstyle.style.getOverlayIcon();
			overlayImage = new ImageHolder();
			AppUtil.loadImageConfig(overlayIconPath, overlayImage, this, ImageKind.SYSTEM_COMMON_OVERLAY);
			
			//gaeaImage图标蒙板点击
			overlayClickPath = viewstyle.style.getOverlayClickIcon();
			overlayClickImage = new ImageHolder();
			AppUtil.loadImageConfig(overlayClickPath, overlayClickImage, this, ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
			
		}
    }
	
	/**
	 * Runs once, from the first onDraw, and re-applies the page style sheet over the values from
	 * initResources, again passing the current value as fallback.
	 */
	private void initLayout(){
		iconAlign = styleSheet.getIconAlign(iconAlign);
		if (iconAlign != 100) {
			backgroundColor = Painter.CORNER_LEFT;
		} else {
			backgroundColor = Painter.CORNER_RIGHT;
		}
		styleValue = styleSheet.getBackgroundColor(0, true);
		contentStyle = StringResources.fonts.getFont(styleSheet.getFontStyle()
				| styleSheet.getFontFlags(8), 
				styleSheet.getFontSizeValue(AppUtil.getScaledFontSize(1.0, isScaled()), isScaled()));

		tempX=styleSheet.getTextColor(tempX);
		borderColor = styleSheet.getBorderColor(borderColor, false);
		margin = styleSheet.getBackgroundColor(margin, true);
		contentWidth = styleSheet.getLabelColor(contentWidth, false);
		strokeWidth = styleSheet.getButtonColor(strokeWidth, true);
		scrollX = styleSheet.getCornerRadius(scrollX);
		baseFontSize = styleSheet.getBorderWidth(baseFontSize);
		textStyle=new TextStyle(styleSheet.getFontStyle()
				| styleSheet.getFontFlags(0), 
				styleSheet.getFontSizeValue(AppUtil.getScaledFontSize(1.0, isScaled()), isScaled()));
		
		// A drawable loads from localPath when useLocal is set, else from path unless skipLoad is
		// set; the same order repeats for each holder here and in onDraw.
		ImageLoader2 imageLoader =GaeaManager.viewManager;
		
		// The middle icon is only configured when missing, whereas the record and overlay icons
		// re-read their paths from the style sheet here.
		if(middleIconImage==null) {
			middleIconImage = new ImageHolder();
			AppUtil.loadImageConfig(middleIconPath, middleIconImage, this, ImageKind.SYSTEM_RECORD_MIDDLE_ICON);
		}
		
		//录音图标添加
		recordIconPath = styleSheet.getRecordIcon();
		if(iconImage==null) {
			iconImage = new ImageHolder();
		}
		AppUtil.loadImageConfig(recordIconPath, iconImage, this, ImageKind.SYSTEM_RECORD_ICON);
		//GaeaImage录音图标
		if(iconImage.useLocal) {
			iconImage.drawable=imageLoader.load(iconImage.localPath, HtmlPage2.getLoadContext());
		} else if(!iconImage.skipLoad) {
			iconImage.drawable=imageLoader.load(iconImage.path, HtmlPage2.getLoadContext());
		}
	
		//默认图标蒙板
		overlayIconPath = styleSheet.getOverlayIcon();
		if(overlayImage==null) {
			overlayImage = new ImageHolder();
		}
		AppUtil.loadImageConfig(overlayIconPath, overlayImage, this, ImageKind.SYSTEM_COMMON_OVERLAY);
		//Gaeaimage默认图标蒙板
		if(overlayImage.useLocal) {
			overlayImage.drawable=imageLoader.load(overlayImage.localPath, HtmlPage2.getLoadContext());
		} else if(!overlayImage.skipLoad) {
			overlayImage.drawable=imageLoader.load(overlayImage.path, HtmlPage2.getLoadContext());
		}
		
		//点击时图标蒙板
		overlayClickPath = styleSheet.getOverlayClickIcon();
		if(overlayClickImage==null) {
			overlayClickImage = new ImageHolder();
		}
		AppUtil.loadImageConfig(overlayClickPath, overlayClickImage, this, ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
		//Gaeaimage点击时图标蒙板
		if(overlayClickImage.useLocal) {
			overlayClickImage.drawable=imageLoader.load(overlayClickImage.localPath, HtmlPage2.getLoadContext());
		} else if(!overlayClickImage.skipLoad) {
			overlayClickImage.drawable=imageLoader.load(overlayClickImage.path, HtmlPage2.getLoadContext());
		}
	}
	
	/**
	 * Resolves the output location, makes sure its directory exists, builds recordFilePath and
	 * opens RecordActivity; if the directory cannot be created it logs and returns without opening
	 * anything.
	 */
	private void startRecording() {
		if (saveDir.length() <= 0) {
			
			saveDir = AppUtil.getDataPath("tmp");
			
		} else {
			
			saveDir = normalizeUrl(saveDir);
		}
		// Backslashes become forward slashes and each "//" becomes "/", so a saved value like a\b
		// becomes a/b.
		saveDir = saveDir.replace("\\", "/").replace("//", "/");
		
		// With a file name configured, saveDir is the file itself, so no slash is appended and
		// only its parent directory is created; otherwise a trailing slash is added and the
		// directory itself is created. A null parent skips creation.
		boolean named = recordFileName != null && recordFileName.length() > 0;
		if (!named && !saveDir.endsWith("/")) {
			saveDir += "/";
		}
		File path = named ? new File(saveDir).getParentFile() : new File(saveDir);
		if (path != null && !path.exists() && !path.mkdirs()) {
			Log.e("录音控件", "Can not create file, filepath = " + saveDir);
			return;
		}
		// The generated name is the page app id followed by the AppUtil.formatNow output, used
		// only when no file name is configured.
		fileSuffix = getPage().appId + AppUtil.formatNow("%d%02d%02d%02d%02d%02d");
		
	    
		if(recordFileName == null || recordFileName.length() == 0) {
			recordFilePath  = saveDir + fileSuffix;	
		} else {
			recordFilePath = saveDir ;
		}
		// RecordActivity reads this view through the static field, so it must be set before the
		// activity starts; GaeaManager.appContext must be an Activity or the cast throws
		// ClassCastException.
		RecordActivity.recordView = this;
		
		Intent intent = new Intent(GaeaManager.appContext, RecordActivity.class);
		((Activity)GaeaManager.appContext).startActivity(intent);
	}
	
	/**
	 * Besides returning the display text of the first selected item's id, it sets value to that
	 * item's path, or to "" when nothing is selected; onDraw relies on this to keep value current.
	 */
	private String getSelectedPath() {
		value = "";
		for(RecordItem item : (ArrayList<RecordItem>) recordItems) {
			if(item.selected) {
				value = item.path;
				return RecordUtil.toDisplayText(item.id);
			}
		}
		return "";
	}
	
	/**
	 * 清除当前选项
	 */
	private void clearSelection() {
		// Resetting value here makes canHandleEvent send an empty path after a clear.
		value = "";
		for(RecordItem item : (ArrayList<RecordItem>) recordItems) {
			if(item.selected) {
				item.selected = false;
			}
		}
	}
	
	private boolean hasSelection() {
		for(RecordItem item : (ArrayList<RecordItem>) recordItems) {
			if(item.selected) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null, not "", when nothing is selected, which getSelectedFullPath uses as its
	 * no-selection signal.
	 */
	public String getSelectedTitle() {
		for(RecordItem item : (ArrayList<RecordItem>) recordItems) {
			if(item.selected) {
				return item.title;
			}
		}
		return null;
	}
	
	public String getSelectedFullPath() {
		String title = getSelectedTitle();
		
		if(title == null) {
			return null;
		}
		
		// The title takes the place of the directory: title "rec" with item path "a/b/x.amr" gives
		// "rec/x.amr".
		String fullPath = title + "/" + getSelectedFileName();
		fullPath = fullPath.replace("\\", "/").replace("//", "/");
		return fullPath;
	}
	
	@Override
	public int getDefaultStyle(int index, Context context) {
		switch (index) {
		case 0:
			return rowIndex;
		case 1:
			return spacing;
		default:
			return 0;
		}
	}
	
	@Override
	public void onLayout(int availableWidth, int availableHeight,
			int chunkOffset, int chunkHeight, Context context) {

		// Sizes ignore the available area: the default row height and buttonSize converted to
		// pixels.
		rowIndex = AppUtil.getDefaultHeight();
		spacing = AppUtil.dipToPx(buttonSize);
	}
	
	@Override
	public void onDraw(Painter painter, Rect2 availableArea,
			Context context, Callback callback) {
		// Called before the loaded check so value and the selection text are current for this
		// draw.
		selectedFile = getSelectedPath();
		if(!loaded) {
			initLayout();
			loaded = true;
		}
		menuPos.set(availableArea);
		if(clearable && selectedFile!=null && selectedFile.length()>0) {
			showClear = true;
		} else {
			showClear = false;
		}
		int mrg = margin;
		int strk = strokeWidth;
		// Busy or disabled draws use disabled colours; the local copies keep margin and
		// strokeWidth unchanged for later draws.
		if(busy || disabled) {
			mrg = StringResources.disabledBackgroundColor;
			borderColor = StringResources.disabledTextColor;
			strk = StringResources.disabledBackgroundColor;
		}
		painter.drawBackground(menuPos, mrg,borderColor,
				scrollX, baseFontSize, hidden, -1.0);
		menuPos.inset(-AppUtil.getBorderInset(baseFontSize) - 1);
		Rect2 tempTextRect = new Rect2();
		Rect2 tempImgRect = new Rect2();
		Rect2 recordIconRect = new Rect2();
		Rect2 tempListRect = new Rect2();
		int left = AppUtil.dipToPx(iconPadding);
		int right = AppUtil.dipToPx(iconPadding);
		int top = AppUtil.dipToPx(iconPadding);
		int bottom = AppUtil.dipToPx(iconPadding);
		// Icon cell width is iconSize plus left and bottom padding, 40 dp; at 2 px per dp that is
		// 64 + 8 + 8 = 80 px.
		int iconWidth = AppUtil.dipToPx(iconSize)+left+bottom;
		
		clearRegion.set(menuPos);
		
		// iconAlign 0 puts the icon cell at the left edge with text and list area to its right,
		// and 100 mirrors this; for any other value the local rectangles stay empty, so no icon is
		// drawn and recordRegion keeps its previous bounds.
		if (iconAlign == 0) {
			// The clear button sits marginSmall plus marginLarge in from the right edge, and one
			// icon cell further left when the icon is on the right.
			clearRegion.x += (menuPos.width - marginSmall - marginLarge);
			//填充区域
			tempImgRect.width =iconWidth;
			tempImgRect.height = menuPos.height; 
			tempImgRect.x = menuPos.x ;
			tempImgRect.y = menuPos.y+ Math.max(( menuPos.height - tempImgRect.height)/2, 0);
			
			tempTextRect.x = tempImgRect.x +  tempImgRect.width + left;
			tempTextRect.width = menuPos.x + menuPos.width - right - tempTextRect.x;
			if (tempTextRect.width <= 0)
				tempTextRect.width = 0;
			tempTextRect.height = menuPos.height - top -bottom;
			tempTextRect.y = menuPos.y + bottom;
			
			// 仅图片区域, 设置好响应事件
			recordIconRect.x = menuPos.x;
			recordIconRect.y = menuPos.y;
			recordIconRect.width = tempImgRect.width; 
			recordIconRect.height = menuPos.height;
			
			tempListRect.set(menuPos);
			tempListRect.x = tempImgRect.x + tempImgRect.width;
			tempListRect.width = menuPos.x + menuPos.width - tempImgRect.x - tempImgRect.width;
		}
		else if (iconAlign == 100) {
			clearRegion.x += (menuPos.width - marginSmall - marginLarge - iconWidth);
			// 填充区域
			tempImgRect.width =iconWidth;
			tempImgRect.height = menuPos.height;
			tempImgRect.x = menuPos.x + menuPos.width -tempImgRect.width;
			tempImgRect.y = menuPos.y+ Math.max(( menuPos.height - tempImgRect.height)/2, 0);

			tempTextRect.x = menuPos.x + left;
			tempTextRect.width = tempImgRect.x - menuPos.x - right - left;
			if (tempTextRect.width <= 0)
				tempTextRect.width = 0;
			tempTextRect.height = menuPos.height - top - bottom;
			tempTextRect.y = menuPos.y + bottom;
			
			//图片事件区域
			
			recordIconRect.x = tempImgRect.x;
			recordIconRect.width = menuPos.x + menuPos.width - recordIconRect.x;
			recordIconRect.height = menuPos.height;
			recordIconRect.y = menuPos.y;
			
			tempListRect.set(menuPos);
			tempListRect.width = tempImgRect.x - menuPos.x;
		}
		
		// The clear button is a marginLarge square centred vertically in menuPos.
		clearRegion.width = marginLarge;
		clearRegion.height = marginLarge;
		clearRegion.y = menuPos.y + (menuPos.height - marginLarge)/2;
		
		listRegion.set(tempListRect);
		
		ImageLoader2 imageLoader =GaeaManager.viewManager;
		
		if (recordIconRect.width > 0 && recordIconRect.height > 0){
			painter.drawRect(tempImgRect,scrollX, 0, strk, backgroundColor,Paint.Style.FILL);
			// needsRepaint selects the clicked overlay over the normal one; either is drawn over
			// the cell filled in the button colour.
			if (needsRepaint()) {
				if (overlayClickImage.drawable != null && overlayClickImage.drawable != null) {
					painter.drawImage(overlayClickImage.drawable, painter.getPaint(),
						tempImgRect, this);
				}
			} else {
				if (overlayImage.drawable != null) {
					painter.drawImage(overlayImage.drawable, painter.getPaint(),
						tempImgRect, this);
				}
			}

			///////////////////////////gaeaImage录音图标
			if(iconImage.useLocal) {
				iconImage.drawable=imageLoader.load(iconImage.localPath, HtmlPage2.getLoadContext());
			} else if(!iconImage.skipLoad) {
				iconImage.drawable=imageLoader.load(iconImage.path, HtmlPage2.getLoadContext());
			}
			// The whole icon cell, not just the centred image, is the touch target for starting a
			// recording.
			recordRegion.set(tempImgRect);
			if (null != iconImage.drawable) {
				// The image is a square of iconWidth minus both paddings, that is iconSize,
				// centred in the cell.
				Rect2 imgRect = AppUtil.centerRect(tempImgRect, iconWidth-left-right, iconWidth-left-right);
				painter.drawImage(iconImage.drawable, painter.getPaint(),
						imgRect, this);
			}
		}
		
		if(middleIconImage.useLocal) {
			middleIconImage.drawable=imageLoader.load(middleIconImage.localPath, HtmlPage2.getLoadContext());
		} else if(!middleIconImage.skipLoad) {
			middleIconImage.drawable=imageLoader.load(middleIconImage.path, HtmlPage2.getLoadContext());
		}

		// With a selection and a loaded play icon, icon and name are centred as a pair: x shifts
		// by (width - namePx - iconPx - 10dp)/2, e.g. (400 - 100 - 64 - 20)/2 = 108. The name
		// starts right after the icon; the interval only enters the centring. Otherwise the label
		// is drawn, in the disabled colour when busy or disabled.
		if (selectedFile!=null && selectedFile.length()>0 && middleIconImage.drawable != null) {
			playRegion.set(availableArea);
			playRegion.width = AppUtil.dipToPx(iconSize);
			playRegion.height = AppUtil.dipToPx(iconSize);
			int interval = AppUtil.dipToPx(10);
			int namePx = GaeaManager.getDrawer().measureText(textStyle, selectedFile);
			playRegion.x += (availableArea.width - namePx - playRegion.width - interval)/2;
			playRegion.y += (availableArea.height - playRegion.height)/2;
			painter.drawImage(middleIconImage.drawable, painter.getPaint(),
					playRegion, this);
			Rect2 namePos = new Rect2();
			namePos.x = playRegion.x + playRegion.width;
			namePos.width = namePx;
			namePos.height = AppUtil.getFontHeight(textStyle);
			namePos.y = menuPos.y + (menuPos.height - namePos.height)/2;
			painter.drawText(selectedFile, tempX,
					namePos, 0, 50, textStyle, -1);
		} else if (label !=null && label.length() >0 ){
			if(!disabled && !busy) {
				painter.drawText(label, contentWidth,
						tempTextRect, 0, 50, textStyle, -1);
			} else {
				painter.drawText(label, StringResources.disabledTextColor,
						tempTextRect, 0, 50, textStyle, -1);
			}
		}
		
		// Drawables are looked up by resource name on each draw; the pressed variant shows while
		// clearPressed is set between touch down and up.
		if (showClear) {
			if(clearPressed) {
				painter.drawImage(context.getResources().getDrawable(AppUtil.getResourceId(context, "R.drawable.exmobi_clear_click")),
						painter.getPaint(), clearRegion, this);
			} else {
				painter.drawImage(context.getResources().getDrawable(AppUtil.getResourceId(context, "R.drawable.exmobi_clear")),
						painter.getPaint(), clearRegion, this);
			}
		}
    }
    
	@Override
	public boolean canHandleEvent(ChannelSender channel) {
		AttrMap attributes=getAttributes();
		if(!attributes.getBoolean(222,false)){
			String onchange = attributes.getString(200, "");
			if (onchange.trim().length() > 0) {
				channel.runScript(onchange, "tempfilepath:" + value);
			}
		}
		return true;
	}
	
	@Override
	public boolean onEvent(TouchDownEvent e) {
		// Touches are consumed but ignored while disabled or busy.
		if(disabled || busy) {
			return true;
		}
		// Event coordinates are offset by menuPos to match the rectangles onDraw laid out; the
		// clear button is tested first because it can lie inside the list area.
		int x = e.x + menuPos.x;
		int y = e.y + menuPos.y;
		if(clearRegion.contains(x, y)) {
			clearPressed = true;
			this.pendingUpdate = true;
			requestRedraw();
		} else if (recordRegion.contains(x, y)) {
			this.pendingUpdate = true;
			onPressDown();
		} else if (listRegion.contains(x, y)) {

		}
		return true;
	}
	
	@Override
	public boolean onEvent(TouchUpEvent e) {
		if(disabled || busy) {
			return true;
		}
		int x = 0;
		int y = 0;
		// Press flags are reset before the scroll and outside checks, so a touch ending in a
		// scroll parent or outside the control still clears them.
		pendingUpdate = false;
		clearPressed = false;
		
		if(this.hasScrollParent()){
			return true;
		}
		if(!isOutsideMenu(e.x, e.y)){
			onPressUp();
			this.focused = false;
		}else{
			return true;
		}
		x = e.x + menuPos.x;
		y = e.y + menuPos.y;
		// The clear test uses an enlarged area and needs showClear from the last draw; the checks
		// run in order, so clear wins over record and record over play.
		if(this.showClear && clearRegion.containsExpanded(x, y, marginSmall * 2, menuPos.height)) {
			clearSelection();
			requestRedraw();
		} else if (recordRegion.contains(x, y)) {
			startRecording();
		} else if (playRegion.contains(x, y) && hasSelection()) {
			// RecordListActivity is opened in play mode with its static current cleared and this
			// view handed over through RecordActivity.recordView.
			RecordListActivity.current = null;
			RecordActivity.recordView = this;
			Intent intent = new Intent(GaeaManager.appContext, RecordListActivity.class);
			intent.putExtra("play", "yes");
			((Activity)GaeaManager.appContext).startActivity(intent);
		}
		return true;
	}
	
	@Override
	public void release() {
		if( recordItems != null ) {
			recordItems.clear();
			recordItems = null;
		}
		
		if (iconImage != null) {
			iconImage.release();
			iconImage = null;
		}
		
		if (overlayImage != null) {
			overlayImage.release();
			overlayImage = null;
		}
		
		if (overlayClickImage != null) {
			overlayClickImage.release();
			overlayClickImage = null;
		}
		
		if (middleIconImage != null) {
			middleIconImage.release();
			middleIconImage = null;
		}
		listRegion = null;
		playRegion = null;
		recordRegion = null;
		super.release();
	}
	
	/**
	 * Returns the first selected item's id cast to int, or 0 when nothing is selected.
	 */
	public int getSelectedId() {
		for(RecordItem item : (ArrayList<RecordItem>) recordItems) {
			if(item.selected) {
				return (int)item.id;
			}
		}
		return 0;
	}
	
	@Override
	public void onUnload() {
		super.onUnload();
	}

	/**
	 * Returns the text after the last "/" of the first selected item with a non-empty path, so
	 * "tmp/a.amr" gives "a.amr" and a path without "/" is returned whole; selected items with
	 * empty paths are skipped, and null means none was found.
	 */
	public String getSelectedFileName() {
		for(RecordItem item : (ArrayList<RecordItem>) recordItems) {
			if(item.selected) {
				String path = item.path;
				if(path.length()>0){
					int index=path.lastIndexOf("/");
					return path.substring(index+1);
				}
			}
		}
		return null;
	}

}
