/*
 * Draws a single run of text as a link and opens its href when a press completes. initAttributes
 * reads the text, charset, and disabled and busy state, and sets flag bit 1 when an href exists.
 * initFromConfig and initWithParent add colors, gap, font size and fixed sizes from style rules
 * and attributes. onLayout measures the text and computeOffset derives the height, while onDraw
 * settles the underline bit, builds the text style and draws. A press runs through touch down,
 * then touch up inside the view, then isScrollable, which opens the link.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.TextOptions;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.view.browser.BrowserHelper;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.NumberUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.HashMap;

public class LinkView extends HtmlView2
{
	/**
	 * The displayed text; initAttributes sets it from attribute 201 and setUrl5 replaces it.
	 */
	public String url7;
	public int visitState;
	public boolean isActive;
	/**
	 * Bit 1 is the underline bit toggled in onDraw; initAttributes starts from 8.
	 */
	private short fontFlags;
	public boolean selected=false;
	private int color=StringResources.defaultColor;
	/**
	 * -1 means no explicit size from attribute 205; any other value replaces the inherited font
	 * size in buildTextStyle.
	 */
	private int tabIndex=-1;
	private int width;
	/**
	 * A nonzero value from attribute 206, used by resolveSize in place of inherited style colors.
	 */
	private int fixedSize;
	private int spacing2;
	private int fontSize;
	private int fontStyle;
	/**
	 * Cached by computeOffset on its first positive result and reused after that.
	 */
	private int extraOffset=0;
	/**
	 * Holds the wrapped lines from measureHeight and drawText; setUrl5 clears it when the text
	 * changes.
	 */
	public TextOptions drawCache=new TextOptions();
	public LinkView(HtmlNode pNode5) {
		super(pNode5);
		this.offset=new Size(-1,-1);
		initFromConfig();
		initAttributes(0, -1);
		this.menuPos=new Rect2();
	}
	
	/**
     * Opens the href of this link.
     */
	private void openLink()
    {
        // The href (216) is normalized first, and a debounced pop-menu request ends here.
        // Otherwise the target (234), name (287) and value (357) build the link item, which is
        // opened when it has a name and reported with an info alert when it does not.
        HtmlPage2 page=this.getPage();
        AttrMap attributes=this.getAttributes();
        String href=attributes.getString(216, "");
        href=normalizeUrl(href);
        
        if (handleDebouncedPopMenu(href)){
        	return;
        }
        
        String target=attributes.getString(234, "");
        String name=attributes.getString(287, "");
        String value=attributes.getString(357, "");
        
        String actualTarget=AppUtil.resolveTarget(target);
        AttrItem attrItem=createLinkWithDefaults(href, value, name, AppUtil.parseTarget(actualTarget));
        attrItem.mimeType=this.charset;
        if ((attrItem==null)||(attrItem.name==null)||(attrItem.name.length()<=0)){
        	AppUtil.showAlert(AlertType.ALERT_INFO, StringResources.getString("EXMOBI_RES_MSG_TIP", GaeaManager.getAppContext()), StringResources.getString("EXMOBI_RES_MSG_LINKFILENOTEXIST", GaeaManager.getAppContext()), "", null, 0,GaeaManager.getAppContext());
        } else {
        	page.openLink(attrItem, this, false,GaeaManager.getAppContext());
        }
        this.requestRedraw();
    }
	@Override
	public int getStyleValue(int type, int defValue)
	{
		int result=super.getStyleValue(type, defValue);

		return result;
	}
	
	/**
	 * Type 1 asks for the measured height; every other type gets the measured width.
	 */
	@Override
	public int getDefaultStyle(int type, Context pCtx)
	{
		return type==1 ? this.contentHeight : this.contentWidth;
	}
	
	/**
	 * Only element types 37, 45, 44 and 119 read a style rule here, keyed by type, app and tag id
	 * (attribute 203), and type 119 uses the rule for type 45. Each value keeps its default when
	 * no rule exists.
	 */
	private void initFromConfig() {
		HtmlPage2 page=this.getPage();
		int tagName=StyleManager.getInstance().getElementType(this);
		if (tagName==37 ||
			tagName==45 ||
			tagName==44  ||
			tagName==119) {
			String tagId=this.getAttributes().getString(203, "");
			 ViewStyle style=StyleManager.getInstance().findStyleRule(tagName, page.appId, tagId);
			 if (tagName==119) {
				 style=StyleManager.getInstance().findStyleRule(45, page.appId, tagId);
			 }
			 if (style!=null) {
				this.width=style.sheet.getFocusColor(ColorDefaults.focusColor, false);
				this.spacing2=style.sheet.getGap(0);
				this.color=style.sheet.getColor(StringResources.defaultColor, false);	
				this.fontSize=style.sheet.getFontSizeValue(AppUtil.scaleSize(1.0, this.isScaled()), isScaled());
				this.fontStyle=style.sheet.getFontStyle(8);
			 }
		}
	}
	
	
	/**
	 * A fixedSize wins. Otherwise the method takes the first nonzero style color found walking up
	 * the parents, falls back to this.color, and lets this view's sheet override the result. The
	 * value is passed to drawText in onDraw.
	 */
	private int resolveSize() {
		int size=0;
		if (this.fixedSize==0) 
		{
			HtmlView2 parent=this.getParent();
			int tmpColor=0;
			while(parent!=null) {
				tmpColor=parent.styleSheet.getColor(0, false);
				if (tmpColor!=0) {break;}
				parent=parent.getParent();
			}
			if (tmpColor==0) {
				tmpColor=this.color;
			}
			
			int smSize=this.styleSheet.getColor(tmpColor, false);
			size=smSize;
		} else {
			size=this.fixedSize;
		}
		return size;
	}
	
	/*
	 * 取字号及样式属性
	 */
	private TextStyle buildTextStyle() 
	{
		// Style bits merge the sheet's font style, fontFlags (including the underline bit) and
		// font weight.
		int tStyle=this.styleSheet.getFontStyle(this.fontStyle)|this.fontFlags|this.styleSheet.getFontWeight(0);
		int h;
		TextStyle p1=null;
		// Without an explicit size, the font size comes from the nearest ancestor that gives one,
		// or else from fontSize, and this view's sheet may override it. Only the text-decoration
		// value "strike" turns strikethrough on; any other value resets it to false on the
		// returned style.
		if(this.tabIndex==-1)
		{
			h=-1;
			HtmlView2 parent=this.getParent();
			while(parent!=null) 
			{
				h=parent.styleSheet.getFontSizeValue(h,this.isScaled());
				if(h!=-1)
				{
					break;
				}
				parent=parent.getParent();
			}
			if(h==-1)
			{
				h=this.fontSize;
			}
			int smFontSize =this.styleSheet.getFontSizeValue(h,this.isScaled());
			p1=StringResources.styleCache.get(tStyle, smFontSize);
			String txtDec=this.styleSheet.getProperty("text-decoration");
			p1.strikethrough=false;
			if(txtDec!=null&&txtDec.length()>0)
			{
				if(txtDec.equalsIgnoreCase("strike"))
				{
					p1.strikethrough=true;
				}
			}
		}
		else
		{
			// tabIndex serves as the font size here, and strikethrough is left untouched.
			p1=StringResources.styleCache.get(tStyle, this.tabIndex);
		}
		return p1;
	}
	
	/**
	 * Walks up until an ancestor of type 3, 14, 15 or 1. It returns 1 if any type-44 ancestor
	 * passed on the way has a nonzero text decoration, and -1 otherwise.
	 */
	private int findUnderlineFlag() {
		int textFlag=-1;
		HtmlView2 parent=this.getParent();
		while(parent!=null) 
		{
			int nType=parent.getType();
			if(nType==3 ||
				nType==14 ||
				nType==15||
				nType==1) 
			{
				break;
			}
			if(nType==44)
			{
				int p1 = parent.styleSheet.getTextDecoration(this.fontFlags);
				if(p1!=0)
				{
					textFlag=1;
				}
			}
			parent=parent.getParent();
		}
		return textFlag;
	}
	
	/**
	 * The width is the measured text plus one per character when style flag 0x20 is set, capped at
	 * widthLimit. For example, 120 measured with 10 characters and 0x20 set gives 130, which is
	 * capped to 100 when widthLimit is 100. The height comes from computeOffset with that width.
	 */
	@Override
	public void onLayout(int widthLimit,int defaultHeight,int availableHeight,int preferredWidth,Context pCtx) 
	{
		Painter g=GaeaManager.getDrawer();
		TextStyle p=this.buildTextStyle();
		this.contentWidth=g.measureWidth(p,this.url7);
		if((p.flags&0x20)!=0)
		{
			this.contentWidth+=this.url7.length()*1;
		}
		if(widthLimit<this.contentWidth)
		{
			this.contentWidth=widthLimit;
		}
		this.contentHeight=this.computeOffset(this.contentWidth,preferredWidth);
	}
	
	@Override
	public void onDraw(Painter g,Rect2 rect,Context pCtx,Callback pCb)
	{
		Rect2 ts=rect;
		this.menuPos.set(ts);
		// Decoration 0 clears the underline bit, 1 sets it, and -1 inherits underline from a
		// type-44 ancestor through findUnderlineFlag; other values leave fontFlags alone. The
		// style is built after this so the bit takes effect.
		int textFlag = this.styleSheet.getTextDecoration(this.fontFlags);
		switch(textFlag)
		{
			case 0:
			{
				//Normal
				this.fontFlags &=~1;
				this.visitState=0;
				break;
			}
			case 1:
			{
				//underline
				this.fontFlags =(short)(this.fontFlags|textFlag);
				break;
			}
			case -1:
			{
				this.visitState=0;
				int flag = findUnderlineFlag();
				if(flag!=-1)
				{
					this.fontFlags =(short)(this.fontFlags|flag);									
				}
				break;
			}
			default:
			{
				break;
			}
		}
		TextStyle p=this.buildTextStyle();
		int width=resolveSize();
		// A focused type-44 link that needs repainting draws with the focus value from the style
		// instead.
		if(this.getType()==44&&this.needsRepaint()&&this.focused)
		{
			width=this.width;
		}
		if(this.focused&&this.needsRepaint()&&(this.flags&1)!=0)
		{
		    g.drawText(this.url7, width, ts, this.spacing2,50, p, extraOffset,drawCache);
		}
		else
		{
		    g.drawText(this.url7, width, ts, this.spacing2,50, p, extraOffset, drawCache);
		}
	}
	
	@Override
	public void initWithParent(HtmlView2 parent, Context pCtx) 
	{
		super.initWithParent(parent, pCtx);
		// The focus value from this view's sheet overrides the one taken in initFromConfig.
		this.width=this.styleSheet.getFocusColor(this.width, false);
		
		AttrMap attributes=this.getAttributes();
		// Attribute 205 is parsed as a scaled size, with -1 as the default passed to parseSize.
		String tabIndex=attributes.getString(205, "");
		int smTabIndex = NumberUtil.parseSize(tabIndex, -1, isScaled());
		if(smTabIndex==-1)
		{
			this.tabIndex=-1;
		}
		else
		{
			this.tabIndex=smTabIndex;
		}
		// Attribute 206 is parsed with parseColor, and a result of 0 leaves fixedSize unset.
		String fontSize=attributes.getString(206, "");
		int smFontSize = NumberUtil.parseColor(fontSize, 0, true);
		if(smFontSize!=0)
		{
			
			this.fixedSize=smFontSize;
		}
		else
		{
			this.fixedSize=0;
		}
		this.spacing2=this.styleSheet.getGap(this.spacing2);
	}
	
    /**
     * Resets the per-link state from attributes and registers soft keys. The charset comes from
     * attribute 803, then the page charset, then "gb2312". Bit 1 of flags marks that an href
     * exists and is checked in onDraw.
     */
    public void initAttributes(int itemIndex, int resid)
    {
    	this.tabIndex=-1;
    	this.fontFlags = 8;
    	this.visitState=0;
        // Type 44 starts underlined.
        if(this.getType()==44)
        {
        	this.fontFlags|=1;
        }
        AttrMap attributes = getAttributes();
        this.value=attributes.getString(201, "");
        this.name=attributes.getString(200, "");
        this.charset=attributes.getString(803, "");
        if(this.charset.length()<=0)
        {
        	if(getPage().charset.length() > 0)
        	{
        		this.charset = getPage().charset;
        	}
        	else
        	{
        		this.charset="gb2312";
        	}
        }
        String href = attributes.getString(216, "");
        if(href!=null && href.length()>0){
            flags|=1;
        }
        
        this.url7 = this.value;
        this.disabled = attributes.getBoolean(222, false);
        this.busy=attributes.getBoolean(215, false);
        registerSoftKeys();
    }
    
	/**
	 * Any key opens the link and consumes the event.
	 */
	@Override
    public boolean onKeyPressed(int keycode,Context pCtx)
    {
    	//Open this link on keypress
    	this.openLink();
    	return true;
    }
    
    /**
     * Clears the cached lines so the new text is wrapped again.
     */
    public void setUrl5(String url)
    {
        this.url7=url;
        if(this.drawCache!=null)
        {
        	this.drawCache.lines.clear();
        	this.drawCache.lineCount=0;
        }
    }
    
    /**
     * h is the available width and w the preferred width. When w exceeds the sheet font size, the
     * difference is cached in extraOffset and passed as the offset to measureHeight; for w = 40
     * and a font size of 16 this is 24. Otherwise the width is capped by the sheet max width when
     * that is positive, and the text height is measured with no offset.
     */
    public int computeOffset(int h,int w) 
    {
    	//计算偏移量
    	int offset=0;
    	
    	TextStyle p=this.buildTextStyle();    	
    	if(this.extraOffset>0)
    	{
    		offset=this.extraOffset;
    	}
    	else
    	{
	    	int l=this.styleSheet.getFontSizeValue(this.fontSize, this.isScaled());
	        if(w>l)
	        {
	        	this.extraOffset=offset=w-l;	        	
	        }
    	}
    	if(offset>0)
    	{
    		offset=GaeaManager.getDrawer().measureHeight(p,this.url7,h,offset,drawCache);
    	}
    	else
    	{
    		int smMaxWidth =this.styleSheet.getMaxWidth(AppConfig2.getInstance().getScreenWidth(), -1);
		    if(h>=smMaxWidth && smMaxWidth>0)
		    {
		    	offset=smMaxWidth;
		    }
		    else
		    {
		    	offset=h;
		    }
            if(smMaxWidth<=0)
            {
            	smMaxWidth=AppConfig2.getInstance().getScreenWidth();
            }
            
            offset=GaeaManager.getDrawer().measureHeight(p,this.url7,offset,0,drawCache);
    	}
    	
    	return offset;
    }
    
    public String getUrl() 
    {
        return this.url7;
    }
    
    @Override
    public void requestRefresh()
    {
    	this.styleSheet.getTextDecoration(this.fontFlags);
    }
    
	@Override
	public boolean onEvent(TapEvent e){
    	// A tap ends the pending press before the base handling runs.
    	this.pendingUpdate = false;
    	return super.onEvent(e);
    }
    
	@Override
	public boolean onEvent(TouchDownEvent e){
    	// Without an href the touch is not consumed, so text with no link never starts a press.
    	String href = this.getAttributes().getString(216, "");
    	if ((href == null) || (href.length() <= 0)) {
    		return false;
    	} else {
    		this.pendingUpdate = true;
    		this.requestFocus(true);
    		this.onPressDown();
    		e.pressTask.downView=this;
    		return true;
    	}
    }
	
	@Override
    public boolean onEvent(TouchUpEvent e){
    	// Only a release inside the view, outside any scrolling parent and after a press claims
    	// the event; it records the screen position and the view's size in menuRect. A release
    	// outside the view or inside a scrolling parent drops the pending press.
    	boolean canDispatch=false;
    	if(!this.hasScrollParent() && !this.isOutsideMenu(e.x,e.y))
    	{
    		if(this.pendingUpdate) 
    		{
	        	this.menuRect.x=e.screenX;
	        	this.menuRect.y=e.screenY;
	        	this.menuRect.width=this.menuPos.width;
	        	this.menuRect.height=this.menuPos.height;
	        	e.pressTask.upView=this;
	            this.requestRedraw();
		        canDispatch=true;
    		}
    	}
    	else
    	{
    		this.pendingUpdate=false;
    	}
    	if(canDispatch)
    	{
    		return true;
    	}
		return false;
    }
    
    @Override
    public void onScrollChanged(int inOffset)
    {
    	
    }
    
    /**
     * Clears BrowserHelper's active link when it points at this view and the view is active.
     */
    @Override
    public void release(){
        if(isActive){
            BrowserHelper bh=BrowserHelper.getInstance();
            if(bh.activeLink==this){
                bh.activeLink=null;
            }
        }
    }
    
    /**
     * Opens the href with no source view, using the page context as an Activity; disabled links do
     * nothing.
     */
    public void preload() 
    {
    	if(!this.disabled)
    	{
    		HtmlPage2 page=this.getPage();
    		AttrMap attributes=this.getAttributes();
    		String href=attributes.getString(216, "");
    		href=this.normalizeUrl(href);
    		if(href!=null)
    		{
    			String target=attributes.getString(234, "");
    			String actualTarget=AppUtil.resolveTarget(target);
    	    	AttrItem attrItem=this.createLinkWithDefaults(href, "", "", AppUtil.parseTarget(actualTarget));
    	    	if(attrItem!=null)
    	    	{
    	    		attrItem.mimeType=this.charset;
    	    		page.openLink(attrItem, null, false,(Activity) page.context);
    	    	}
    		}
    	}
    }

	/**
	 * Opens the link and returns false on every call, even without a pending press.
	 */
	@Override
	public boolean isScrollable() {
		this.pendingUpdate=false;
		this.onPressUp();
		this.openLink();
		return false;
	}

	/**
	 * Runs only when locationEnabled is off. For a type-45 view inside a type-44 parent, it copies
	 * this view's CSS width and align into the parent whenever they differ, treating missing
	 * values as empty. An empty child width therefore overwrites a parent width of "100px".
	 */
	@Override
	public void onUnload() {
		if(!AppConfig2.getInstance().locationEnabled)
		{
			int type=parent.getType();
			// copy this view's width and alignment to the parent's style
			if(this.getType()==45&&type==44)
			{
				HashMap<String, String> thisCss = this.styleSheet.getCssMap();
				HashMap<String, String> parCss = this.parent.styleSheet.getCssMap();
				if(thisCss==null||parCss==null)
					return;
				String parW = parCss.get("width");
				String thisW = thisCss.get("width");
				String parAlign = parCss.get("align");
				String thisAlign = thisCss.get("align");
				parW = parW==null ? "" : parW;
				thisW = thisW==null ? "" : thisW;
				parAlign = parAlign==null ? "" : parAlign;
				thisAlign = thisAlign==null ? "" : thisAlign;
				if(parW.length()<=0&&thisW.length()>0)
				{
					parCss.put("width", thisW);
				}
				else
				{
					if(!parW.equalsIgnoreCase(thisW))
					{
						parCss.put("width", thisW);
					}
				}
				if(!parAlign.equalsIgnoreCase(thisAlign))
				{
					parCss.put("align", thisAlign);
				}
			}
		}
		
	}
}
