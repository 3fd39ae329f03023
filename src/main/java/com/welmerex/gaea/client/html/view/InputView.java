/*
 * Implements a form text input drawn by the view itself. It reads its value, name, length limit,
 * width, icons and send/clear/submit links from the node's attribute map, and mirrors most setters
 * back into that map. Construction loads the style-rule defaults, initWithParent reads the
 * remaining attributes, and onLayout and onDraw size and paint a framed box with optional left and
 * right icons and the text or label. A touch-up on the left icon opens the send link, one on the
 * right icon opens the clear link, and one elsewhere in the box hands an InputInfo to
 * GaeaManager.showScreen for native editing. A committed text event stores the trimmed value and,
 * when it changed and linkUrl is set, posts a LinkTask.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.app.DownloadManager;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.ColorDefaults;
import com.welmerex.gaea.client.config.FormField;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.database.Database;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.ChangeEvent;
import com.welmerex.gaea.client.core.event.ClickMessage;
import com.welmerex.gaea.client.core.event.InputInfo;
import com.welmerex.gaea.client.core.event.LayoutRequest;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.TextEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.style.StyleAttributes;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.NumberUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

/**
 * 输入组件，hidden隐藏的
 * 
 */
public class InputView extends HtmlView2 implements FormField {
    /**
     * Attribute 227, exposed through getPrefix and setPrefix.
     */
    private String prefix;
    /**
     * Attribute 228, returned by getIdentifier.
     */
    private String sport7;
    /**
     * Attribute 204, returned by getPlaceholder.
     */
    private String visibility;

    public InputView(HtmlNode someNode) {
        super(someNode);
        flags |= 1;
        preferredSize = new Size(-1, -1);
        rightIconPath = "";
        rightIconRect = new Rect2();
        leftIconRect = new Rect2();
        menuPos = new Rect2();
        contentRect = new Rect2();
        scaledFontSize = AppUtil.dp(1);
        leftIconPath = "";
        rightIconPath = "";
        textAlignSpec = 0;
        // The padding object must exist before initDefaults, which overwrites its fields from the
        // matching style rule.
        padding = new Padding(12, 8, 12, 8);
        scrollY = AppUtil.dp(4);
        multiline = false;
        editing = false;
        // Style defaults come first, then onInit, then the attribute values, so the
        // attribute-based fields win.
        initDefaults();
        onInit();
        loadViewAttributes();
        
    }
    
    /**
     * value and tooltip both start from attribute 201. tooltip keeps this copy so onShow can
     * restore it. The name default here is "hidden", but initWithParent later rereads attribute
     * 200 with an empty default.
     */
    private void loadViewAttributes() {
        AttrMap attrMap = getAttributes();
        // 初始创建填充了数据的组件时，特殊处理一下
        value = attrMap.getString(201, "");
        tooltip = value;
        name = attrMap.getString(200, "hidden");
        prefix = attrMap.getString(227, "");
        sport7 = attrMap.getString(228, "");
        visibility = attrMap.getString(204, "hidden");
    }
    
    @Override
    public String getHint() {

        return getText();
    }

    /**
     * Index 0 returns rowIndex and index 1 returns spacing, both computed in onLayout. Any other
     * index gives 0, so the values are only meaningful after a layout pass.
     */
    @Override
    public int getDefaultStyle(int i, Context context) {
        switch(i)
        {
        case 0:
            {
                return rowIndex;
            }
        case 1:
            {
                return spacing;
            }
        default:
            {
                return 0;
            }
        }
    }

    /**
     * Sets value and attribute 201 with no length cut and no redraw. onRename relies on it.
     */
    public void setText5(String text) {
        value = text;
        getAttributes().put(201, value);
    }

    /**
     * Adds name=value from attributes 200 and 201 to the sender when the name is non-blank. When
     * attribute 222 is true it adds nothing. It returns true in every case.
     */
    @Override
    public boolean canHandleEvent(final ChannelSender someCtx) {
        AttrMap attrMap = getAttributes();
        if (attrMap.getBoolean(222, false)) {// 组件被禁用，不触发任何事件
            return true;
        }
        String keyname = attrMap.getString(200, "");
        String keyvalue = attrMap.getString(201, "");
        if (keyname.trim().length() > 0) {
            someCtx.addParameter(keyname, keyvalue);
        }
        return true;
    }

    public String getText() {
        return value;
    }

    public void setPrefix(String datamodel) {
        this.prefix = datamodel;
        getAttributes().put(227, prefix);
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    public void onRename(String keyvalue) {
        setText5(keyvalue);
    }

    @Override
    public String getIdentifier() {
        return sport7;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Replaces any edited value with tooltip and writes it back to attribute 201.
     */
    @Override
    public void onShow() {
        value = tooltip;
        getAttributes().put(201, value);
    }
    
    /**
     * return input标签的hint属性
     */
    @Override
    public String getPlaceholder() {
        return visibility;
    }

  

    //props
    public boolean bindPage;
    private String identifier;
    private String inputType;
    private String submitUrl;
    private short submitType;
    public String submitValue;
    public String linkUrl;
    public String targetName = "_blank";
    private String leftIconPath;
    private String sendUrl;
    private short sendCode;
    
    private String rightIconPath;
    private String clearUrl;
    private short clearCode;
    
    private String hint;   
    
    private int maxLength;
    /**
     * Works as the text length limit. initWithParent sets it to 10000 when the attribute is
     * missing or not positive, and setValue, setCursorPos and openInput cut or cap text with it.
     */
    private int cursorPos;
    private String  defaultText;
    private boolean multiline;
    /**
     * Holds the parsed width attribute. -9999 marks a percentage width that openInput resolves on
     * first use.
     */
    private int widthValue = 0;


    //ui props
    private  int borderColor;
    private  int borderColorSpec;
    private  int focusBorderColor;
    private  int focusBorderColorSpec;

    /**
     * Holds the background color, as read from the style's background color, and drawFrame uses it
     * as the box fill.
     */
    private int textColor;
    private int disabledBorderColor; 
    private int disabledBackground;  
    private int disabledTextColor;
    private int fontSize;
    private int textAlignValue;
    private int textAlignSpec;
    
    // background-image
    private String backgroundImage;
    private  Drawable backgroundDrawable;
	
    private Rect2 rightIconRect;
    private Rect2 leftIconRect;

    private boolean editing; 
    private int selectedIndex = 0;




    //methods
    public String getLeftIconPath()
    {
        // Returns the raw attribute, not the normalized leftIconPath used for loading and drawing.
        return getAttributes().getString(199, "");
    }
    public String getRightIconPath()
    {
        return getAttributes().getString(277, "");
    }


    /*** Gets the URL linked to the left image. */
    public String getSendUrl()
    {
        return getAttributes().getString(289, "");
    }

    public String getSendCode()
    {
        return getAttributes().getString(290, "");
    }
    public String getClearUrl()
    {
        return getAttributes().getString(282, "");
    }

    public String getClearCode()
    {
        return getAttributes().getString(283, "");
    }



    public String getLabel()
    {
        return label;
    }

    public void setLabel(String value)
    {
        // null becomes "" because drawContent calls label.length().
        if (value == null)
        {
            value = "";
        }
        label = value;
        getAttributes().put(198, value);
        requestRedraw();
    }



    public String getWidthText()
    {
        return String.valueOf(contentWidth);
    }


    public String getInputType()
    {
        return inputType;
    }

    public String getFieldTypeName()
    {
        return inputType;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String getFieldValue()
    {
        return getValue();
    }

    public String getTooltip()
    {
        return tooltip;
    }

    /**
     * Writes attribute 201, the same key as value, but leaves the value field alone until onShow
     * copies tooltip back.
     */
    public void setTooltip(String newTooltip)
    {
        this.tooltip = newTooltip;
        getAttributes().put(201, this.tooltip);
    }

    public int getCursorPos()
    {
    	 return  cursorPos;         
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * Stores the index as a string in attribute 205, then requests both a layout and a repaint.
     */
    public void setSelectedIndex(int index)
    {
        this.selectedIndex = index;
        getAttributes().put(205, String.valueOf(this.selectedIndex));
        LayoutRequest request = new LayoutRequest();
        request.needLayout = true;
        request.needRepaint = true;
        refreshView(request);
    }
    
    /**
     * A pos of 0 or less is ignored. A pos inside the current text cuts value: "abcdef" with pos 3
     * becomes "abc", and attributes 201 and 319 are updated. Otherwise only the limit is stored. A
     * doCheck of true skips the redraw.
     */
    public void setCursorPos(int pos, boolean doCheck)
    {
        // check required length
        if(!(pos > 0))
        {
            // invalid length
            return;
        }

        // check what the length should be
        if(pos > 0 && pos < value.length())
        {
            int length = pos;
            cursorPos = length;
            value = value.substring(0, cursorPos);
            AttrMap attrs = getAttributes();
            attrs.put(201, value);
            attrs.put(319, cursorPos);
        }
        else
        {
            // set length to whatever was requested
            cursorPos = pos;
            
            AttrMap attrs = getAttributes();
            attrs.put(319, cursorPos);
        }
        
        // check if we need to redraw
        if(!doCheck)
        {
            // redraw required
            requestRedraw();
        }
    }
    

    @Override
    public void onAttached()
    {
    	// The view opens the editor only if the keyboard is not shown or the view is not focused. It
    	// also requires that the style does not report display 1 or visibility 2.
    	if ((!getPage().keyboardShown) || (!focused))
        {
            // Clears focus from the previously active view before this one can take it.
            if(getPage().activeView != null)
            {
                getPage().activeView.requestFocus(false);
            }

            // contentStyle is first set in onLayout, so the editor cannot open before the view has
            // been laid out.
            if (contentStyle!=null && styleSheet.getDisplay(0) != 1 && styleSheet.getVisibility(1) != 2)
            {
                super.onAttached();
                scrollIntoView();
                requestFocus(true);
                openInput(); 
            }
        }
    }


    public void onReset()
    {
    }

    public void onInit()
    {
    }

    @Override
    public void initWithParent(HtmlView2 parent, Context context)
    {
    	
        super.initWithParent(parent, context);
        AttrMap attrs = getAttributes();
        submitUrl = attrs.getString(783, "");
        // The raw attribute is replaced by its normalized form. submit normalizes it again before
        // use.
        submitUrl = normalizeUrl(submitUrl);
        hint = attrs.getString(782, "");
        submitType = AppUtil.toCode(attrs.getString(784, ""));
        submitValue = attrs.getString(785, "");
        name = attrs.getString(200, "");
        String bp = attrs.getString(771, "false");
        bindPage = !(bp.equalsIgnoreCase("false"));
        if(bindPage)
        {
            getPage().focusView = this;
        }
        
        identifier = attrs.getString(228, "");
        linkUrl = attrs.getString(220, "").trim();
        cursorPos = attrs.getInt(319, cursorPos);
        hidden = attrs.getBoolean(767, false);
        String widthstr = attrs.getString(727, "");
        // Percentage widths can't be resolved before the parent has bounds, so the sentinel defers
        // them to openInput.
        if (widthstr.contains("%"))
        {
            // percentage width, resolved when the input opens
            widthValue = -9999;
        }
        else
        {
            widthValue = StyleAttributes.parseDimensionWithLimit(widthstr, 0, 0, false);
        }
        
        // A missing or non-positive limit becomes 10000, which leaves ordinary text uncut.
        if(cursorPos <=0 )
        {
            cursorPos = 10000;
        }
        value = attrs.getString(201, "").trim();
        // Example: limit 5 and attribute "hello world" give value "hello", and the shortened text
        // is written back to 201.
        if(cursorPos > 0 && cursorPos < value.length())
        {
            value = value.substring(0, cursorPos);
            attrs.put(201, value);
        }
       
        tooltip = value;
        inputType = attrs.getString(204, "");
        busy = attrs.getBoolean(215, false);
        disabled = attrs.getBoolean(222, false);
        String targetdata = attrs.getString(660, "");
        // "savefile" in any letter case registers this view as the DownloadManager's save target.
        if(targetdata.equalsIgnoreCase("savefile"))
        {
            DownloadManager.getInstance((Database) null).saveTarget = this;
        }
        
        leftIconPath = attrs.getString(199, "");
        leftIconPath = normalizeUrl(leftIconPath);
        
        rightIconPath = attrs.getString(277, "");
        rightIconPath = normalizeUrl(rightIconPath);
        
       sendUrl = attrs.getString(289, "");
       // setSendUrl stores the raw text in attribute 289 and the normalized URL in sendUrl, which
       // replaces the value assigned just above.
       setSendUrl(sendUrl);
       clearUrl = attrs.getString(282, "");
       setClearUrl(clearUrl);
       
       // The codes go through toCode and fromCode, so attributes 290 and 283 end up holding the
       // converted string form.
       setSendCode(attrs.getString(290, ""));
       setClearCode(attrs.getString(283, ""));
        
        label = attrs.getString(198, "");
        // A non-zero attribute 197 overrides contentWidth. resolveStyle repeats this after style
        // resolution.
        int width = attrs.getIntOrDefault(197, 0, true);
        if (width != 0)
        {
            contentWidth = width;
        }
        
         String maxlengthstring= attrs.getString(196, "");
         defaultText = attrs.getString(606, "");
         // maxLength comes from the length text and defaultText. openInput uses it as the input
         // type for rules other than email, english, num and tel.
         maxLength = AppUtil.parseLength(maxlengthstring, defaultText);
        
        multiline = attrs.getBoolean(194, false);
        if (cursorPos > 0 && value.length() > cursorPos)
        {
            value = value.substring(0, cursorPos);
        }
        
        loadPadding();
        // readAttributes sets validationRules, which openInput compares with no null check, so it
        // must run before the editor can open.
        readAttributes();
    }




    /**
     * Dismisses the page's current screen, works out the editor rectangle from contentRect and
     * menuPos, and picks the input type: 4096 for "email" or "english", 3 for "num" or "tel", and
     * maxLength otherwise, ignoring case in each rule. It then shows the native editor and sets
     * editing, which stops drawContent painting the text underneath.
     */
    private void openInput()
    {
    	boolean isPassword;   
      
      GaeaManager.getInstance().dismissPage(getPage()); 
   
        // The sentinel is resolved against the height of the content bounds. Once replaced, later
        // openings reuse the stored width.
        if(widthValue ==-9999 )
        {
            // need to actually calculate the width
            String widthStr = getAttributes().getString(727, "");
            Size parentSize = new Size();
            getContentBounds(parentSize, new Size());
            
            widthValue = StyleAttributes.parseDimensionWithLimit(widthStr, parentSize.height, 0, true);
        }
        inputWidth = widthValue;
        int h1 = contentRect.width;
        // The editor box is the content's x and width, starts scaled(3) above the frame's top, and
        // is scaled(1) taller than the frame.
        int h2 = menuPos.height + AppUtil.scaled(1);       
        int w1 = contentRect.x;
        int y1 = menuPos.y - AppUtil.scaled(3);
        Rect2 displayRect = new Rect2(w1,y1,h1,h2);
        isPassword = inputType.equals("password");
        InputInfo inputInfo = new InputInfo();
        inputInfo.hint = hint;
        inputInfo.text = value;
        inputInfo.bounds.set(displayRect);
        inputInfo.singleLine = true;
        if(validationRules.equalsIgnoreCase("email") || validationRules.equalsIgnoreCase("english"))
        {
            inputInfo.inputType = 4096;
        }
        else if(!(validationRules.equalsIgnoreCase("num") || validationRules.equalsIgnoreCase("tel")))
        {
            inputInfo.inputType = maxLength;
        }
        else
        {
            inputInfo.inputType = 3;
        }
        inputInfo.password = isPassword;
        inputInfo.textColor = tempX;
        inputInfo.textStyle = contentStyle;
        // The length limit (cursorPos) is passed on as is. It is 10000 when no limit was set.
        inputInfo.maxLength = cursorPos;
        GaeaManager.getInstance().showScreen(this, inputInfo, getPage());
        editing = true;
        requestRedraw();        
    
    }



    @Override
    public  int getTypeCode()
    {
        return 101;
    }

    @Override
    public String getTypeName()
    {
    	
    	// Only "password" is reported as such. Every other input type is reported as "text".
    	return inputType.equals("password") ? "password" : "text";     	

    }

  

    /**
     * Attribute 215 exists only while busy and is removed otherwise. A redraw is requested only
     * when the view is visible.
     */
    public void setBusy(boolean isBusy)
    {
    	
    	busy = isBusy;
        if(busy)
        {
            getAttributes().put(215, String.valueOf(busy));
        }
        else
        {
            getAttributes().remove(215);
        }
        if(visible)
        {
            requestRedraw();
        }
    
    }

    @Override
    public  boolean isBusy()
    {
    	    	
    	return busy;
    
    }

    /**
     * Attribute 222 exists only while disabled, so canHandleEvent's getBoolean(222, false) sees
     * the default after the removal.
     */
    @Override
    public void setDisabled(boolean isDisabled)
    {
        disabled = isDisabled;
        if(disabled)
        {
            getAttributes().put(222, String.valueOf(disabled));
        }
        else
        {
            getAttributes().remove(222);
        }
        if(visible)
        {
            requestRedraw();
        }
    }

    @Override
    public boolean isDisabled()
    {
        return disabled;
    }


    public void setValue(String newValue)
    {
        
        // A null value is ignored. A longer value is cut to cursorPos, so with a limit of 4,
        // "abcdef" becomes "abcd". The cut text is stored, sent to the editor and redrawn.
        if(newValue != null)
        {
            String newval = newValue;
            if(cursorPos < newval.length())
            {
                newval = newval.substring(0, cursorPos);
            }
            value = newval;
            AttrMap attrs = getAttributes();
            attrs.put(201, value);
            sendInputValue(newval);
            requestRedraw();
        }    

    }

    /**
     * Pushes the text into the native editor only while this view is focused and editing, and does
     * nothing otherwise.
     */
    public void sendInputValue(String inputVal)
    {
    	if(focused && editing)
        {
            InputInfo info = new InputInfo();
            
            info.text = inputVal;
            info.singleLine = true;
            GaeaManager.getInstance().applyAction(info, getPage());
        }
    	
    }




    /**
     * The font size resolves from the style sheet, with the previous fontSize as the default.
     * spacing is the measured text size plus left and right padding. getDefaultStyle returns
     * rowIndex and spacing, and layoutInner uses spacing to center the icons.
     */
    @Override
    public void onLayout(int width, int height, int maxWidth, int maxHeight, Context g)
    {
        fontSize = styleSheet.getFontSizeValue(fontSize, isScaled());
        contentStyle = new TextStyle(styleSheet.getFontStyleFlag() | styleSheet.getFontWeight(8), fontSize);
        rowIndex = AppUtil.getDefaultWidth();
        spacing = AppUtil.measureText(contentStyle) + padding.left + padding.right;
    }

    

    @Override
    public void onDraw(Painter painter, Rect2 rect, Context ctx, Callback noinputinfo)
    {
        // menuPos keeps the last drawn frame. The touch-up handler and openInput use it as the
        // view's position.
        menuPos.set(rect);
        // The style is resolved on the first draw and again after setMultiline clears loaded.
        if (!loaded)
        {
            resolveStyle();
            loaded = true;
        }
        // Layout has to come before drawing so the icon and content rectangles match this frame.
        layoutInner(menuPos);
       
        drawFrame(painter, menuPos, noinputinfo.useDefault);
        drawLeftIcon(painter);
        drawRightIcon(painter);
        drawContent(painter);

    }

    /**
     * Reloads the default style values and resolves them against the style sheet again.
     */
    @Override
    public void onUnload()
    {
        super.onUnload();
        initDefaults();
        resolveStyle();
    }
    
    /**
     * Sets built-in colors and sizes and then, when a style rule matches the element type, app id
     * and attribute 203, overrides padding, font size, colors, radius, alignment and border size.
     * The *Spec fields and tempY, scrollY and scaledFontSize hold these rule values for
     * resolveStyle. contentHeight holds the prompt color here.
     */
    private void initDefaults()
    {
    	// set the default colors
        this.borderColorSpec = StringResources.DEFAULT_BORDER_COLOR;
        this.focusBorderColorSpec = StringResources.DEFAULT_BORDER_COLOR;
        this.tempY = StringResources.DEFAULT_COLOR;
        this.textColor = StringResources.DEFAULT_TEXT_COLOR;
        this.disabledBorderColor = StringResources.DEFAULT_DISABLED_COLOR;
        this.disabledBackground = StringResources.DEFAULT_BACKGROUND_COLOR;
        this.disabledTextColor = StringResources.DEFAULT_DISABLED_COLOR;
        this.contentHeight = StringResources.DEFAULT_SIZE;
        
        // grab the styling from the CSS
        HtmlPage2 htmlpg = this.getPage();
        // getPage() is dereferenced for appId with no null check, so the page must already be set
        // when the constructor runs.
        int eType = StyleManager.getInstance().getElementType(this);
        String elemStyle = this.getAttributes().getString(203, "");
        
        
        ViewStyle style = StyleManager.getInstance().findStyleRule(eType, htmlpg.appId, elemStyle);
        if(style != null)
        {
            this.padding.left = style.attributes.getPaddingLeft(this.padding.left);
            this.padding.top = style.attributes.getPaddingTop(this.padding.top);
            this.padding.right = style.attributes.getPaddingRight(this.padding.right);
            this.padding.bottom = style.attributes.getPaddingBottom(this.padding.bottom);
            this.fontSize = style.attributes.getFontSizeValue(AppUtil.scale(1.0, isScaled()), isScaled());
            this.tempY = style.attributes.getColor(this.tempY, false);
            this.scrollY = style.attributes.getBorderRadius(this.scrollY);
            this.textAlignSpec = style.attributes.getTextAlign(this.textAlignSpec);
            this.borderColorSpec = style.attributes.getBorderColor(this.borderColorSpec, false);
            this.focusBorderColorSpec = style.attributes.getBorderColorFocus(this.focusBorderColorSpec, false);
            this.textColor = style.attributes.getBackgroundColor(this.textColor, true);
            this.contentHeight = style.attributes.getPromptColor(this.contentHeight, false);
            this.scaledFontSize = style.attributes.getBorderSize(this.scaledFontSize);
        }       
    }
    
    /**
     * Resolves each rule value against the view's own style sheet into the fields used for
     * drawing: tempX for text, scrollX for radius, baseFontSize for the border, and contentWidth
     * for the prompt color. An empty background image leaves the previous drawable in place. A
     * non-zero attribute 197 then overrides contentWidth.
     */
    private void resolveStyle()
    {
        textColor = styleSheet.getBackgroundColor(textColor, true);
        backgroundImage = styleSheet.getBackgroundImage("");
 	    backgroundImage = normalizeUrl(backgroundImage);
 	    if (backgroundImage!=null && backgroundImage.length() > 0) 
 	    {
 	    	backgroundDrawable = (GaeaManager.viewManager.load(backgroundImage, HtmlPage2.getContext()));
 	    }
         tempX = styleSheet.getColor(tempY, false);
         scrollX = styleSheet.getBorderRadius(scrollY);
         textAlignValue = styleSheet.getTextAlign(textAlignSpec);
         borderColor = styleSheet.getBorderColor(borderColorSpec, false);
         focusBorderColor = styleSheet.getBorderColorFocus(focusBorderColorSpec, false);
         contentWidth = styleSheet.getPromptColor(contentHeight, false);
         baseFontSize = styleSheet.getBorderSize(scaledFontSize);

         int width = getAttributes().getIntOrDefault(197, 0, true);
         if (width != 0)
         {
        	 contentWidth = width;
         }
    }


    private void layoutInner(Rect2 outer)
    {
        Rect2 r = new Rect2(outer);
        
        // inner rectangle inside the padding
        r.x +=   this.padding.bottom;
        r.y +=   this.padding.left;
        r.width -=  (this.padding.bottom+ this.padding.top);
        r.height -= (this.padding.left + this.padding.right);
       
        // left and right images
        Drawable leftImage = GaeaManager.viewManager.load(leftIconPath,HtmlPage2.getContext());        
        Drawable rightImage = GaeaManager.viewManager.load(rightIconPath,HtmlPage2.getContext());
  
        if (leftImage != null &&  leftIconPath.length() > 0)
        {
        	// we have a left image - a 32dp square at the left edge, centered vertically
        	int dp = 32;
            this.leftIconRect.set(outer);
           
            this.leftIconRect.width = AppUtil.dp(dp);
            this.leftIconRect.height = AppUtil.dp(dp);
            
            // Moves the icon down by (spacing - iconHeight) / 2 from the outer top. With spacing
            // 100 and a 64-pixel icon, that is 18.
            this.leftIconRect.y += (spacing - this.leftIconRect.height) / 2;
            this.leftIconRect.x = r.x;
        }
        
        if (rightImage != null && rightIconPath.length() > 0)
        {
           // we have a right image - a 32dp square at the right edge, centered vertically
        	int dp = 32;
            this.rightIconRect.set(outer);
            
            this.rightIconRect.height = AppUtil.dp(dp);
           
            this.rightIconRect.y += (spacing - this.rightIconRect.height) / 2;
            
            this.rightIconRect.width = AppUtil.dp(dp);
           
            this.rightIconRect.x = (r.x + r.width) - this.rightIconRect.width;
        }
        
        // if we have left and right icons we want to reduce the size of the selected value's rectangle
        this.contentRect.set(r);
        // With a left icon, the text starts at its right edge and runs to r's right edge. Without
        // one, the text starts at r.x and loses 2 pixels of width.
        if (this.leftIconRect.width > 0)
        {
            this.contentRect.x = this.leftIconRect.x + this.leftIconRect.width;

            this.contentRect.width =    r.x + r.width - this.leftIconRect.x -  this.leftIconRect.width ;
        }
        
        else
        {
            this.contentRect.x = r.x + this.leftIconRect.width;
            this.contentRect.width -= 2;  // add some spacing between the borders and the text
        }
        
        if (this.rightIconRect.width > 0)
        {
            this.contentRect.width -= this.rightIconRect.width;
        }
       
        // The text box is one line high at scale 1.0, centered vertically in r.
        this.contentRect.height = TextStyle.lineHeight(AppUtil.scale(1.0, isScaled()));
      
        this.contentRect.y =r.y + (r.height - this.contentRect.height) / 2;     
    } 


    private void drawFrame(Painter painter, Rect2 menuPos, boolean bNoInputInfo)
    {
        // textColor holds the fill color. When the callback asks for defaults and no fill is set,
        // the parent's styleValue is used.
        int bgColor = this.textColor;
        if (bNoInputInfo && this.textColor == 0)
        {
        // default to the parent container's color
            bgColor = this.getParent().styleValue;
        }
        

            // Disabled or busy drawing wins over focus unless the view is hidden. Focus only
            // changes the border color.
            if (!hidden && (disabled || busy))
            {
                painter.drawBox(menuPos, disabledBackground, disabledBorderColor, scrollX, baseFontSize, multiline, -1.0);
            }
            else if (focused)
            {
                painter.drawBox(menuPos, bgColor, focusBorderColor, scrollX, baseFontSize, multiline, -1.0);
            }
            else
            {
                painter.drawBox(menuPos, bgColor, borderColor, scrollX, baseFontSize, multiline, -1.0);
            }
     
        
        // The background image is drawn after the box, so it covers the fill.
        if(backgroundDrawable != null)
        {
           painter.drawImage(backgroundDrawable, painter.getDrawState(), menuPos,this);
        }
        
    }
    
    private void drawLeftIcon(Painter painter)
    {  
    	
    	// Drawn whenever the image loads, without checking leftIconRect's width as drawRightIcon
    	// does.
    	Drawable drawable = GaeaManager.viewManager.load(leftIconPath,HtmlPage2.getContext());
    	if(drawable != null)
        {    		
    		painter.drawImage(drawable, painter.getDrawState(), leftIconRect,this);
        }
        
    }

    private void drawRightIcon(Painter painter)
    {
        if (this.rightIconRect.width > 0)
        {  	
        	Drawable drawable = GaeaManager.viewManager.load(rightIconPath,HtmlPage2.getContext() );
        	if(drawable != null)
            {
        		painter.drawImage(drawable, painter.getDrawState(), rightIconRect,this);
            }
           
        } 
    
    }  


    private void drawContent(Painter painter)
    {
      
        // tempX is the resolved text color. Disabled or busy views use disabledTextColor, and an
        // empty value with a label uses the prompt color held in contentWidth.
        int color = this.tempX;
        if(!hidden && (disabled || busy))
        {
            color = disabledTextColor;
        }
        
        else
        {
            if(value!=null && value.length() <=0 && label.length() > 0)
            {
                // draw the label in the color specified by the prompt
                color = contentWidth;
            }
        }
        
        // While focused and editing, the native editor shows the text, so nothing is painted here.
        if(!focused || !editing)
        {
            if(value!=null && value.length() <=0 && label.length() > 0)
            {
            	 painter.drawText(label, color, contentRect, 0, 50, contentStyle, -1);
            }
            else
            {
                if(inputType.equals("password"))
                {
                    // Password text is drawn as one bullet per character, so "abc" shows as three
                    // bullets.
                    int pwLength = this.value.length();
                    StringBuffer pwValue = new StringBuffer();
                    for(int i = 0; i < pwLength; i++)
                    {
                        pwValue.append("\u2022");
                    }
                    painter.drawText(pwValue.toString(), color, contentRect, 0, 50, contentStyle, -1);
                }
                else
                {
                    painter.drawText(value, color, contentRect, 0, 50, contentStyle, -1);
                }
            }
        }
    }
    

    @Override
    public void onTextCommit(String text, Object targetObj, int command)
    {
   
        // The committed text parameter is not read here. The method only ends editing and drops
        // focus.
        editing = false;
        focused = false;

   
    }
    


    @Override
    public  void release()
    {
        // The rectangles and drawable are nulled, and layoutInner, onDraw and the touch handlers
        // dereference them, so the view must not be drawn or touched after release.
        this.menuPos = null;
        rightIconRect = null;
        leftIconRect = null;
        backgroundDrawable = null;
    }   

	   @Override
	   public  boolean requestFocus(boolean local)
	    { 
	       super.requestFocus(local);
	      
	     	// A non-local focus request also resumes the page through GaeaManager. The result is
	     	// true either way.
	     	if(local == false){
	     			
                GaeaManager.getInstance().resumePage(this.getPage());
	     	}
	        return true;
	      
	    }

    public void setMultiline(boolean ismulti)
    {
        // Clearing loaded makes the next onDraw run resolveStyle again. The flag is stored as 1 or
        // 0 in attribute 194.
        loaded = false;
        multiline = ismulti;
        
        int flag = ismulti ? 1 : 0;
        getAttributes().put(194, flag);
    }

    public boolean isMultiline()
    {
        return multiline;
    }
    public void setContentWidth(String newWidth)
    {
        // contentWidth is also the prompt color that drawContent uses for the label, so this value
        // changes the label color too.
        contentWidth = NumberUtil.parseSize(newWidth, ColorDefaults.DEFAULT_NUMBER, false);
    }
    public void setSendUrl(String newUrl)
    {
       
        if(newUrl == null)
        {
            newUrl = "";
        }
        // The attribute keeps the raw text and the field keeps the normalized URL that handleSend
        // opens.
        getAttributes().put(289, newUrl);
        sendUrl = normalizeUrl(newUrl);
    }
    public void setSendCode(String code)
    {
    	
        if(code == null)
        {
            code = "";
        }
  
        sendCode = AppUtil.toCode(code);
        
        String codeString = AppUtil.fromCode(sendCode);
       
        
        AttrMap attrs = getAttributes();
        attrs.put(290, codeString);
    
    }
   /**
    * Opens sendUrl with attribute 287 as arguments and attribute 357 as description, tagging the
    * link with the page's hostId and this view's charset. It always returns true.
    */
   private boolean handleSend()
    {
        HtmlPage2 page = getPage();
        String heir = attributes.getString(357, "");
        String submitArgs = attributes.getString(287, "");        
        AttrItem link = this.createLink(this.sendUrl, submitArgs, heir, this.sendCode);
        link.description = heir;
        link.label = submitArgs;
        link.value = getPage().hostId;
        link.mimeType = charset;
        
       
        page.openLink(link, this, false, GaeaManager.getAppContext());
        return true;
    } 

 
    public void setClearUrl(String newUrl)
    {
    	
        if (newUrl == null) newUrl="";
        
       
        getAttributes().put(282, newUrl);
        clearUrl = normalizeUrl(newUrl);
        
    
    }
    private void setClearCode(String code)
    {
    	
      
        if(code == null)
        {
            code = "";
        }
  
        clearCode = AppUtil.toCode(code);
        
        String codeString = AppUtil.fromCode(clearCode);
       
        AttrMap attrs = getAttributes();
        attrs.put(283, codeString);
    
    }
    private boolean handleClear()
    {
     
        HtmlPage2 page = getPage();
        
        // The clear link carries no arguments or description, only clearUrl, clearCode and the
        // charset.
        AttrItem item = createLinkWithDefaults(clearUrl, "", "", clearCode);
        item.mimeType = charset;
        page.openLink(item, this, false, GaeaManager.getAppContext());
        return true;
       
    }

    public void submit()
    {
        // With no submit URL, nothing is sent.
        if (submitUrl.length() > 0)
        {
            HtmlPage2 page = getPage();
            String previousPostData = this.urlType;
            // post the submit value for this request only
            this.urlType = submitValue;
            getAttributes().put(287, this.urlType);
            AttrItem item = createLinkWithDefaults(normalizeUrl(submitUrl), "", submitValue, submitType);
            item.mimeType = charset;
            page.openLink(item, this, false, GaeaManager.getAppContext());
            this.urlType = previousPostData;
            getAttributes().put(287, this.urlType);
        }
    }

    @Override
    public boolean onEvent(TouchDownEvent event)
    {
        
       
        // Set on every touch-down, even when disabled, so that the matching touch-up is
        // recognized.
        pendingUpdate = true;
       
        if (!disabled)
        {            
            // A busy view only takes focus and redraws. Otherwise the display is refreshed before
            // focus is taken.
            if (busy)
            {
                requestFocus(true);
                requestRedraw();
            }
            else
            {
                refreshDisplay();

                requestFocus(true);
                
            }
        }
        return true;
    }

    @Override
    public boolean onEvent(TouchUpEvent event)
    {

        // A touch-up counts only after a touch-down on this view and inside the frame. Inside a
        // scrolling parent it only clears the flag.
        if (!pendingUpdate || isOutsideMenu(event.x, event.y))
        {

        }
        else
        {
            pendingUpdate = false;
            if (hasScrollParent())
            {

            }
            else
            {
                int tx,ty;
                // Event coordinates are relative to the frame, so the frame origin is added. A
                // touch at (10,5) on a frame at (100,200) tests (110,205).
                tx = menuPos.x + event.x;
                ty = menuPos.y + event.y;
                // The left icon takes priority over the right icon, and the right icon over the
                // text area. The editor opens only when the view is neither disabled nor busy.
                if ((leftIconRect.width > 0) && leftIconRect.contains(tx,ty))
                {
                    handleSend();
                }
                else
                {
                 
                        if ((rightIconRect.width > 0) && rightIconRect.contains(tx, ty))
                        {
                            handleClear();
                        }
                        else
                        {
                            if (disabled || busy)
                            {
                               

                            }
                            else
                            {
                                if (menuPos.contains(tx, ty))
                                {
                                	
                                    openInput(); 
                                }

                            }
                        }

                    
                }

            }
        }
        return true;
    }

    @Override
    public boolean onEvent(ActionEvent event)
    {
       
        switch(event.getType()){
        // Type 11 carries the committed text, stored trimmed in value and attribute 201. The link
        // runs only when the trimmed text differs from the stored one and linkUrl is set.
        case 11:{
            TextEvent ie = (TextEvent)event;
            
            
            this.value = ie.text;            
            AttrMap attrs = this.getAttributes();
            String oldValue = attrs.getString(201, "").trim();
            value = value.trim();
            attrs.put(201, value);
            if(!oldValue.equals(value))
            {
                if(this.linkUrl.length() > 0)
                {
                    focused = false;
                   
                    String linkUrl = normalizeUrl(this.linkUrl);
                    // A true result from the debounced popup handler ends the event here with
                    // true.
                    if(handleDebouncedPopMenu(linkUrl))
                    {
                        return true;
                    }
                    // The target comes from attribute 234, or "_blank" by default.
                    String tp = attrs.getString(234, this.targetName);
                    
                    HtmlPage2 page = getPage();
                    
                    // Posted to the handler so the link opens after this event returns, not during
                    // it.
                    AppUtil.getHandler().post(new LinkTask(this, linkUrl, tp, page, this));
           
                }
            }
            requestRedraw();
        } break;
        // Type 59 updates value only, with no attribute write, trim or redraw.
        case 59:
            this.value = ((ChangeEvent)event).text;
            break;
        }
        
        // Handled type-11 events still return false, except when the debounced popup handler
        // claims them.
        return false;
        
    
    }

    public void setPopupUrl(String newUrl)
    {
    	
        if(newUrl == null)
        {
            newUrl = "";
        }
       
        getAttributes().put(620, newUrl);
        // Attribute 620 keeps the raw text and popupUrl the normalized URL.
        popupUrl = normalizeUrl(newUrl);
        
    
    }
    public void setPopupCode(String code)
    {
    	
        if(code == null)
        {
            code = "";
        }
  
        // The popup code goes through toCode and fromCode before it is stored in attribute 621.
        popupCode = AppUtil.toCode(code);
        
        String codeString = AppUtil.fromCode(popupCode);        
       
        AttrMap attrs = getAttributes();
        attrs.put(621, codeString);
    
    }

    @Override
    public void readAttributes()
    {
        // After the parent's attributes, loads the popup URL and code (default "_blank"), the
        // validation rules that openInput matches against, and filePath.
        super.readAttributes();
        setPopupUrl(attributes.getString(620, ""));
        setPopupCode(attributes.getString(621, "_blank"));
        validationRules = attributes.getString(667, "");
        filePath = attributes.getString(668, "");
        
    }

	/** The size the field asks for, -1 to fit, and the width of its text. */
	public Size preferredSize;
	/**
	 * Set from widthValue each time openInput runs.
	 */
	public int inputWidth;
}
