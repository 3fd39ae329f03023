/*
 * Renders a two-state box with optional text beside it inside the HTML view tree, and drives it
 * from touch and key input. The constructor reads colours and icon URLs from a matching style
 * rule, then reads form state from the node's attribute map. onLayout sizes the box and text, and
 * onDraw positions them with layoutCheckbox before painting the box, one of four icons and the
 * wrapped text. A touch-down sets pendingUpdate, a touch-up records a click type and menuRect, and
 * isScrollable then acts on that click type. canHandleEvent writes the current state into a
 * ChannelSender as request parameters.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TextOptions;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.view.list.ItemList;
import com.welmerex.gaea.client.html.view.list.ListDataItem;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

public class CheckBox extends HtmlView2{
    /**
     * Holds the font size, not a width: it is resolved from the style sheet in initImages and
     * again in onLayout, then passed to the font factory.
     */
    private int textWidth;
    /**
     * Fill colour passed as the background to drawBox; onDraw uses the default fill colour instead
     * while the box is disabled or busy and not hidden.
     */
    private int textHeight;
    /**
     * Colour of the text, taken from the style sheet's colour property and used by
     * drawWrappedText.
     */
    private int fontSize;
    /**
     * Border colour used in place of textColor while the box is disabled or busy and not hidden.
     */
    private int textPadding;
    /**
     * Normal border colour of the box, taken from the style sheet's border colour.
     */
    private int textColor;
    
    /**
     * One icon holder per combination of checked and disabled-or-busy; onDraw picks one and draws
     * no icon when that holder's drawable is null.
     */
    private ImageHolder normalImage;
    private ImageHolder disabledImage;
    private ImageHolder selectedImage;
    private ImageHolder selectedDisabledImage;
    
    /**
     * Filled by parseImageUrls from a comma-separated list; any entry the list does not supply
     * keeps its previous value, which is null before the first parse.
     */
    private String normalImageUrl;
    private String disabledImageUrl;
    private String selectedImageUrl;
    private String selectedDisabledImageUrl;
    
    private String checkboxName;
    private String valueText;
    private String text;

    /**
     * Sizes are set in onLayout and positions in layoutCheckbox on each draw, so both rectangles
     * are only meaningful after a layout pass.
     */
    private Rect2 textRect;
    private Rect2 checkRect;
    /**
     * Current checked state, mirrored into attribute 221 by saveChecked; when dirty is set, onDraw
     * overwrites it from listData.
     */
    public boolean checked3;
    /**
     * Link opened by handleCheckClick after a toggle; an empty string means no link is followed.
     */
    public String url3;
    public String target;
    private TextOptions textOptions;
    /**
     * Per-item state used while dirty is set: onDraw reads the item keyed by lastIndex, while
     * touch-up and isScrollable read and toggle the item keyed by cachedSize.
     */
    public ItemList listData;
    /**
     * Initial checked state from the attributes, restored by onShow.
     */
    private boolean defaultChecked;
    private TextStyle font;
    
    /**
     * Horizontal space between the box and its text: 8 dp converted to pixels.
     */
    private int gap;
    
    /**
     * Written by touch-up and read by isScrollable; while it is NOCLICK, isScrollable only ends
     * the press.
     */
    ClickType clickType = ClickType.NOCLICK;
    /**
     * initImages runs before initAttributes and reads only the class attribute 203 and the style
     * rule; the defaults set above are overwritten by initAttributes whenever the node has an
     * attribute map.
     */
    public CheckBox(HtmlNode objNode)
    {
        super(objNode);
        flags |= 1;
        menuPos = new Rect2();
        textRect = new Rect2();
        checkRect = new Rect2();
        checked3 = false;
        url3 = "";
        target="_blank";
        offset = new Size(-1, -1);
        this.textOptions = new TextOptions();
        gap =  AppUtil.dipToPx(8);
        initImages();
        initAttributes();
    }
    
    /******************************************************************************
     * 功能: 从属性列表获取初始化的属性
     *******************************************************************************/
    private void initAttributes() {
        AttrMap AttrList = getAttributes();
        // Without an attribute map, every field keeps the defaults set in the constructor.
        if (AttrList == null)
            return;
        this.value = AttrList.getString(201,"on");
        this.text = AttrList.getString(233,"");
        this.name = AttrList.getString(200,"checkbox");
        this.checkboxName = AttrList.getString(204,"checkbox");
        this.valueText = AttrList.getString(228,"");
        // canHandleEvent reads key 221 with this same getBooleanAttr call, so the initial state
        // and the submitted state agree.
        this.checked3 = getBooleanAttr(AttrList, 221, true, false);
        this.disabled = AttrList.getBoolean(222, false);
        this.busy = AttrList.getBoolean(215, false);
        // Kept so that onShow can reset the box to the state it was created with.
        this.defaultChecked = checked3;
        
        int index = styleSheet.getTextAlign(0);
        styleIndex = index;
  
        this.target = AttrList.getString(234, "_blank");
        this.url3 = AttrList.getString(219,"");

        this.hidden = AttrList.getBoolean(767, false);
    }
    
    /******************************************************************************
     * 功能: 修改checked属性
     *******************************************************************************/
    private void handleCheckClick() {
    	// A disabled or busy box neither toggles nor follows its link.
    	if (this.disabled || this.busy) {
    		return;
    	}
        this.checked3 = !checked3;
        // Saving happens before the link opens, so attribute 221 already holds the new state.
        saveChecked();
        if (this.url3!=null && !"".equals(this.url3)) {
        	HtmlPage2 currPage = this.getPage();
            String url = resolveUrl(this.url3,"");
            AttrItem it = createLinkWithDefaults(url, "", "",
            		AppUtil.parseTarget(target));
            // If no link item can be built, the toggle is kept but nothing is opened.
            if (it == null)
                return;
            currPage.pendingAction = null;
            it.mimeType = charset;
            currPage.openLink(it, null, false,
            		(Activity)currPage.context);
        }
    }
    
    /******************************************************************************
     * 功能: 初始化资源图片
     *******************************************************************************/
    private void initImages() {      
        // Library default colours, passed to the style getters below as fallbacks.
        textColor = StringResources.defaultBorderColor;
        textHeight = StringResources.defaultFillColor;
        fontSize = StringResources.defaultTextColor;
        textPadding = StringResources.disabledBorderColor;
        HtmlPage2 currPage = this.getPage();
        int typeID = StyleManager.getInstance().getElementType(this);
        String classStr = this.getAttributes().getString(203,"");
        ViewStyle style = StyleManager.getInstance().findStyleRule(typeID, currPage.appId, classStr);
        // With no matching style rule, the icon holders stay null and the colours keep their
        // defaults; reloadImages creates the holders on the first draw.
        if (style != null) {
            this.scrollX = style.sheet.getBorderRadius(AppUtil.dipToPx(4));
            this.textColor = style.sheet.getBorderColor(textColor, true);
            this.textHeight = style.sheet.getBackgroundColor(textHeight, false);
            this.textWidth = style.sheet.getFontSizeValue(AppUtil.scaleSize(1.0, this.isScaled()), this.isScaled());
            this.fontSize = style.sheet.getColor(fontSize, false);
            this.baseFontSize = style.sheet.getBorderWidth(baseFontSize);
            parseImageUrls(style.sheet.getIconUrls());
            this.normalImage = new ImageHolder();
            AppUtil.loadImage(normalImageUrl, normalImage, this , ImageKind.SYSTEM_IMAGE_CHECKBOX_NORMAL);
            this.disabledImage = new ImageHolder();
            AppUtil.loadImage(disabledImageUrl, disabledImage, this , ImageKind.SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS);
            this.selectedImage = new ImageHolder();
            AppUtil.loadImage(selectedImageUrl, selectedImage, this , ImageKind.SYSTEM_IMAGE_CHECKBOX_SELECTED);
            this.selectedDisabledImage = new ImageHolder();
            AppUtil.loadImage(selectedDisabledImageUrl, selectedDisabledImage, this , ImageKind.SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS);
        }
    }
    
    /******************************************************************************
     * 功能: 重新加载图片
     *******************************************************************************/
    private void reloadImages() {
        // Colours are resolved again from the view's own style sheet, each getter receiving the
        // current value as its fallback.
        this.scrollX = this.styleSheet.getBorderRadius(scrollX);
        this.textColor = this.styleSheet.getBorderColor(textColor, true);
        this.textHeight = this.styleSheet.getBackgroundColor(textHeight, false);
        this.fontSize = this.styleSheet.getColor(fontSize, false);
        this.baseFontSize = this.styleSheet.getBorderWidth(baseFontSize);
        ImageLoader2 vm = GaeaManager.viewManager;
        parseImageUrls(this.styleSheet.getIconUrls());

        // A holder left null because no style rule matched is created here.
        if (normalImage == null) {
            normalImage = new ImageHolder();
        }
        AppUtil.loadImage(normalImageUrl, normalImage, this , ImageKind.SYSTEM_IMAGE_CHECKBOX_NORMAL);
        // After loadImage, a holder flagged useAssetPath takes its drawable from assetPath;
        // otherwise it loads from path unless skipLoad is set. The other three icons repeat these
        // steps.
        if (normalImage.useAssetPath) {
            normalImage.drawable = vm.getDrawable(normalImage.assetPath,HtmlPage2.getCurrentContext());
        } else if (!normalImage.skipLoad) {
            normalImage.drawable = vm.getDrawable(normalImage.path,HtmlPage2.getCurrentContext());
        }
        
        if (disabledImage == null) {
            disabledImage = new ImageHolder();
        }
        AppUtil.loadImage(disabledImageUrl, disabledImage, this , ImageKind.SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS);
        if (disabledImage.useAssetPath) {
            disabledImage.drawable = vm.getDrawable(disabledImage.assetPath,HtmlPage2.getCurrentContext());
        } else if (!disabledImage.skipLoad) {
            disabledImage.drawable = vm.getDrawable(disabledImage.path,HtmlPage2.getCurrentContext());
        }
        
        if (selectedImage == null) {
            selectedImage = new ImageHolder();
        }
        AppUtil.loadImage(selectedImageUrl, selectedImage, this , ImageKind.SYSTEM_IMAGE_CHECKBOX_SELECTED);
        if (selectedImage.useAssetPath) {
            selectedImage.drawable = vm.getDrawable(selectedImage.assetPath,HtmlPage2.getCurrentContext());
        } else if (!selectedImage.skipLoad) {
            selectedImage.drawable = vm.getDrawable(selectedImage.path,HtmlPage2.getCurrentContext());
        }
        
        if (selectedDisabledImage == null) {
            selectedDisabledImage = new ImageHolder();
        }
        AppUtil.loadImage(selectedDisabledImageUrl, selectedDisabledImage, this , ImageKind.SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS);
        if (selectedDisabledImage.useAssetPath) {
            selectedDisabledImage.drawable = vm.getDrawable(selectedDisabledImage.assetPath,HtmlPage2.getCurrentContext());
        } else if (!selectedDisabledImage.skipLoad) {
            selectedDisabledImage.drawable = vm.getDrawable(selectedDisabledImage.path,HtmlPage2.getCurrentContext());
        }
    }
    
    /******************************************************************************
     * 功能: 布局check box,首先根据给定的矩形区域，布局选择框位置，然后再布局文本。
     *       选择框按照给定的区域的X,Y位置开始放置，文本则放在选择框的右侧，并且垂直居中。
     * 参数: containerRect 放置点选框和文本的区域
     *******************************************************************************/
    private void layoutCheckbox(Rect2 containerRect , Painter GC) {
        // Only positions change here; widths and heights come from onLayout.
        this.checkRect.x = containerRect.x;
        this.checkRect.y = containerRect.y;
        // Example: a box at x=10 with width 32 and a gap of 8 puts the text at x=50.
        this.textRect.x = this.checkRect.x + this.checkRect.width + gap;
        int textRegectY = this.textRect.height;
        // The shorter of box and text is centred against the taller one. A 32-high box and 20-high
        // text puts the text at y+6; 40-high text and a 32-high box keeps the text at the
        // container top and moves the box down by 4.
        if (this.checkRect.height >= textRegectY) {
            this.textRect.y = this.checkRect.y
                    + Math.max((this.checkRect.height - textRegectY) / 2, 0);
        } else {
            this.textRect.y = containerRect.y;
            this.checkRect.y = this.checkRect.y + (textRegectY - this.checkRect.height) / 2;
        }
    }

    /**
     * Splits a comma-separated icon list into the normal, selected, disabled and selected-disabled
     * URLs, in that order; null or empty input changes nothing.
     */
    private void parseImageUrls(String paramStr) {
        String items[] ;
        if (paramStr != null && paramStr.length() > 0) {
            // A string with no comma, or whose only comma is its first character, becomes the
            // normal URL as a whole.
            if (paramStr.indexOf(",") > 0) {
                items  =  paramStr.split(",");
            } else  {
                this.normalImageUrl = paramStr;
                return;
            }    
            // A list with more than four entries sets nothing. String.split drops trailing empty
            // strings, so "a,b," yields two entries.
            switch(items.length){
            case 1:
                this.normalImageUrl = items[0];
                break;
            case 2:
                this.normalImageUrl = items[0];
                this.selectedImageUrl = items[1];
                break;
            case 3:
                this.normalImageUrl = items[0];
                this.selectedImageUrl = items[1];
                this.disabledImageUrl = items[2];
                break;
            case 4:
                this.normalImageUrl = items[0];
                this.selectedImageUrl = items[1];
                this.disabledImageUrl = items[2];
                this.selectedDisabledImageUrl = items[3];
                break;
            default:
                break;
            }
        }
    }
    
    public String getText() {
        return text;
    }

    //一旦checked改变要保存到属性中去
    public void saveChecked(){
        // Unchecked removes key 221 instead of writing "false", so a missing key reads as
        // unchecked.
        if(checked3){
            getAttributes().put( 221, "true");
        }else{
            getAttributes().remove( 221);
        }
    }
    
    @Override
    public String getHint() {
        return checked3 ? "true" : "false";
    }

    @Override
    public int getDefaultStyle(final int property, Context aContext) {
        // Property 0 returns rowIndex, the content width computed in onLayout, and property 1
        // returns spacing, the content height; any other property gives 0.
        int retValue = 0;
        switch (property) {
            case 0: {
                retValue = this.rowIndex;
            }
                break;
            case 1: {
                retValue = this.spacing;
            }
                break;
            default: {
                retValue = 0;
            }
                break;
        }
        return retValue;
    }    
    
    @Override
    public void onLayout(int pWidth, int pHeight, int maxLineWidth,
            int maxLineHeight, Context aContext) {
        // The previous textWidth is passed as the fallback font size before the font is picked
        // from style and decoration flags.
        this.textWidth = this.styleSheet.getFontSizeValue(textWidth, this.isScaled());
        this.font = StringResources.fontFactory    
                .getFont(this.styleSheet.getFontStyle() | this.styleSheet.getTextDecoration(-1),
                        textWidth);
        int checkBoxWidth =0 ;
        // The box is square: its side is maxLineHeight when that is positive, otherwise 32 dp.
        if ( maxLineHeight > 0) {
            checkBoxWidth = maxLineHeight;
            checkRect.width = checkBoxWidth;
        }else{
            checkBoxWidth = AppUtil.dipToPx(32);
            checkRect.width = checkBoxWidth;
        }
        checkRect.height = checkBoxWidth;
        // Width left for the text after the box and the gap; for pWidth 200, gap 8 and box 32 it
        // is 160. Text is measured only when this is positive and the text is non-empty.
        int usefulHeight = pWidth - gap - checkRect.width;
        if (usefulHeight > 0 && this.text != null && this.text.length() > 0) {
            Painter GC = GaeaManager.getDrawer();
            textRect.height = GC.measureTextHeight(this.font,
                    this.text, usefulHeight, -1, this.textOptions);
            // Measured as a single line, then clipped below to the width that remains.
            textRect.width = GC.measureTextWidth(this.font, this.text);
        } else {
            textRect.width = 0;
            textRect.height = 0;
        }
        // Total content width is the box, plus the gap and text width when there is text, capped
        // at pWidth. Example: box 32, gap 8 and text 100 give 140.
        rowIndex = checkRect.width;
        if (textRect.width > usefulHeight) {
            textRect.width = usefulHeight;
        }
        if(this.text != null && this.text.length() > 0){
            rowIndex += gap + textRect.width;
        }
        if(rowIndex > pWidth){
            rowIndex = pWidth;
        }
        // When the box is at least one font line tall, half of the extra height is added to the
        // text height; a 32 box with a 20 font line adds 6. spacing then takes the larger of the
        // box side and this height.
        if(checkRect.height  >= AppUtil.getFontHeight(font)) {
            textRect.height += Math.max((checkRect.height - AppUtil.getFontHeight(font)) / 2, 0);
        }
        this.spacing =   Math.max(checkBoxWidth , textRect.height);
    }

    @Override
    public void onDraw(Painter GC, Rect2 drawRect, Context aContext,
            Callback cb) {
        // Drawables are fetched on the first draw rather than at construction; setting loaded
        // prevents a refetch on later draws.
        if (!this.loaded) {
            reloadImages();
            this.loaded = true;
        }
        // The drawn bounds are kept in menuPos so touch-up can copy their size into menuRect.
        menuPos.set(drawRect);
        layoutCheckbox(drawRect, GC);
        
        // The icon is drawn into a copy of checkRect that is adjusted by the scaled border width
        // after the box is painted.
        Rect2 imgDrawRect = new Rect2(checkRect);
        new Rect2(checkRect).inset(-this.baseFontSize);
        int bgColor = this.textColor;
        int bgImageIndex = this.textHeight;
        // A hidden box keeps its normal colours even when disabled or busy.
        if (!this.hidden) {
            if (this.disabled || this.busy) {
                bgColor = this.textPadding;
                bgImageIndex = StringResources.defaultFillColor;
            }
        }
        int borderWidth = 0;
        // baseFontSize holds the border width from the style sheet; when non-zero, drawBox
        // receives that width plus 1, and a zero width draws no border.
        if (this.baseFontSize != 0) {
            borderWidth = this.baseFontSize + 1;
        }
        GC.drawBox(checkRect, bgColor, bgImageIndex, scrollX,
                borderWidth, false, -1.0);
        imgDrawRect.inset(-AppUtil.scaleLineWidth(borderWidth));
        // When dirty is set, the state comes from the listData item keyed by lastIndex, replacing
        // any earlier toggle.
        if (dirty) {
            this.checked3 = listData.getItem(lastIndex + "").checked;
        }
        if (!hidden && (disabled || busy)) {
            if (this.checked3) {
            	if (this.selectedDisabledImage.drawable!=null) {
                	GC.drawImage(this.selectedDisabledImage.drawable,
                            GC.getGraphics(), imgDrawRect, this);
            	}
            } else {
            	if (this.disabledImage.drawable!=null) {
                	GC.drawImage(this.disabledImage.drawable, GC
                        .getGraphics(), imgDrawRect, this);
            	}
            }
        } else {
            if (this.checked3) {
            	if (this.selectedImage.drawable!=null) {
            		GC.drawImage(this.selectedImage.drawable, GC
                        .getGraphics(), imgDrawRect, this);
            	}
            } else {
            	if (this.normalImage.drawable!=null) {
                	GC.drawImage(this.normalImage.drawable, GC
                        .getGraphics(), imgDrawRect, this);
            	}
            }
        }
        
        // Text is drawn only when layout gave it a width; a box that is disabled or busy and not
        // hidden uses the library's disabled text colour.
        if(this.textRect.width > 0 && this.text != null && this.text.length() > 0){
            int textColor = this.fontSize;
            if (!this.hidden) {
                if (this.disabled || this.busy) {
                    textColor = StringResources.disabledTextColor;
                }
            }
            GC.drawWrappedText(this.text, textColor, this.textRect,
                    0, 50, this.font,
                    -1,this.textOptions);
        }
    }

    @Override
    public void initWithParent(HtmlView2 pv, Context aContext) {
        super.initWithParent(pv, aContext);
        this.registerSoftKeys();
    }
    
    public void setValue(String pValue) {
        // While dirty is set, the string replaces the displayed text without a redraw; otherwise
        // it becomes the value, is stored under key 201 where canHandleEvent reads it, and a
        // visible box is redrawn.
        if (this.dirty) {
            this.text = pValue;
        } else {
            this.value = pValue;
            this.getAttributes().put( 201,this.value);
            if (this.visible) {
                this.requestRedraw();
            }
        }
    }

    @Override
    public boolean canHandleEvent(ChannelSender transp) {
        AttrMap AttrList = getAttributes();
        // Nothing is added while key 222 is true, and the method returns true in either case.
        if (!AttrList.getBoolean(222, false)) {
            String src = AttrList.getString(200,"");
            // The names "ispush" and "push_channel" (in any case) are special. The first sends the
            // state as "true" or "false"; the second sends the value under its own name when
            // checked, or under "unpush_channel" when not.
            if (src.equalsIgnoreCase("ispush")) {
                transp.addParam(src, String.valueOf(getBooleanAttr(AttrList, 221, true, false)));
            } else if (src.equalsIgnoreCase("push_channel")) {
                String dst = AttrList.getString(201,"");
                if (getBooleanAttr(AttrList, 221, true, false))
                    transp.addParam(src, dst);
                else
                    transp.addParam("unpush_channel", dst);
            } else {
                // Any other name sends name=value only when the box is checked and the name is not
                // blank.
                if (getBooleanAttr(AttrList, 221, true, false)) {
                    String key = AttrList.getString(200,"");
                    String value = AttrList.getString(201,"");
                    if (key.trim().length() > 0)
                        transp.addParam(key, value);
                }
            }
        }
        return true;
    }
    
    @Override
    public boolean onEvent(TouchDownEvent se) {
        // A disabled or busy box consumes the touch without recording it.
        if (disabled || busy)
            return true;
        se.pressTask.downView = this;
        // Lets the matching touch-up know that this box received the touch-down.
        pendingUpdate = true;
        onPressDown();
        return true;
    }
    
    @Override
    public boolean onEvent(TouchUpEvent se) {
        boolean retValue = true;
        if (disabled || busy)
            return true;
        // Ignored unless a touch-down on this box set pendingUpdate.
        if (!pendingUpdate)
            return retValue;
        // 抬起列表外，不处理
        if (isOutsideMenu(se.x, se.y))
            return retValue;
        // Inside a scrolling parent, the touch-up returns false and records no click.
        if (hasScrollParent())
            return false;
        se.pressTask.upView = this;
        // With dirty set and listData present, a click counts only if the item keyed by cachedSize
        // exists. clickType becomes LISTDATAONCLICK only when extraMap holds a non-empty URL for
        // that key that normalizeUrl accepts; otherwise it keeps its previous value.
        if (dirty && listData != null) {
            retValue = false;
        	ListDataItem data = listData.getItem(cachedSize + "");
            if (data != null) {
                retValue = true;
                if (extraMap != null) {
                    String URL = (String) extraMap.get(cachedSize + "");
                    if (URL != null && URL.length() <= 0)
                        URL =null;
                    if (URL !=null && normalizeUrl(URL) !=null)
                        clickType = ClickType.LISTDATAONCLICK;
                }
                menuRect.x = se.screenX;
                menuRect.y = se.screenY;
                menuRect.width = menuPos.width;
                menuRect.height = menuPos.height;
            }
        } else {
            menuRect.x = se.screenX;
            menuRect.y = se.screenY;
            menuRect.width = menuPos.width;
            menuRect.height = menuPos.height;
            clickType = ClickType.ONCLICK;
            retValue = true;
        }
        return retValue;
    }
    
    @Override
    public boolean onKeyPressed(int keyCode, Context aContext) {
        // Any key follows the link in key 219 without toggling the box.
        navigate();
        return true;
    }
    
    public void performClick(){
        // Toggles through handleCheckClick, which honours disabled and busy and opens url3.
        handleCheckClick();
    }
    
    /**
     * The text affects size, so unlike setChecked this requests a layout pass as well as a
     * repaint.
     */
    public void setText3(String pText) {
        this.text = pText;
        this.getAttributes().put( 233,this.text);
        if (this.visible) {
            RedrawRequest rd = new RedrawRequest();
            rd.needLayout = true;
            rd.needRepaint = true;
            this.refreshView(rd);
        }
    }
    
    public void setChecked(boolean bChecked) {
        // A disabled or busy box ignores programmatic changes as well.
        if (this.disabled || this.busy) {
            return;
        }
        this.checked3 = bChecked;
        saveChecked();
        if (this.visible) {
            this.requestRedraw();
        }
    }
    
    @Override
    public void setDisabled(boolean isDisabled) {
        this.disabled = isDisabled;
        // Stored as "true" or "false" so that canHandleEvent sees the change.
        this.getAttributes().put( 222, String.valueOf(isDisabled));
        if (this.visible) {
            this.requestRedraw();
        }
    }
    
    @Override
    public void release() {
        super.release();
        // The null checks cover holders that were never created because no style rule matched and
        // no draw happened.
        if (selectedImage != null) {
            this.selectedImage.recycle();
            this.selectedImage = null;
        }
        if (normalImage != null) {
            this.normalImage.recycle();
            this.normalImage = null;
        }
        if (this.disabledImage != null) {
            this.disabledImage.recycle();
            this.disabledImage = null;
        }
        if (this.selectedDisabledImage != null) {
            this.selectedDisabledImage.recycle();
            this.selectedDisabledImage = null;
        }
        this.listData = null;
    }
    
    /******************************************************************************
     * 功能: checkBox的navigate方法 path：当前点选框的属性中取得
     *******************************************************************************/
    public void navigate() {
        // Unlike handleCheckClick, only disabled blocks navigation; busy does not.
        if(this.disabled){
            return;
        }
        HtmlPage2 hp = this.getPage();
        AttrMap attrs = this.getAttributes();
        // The link is read from key 219 each time rather than from url3, so the current attribute
        // value is used.
        String current = attrs.getString(219,"");
        if (current.length() <= 0)
            return;
        current = resolveUrl(current, "");
        
        String pUrl = current;
        // When handleDebouncedPopMenu consumes the URL, no link is opened.
        if (handleDebouncedPopMenu(pUrl)) {
            return;
        } else {
            AttrItem it = createLinkWithDefaults(pUrl, "", "",
                    AppUtil.parseTarget(attrs.getString(234,"")));
            it.mimeType = charset;
            hp.openLink(it,
                    this, false, GaeaManager.getAppContext());
        }
    }
    
    @Override
    public void onRename(String name) {
        // Only the text "true" (case-insensitive) checks the box. Either way the new state is
        // saved to attribute 221.
        if(name.equalsIgnoreCase("true")){
            checked3 = true;
            saveChecked();
        }else{
            checked3 = false;
            saveChecked();
        }
    }

    @Override
    public boolean isDisabled() {
        return this.disabled;
    }

    @Override
    public String getIdentifier() {
        return valueText;
    }

    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public boolean isBusy() {
        return this.busy;
    }
    
    @Override
    public void onShow() {
        // Showing discards user toggles, restores the state read at construction and stores it
        // under key 221.
        checked3 = this.defaultChecked;
        saveChecked();
    }
    
    public boolean isChecked() {
        return checked3;
    }

    @Override
    public String getTypeName() {
        return "checkbox";
    }
    
    @Override
    public boolean isScrollable() {
        // Completes a click recorded by touch-up: it clears pendingUpdate, ends the press and acts
        // on clickType, always returning false.
        pendingUpdate = false;
        onPressUp();
        if (clickType == ClickType.LISTDATAONCLICK) {
        	ListDataItem data = listData.getItem(cachedSize + "");
            // A list click flips the item's checked flag rather than checked3; onDraw reads it
            // back while dirty is set.
            data.checked = data.checked ? false : true;
            requestRedraw();
            if (extraMap != null) {
                String URL = (String) extraMap.get(cachedSize + "");
                if(URL !=null && URL.length() <= 0){
                    URL = null;
                }
                if (URL!=null) {
                    HtmlPage2 hp = getPage();
                    URL = normalizeUrl(URL);
                    if (URL!=null) {
                        AttrItem it = createLinkWithDefaults(
                                URL, "", "",
                                AppUtil.parseTarget(target));
                        it.mimeType = charset;
                        hp.openLink(it,
                                this, false, hp.context);
                    }
                }
            }
        } else if (clickType == ClickType.ONCLICK) {
            // A plain click toggles the state, saves it, then follows the link in key 219 through
            // navigate.
            checked3 = checked3 ? false : true;
            saveChecked();
            navigate();
            requestRedraw();
        }
        return false;
    }
    
    @Override
    public void onUnload() {
        super.onUnload();
    }

    public String getCheckboxName() {
        return checkboxName;
    }
    public String getValue(){
        return value;
    }

	@Override
	public String getPlaceholder() {
		return this.checkboxName;
	}
}
