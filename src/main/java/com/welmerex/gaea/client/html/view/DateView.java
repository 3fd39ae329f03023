/*
 * Provides a date field for an HTML page: it reads its value, date pattern and flags from the
 * node's attributes and a matching style rule, measures itself in onLayout, and in onDraw draws a
 * frame, an icon area, the value or hint text and an optional clear button. Touch-down and
 * touch-up events only record state (pendingUpdate, pressed, clickState); isScrollable then either
 * clears the value or opens a DateDialog. openDialog loads year, month and day from the current
 * value and copies it into lastValue, and commitValue later rebuilds the value from those fields
 * with the current separator. commitValue writes the value back to attribute key 201 and may open
 * linkUrl. The separator and yearMonthOnly fields are shared by resolvePattern, parseDate,
 * commitValue and onLayout, so the pattern chosen at load time shapes every later value.
 */
package com.welmerex.gaea.client.html.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.EventMessage;
import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.DateDialog;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateView extends HtmlView2{
	
	/**
	 * Stored and mirrored to attribute key 227 by setCustomFormat; nothing else in this class
	 * reads it.
	 */
	private String customFormat;
	
	//日期格式中的分隔符.
	private char separator = '-';

	DatePickerDialog dialog = null;

	/**
	 * month counts from 1 here; openDialog subtracts one before handing it to the dialog, and a
	 * year of 0 means no date has been parsed or chosen yet.
	 */
	int year = 0, month = 0, day = 0;
	
	//初始时间
	private String lastValue = "";
	
	//进入鼠标按下图标，
	boolean pressed = false;
	
	/**
	 * Recomputed on every onDraw: true only when showLabel is set and the value is non-empty.
	 */
	boolean showClear = false;
	boolean showLabel = false;
	
	/**
	 * Created once per view and passed to every dialog openDialog opens.
	 */
	private final DatePickerDialog.OnDateSetListener dateListener = 
										new DateSetListener(this);
	
	/**
	 * Set by the touch-up handler and consumed, then reset to NOCLICK, by isScrollable.
	 */
	ClickState clickState = ClickState.NOCLICK;
	
	/**
	 * Positioned by layoutRects on each draw; its width and height are 0 whenever showClear is
	 * false.
	 */
	private Rect2 clearRect = new Rect2();

	private int fillColor;
	private int fillMode;
	private int opacity;
	private int fontSize;

	private String backgroundPath;
	private String iconPath;
	private String overlayPath;
	private String overlayClickPath;
	
	/**
	 * These stay null unless loadStyle finds a style rule; applyStyleSheet creates any that are
	 * still missing before loading images into them.
	 */
	private ImageHolder backgroundImage;
	private ImageHolder iconImage;
	private ImageHolder overlayImage;
	private ImageHolder overlayClickImage;
	
	public EventModule eventModule;
	
	private TextStyle textStyle;
	
	//the linked url.
	public String linkUrl;
	public String target = "_blank";
	private String pattern;
	private String value = "";
	private boolean flat;
	private boolean noIcon;
	/**
	 * Set by resolvePattern: true for the year-month patterns, so commitValue writes only year and
	 * month.
	 */
	private boolean yearMonthOnly;

	private int labelColor;
	private int valueColor;
	private int disabledTextColor;
	/** Colours of the value text and of the hint (the label shown while there is no value). */
	private int color;
	private int hintColor;
	/** The size the view asks for; -1 leaves a side to the layout. */
	private Size preferredSize;

	/**
	 * All three are converted from dp to pixels; loadViewAttributes sets iconWidth to 0 when
	 * noIcon is on, which also removes it from the width onLayout measures.
	 */
	private int gap;
	private int smallGap;
	private int iconWidth;
	
	private int layoutMode;
	
	private Rect2 labelRect;
	private Rect2 valueRect;
	private Size iconSize;
	private String viewType;

	
	/**
	 * The defaults below must be set before loadStyle, which adjusts padding and reads gap, and
	 * before loadViewAttributes, which may zero iconWidth and baseFontSize.
	 */
	public DateView(HtmlNode node){
		super(node);
		this.preferredSize = new Size(-1, -1);
		this.menuPos = new Rect2();
		this.flags |= 1;
		
		labelRect = new Rect2();
		valueRect = new Rect2();
		
		this.backgroundPath = "";
		this.iconPath = "";
		this.overlayPath = "";
		this.overlayClickPath = "";
		
		this.iconImage = null;
		this.eventModule = null;
		
		iconSize = new Size(AppUtil.dipToPx(24), 
							AppUtil.dipToPx(24));
		
		this.gap = AppUtil.dipToPx(4);
		this.smallGap = AppUtil.dipToPx(8);
		this.iconWidth = AppUtil.dipToPx(40);
		
		// These are only starting values; a matching style rule in loadStyle replaces each side.
		this.padding = new Padding(12, 8, 12, 8);
		
		this.flat = false;
		this.noIcon = false;
		this.yearMonthOnly = false;
		
		this.opacity = 100;
		this.fillMode = Painter.FILL_TRANSLUCENT;
		
		this.loadStyle();
		this.loadViewAttributes();

	}
	
	
	/**
	 * Starts from the StringResources defaults, then looks up a style rule by element type, page
	 * app id and the attribute under key 203. With no rule, hintColor keeps its field default of 0
	 * and the image holders stay null until the first draw.
	 */
	private void loadStyle(){
		this.labelColor = StringResources.defaultLabelColor;
		this.valueColor = StringResources.defaultValueColor;
		this.fillColor = StringResources.defaultFillColor;
		this.color = StringResources.defaultTextColor;
		this.disabledTextColor = StringResources.defaultDisabledColor;
		
		
		HtmlPage2 page = this.getPage();
		

		StyleManager sm = StyleManager.getInstance();
		int eleType = sm.getElementType(this);
		AttrMap attr = this.getAttributes();
		String clazz = attr.getString(203, "");
		
		ViewStyle vs = sm.findStyleRule(eleType, page.appId, clazz);
		if(vs != null){
			this.padding.top = vs.style.getPaddingTop(this.padding.top);
			this.padding.right = vs.style.getPaddingRight(this.padding.right);
			this.padding.bottom = vs.style.getPaddingBottom(this.padding.bottom);
			this.padding.left = vs.style.getPaddingLeft(this.padding.left);
			
			this.color = vs.style.getColor(this.color,false);
			
			this.hintColor = vs.style.getHintColor(StringResources.defaultHintColor,false);
			this.labelColor = vs.style.getLabelColor(labelColor,false);
			this.valueColor = vs.style.getValueColor(valueColor,true);
			this.fillColor = vs.style.getFillColor(fillColor,true);
			// The gap restarts from 4dp here rather than from the value set in the constructor.
			this.gap = vs.style.getGap(AppUtil.dipToPx(4));
			
			this.opacity = vs.style.getOpacity(this.opacity);
			this.baseFontSize = vs.style.getBaseFontSize(this.baseFontSize);
			this.fontSize = vs.style.getFontSizeValue(AppUtil.scaleSize(1.0, isScaled()), isScaled());
			
			// Each path is only resolved into its holder here; images are actually loaded later,
			// in applyStyleSheet.
			this.backgroundPath = vs.style.getBackgroundImage("");
			this.backgroundImage = new ImageHolder();
			AppUtil.resolveImage(this.backgroundPath, this.backgroundImage,
					         this, null);
			
			this.iconPath = vs.style.getIconImage();
			this.iconImage = new ImageHolder();
			AppUtil.resolveImage(this.iconPath, this.iconImage, this, 
								ImageKind.SYSTEM_ICON_DATE);
			
			this.overlayPath = vs.style.getOverlayImage();
			this.overlayImage = new ImageHolder();
			AppUtil.resolveImage(this.overlayPath, this.overlayImage, this,
								ImageKind.SYSTEM_COMMON_OVERLAY);
			
			this.overlayClickPath = vs.style.getOverlayClickImage();
			this.overlayClickImage = new ImageHolder();
			AppUtil.resolveImage(this.overlayClickPath, this.overlayClickImage, this, 
								ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);

		}
		
	}
	
	
	/**
	 * Runs on the first onDraw and again after setDisabled clears loaded. It overrides colours,
	 * gap, opacity and base font size from styleSheet, then loads every image through
	 * GaeaManager.viewManager: a system image from systemPath, otherwise the path unless the
	 * holder has noImage set.
	 */
	private void applyStyleSheet(){
		this.color = styleSheet.getColor(this.color,false);
		
		this.labelColor = styleSheet.getLabelColor(labelColor,false);
		this.valueColor = styleSheet.getValueColor(valueColor,true);
		this.fillColor = styleSheet.getFillColor(fillColor,true);
		
		this.gap = styleSheet.getGap(this.gap);
		this.hintColor = styleSheet.getHintColor(this.hintColor,false);
		this.opacity = styleSheet.getOpacity(this.opacity);
		this.baseFontSize = styleSheet.getBaseFontSize(this.baseFontSize);
		
		ImageLoader2 imageLoader = GaeaManager.viewManager;
		this.backgroundPath = styleSheet.getBackgroundImage("");	
		if(this.backgroundImage == null){
			this.backgroundImage = new ImageHolder();
		}
		AppUtil.resolveImage(this.backgroundPath, this.backgroundImage,
						 this, null);
		
		// The background has no system fallback, so it is loaded only when a non-empty path was
		// resolved.
		if(this.backgroundImage.path != null &&
					this.backgroundImage.path.length() > 0 ){
			this.backgroundImage.image = imageLoader.
									 loadImage(this.backgroundImage.path, 
											 HtmlPage2.getCurrentPage());
		}
		
		this.iconPath = styleSheet.getIconImage();
		if(this.iconImage == null){
			this.iconImage = new ImageHolder();
		}
		AppUtil.resolveImage(this.iconPath, this.iconImage, this, 
				ImageKind.SYSTEM_ICON_DATE);
		
		if(this.iconImage.isSystem){
			this.iconImage.image = imageLoader.loadImage(this.iconImage.systemPath, 
										  	 HtmlPage2.getCurrentPage());
		}else if(!this.iconImage.noImage){
			this.iconImage.image = imageLoader.loadImage(this.iconImage.path, 
											 HtmlPage2.getCurrentPage());
		}
		
		this.overlayPath = styleSheet.getOverlayImage();
		if(this.overlayImage == null){
			this.overlayImage = new ImageHolder();
		}
		AppUtil.resolveImage(this.overlayPath, this.overlayImage,
				  this, ImageKind.SYSTEM_COMMON_OVERLAY);
		if(this.overlayImage.isSystem){
			this.overlayImage.image = imageLoader.loadImage(this.overlayImage.systemPath, 
												HtmlPage2.getCurrentPage());
		}else if(!this.overlayImage.noImage){
			this.overlayImage.image = imageLoader.loadImage(this.overlayImage.path, 
												HtmlPage2.getCurrentPage());
		}
		
		this.overlayClickPath = styleSheet.getOverlayClickImage();
		if(this.overlayClickImage == null){
			this.overlayClickImage = new ImageHolder();
		}
		AppUtil.resolveImage(this.overlayClickPath, this.overlayClickImage, this, 
			ImageKind.SYSTEM_COMMON_OVERLAY_CLICK);
		if(this.overlayClickImage.isSystem){
			this.overlayClickImage.image = imageLoader.loadImage(this.overlayClickImage.systemPath, 
								HtmlPage2.getCurrentPage());
		}else if(!this.overlayClickImage.noImage){
			this.overlayClickImage.image = imageLoader.loadImage(this.overlayClickImage.path, 
								HtmlPage2.getCurrentPage());
		}
		
	}
	
	
	/**
	 * Does nothing while disabled or busy. The current value is copied into lastValue first so
	 * commitValue can tell whether the picked date differs; parseDate then fills year, month and
	 * day, using today when the value is empty or malformed.
	 */
	private void openDialog(){
		if(!this.disabled && !this.busy){
			this.lastValue = this.value;
			parseDate(this.value);
			// DateDialog is a DatePickerDialog, whose month argument counts from 0, hence month-1.
			this.dialog = 
					new DateDialog(GaeaManager.getAppContext(), 
								this.dateListener, 
								this.year, this.month-1, this.day, 
								this.pattern,this.yearMonthOnly); 
			this.dialog.show();
		}
	}
	
	// commit changed value
	final void commitValue(){
		
		// Builds the value from the picked fields with two-digit month and day; for example year
		// Y, month 3, day 7 with separator '/' gives "Y/03/07", or "Y/03" when yearMonthOnly. With
		// year 0 the value is left as it was.
		if(this.year > 0){
			if(this.yearMonthOnly){
				this.value = ""+year+this.separator
						+AppUtil.padTwoDigits(month);
			}else{
				this.value = ""+year+this.separator+AppUtil.padTwoDigits(month)+
							this.separator+AppUtil.padTwoDigits(day);
			}
			
		}
		
		// Only a real change, ignoring surrounding spaces, writes the attribute and may trigger
		// the link.
		if(!lastValue.trim().equals(this.value.trim())){
			AttrMap attr = getAttributes();
			// skip when the attribute already holds the new value
			String shelfVal=attr.getString(201, "");
			if(!this.value.equalsIgnoreCase(shelfVal)){
			attr.put(201, this.value);
			// The link target comes from the attribute under key 234, read at commit time rather
			// than from the target field.
			if(this.linkUrl != null && this.linkUrl.length() > 0){
				AttrItem attri = this.createLinkWithDefaults(normalizeUrl(this.linkUrl), "", "", 
										                        AppUtil.parseTarget(attr.getString(234, "")));
				attri.mimeType = this.charset;
				getPage().openLink(attri, this, false, GaeaManager.getAppContext());
				}
			}
		}
	}
	
	/**
	 * labelRect was just set by layoutRects; it is inset by the padding and grown back by
	 * baseFontSize on each side. With padding left 12, right 12 and baseFontSize 2, x moves right
	 * by 10 and width shrinks by 20.
	 */
	private void drawText(Painter painter){
		labelRect.x += this.padding.left - baseFontSize;
		
		labelRect.y += this.padding.top - baseFontSize;
		labelRect.width -= (this.padding.left + this.padding.right 
						- baseFontSize*2);
		labelRect.height -= (this.padding.top + this.padding.bottom 
						- baseFontSize*2);
		
		// A non-empty value is drawn in color, otherwise a non-empty label is drawn as a hint in
		// hintColor; if both are blank nothing is drawn.
		String labelText = "";
		int curColor = StringResources.defaultTextColor;
		if(this.value != null && this.value.trim().length() > 0){
			labelText = this.value;
			curColor = this.color;
		}else if(this.label != null && this.label.trim().length() > 0){
			labelText = this.label;
			curColor = this.hintColor;			
		}
		
		// Disabled or busy views use the disabled colour, but only when not hidden.
		if(!this.hidden && (this.disabled || this.busy)){
			curColor = StringResources.disabledTextColor;
		}
		if(labelText.length() > 0){
			painter.drawText(labelText, curColor, labelRect, 
					0, 50,	this.textStyle, -1);
		}
		
	}
	
	/**
	 * Draw order: frame, rect layout, icon-area fill, overlay, icon, then label-area fill and
	 * background image. layoutRects must run after mp is adjusted by the stroke offset, since
	 * valueRect and clearRect are taken from it.
	 */
	private void drawContents(Painter painter,Rect2 mp){
		int curColor = this.valueColor;
		int curBorderColor = this.labelColor;
		
		if((!hidden && (disabled || busy))){
			curColor = this.disabledTextColor;
			curBorderColor = StringResources.defaultLabelColor;
		} else if(this.layoutMode != 0){
			curColor = this.valueColor;
		}
		
		painter.drawFrame(mp, curColor, curBorderColor, gap,
				this.baseFontSize,flat,-1.0);
		
		mp.inset(-AppUtil.strokeOffset(baseFontSize)-1);
		this.layoutRects(mp);
		
		// fillMode is reused for two areas: here it picks the icon-area mode, and it is flipped
		// below for the label area, so the value left in the field is the label-area mode.
		if(this.opacity != 100){
			this.fillMode = Painter.FILL_TRANSLUCENT;
		}else{
			this.fillMode = Painter.FILL_OPAQUE;
		}
		
		if(!this.disabled && !this.busy){
			painter.fillRect(valueRect, gap, 
					0, this.fillColor, fillMode, Paint.Style.FILL);
		}else{
			painter.fillRect(valueRect, gap, 
					0, curColor, fillMode, Paint.Style.FILL);
		}
		
		if(!this.noIcon){
			// pendingUpdate is set on touch-down and cleared in isScrollable, so the clicked
			// overlay shows only while a press is pending.
			if(pendingUpdate){
				if(this.overlayClickImage.image != null){
					painter.drawImage(this.overlayClickImage.image, painter.getCanvas(), 
																valueRect, this);
				}
				
			}else{
				if(this.overlayImage.image != null){
					painter.drawImage(this.overlayImage.image, painter.getCanvas(), 
																valueRect, this);
				}
				
			}
			
			if(this.iconImage.image != null){
				Rect2 iconRect = new Rect2(valueRect);
				// The icon is drawn as a 24dp square centred in the icon area.
				iconRect = AppUtil.centerRect(valueRect, iconSize.width, iconSize.height);
				painter.drawImage(this.iconImage.image, painter.getCanvas(), iconRect, this);
			}
		}
		

		if(this.opacity != 100){
			this.fillMode = Painter.FILL_OPAQUE;
			// With partial opacity the label area starts right after the icon area and is narrowed
			// by baseFontSize.
			labelRect.x = valueRect.x+valueRect.width;
			labelRect.width -= baseFontSize;
		}else{
			this.fillMode = Painter.FILL_TRANSLUCENT;
		}
		painter.fillRect(labelRect, this.gap, 0, curColor, fillMode,
				Paint.Style.FILL);
		if(this.backgroundImage.image != null){
			painter.drawImage(this.backgroundImage.image, painter.getCanvas(), labelRect, this);
		}
		
	}
	
	// splits the view into the label area, the icon area and the clear button area
	private void layoutRects(Rect2 mp){
		
		
		valueRect.set(mp);
		this.clearRect.set(mp);
		if(this.opacity == 100){
			valueRect.x += mp.width - this.iconWidth;
			this.clearRect.x += mp.width - this.marginSmall 
					- this.marginLarge - this.iconWidth;
		}else{
			this.clearRect.x += mp.width - this.marginSmall 
					- this.marginLarge;
		}
		
		if(this.showClear){
			this.clearRect.width = this.marginLarge;
			this.clearRect.height = this.marginLarge;
			this.clearRect.y = mp.y + (mp.height - this.marginLarge)/2;
		}else{
			this.clearRect.width = 0;
			this.clearRect.height = 0;
		}
		
		if(!this.noIcon){
			valueRect.width = this.iconWidth;
		}else{
			valueRect.width = 0;
		}
		
		// The label area is taken from menuPos, not from the adjusted mp. With the example numbers
		// and showClear on, its width is 300-40-24-8 = 228.
		labelRect.set(this.menuPos);
		if(this.opacity == 0 
				&& this.showClear){
			// This x is an absolute position, not an offset from menuPos.x.
			labelRect.x = this.marginLarge+this.marginSmall;
		}
		labelRect.width = this.menuPos.width - valueRect.width - this.clearRect.width;
		if(this.showClear){
			labelRect.width -= this.marginSmall;
		}
	}
	
	/**
	 * With a pattern, the value must first match the regex for that pattern's shape, then parse
	 * under a non-lenient SimpleDateFormat, so day 30 in month 02 matches the regex but still
	 * fails. Without a pattern, the format is guessed from the first '-' or '/' found after
	 * position 0. Any exception is logged and yields false.
	 */
	private boolean validateDate(String strDate, String strPattern){
 		boolean success = false;
		if( strDate != null ){
			if(strPattern != null && strPattern.trim().length() != 0){
				try{
					// Patterns other than the three named ones are checked against this full
					// dashed shape.
					String src = "[0-9]{4}-[0-9]{2}-[0-9]{2}";	//default
					if("yyyy/MM/dd".equalsIgnoreCase(strPattern)){
						src = "[0-9]{4}/[0-9]{2}/[0-9]{2}";
					}else if("yyyy/MM".equalsIgnoreCase(strPattern)){
						src = "[0-9]{4}/[0-9]{2}";
					}else if("yyyy-MM".equalsIgnoreCase(strPattern)){
						src = "[0-9]{4}-[0-9]{2}";
					}
					Pattern p = Pattern.compile(src);
					Matcher m = p.matcher(strDate);
					if(m.matches()){
						SimpleDateFormat fmt = new SimpleDateFormat(strPattern, Locale.CHINA);
						fmt.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
						fmt.setLenient(false);
			 			fmt.parse(strDate);
			 			success = true;
					}
		 		}catch(Exception e){
					Log.e("DateView", "validate(): " + e.getMessage());
		 		}
			}else{
				String tmpPattern = null;
				if(strDate.indexOf('-') > 0){
					tmpPattern = "yyyy-MM-dd";
				}else if(strDate.indexOf('/') > 0){
					tmpPattern = "yyyy/MM/dd";
				}else{
					return success;
				}
				try{
					SimpleDateFormat fmt = new SimpleDateFormat(tmpPattern, Locale.CHINA);
					fmt.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
					fmt.setLenient(false);
		 			fmt.parse(strDate);
		 			success = true;
		 		}catch(Exception e){
					Log.e("DateView", "validate(): " + e.getMessage());
		 		}
			}
		}
 		return success;
	}
	
	/**
	 * Splits on '-' or, failing that, '/', and also records that character as the separator. Three
	 * parts give year, month and day; two parts give year and month with today's day. Anything
	 * else, or a non-numeric part, falls back to today's date and returns false. A null input
	 * changes nothing.
	 */
	private boolean parseDate(String strDate){
		boolean success = false;
		if(strDate != null){
			Calendar cal = Calendar.getInstance();
			String[] vals = null;
			if(strDate.indexOf('-')>0){
				vals = strDate.split("-");
				separator = '-';
			}else if(strDate.indexOf('/')>0){
				vals = strDate.split("/");
				separator = '/';
			}
			if(vals != null && vals.length == 3){
				try{
					this.year = Integer.parseInt(vals[0].trim());
					this.month = Integer.parseInt(vals[1].trim());
					this.day = Integer.parseInt(vals[2].trim());
					return true;
				}catch(NumberFormatException e){					
					Log.e("DateView", "parseDate(): " + e.getMessage());
				}
			}else if(vals != null && vals.length == 2){
				try{
					this.year = Integer.parseInt(vals[0].trim());
					this.month = Integer.parseInt(vals[1].trim());
					this.day = cal.get(Calendar.DAY_OF_MONTH);
					return true;
				}catch(NumberFormatException e){					
					Log.e("DateView", "parseDate(): " + e.getMessage());
				}
			}
			
			this.year = cal.get(Calendar.YEAR);
			this.month = cal.get(Calendar.MONTH) + 1;
			this.day = cal.get(Calendar.DAY_OF_MONTH);
		}
		return success;
	}
	/**
	 * Matches case-insensitively and returns the canonical spelling, setting separator and
	 * yearMonthOnly to match; anything else, including an empty string, becomes yyyy-MM-dd.
	 */
	private String resolvePattern(String pattern){
		if("yyyy/MM/dd".equalsIgnoreCase(pattern)){
			pattern = "yyyy/MM/dd";
			separator = '/';
			yearMonthOnly = false;
		}else if("yyyy/MM".equalsIgnoreCase(pattern)){
			pattern = "yyyy/MM";
			separator = '/';
			yearMonthOnly = true;
		}else if("yyyy-MM".equalsIgnoreCase(pattern)){
			pattern = "yyyy-MM";
			separator = '-';
			yearMonthOnly = true;
		}else{
			pattern = "yyyy-MM-dd";
			separator = '-';
			yearMonthOnly = false;
		}
		return pattern;
	}
	
	/**
	 * The pattern is resolved before the value is checked because validateDate needs it. A
	 * non-empty value that fails validation is replaced by today's date and written back; an empty
	 * value stays empty.
	 */
	private void loadViewAttributes(){
		
		
		AttrMap attr = getAttributes();
		this.showLabel = attr.getBoolean(776, false);
			
		this.validationRules = attr.getString(667, "");
		this.filePath = attr.getString(668, "");
		
		this.value = attr.getString(201, "").trim();
		this.label = attr.getString(198, "").trim();
		this.id = attr.getString(228, "");
		this.viewType = attr.getString(204, "dateview");
		this.name = attr.getString(200, "");
		this.target = attr.getString(234, "_blank");
		this.linkUrl = attr.getString(220, "").trim();
		this.disabled = attr.getBoolean(222, false);
		this.busy = attr.getBoolean(215, false);
		this.pattern = attr.getString(649, "");
		this.pattern = this.resolvePattern(pattern);
		this.hidden = attr.getBoolean(767, false);
		
		if(this.value.length() > 0){
			if(!this.validateDate(this.value, this.pattern)){
				this.value = this.formatToday(this.pattern);
				attr.put(201, this.value);
			}
		}
		
		// tooltip keeps the value as loaded, and onShow later restores the value from it.
		this.tooltip = this.value;
		
		this.flat = attr.getBoolean(194, false);
		
		this.noIcon = attr.getBoolean(636, false);
		
		if(noIcon){
			iconWidth = 0;
		}
		
		// A flat view draws with a base size of 0, which also removes the baseFontSize adjustments
		// in drawText and layoutRects.
		if(this.flat){
			this.baseFontSize = 0;
		}
		
		
	}

	@Override
	public String getHint() {
		return this.getValue();
	}

	@Override
	public int getDefaultStyle(int propindex, Context context) {
		int val = 0;
		switch(propindex){
		case 0:
			val = this.rowIndex;
			break;
		case 1:
			val = this.spacing;
			break;
		}
		return val;
	}
	/**
	 * Unlike resolvePattern, this comparison is case-sensitive, and any unknown pattern falls back
	 * to yyyy-MM-dd. Today is taken in the Asia/Shanghai time zone.
	 */
	public String formatToday(String pattern){
		
		if(!"yyyy-MM-dd".equals(pattern) 
				&& !"yyyy/MM/dd".equals(pattern) 
				&& !"yyyy-MM".equals(pattern) 
				&& !"yyyy/MM".equals(pattern))
			pattern = "yyyy-MM-dd";
		SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.CHINA);
		fmt.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return fmt.format(new Date());
	}
	
	@Override
	public void onLayout(int curW, int curH, int maxW, int maxH, Context context){
		this.fontSize = styleSheet.getFontSizeValue(this.fontSize, isScaled());
		this.textStyle = StringResources.fonts.getFont(
				(styleSheet.getFontStyle() | styleSheet.getFontFlags(8)), 
				this.fontSize);
		int textWidth = 0;
		// With no value, a placeholder of four, two and two zeros joined by the current separator
		// is measured, so an empty field is as wide as a full date.
		if(this.value.length() <= 0){
			textWidth = GaeaManager.getDrawer().getTextWidth(this.textStyle, 
			           "0000"+this.separator+"00"+this.separator+"00");
		}else{
			textWidth = GaeaManager.getDrawer().getTextWidth(this.textStyle, this.value);
		}
		
		if(styleSheet.getFontStyle() == 32){
			textWidth += styleSheet.getFontSizeValue(
					AppUtil.scaleSize(1.0, this.isScaled()), this.isScaled());
		}
		int rHeight = textWidth + (this.iconWidth + this.padding.left
					+ this.padding.right + this.smallGap);
		
		if(this.showLabel){
			rHeight += this.marginLarge + this.marginSmall;
		}
		int scHeight = AppConfig2.getInstance().getScreenWidth();
		if(rHeight < scHeight){
			this.rowIndex = rHeight;
		}else{
			this.rowIndex = scHeight;
		}
		
		// Height is one line of the chosen font plus top and bottom padding.
		this.spacing = AppUtil.getFontHeight(textStyle)+this.padding.top+this.padding.bottom;
	}

	@Override
	public void onDraw(Painter painter, Rect2 mp, Context context,
			Callback callback) {
		this.menuPos.set(mp);
		if(!this.loaded){
			this.applyStyleSheet();
			this.loaded = true;
		}
		
		if(this.showLabel && 
				this.value != null && this.value.length() > 0){
			this.showClear = true;
		}else{
			this.showClear = false;
		}
		this.drawContents(painter, this.menuPos);
		this.drawText(painter);
		
		if(this.showClear){
			// The clear button shows its pressed drawable while the touch-down landed inside
			// clearRect.
			if(pressed){
				painter.drawImage(context.getResources().getDrawable(AppUtil
												.getResourceId(context,
													"R.drawable.exmobi_clear_click")), 
				    	painter.getCanvas(), clearRect, this);

			}else{
				painter.drawImage(context.getResources().getDrawable(AppUtil
									.getResourceId(context,
										"R.drawable.exmobi_clear")), 
		    	painter.getCanvas(), clearRect, this);

			}
			
		}
				
	}

	@Override
	public void initWithParent(HtmlView2 parent, Context context) {
		super.initWithParent(parent, context);
	}

	@Override
	public boolean canHandleEvent(ChannelSender sender) {
		
		boolean result = true;
		AttrMap attr = getAttributes();
		boolean disabled = attr.getBoolean(222, false);
		if(!disabled){
			String nameStr = attr.getString(200,"");
			String value = attr.getString(201, "");
			if(this.validateInput()){
				openFile();
				if(!this.disabled && !this.busy){
					if(!this.visible){
						// ask the page to show this view before it takes focus
						HtmlPage2 page = getPage();
						EventMessage message = new EventMessage();
						message.type = 0;
						message.view = this;
						message.page = page;
						MessageDispatcher.getInstance().post(0, message, GaeaManager.getAppContext());
					}
					requestFocus(true);
				}

				result = false;
			}else if(nameStr.trim().length() > 0){
				sender.addParam(nameStr, value.trim());
			}
		}
		return result;
	}


	@Override
	public boolean onEvent(TouchDownEvent event) {
		boolean result = true;
		
		if(!this.disabled && !this.busy){
			pendingUpdate = true;
			int dx = this.menuPos.x + event.x;
			int dy = this.menuPos.y + event.y;
			event.pressTask.downView = this;
			if(clearRect.contains(dx, dy)){
				pressed = true;
				pendingUpdate = true;
				requestRedraw();
			}else{
				onPressDown();
				requestFocus(true);
				requestRedraw();
			}
			
		}else
			result = false;
		
		return result;
	}


	@Override
	public boolean onEvent(TouchUpEvent event) {
		if(!this.hasScrollParent()){
			if(!this.isOutsideMenu(event.x,event.y)){
				if(!this.disabled && !this.busy){
					this.pressed = false;
					int dx = this.menuPos.x + event.x;
					int dy = this.menuPos.y + event.y;
					event.pressTask.upView = this;
					if(showClear && clearRect.containsNear(dx, dy,
							this.marginSmall*2, menuPos.height)){
						this.clickState = ClickState.DELETE;
					}else if(this.pendingUpdate){
						this.clickState = ClickState.ONCLICK;
					}
				}
			}
		}
		
		return true;
	}

	
	public String getValue(){
		return this.value;
	}
	
	/**
	 * null is ignored, a blank string clears the value, a valid date is kept and an invalid one
	 * becomes today's date. The result is written to key 201 and redrawn; year, month, day and
	 * lastValue are left untouched.
	 */
	public void setValue(String val){
		if(val != null){
			if(val.trim().length() == 0){
				this.value = "";
			}else if(this.validateDate(val, this.pattern)){
				this.value = val;
			}else{
				this.value = this.formatToday(pattern);
			}

			this.getAttributes().put(201,this.value);
			this.requestRedraw();
		}
		
	}
	
	
	
	public void setCustomFormat(String format){

			this.customFormat = format;

				this.getAttributes().put(227,this.customFormat);

		
	}
	@Override
	public void setDisabled(boolean disabled){
		this.loaded = false;
		this.disabled = disabled;

		this.getAttributes().put(222, this.disabled);

		if(this.visible){
			requestRedraw();
		}
	}

	@Override
	public void release() {
		this.textStyle = null;
		this.labelRect = null;
		this.valueRect = null;
		
		if(this.iconImage != null){
			this.iconImage.release();
			this.iconImage = null;
		}
		
		if(this.overlayImage != null){
			this.overlayImage.release();
			this.overlayImage = null;
		}
		
		if(this.overlayClickImage != null){
			this.overlayClickImage.release();
			this.overlayClickImage = null;
		}
		
		if(this.backgroundImage != null){
			this.backgroundImage.release();
			this.backgroundImage = null;
		}
		this.eventModule = null;
		this.menuPos = null;

		this.dialog = null;
	}
	
	
	public String getViewTypeName(){
		return this.viewType;
	}
	@Override
	public void onRename(String newId) {
		this.setValue(newId);
	}

	@Override
	public String getIdentifier() {
		return id;
	}
	@Override
	public void onShow() {
		// Restores the value from tooltip, which loadViewAttributes set to the value as first
		// loaded, and writes it back to key 201.
		value = tooltip;
		this.getAttributes().put(201, tooltip);
		this.requestRedraw();
	}

	public String getCustomFormat() {
		return customFormat;
	}

	@Override
	public String getTypeName() {
		return "date";
	}
	/**
	 * A touch-up only records clickState. The delete or dialog action runs here, when the scroll
	 * check happens. clickState is then reset, so the action runs once per touch.
	 */
	@Override
	public boolean isScrollable() {
		// Clearing pendingUpdate returns the overlay to its normal image on the next draw.
		pendingUpdate = false;
		if(clickState == ClickState.DELETE){
			setValue("");
		}else if(clickState==ClickState.ONCLICK){
			openDialog();
			requestRedraw();
		}
		clickState = ClickState.NOCLICK;
		// The view never reports itself as scrollable; the call is used only to run the pending
		// action.
		return false;
	}
	@Override
	public void onUnload() {
		super.onUnload();
	}
}
