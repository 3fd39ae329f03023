/*
 * A form field that draws a text box with a square icon area; tapping the icon starts a Bluetooth
 * device scan and opens the device list activity. Styles are applied twice: initDefaults applies a
 * matching style rule at construction, and restoreState reapplies styleSheet values and loads the
 * icon, overlay and click-overlay images on the first onDraw after loaded is cleared. When
 * scanEnabled is set, a tap on the text area opens an input screen and sets scanning, which hides
 * the drawn text until onTextCommit, an action 11 event or loss of focus clears it. The text lives
 * in value and is copied into attribute 201; canHandleEvent sends it under the attribute 200 name
 * unless attribute 222 is set.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.bluetooth.DeviceListActivity;
import com.welmerex.gaea.client.bluetooth.DeviceScanner;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.FormField;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.InputInfo;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TextEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.Calendar;
import java.util.HashMap;

public class BluetoothView extends HtmlView2 implements FormField
{
	private String hintText;
	String label2 = null;
	String title = "";
	int lineCount = 1;
	int index = 0;

	/**
	 * Passed to each new DeviceScanner in startBluetoothScan.
	 */
	private final Handler handler = new BluetoothHandler(this);
	/**
	 * Static, so every instance shares the adapter and scanner, and each startBluetoothScan call
	 * replaces them.
	 */
	public static DeviceScanner deviceScanner = null;
	public static BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Copied to and from attribute 558. It lets a text tap open the picker and lets action 11
	 * events set the value.
	 */
	private boolean scanEnabled = false;
	private boolean expanded;
	/**
	 * True while the input screen from openPicker is open; onDraw skips drawText then.
	 */
	private boolean scanning;
	public boolean focusedOnIcon = true;
	/**
	 * layoutIcon recomputes both rectangles on every draw. The touch handlers test them against
	 * menuPos plus the event offset.
	 */
	private Rect2 textRect;
	private Rect2 iconRect;
	private int iconGap;
	/**
	 * Read from getButtonAlign. At 100 the icon sits at the right edge; any other value puts it at
	 * the left edge with the text after it.
	 */
	private int alphaPercent;
	private int pressedColor;
	private int startIndex;
	private int scaledSize;
	Context context;
	private String iconPath;
	private ImageHolder iconImage;
	private String commonOverlay;
	private ImageHolder overlayImage;
	private String overlayClickPath;
	private ImageHolder overlayClickImage;
	/**
	 * The icon drawable is drawn at this size, centered in iconRect.
	 */
	private final static int ICON_SIZE = AppUtil.dp(24);
	private int fillColor;
	private int normalColor;
	private int drawStyle;
	private int borderColor;
	private String extraText;

	public BluetoothView(HtmlNode htmlnode) 
	{
		super(htmlnode);
		value = "";
		
		flags |= 1;
		focusedOnIcon = true;
		scanning = false;
		menuPos = new Rect2();
		textRect = new Rect2();
		iconRect = new Rect2();
		padding = new Padding( 12, 8, 12, 8);
		iconGap = AppUtil.dp(44);
		// The view is registered under density, the same value startBluetoothScan passes as the
		// device list request code.
		registerIndexed(density, this);
		alphaPercent = 100;
		startIndex = 0;
		// Must run after padding is created, because a matching style rule overwrites each padding
		// side.
		initDefaults();
	}
	
	/**
	 * Re-reads colors, font and image paths from styleSheet, with the current fields as fallbacks.
	 * Each of the three image holders is created if missing and initialised from its path. Its
	 * drawable is then loaded from pressedPath when usePressedPath is set; otherwise it is loaded
	 * from path unless the holder is already loaded.
	 */
	private void restoreState()
	{
		ImageLoader2 imageCache = GaeaManager.viewManager;
		scrollX = styleSheet.getPaddingLeft(AppUtil.dp(4));
		normalColor = styleSheet.getColor(normalColor, false);
		pressedColor = styleSheet.getPressedColor(pressedColor, true);
		borderColor = styleSheet.getBorderColor(borderColor, true);
		scaledSize = styleSheet.getScaledFontSize(scaledSize, isScaled());
		// Combines the font flags with the font style (fallback 8) into a cached text style at
		// scaledSize. initWithParent builds it the same way.
		contentStyle = StringResources.styleCache.create(
			styleSheet.getFontFlags() | styleSheet.getFontStyle(8), scaledSize);
		contentWidth = styleSheet.getLabelColor(contentWidth, false);
		tempX = styleSheet.getTextColor(tempX);
		alphaPercent = (int) styleSheet.getButtonAlign(alphaPercent);
		startIndex = styleSheet.getIndex(startIndex);
		iconPath = styleSheet.getIconPath();		
        if (iconImage == null) 
        {
            iconImage = new ImageHolder();
        }
        AppUtil.initImageHolder(iconPath, iconImage, this, ImageKind.SYSTEM_ICON_DECODE);
        if (iconImage.usePressedPath) 
        {
			iconImage.drawable = imageCache.load( iconImage.pressedPath, HtmlPage2.getCurrent() );
		} 
        else if (!iconImage.loaded) 
		{
			iconImage.drawable = imageCache.load( iconImage.path, HtmlPage2.getCurrent() );
		}
        commonOverlay = styleSheet.getOverlay();
        if (overlayImage == null) 
        {
            overlayImage = new ImageHolder();
        }
        AppUtil.initImageHolder(commonOverlay, overlayImage, this, ImageKind.SYSTEM_COMMON_OVERLAY);
        if (overlayImage.usePressedPath) 
        {
			overlayImage.drawable = imageCache.load( overlayImage.pressedPath, HtmlPage2.getCurrent() );
		} 
        else if (!overlayImage.loaded) 
		{
			overlayImage.drawable = imageCache.load( overlayImage.path, HtmlPage2.getCurrent() );
		}
        
        overlayClickPath = styleSheet.getOverlayClick();
        if (overlayClickImage == null) 
        {
            overlayClickImage = new ImageHolder();
        }
        AppUtil.initImageHolder(overlayClickPath, overlayClickImage, this, ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
        if (overlayClickImage.usePressedPath) 
        {
			overlayClickImage.drawable = imageCache.load( overlayClickImage.pressedPath, HtmlPage2.getCurrent() );
		} 
        else if (!overlayClickImage.loaded) 
		{
			overlayClickImage.drawable = imageCache.load( overlayClickImage.path, HtmlPage2.getCurrent() );
		}
	}

	/**
	 * Attribute 203, or "" when the view has no attribute map; setText writes the same key.
	 */
	@Override
	public String getCssClass()
	{
		String s;
		AttrMap attrmap = getAttributes();
		if (attrmap != null)
			s = attrmap.getString(203, "");
		else
			s = "";
		return s;
	}

	/**
	 * Changes textRect in place, so it depends on layoutIcon and drawContent having reset it
	 * earlier in the same onDraw. The rectangle shrinks by the padding and grows by baseFontSize
	 * on each side. Example: with top and bottom padding 8 and baseFontSize 2, a width of 200
	 * becomes 200 - 8 - 8 + 4 = 188.
	 */
	private void drawText(Painter painter)
	{
		textRect.x = textRect.x + padding.bottom - baseFontSize;
		textRect.y = textRect.y + padding.left - baseFontSize;
		textRect.width = textRect.width - padding.bottom - padding.top + (baseFontSize << 1);
		textRect.height = textRect.height - padding.left - padding.right + (baseFontSize << 1);
		int color = tempX;
		// While busy or disabled the text uses the disabled color; otherwise it uses tempX.
		if(busy || disabled)
			color = StringResources.DISABLED_COLOR;
		// value wins over label. A lineCount of 1 draws a single line; larger counts wrap.
		if(value != null && value.length() > 0)
		{
			if(lineCount == 1)
				painter.drawText(value, color, textRect, 0, 50, contentStyle, -1);
			else
				painter.drawTextWrapped(value, color, textRect, 0, 0, contentStyle, -1, null);
		} 
		else if(label != null && label.length() > 0)
		{
			if(!busy || !disabled)
				color = contentWidth;
			if(lineCount == 1)
				painter.drawText(label, color, textRect, 0, 50, contentStyle, -1);
			else
				painter.drawTextWrapped(label, color, textRect, 0, 0, contentStyle, -1, null);
		}
	}

	/**
	 * Draws the background, then the icon box, the overlay, the icon and the text box, so later
	 * fills cover earlier ones. When disabled or busy, fillColor replaces both fill colors and
	 * tempX becomes the disabled color. tempX keeps that color until restoreState or initDefaults
	 * sets it again.
	 */
	private void drawContent(Painter painter, Rect2 rect2)
	{
		int color = pressedColor;
		int backColor = normalColor;
		if(disabled || busy)
		{
			backColor = fillColor;
			tempX = StringResources.DISABLED_COLOR;
			color = backColor;
		} 
		painter.drawBackground(rect2, color, backColor, scrollX, baseFontSize, expanded, -1D);
		rect2.inset(-AppUtil.toPx(baseFontSize));
		layoutIcon(rect2);
		// This drawStyle applies only to the icon box fill; it is switched before the text box
		// fill.
		if (alphaPercent != 100)
			drawStyle = Painter.STYLE_TRANSLUCENT;
		else
			drawStyle = Painter.STYLE_OPAQUE;
		if (disabled || busy)
			painter.fillRect(iconRect, scrollX, 0, color, drawStyle, Paint.Style.FILL);
		else
			painter.fillRect(iconRect, scrollX, 0, borderColor, drawStyle, Paint.Style.FILL);
		// Touch-down on the icon sets pendingUpdate and touch-up clears it, so the click overlay
		// shows only while the icon is pressed.
		if(pendingUpdate)
		{
			if (overlayClickImage.drawable != null) 
			{
				overlayClickImage.drawable.setBounds(iconRect.x, iconRect.y, iconRect.right(), iconRect.bottom());
				overlayClickImage.drawable.draw(painter.getCanvas());
			}
		} 
		else if(overlayImage.drawable != null)
		{
			overlayImage.drawable.setBounds(iconRect.x, iconRect.y, iconRect.right(), iconRect.bottom());
			overlayImage.drawable.draw(painter.getCanvas());
		}

		if (iconImage.drawable != null) 
		{
			Rect2 rect3 = new Rect2(iconRect);
			// The icon drawable is centered at ICON_SIZE rather than stretched to iconRect.
			Rect2 iconRect1 = AppUtil.centerRect(iconRect, ICON_SIZE, ICON_SIZE);
			iconImage.drawable.setBounds(iconRect1.x, iconRect1.y, iconRect1.right(),
									iconRect1.bottom());
			iconImage.drawable.draw(painter.getCanvas());
		}
		// With the icon on the left, the text box starts just after iconRect and loses
		// baseFontSize of width. Its drawStyle is the opposite of the one used for the icon fill.
		if(alphaPercent != 100)
		{
			drawStyle = Painter.STYLE_OPAQUE;
			textRect.x = iconRect.x + iconRect.width;
			textRect.width = textRect.width - baseFontSize;
		} 
		else
		{
			drawStyle = Painter.STYLE_TRANSLUCENT;
		}
		// When scanning is not enabled, the pressed color is replaced by fillColor for the text
		// box.
		if(!scanEnabled && color == StringResources.PRESSED_COLOR)
			painter.fillRect(textRect, scrollX, 0, fillColor, drawStyle, Paint.Style.FILL);
		else
			painter.fillRect(textRect, scrollX, 0, color, drawStyle, Paint.Style.FILL);
	}

	/**
	 * iconRect takes the full rectangle height and iconGap of width; textRect starts from menuPos
	 * and takes the remaining width. Example: a width of 300 with an iconGap of 132 px and right
	 * alignment puts the icon at x + 168 and leaves textRect 168 wide.
	 */
	private void layoutIcon(Rect2 rect2)
	{
		iconRect.set(rect2);
		if(alphaPercent == 100)
		{
			iconRect.x = iconRect.x + rect2.width - iconGap;
		}
		iconRect.width = iconGap;
		textRect.set(menuPos);
		textRect.width = menuPos.width - iconRect.width;
	}

	/**
	 * Sets the built-in colors first, then looks up the style rule for this element type, the
	 * page's appId and CSS class (attribute 203). A matching rule overrides padding, font size,
	 * colors, alignment and index. It also creates fresh image holders without drawables, which
	 * restoreState loads on the first draw.
	 */
	private void initDefaults()
	{
		normalColor = StringResources.NORMAL_COLOR;
		pressedColor = StringResources.PRESSED_COLOR;
		borderColor = StringResources.BORDER_COLOR;
		tempX = StringResources.TEXT_COLOR;
		fillColor = StringResources.FILL_COLOR;
		contentWidth = StringResources.CONTENT_WIDTH;
		scaledSize = AppUtil.scaleValue(1D, isScaled());
		HtmlPage2 htmlpage = getPage();
		int type = StyleManager.getInstance().getElementType(this);
		String cssName = getAttributes().getString(203, "");
		ViewStyle viewstyle = StyleManager.getInstance().findStyleRule(type, htmlpage.appId, cssName);
		if(viewstyle != null)
		{
			padding.left = viewstyle.styleSheet.getPaddingLeft(padding.left);
			padding.top = viewstyle.styleSheet.getPaddingTop(padding.top);
			padding.right = viewstyle.styleSheet.getPaddingRight(padding.right);
			padding.bottom = viewstyle.styleSheet.getPaddingBottom(padding.bottom);
			scaledSize = viewstyle.styleSheet.getScaledFontSize(AppUtil.scaleValue(1D, isScaled()), isScaled());
			tempX = viewstyle.styleSheet.getTextColor(tempX);
			normalColor = viewstyle.styleSheet.getColor(normalColor, false);
			pressedColor = viewstyle.styleSheet.getPressedColor(pressedColor, true);
			scrollX = viewstyle.styleSheet.getPaddingLeft(AppUtil.dp(4));
			borderColor = viewstyle.styleSheet.getBorderColor(borderColor, true);
			alphaPercent = (int) viewstyle.styleSheet.getButtonAlign(alphaPercent);
			startIndex = viewstyle.styleSheet.getIndex(startIndex);
			contentWidth = viewstyle.styleSheet.getLabelColor(contentWidth, false);
			iconPath = viewstyle.styleSheet.getIconPath();		
	        iconImage = new ImageHolder();
	        AppUtil.initImageHolder(iconPath, iconImage, this, ImageKind.SYSTEM_ICON_DECODE);
	        commonOverlay = viewstyle.styleSheet.getOverlay();
	        overlayImage = new ImageHolder();
	        AppUtil.initImageHolder(commonOverlay, overlayImage, this, ImageKind.SYSTEM_COMMON_OVERLAY);
	        overlayClickPath = viewstyle.styleSheet.getOverlayClick();
	        overlayClickImage = new ImageHolder();
	        AppUtil.initImageHolder(overlayClickPath, overlayClickImage, this, ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
		}
	}

	/**
	 * Builds the current local time, zero-padded. Example: 9:05:30 gives "  <09:05:30>" (two
	 * leading spaces).
	 */
	public String formatTime()
	{
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		String s = "  <";
		if(hour < 10)
			s = s.concat("0");
		String s1 = "";
		s1 = s1.concat(String.valueOf(hour));
		s1 = s1.concat(":");
		s = s.concat(s1);
		if(minute < 10)
			s = s.concat("0");
		String s2 = "";
		s2 = s2.concat(String.valueOf(minute));
		s2 = s2.concat(":");
		s = s.concat(s2);
		if(second < 10)
			s = s.concat("0");
		String s3 = "";
		s3 = s3.concat(String.valueOf(second));
		s3 = s3.concat(">");
		s = s.concat(s3);
		return s;
	}

	public boolean isSelecting()
	{
		return busy;
	}

	public String getText()
	{
		String s;
		if(value == null)
			s = "";
		else
			s = value;
		return s;
	}

	/**
	 * Type 0 returns rowIndex and type 1 returns spacing, both set in onLayout; any other type
	 * returns 0.
	 */
	@Override
	public int getDefaultStyle(int type, android.content.Context context)
	{
		int defaultvalue = 0;
		switch(type)
		{
		case 0:
			defaultvalue = rowIndex;
			break;
		case 1:
			defaultvalue = spacing;
			break;
		}
		return defaultvalue;
	}

	/**
	 * Each search resumes one character past the previous match start, so overlapping matches
	 * count. Example: "aaa" with "aa" gives 2. An empty s gives 0.
	 */
	public int countOccurrences(String s, String s1)
	{
		int i = 0;
		int i1 = s.length();
		for(int j = 0; j < i1; j++)
		{
			j = s.indexOf(s1, j);
			if(j < 0)
				break;
			i++;
		}
		return i;
	}

	@Override
	public void onLayout(int i, int j, int k, int l, android.content.Context context)
	{
		rowIndex = AppUtil.getDefaultRowIndex();
		// Example: a contentStyle measurement of 20, three lines and left and right padding of 12
		// each give 20 * 3 + 24 = 84.
		spacing = AppUtil.measureText(contentStyle) * lineCount + padding.left + padding.right;
	}

	public void showMessageDialog(Context context, String s)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Resource ids are looked up by name at run time; the OK button gets a DialogClickListener
		// bound to this view.
		int ok = AppUtil.getResourceId(context, "R.string.exmobi_res_msg_tip");
		int ok2 = AppUtil.getResourceId(context, "R.string.exmobi_ok");
		builder.setTitle(ok).setMessage(s).setPositiveButton(ok2, new DialogClickListener(this)).show();
	}
	
	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, Callback callback) 
	{
		// menuPos keeps the last drawn bounds; the touch handlers use its origin to place event
		// coordinates.
		menuPos.set(rect);
		if(!loaded)
		{
			restoreState();
			loaded = true;
		}
		drawContent(painter, menuPos);
		if(!scanning)
		{
			drawText(painter);
		}
    }

	/**
	 * Runs after the parent link is set up. tooltip keeps the initial value so that onShow can
	 * restore it, and a lineCount below 1 is raised to 1.
	 */
	@Override
	public void initWithParent(HtmlView2 htmlview, Context context) 
	{
		super.initWithParent(htmlview, context);
		AttrMap attrmap = getAttributes();
		hintText = attrmap.getString(204, "").trim();
		id = attrmap.getString(228, "");
		name = attrmap.getString(200, "");
		extraText = attrmap.getString(268, "");
		scanEnabled = attrmap.getBoolean(558, false);
		busy = attrmap.getBoolean(215, false);
		disabled = attrmap.getBoolean(222, false);
		value = attrmap.getString(201, "").trim();
    	label = attrmap.getString(198, "");
    	tooltip = value;
    	lineCount = attrmap.getInt(264, 1);
    	if(lineCount < 1)
			lineCount = 1;
		scaledSize = styleSheet.getScaledFontSize(scaledSize, isScaled());
		contentStyle = StringResources.styleCache.create(
			styleSheet.getFontFlags() | styleSheet.getFontStyle(8), scaledSize);
    }

	/**
	 * null becomes "", and attribute 201 is kept in step with value.
	 */
	public void setText2(String text)
	{
		if (text == null)
			text = "";
		value = text;
		getAttributes().put(201, value);
		requestRedraw();
	}

	@Override
	public int getTypeCode()
	{
		return 105;
	}

	@Override
	public String getIdentifier()
	{
		return id;
	}

	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * Resets value to the tooltip captured in initWithParent, which discards any later text.
	 */
	@Override
	public void onShow()
	{
		if (tooltip==null)
			tooltip = "";
		
		value = tooltip;
		getAttributes().put(201, value);
		requestRedraw();
	}

	/**
	 * Setting each holder to null after release makes a repeated call do nothing.
	 */
	@Override
	public void release()
	{
		if (iconImage != null) 
		{
			iconImage.release();
			iconImage = null;
		}
		if (overlayImage != null) 
		{
			overlayImage.release();
			overlayImage = null;
		}
		if (overlayClickImage != null) 
		{
			overlayClickImage.release();
			overlayClickImage = null;
		}
	}

	/**
	 * Stores the trimmed input and clears scanning so that the next draw shows the text again;
	 * smsText must not be null. This method does not request a redraw.
	 */
	@Override
	public void onTextCommit(String smsText, Object obj, int index)
	{
		value = smsText.trim(); 
		getAttributes().put(201, value);
		
		scanning = false;
	}

	/**
	 * The attribute is stored as a string when set and removed when cleared, so canHandleEvent's
	 * getBoolean reads it back. A redraw is requested only while the view is visible.
	 */
	@Override
	public void setDisabled(boolean flag)
	{
		disabled = flag;
		if(disabled)
			getAttributes().put(222, String.valueOf(disabled));
		else
			getAttributes().remove(222);
		if(visible)
			requestRedraw();
	}

	public boolean isDisabled2()
	{
		return disabled;
	}

	/**
	 * Same pattern as setDisabled, using busy and attribute 215.
	 */
	public void setSelecting(boolean flag)
	{
		busy = flag;
		if(busy)
			getAttributes().put(215, String.valueOf(busy));
		else
			getAttributes().remove(215);
		if(visible)
			requestRedraw();
	}

	/**
	 * Sends the name and value pair only when the view is not disabled and the name is non-empty;
	 * always returns true.
	 */
	@Override
	public boolean canHandleEvent(ChannelSender channelsender)
	{
		AttrMap attrmap = getAttributes();
		boolean disabled3 = attrmap.getBoolean(222, false);
		if(!disabled3)
		{
			String s = attrmap.getString(200, "");
			if(s.length() > 0)
				channelsender.send(s, value);
		}
		return true;
	}

	@Override
	public String getPlaceholder()
	{
		return hintText;
	}

	/**
	 * Event coordinates are offset by the menuPos origin before the rectangles are tested. Focus
	 * is requested on every touch-down, wherever it lands.
	 */
	@Override
	public boolean onEvent(TouchDownEvent event)
	{
		if (iconRect.contains(menuPos.x + event.x, menuPos.y + event.y)) 
		{
			pendingUpdate = true;
			focusedOnIcon = true;
			requestRedraw();
		} 
		else if (textRect.contains(menuPos.x + event.x, menuPos.y + event.y)) 
		{
			focusedOnIcon = false;
			requestRedraw();
		}
		boolean b = requestFocus(true);
		return true;
	}

	@Override
	public boolean onEvent(TouchUpEvent event)
	{
		// The click overlay is cleared first, wherever the finger lifts.
		pendingUpdate = false;
        // Acts only outside a scroll parent, with the release inside the view, and only when the
        // view is enabled and not busy. The icon area starts a scan; the text area opens the
        // picker when scanEnabled is set.
        if (!hasScrollParent() && !isOutsideMenu(event.x, event.y) && !disabled&&!busy) 
        {
            if (iconRect.contains(menuPos.x + event.x,
					menuPos.y + event.y)) 
            {
				startBluetoothScan();
				requestRedraw();
            }
            else
            {
            	if (scanEnabled && textRect.contains(menuPos.x + event.x,
            			menuPos.y + event.y)) 
            	{
            		openPicker();
            	}
            }
		}
		return true;
	}

	/**
	 * Fills an InputInfo from value, textRect and the text style; a lineCount of 1 requests a
	 * single line, otherwise that many lines. Setting scanning stops onDraw from drawing text
	 * under the input screen.
	 */
	public void openPicker()
	{
		if(disabled || busy)
			return;
		InputInfo inputinfo = new InputInfo();
		inputinfo.text = value;
		inputinfo.bounds.set(textRect);
		if(lineCount == 1)
		{
			inputinfo.singleLine = true;
		} else
		{
			inputinfo.singleLine = false;
			inputinfo.lines = lineCount;
		}
		inputinfo.passwordMode = false;
		inputinfo.inputType = 65536;
		inputinfo.textColor = tempX;
		inputinfo.textStyle = contentStyle;
		GaeaManager.getInstance().showScreen(this, inputinfo, getPage());
		scanning = true;
		requestRedraw();
	}

	@Override
	public boolean onEvent(ActionEvent actionevent)
	{
		// Only with scanEnabled is action 11 cast to TextEvent; its trimmed text becomes the
		// value. Every path returns false.
		if(scanEnabled)
		{
			switch(actionevent.getAction())
			{
				case 11:
					value = ((TextEvent)actionevent).text.trim();
					getAttributes().put(201, value);
					
					scanning = false;
					requestRedraw();
					break;
				default:
					break;
			}
		}
		boolean flag = false;
		return flag;
	}

	/**
	 * On loss of focus the page is resumed and scanning is cleared. The method always returns
	 * true.
	 */
	@Override
	public boolean requestFocus(boolean flag)
	{
		super.requestFocus(flag);
		if(!flag)
		{
			GaeaManager.getInstance().resumePage(getPage());			
			scanning = false;
		}
		return true;
	}

	/**
	 * The text is used as a new CSS class. It is stored in attribute 203, the old style maps are
	 * cleared and styles reloaded, and loaded is reset so that restoreState runs again. A full
	 * redraw with layout follows. Null or empty text is ignored.
	 */
	@Override
	public void setText(String text)
	{
		if(text == null || text.length() <= 0)
			return;
		AttrMap map = getAttributes();
		if (map != null) 
		{
			if (styleMap != null) 
			{
				styleMap.clear();
			}
			if (styleSheet != null) 
			{
				HashMap stylemap = styleSheet.getMap();
				if (stylemap != null) 
				{
					stylemap.clear();
				}
			}
			map.put(203, text);
			loadStyles(node);
			styleSheet.applyStyles(styleMap);
			setLoaded(false);
			RedrawRequest redrawRequest = new RedrawRequest();
			redrawRequest.redrawAll = true;
			redrawRequest.needLayout = true;
			refreshView(redrawRequest);
		}
	}

	public void setScanEnabled(boolean isEnabled)
	{    	
    	scanEnabled = isEnabled;
		getAttributes().put( 558, scanEnabled );
	}
	
	public boolean isScanEnabled() {
		return scanEnabled;
	}

	/**
	 * The app context is cast to Activity, so it must be one. The scanner is created before the
	 * adapter check. With no adapter, a toast is shown and the method stops. With a disabled
	 * adapter, the system enable request is started with code 512 and the method stops, so a
	 * further tap is needed after enabling.
	 */
	public void startBluetoothScan() 
	{
		Activity activity = (Activity) GaeaManager.getAppContext();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		deviceScanner = new DeviceScanner(activity, handler);

		if (bluetoothAdapter == null) 
		{
			Toast.makeText( activity, 
					StringResources.getString("exmobi_bluetoothscanview_notuse",activity), 
					Toast.LENGTH_LONG).show();
			return;
		}
		
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivityForResult(enableIntent,
					512);
			return;
		}

		if (deviceScanner != null) 
		{
			// A scan is started only when the scanner's state is 0. The device list is opened with
			// this view's id as request code either way, so the result is routed back to it.
			if (deviceScanner.getState() == 0)
				deviceScanner.startScan();
		}

		Intent intent = new Intent(activity, DeviceListActivity.class);
		activity.startActivityForResult(intent, density);
	}

	/**
	 * Applies the same enabled and not-busy guard as touch-up, for a scan started from code.
	 */
	public void startScanIfEnabled()
	{
		if (!disabled && !busy)
		{
			startBluetoothScan();
			requestRedraw();
		}
	}
}
