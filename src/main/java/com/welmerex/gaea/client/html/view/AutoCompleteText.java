/*
 * An HTML autocomplete text field. At init it reads its settings and its option children from node
 * attributes into allItems, which is capped at maxItems. filteredItems holds fresh copies of the
 * entries whose text contains the current value, ignoring case. onDraw applies the style sheet
 * once, draws the frame, computes the one-line text rectangle and draws the value or the label;
 * drawItems places the filtered rows in a list above the field, or below it when there is too
 * little room, and paints them clipped. Touch events scroll the list and choose a row, which sets
 * the value, refilters and fires a change. The list's position comes from menuPos, which onDraw
 * sets, and the row height comes from onLayout, so list geometry depends on an earlier layout and
 * draw.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.config.FormField;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.ActionEvent;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.ChangeEvent;
import com.welmerex.gaea.client.core.event.InputInfo;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.TextEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.style.StyleAttributes;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps two item lists and a dropdown rectangle as shared state, which the touch, filter and draw
 * methods all read and rebuild.
 */
public class AutoCompleteText extends HtmlView2 implements
		FormField {
	/**
	 * Each entry is a new OptionItem copied from allItems, so the bounds and highlight flags set
	 * here never touch allItems; the bounds are what drawing and hit tests use.
	 */
	private ArrayList filteredItems; // items list
	/**
	 * Screen rectangle of the list. It is zeroed when the list hides or when there are no items,
	 * and a width or height of 0 or less makes drawing skip the list.
	 */
	private com.welmerex.gaea.client.config.Rect2 dropdownBounds; // the rect to display drop items
	private String inputType;
	private int borderSize;
	/**
	 * Rows shown at once. It comes from attribute 604 with a default of 3, and adjustVisibleItems
	 * can lower it.
	 */
	private int visibleItems; // the num of showed items
	/**
	 * Cap on allItems. It comes from attribute 605 with a default of 10, and initWithParent clamps
	 * it to at most 10.
	 */
	private int maxItems; // max num of items
	private boolean needsRelayout;
	public boolean selected;
	/**
	 * Full item list, in insertion order, that every filter pass reads from.
	 */
	private ArrayList allItems; // list of items
	/**
	 * Set to 53 here and to 50 once a background image file is found; drawDropdown compares it
	 * with 51.
	 */
	private int gravity;
	private boolean dropdownVisible; // dropdown Visible
	/**
	 * Read from attribute 787; only the text "false", in any case, turns filtering off.
	 */
	private boolean filterEnabled; 
	/**
	 * Set only when a touch goes down inside dropdownBounds, so only drags that start on the list
	 * scroll it.
	 */
	private boolean dragging; 
	/**
	 * True once a drag passes the move threshold. While it is set, release selects nothing,
	 * drawText draws nothing and drawItems keeps the scrolled row positions.
	 */
	private boolean moved; 
	/**
	 * lastPoint moves only when a scroll step is applied, so each step measures its distance from
	 * the last applied position.
	 */
	private com.welmerex.gaea.client.config.Point3 downPoint, lastPoint;
	/**
	 * Background color from the style sheet. A value of 0 means none, and the frame then uses
	 * backgroundColor.
	 */
	private int selectedColor;
	private int normalBorderColor; // border color normal
	private int focusBorderColor; // border color focus
	private int backgroundColor; // background Color
	/**
	 * Holds the style sheet's background color, defaulting to the dropdown color; drawDropdown
	 * uses it as the list's base fill.
	 */
	private int defaultTextColor; //default color
	private int disabledBackgroundColor; // disabled background color
	private int disabledTextColor; // disabled text color
	private int borderWidth; // border width 
	private Drawable background; // background
	private int strokeColor; // stroke color
	private int fontSize; // text size
	private String imagePath; // background image path
	private String label3;
	/**
	 * True while the input screen opened by setDropdownVisible(true) is up. onTextCommit and row
	 * selection clear it, and while it is set with focus, drawText skips the text.
	 */
	private boolean pendingRequest; // request state
	/**
	 * Row height in pixels, set in onLayout; before that it is 0, so list heights computed from it
	 * are 0.
	 */
	private int itemHeight;
	private int scrollOffset;
	/**
	 * Attribute 220. When it is non-empty, a text change posts an ImageLoadTask for this URL.
	 */
	private String value2;
	/**
	 * Alignment passed to drawText for the label only; the value is always drawn with 0.
	 */
	private int textOffsetX;
    
    public AutoCompleteText(HtmlNode htmlNode1) {
        super(htmlNode1);
        // tempX holds the text color throughout the class.
        tempX = com.welmerex.gaea.client.config.ColorDefaults.textColor;
        gravity = 53;
        flags |= 1;
        dropdownVisible = false;
        dragging = false;
        moved = false;
        maxItems = 10;
        visibleItems = 3;
        needsRelayout = false;
        selected = false;
        pendingRequest = false;
        itemHeight = 0;
        scrollOffset = 0;
        background = null;
        dropdownBounds = new com.welmerex.gaea.client.config.Rect2();
        contentRect = new com.welmerex.gaea.client.config.Rect2();
        downPoint = new com.welmerex.gaea.client.config.Point3();
        lastPoint = new com.welmerex.gaea.client.config.Point3();
        allItems = new ArrayList();
        filteredItems = new ArrayList();
        textOffsetX = 0;
        // Created before loadStyle runs, because loadStyle passes these values as the fallbacks
        // for the style's padding.
        padding = new Padding(12, 8, 12, 8);
        // scrollX serves as the corner radius of the frame; loadStyle and applyStyle overwrite it
        // with the style's border radius.
        scrollX = AppUtil.dpToPx(4);
        loadStyle();
        onInit();
    }


    /**
     * Starts from the StringResources colors, then overrides them with the page-level rule found
     * for this element type, the page's app id and attribute 203. With no rule, padding, radius
     * and font size keep their earlier values.
     */
    private void loadStyle() {
        normalBorderColor = com.welmerex.gaea.client.config.StringResources.borderColor;
        focusBorderColor = com.welmerex.gaea.client.config.StringResources.borderColor;
        tempX = com.welmerex.gaea.client.config.StringResources.textColor;
        backgroundColor = com.welmerex.gaea.client.config.StringResources.backgroundColor;
        strokeColor = com.welmerex.gaea.client.config.StringResources.disabledColor;
        disabledBackgroundColor = com.welmerex.gaea.client.config.StringResources.disabledBackground;
        disabledTextColor = com.welmerex.gaea.client.config.StringResources.disabledColor;
        HtmlPage2 htmlPage2 = getPage();
        int i = StyleManager.getInstance().getElementType(this);
        // The string of attribute 203, empty by default, is passed with the type and app id to
        // pick the style rule.
        String s = getAttributes().getString(203, "");
        ViewStyle viewStyle = StyleManager.getInstance().findStyleRule(i,
                htmlPage2.appId, s);
        if (viewStyle != null) {
            padding.left = viewStyle.style.getPaddingLeft(padding.left);
            padding.top = viewStyle.style.getPaddingTop(padding.top);
            padding.right = viewStyle.style.getPaddingRight(padding.right);
            padding.bottom = viewStyle.style.getPaddingBottom(padding.bottom);
            tempX = viewStyle.style.getColor(tempX, false);
            scrollX = viewStyle.style.getBorderRadius(AppUtil.dpToPx(4));
            textOffsetX = viewStyle.style.getTextAlign(textOffsetX);
            normalBorderColor = viewStyle.style.getBorderColor(normalBorderColor, false);
            focusBorderColor = viewStyle.style.getBorderColorFocus(focusBorderColor, false);
            backgroundColor = viewStyle.style.getBackgroundColor(backgroundColor, true);
            normalBorderColor = viewStyle.style.getBorderColor(normalBorderColor, false);
            focusBorderColor = viewStyle.style.getBorderColorFocus(focusBorderColor, false);
            borderWidth = viewStyle.style.getBorderSize(1);
            // When scaled, the font size comes from the style with a scaled default. Otherwise it
            // is fixed at 1em of the base size and the style's font size is ignored.
            if (isScaled()) {
                fontSize = viewStyle.style.getFontSizeValue(AppUtil.getFontSize(1.0,
                        isScaled()), isScaled());
            } else {
                fontSize = (int) AppUtil.parseLength(
                        "1em", AppUtil.getFontSize(1.0, isScaled()));
            }
        }
    }

	/**
	 * Runs once, from the first onDraw, and layers the view's own style sheet over what loadStyle
	 * set. baseFontSize receives the border size, which later serves as the frame's stroke width
	 * and inset. contentWidth receives the prompt color, which drawText uses for the label.
	 */
	private void applyStyle(){
		selectedColor = styleSheet.getBackgroundColor(0, true); 
		String s = styleSheet.getBackgroundImage("");
		imagePath = normalizeUrl(s);
		tempX = styleSheet.getColor(tempX, false);
		scrollX = styleSheet.getBorderRadius(scrollX);
		normalBorderColor = styleSheet.getBorderColor(normalBorderColor, false);
		focusBorderColor = styleSheet.getBorderColorFocus(focusBorderColor, false);
		backgroundColor = styleSheet.getBackgroundColor(backgroundColor,true);
		focusBorderColor = styleSheet.getBorderColorFocus(focusBorderColor, false);
		defaultTextColor = styleSheet.getBackgroundColor(com.welmerex.gaea.client.config.ColorDefaults.dropdownBackground, true);
		baseFontSize = styleSheet.getBorderSize(borderWidth);
        contentWidth = styleSheet.getPromptColor(
                com.welmerex.gaea.client.config.StringResources.promptColor, false);
	}
	
	public void onInit() {
	}
	
	/**
	 * Resets the highlight on every filtered row; setDropdownVisible(false) and row selection call
	 * it.
	 */
	private void clearHighlights() {
		for (int i = 0; i < filteredItems.size(); i++){
			((OptionItem) filteredItems.get(i)).highlighted = false;
		}
	}

	/**
	 * Computes contentRect, the single text line inside the field, and lays out no list rows. x
	 * moves by padding.bottom and y by padding.left, width shrinks by bottom plus top and height
	 * by left plus right. The height is then set to one line and centered: with an inner y of 108,
	 * a height of 32 and a line height of 20, y becomes 108+(32-20)/2=114.
	 */
	private void layoutDropdown(com.welmerex.gaea.client.config.Rect2 rect2) {
		com.welmerex.gaea.client.config.Rect2 rect = new com.welmerex.gaea.client.config.Rect2(rect2);
        rect.x += padding.bottom;
        rect.y += padding.left;
        rect.width -= padding.bottom + padding.top;
        rect.height -= padding.left + padding.right;
        contentRect.set(rect);
        contentRect.height = com.welmerex.gaea.client.config.TextStyle.lineHeight(AppUtil.getFontSize(1.0, isScaled()));
        contentRect.y = rect.y + (rect.height - contentRect.height) / 2;
	}
    
    /**
     * When a space of i pixels is positive but smaller than j rows, sets visibleItems to the
     * largest k from j down to 1 whose rows fit. For itemHeight 40, j=3 and i=100, 120 does not
     * fit but 80 does, so visibleItems becomes 2. If i fits all rows, is 0 or less, or is smaller
     * than one row, visibleItems stays the same.
     */
    private void adjustVisibleItems(int i, int j) {
        if (i > 0 && i < itemHeight * j) {
            for (int k = j; k >= 1; k--) {
                if (itemHeight * k <= i) {
                    visibleItems = k;
                    return;
                }
            }

            return;
        }
    }
	/**
	 * get the value
	 */
	public String getValue(){
		return value2;
	}
	/**
	 * Returns the texts of allItems in order, in a new array; the current filter is ignored.
	 */
	public Object[] getItems() {
		int itemsSize = allItems.size();
        OptionItem origItemsItem = null;
        Object updateItems[] = new Object[itemsSize];
        for (int i = 0; i < itemsSize; i++) {
            origItemsItem = (OptionItem) allItems.get(i);
            updateItems[i] = origItemsItem.text;        	
        }
        return updateItems;
	}
    
	@Override
	public String getHint() {
		// The hint is the current text value.
		return getText();
	}
	
	/**
	 * Empties both lists; layoutItems then has no rows to place and only requests a redraw.
	 */
	public void reset() {
		allItems.clear();
        filteredItems.clear();
        layoutItems();
	}
	
	/**
	 * Index 0 gives the default width and index 1 the row height, both stored by onLayout.
	 */
	@Override
	public int getDefaultStyle(int i, Context context) {
		switch (i) {

        case 0: // '\0'
            return rowIndex;

        case 1: // '\001'
            return spacing;

        default:
            return 0;
        }
	}
	/**
	 * Builds contentStyle from the style's font flags and weight, with 8 as the weight default.
	 * The row height is the text height plus padding.left and padding.right, so a text height of
	 * 20 with padding of 8 and 8 gives 36 px rows, stored in both spacing and itemHeight.
	 */
	@Override
	public void onLayout(int width, int height, int depth, int offsetX,
			Context context) {
		fontSize = styleSheet.getFontSizeValue(fontSize, isScaled());
        contentStyle = new com.welmerex.gaea.client.config.TextStyle(
        		styleSheet.getFontStyleFlag() | styleSheet.getFontWeight(8),
                fontSize);
        rowIndex = AppUtil.getDefaultWidth();
        spacing = AppUtil.getTextHeight(contentStyle) + padding.left + padding.right;
        itemHeight = spacing;
	}
    
	
	/**
	 * Paints the open list. It saves the canvas, clips to dropdownBounds, fills a rounded bordered
	 * rectangle, then draws each row that overlaps the list, with a highlight fill and a 1 dp
	 * separator, and restores the clip and canvas.
	 */
	public void drawDropdown(com.welmerex.gaea.client.config.Painter painter) {
		if(!dropdownVisible) {
			return;
		}
        if (dropdownBounds.width <= 0 || dropdownBounds.height <= 0) {
            return;
        }
        
        // The save count is restored at the end so the clip does not leak into later drawing.
        int j = painter.getCanvas().save();
        com.welmerex.gaea.client.config.Rect2 rect = painter.getClipRect();
        // Draw Background
        painter.clipRect(dropdownBounds, getPage());
        // Fill precedence: the dropdown default, then backgroundColor if it differs from the
        // resource default, then selectedColor if non-zero. Gravity 51 forces selectedColor even
        // when it is 0.
        int bgColor = this.defaultTextColor;
        if(backgroundColor != com.welmerex.gaea.client.config.StringResources.backgroundColor) {
        	bgColor = backgroundColor;
        }
        
        if(selectedColor != 0) {
        	bgColor = selectedColor;
        }
        if (gravity == 51) {
        	bgColor = selectedColor;
        }
        painter.drawBorderedRect(dropdownBounds, bgColor, normalBorderColor, AppUtil.dpToPx(4), AppUtil.dpToPx(1), false, -1.0D);
        int i = 0;
        //Draw items
        for(;i<filteredItems.size(); i++) {
        	OptionItem item = (OptionItem) filteredItems.get(i);
        	// Skips rows that lie entirely above or below the list after scrolling; the clip trims
        	// rows that lie partly outside.
        	if(item.bounds.y+item.bounds.height >= dropdownBounds.y &&
        			(item.bounds.y < dropdownBounds.y + dropdownBounds.height)) {
                if (item.highlighted) {
                    painter.drawRect(item.bounds,
                    		com.welmerex.gaea.client.config.ColorDefaults.highlightColor, 0, -1D,
                            android.graphics.Paint.Style.FILL);
                } 
        		painter.drawText(item.text, tempX,
        				item.bounds, 0, 50, contentStyle, -1);
                // The last row gets no separator below it.
                if (filteredItems.size() - 1 == i) {
                	continue;
                }
                // Draw Split
                com.welmerex.gaea.client.config.Rect2 splitRect = new com.welmerex.gaea.client.config.Rect2(dropdownBounds);
                splitRect.height = AppUtil.dpToPx(1);
                // The separator sits one text height plus vertical padding below the row's top,
                // which matches the row height from onLayout.
                splitRect.y = item.bounds.y + contentStyle.height + padding.right + padding.left;
                painter.drawRect(splitRect,
                		normalBorderColor, 0, -1D,
                        android.graphics.Paint.Style.FILL);
        	}
        }
        
        painter.restoreClipRect(rect, getPage());
        painter.getCanvas().restoreToCount(j);
	}
	
	/**
	 * A disabled or busy, unhidden field gets the disabled fill and a strokeColor outline.
	 * Otherwise the fill is selectedColor, or backgroundColor when that is 0, and a loaded
	 * background drawable replaces the focus-colored or normal border outline.
	 */
	public void drawFrame(Painter painter, Rect2 contentRect)
    {
        if (!hidden && (disabled || busy))
        {
            painter.drawRoundRect(contentRect, disabledBackgroundColor, scrollX, 0, 
                    android.graphics.Paint.Style.FILL);
            painter.drawRoundRect(contentRect, strokeColor, scrollX, baseFontSize , 
                    android.graphics.Paint.Style.STROKE);
        }
        else
        {
            int autoColor;
            if (focused)
            {
                autoColor = focusBorderColor;
            }
            else
            {
                autoColor = normalBorderColor;
            }
            if(selectedColor != 0){
            	painter.drawRoundRect(contentRect, selectedColor, scrollX, 0,
                        android.graphics.Paint.Style.FILL);
            } else {
            	painter.drawRoundRect(contentRect, backgroundColor, scrollX, 0,
                        android.graphics.Paint.Style.FILL);
            }
            
            if (background != null) {
            	painter.drawDrawable((Drawable) background,
                		painter.getCanvas(), contentRect, this);
            } else {
            	painter.drawRoundRect(contentRect, autoColor, scrollX, baseFontSize,
                        android.graphics.Paint.Style.STROKE);
            }
        }
    }
	
	@Override
	public void onDraw(com.welmerex.gaea.client.config.Painter painter,
			com.welmerex.gaea.client.config.Rect2 rect2, Context context,
			Callback callback) {
        // menuPos is the given rectangle inset by baseFontSize on every side. The list placement
        // reads it, so the list follows the rectangle of the last draw.
        menuPos = new com.welmerex.gaea.client.config.Rect2(rect2);
        menuPos.x += baseFontSize;
        menuPos.y += baseFontSize;
        menuPos.width -= (int) (baseFontSize * 2);
        menuPos.height -= (int) (baseFontSize * 2);
        
        // The loaded flag makes the style pass and the image load run once per view.
        if(!loaded) {
        	applyStyle();
            if(imagePath != null) {
            	imagePath = normalizeUrl(imagePath);
            	File imgFile = new File(imagePath);
                // The image is loaded only when the normalized path names an existing file;
                // gravity then becomes 50.
                if(imgFile.exists()) {
                	gravity = 50;
        			background = GaeaManager.viewManager.loadImage(normalizeUrl(imagePath),
                			com.welmerex.gaea.client.html.HtmlPage2.getAppContext()); 
        		}
            }
            loaded = true;
        }
        
		// Order matters: the frame is drawn first, then contentRect is computed and the text drawn
		// on top of the frame.
		drawFrame(painter, rect2);
        layoutDropdown(rect2);
        drawText(painter, rect2);
	}
	
	/**
	 * Reads every field setting from the node's attributes, then collects option children into
	 * allItems until maxItems is reached.
	 */
	@Override
	public void initWithParent(HtmlView2 parent, Context context) {
		super.initWithParent(parent, context);
		AttrMap attrMap = getAttributes();
		String temp1 = attrMap.getString(727, "");
        borderSize = StyleAttributes.parseDimensionWithLimit(temp1, 0, 0,
                false);
        name = attrMap.getString(200, "");
        // The trimmed value is kept in tooltip, which onShow restores as the value.
        value = attrMap.getString(201, "").trim();
        tooltip = value;
        label3 = attrMap.getString(228, "");
        hidden = attrMap.getBoolean(767, false);
        value2 = attrMap.getString(220, "").trim(); 
        if(value2 == null) {
        	value2 = "";
        }
        popupUrl = attrMap.getString(620, ""); 
        label = attrMap.getString(198, "");
        contentWidth = attrMap
                .getIntOrDefault(197, contentWidth, true);
        // A width attribute of 0 falls back to the prompt color constant, the same value
        // applyStyle uses as its default.
        if(contentWidth == 0) {
        	contentWidth = StringResources.promptColor;
        }
        inputType = attrMap.getString(204, "");
        busy = attrMap.getBoolean(215, false);
        disabled = attrMap.getBoolean(222, false);
        String visibleItemtext;
        int i = 0;
        visibleItemtext = attrMap.getString(604, "3");
        try {
        	i = Integer.parseInt(visibleItemtext);
        	visibleItems = i;
        } catch (NumberFormatException numberformatexception) {
        	visibleItems = 3;
        }
        visibleItemtext = attrMap.getString(605, "10");
        try {
            i = Integer.parseInt(visibleItemtext);
            maxItems = i;
        } catch (NumberFormatException numberformatexception) {
            maxItems = 10;
        }
        // Values above 10 are clamped, so "25" gives 10. A value of 0 or less is kept and lets no
        // option child in.
        if(maxItems >= 10) {
        	maxItems = 10;
        }
        String temp3 = attrMap.getString(787, "true");
        if(temp3.equalsIgnoreCase("false")) {
        	filterEnabled = false;
        } else {
        	filterEnabled = true;
        }
        loadPadding();
        readAttributes();
        int msNodeSize = 0;
        HtmlNode msNode = node;
        msNodeSize = msNode.getChildCount();
        if(msNodeSize > 0) {
        	for(int k = 0; k < msNodeSize; k++) {
                HtmlNode optionNode = msNode.getChild(k);
                if(optionNode != null && optionNode.getTagName()
                        .equalsIgnoreCase("option")) {
                    // A row's text is attribute 201 of the option's first child; options without a
                    // child are skipped.
                    HtmlNode itemNode = optionNode.getChild(0);
                    if (itemNode != null) {
                        String optionValue = itemNode.getAttributes().getString(201, "");
                        OptionItem optItem = new OptionItem();
                        optItem.text = optionValue;

                        if (allItems.size() < maxItems) {
                        	allItems.add(optItem);
                        } else {
                        	break;
                        }
                    }
                }
            }
        	// Builds the filtered list without laying out rows, and only when the node has
        	// children.
        	applyFilter(true);  
        }
	}

	/**
	 * Keeps the raw URL in attribute 620 and the normalized one in popupUrl, which showPopupUrl
	 * opens after a selection changes the value.
	 */
	public void setDefaultValue(String s) {
        if (s == null) {
        	s = "";
        }
        getAttributes().put(620, s);
        popupUrl = normalizeUrl(s);
    }
	
	/**
	 * Empty names and exact, case-sensitive duplicates are ignored, and an index out of range
	 * means append. When the list is full, the last item is dropped before inserting: with 10 of
	 * 10 items, inserting at 0 removes item 9 and puts the new one first.
	 */
	public void insertItem(String itemName, int insertIndex) {
		if (itemName == null || itemName.length() <= 0) {
			return;
        }
		if(insertIndex != -1 && (insertIndex < 0 || insertIndex >= allItems.size()))
        {
			insertIndex = -1;
        }
		for( int i = 0; i < allItems.size(); i++) {
			OptionItem temp = (OptionItem) allItems.get(i);
			if(temp.text.equals(itemName)) {
				return;
			}
		}
		if(allItems.size() >= maxItems) {
			allItems.remove(allItems.size()-1);
		}
		if(insertIndex == -1) {
			OptionItem optionItem = new OptionItem();
            optionItem.text = itemName;
            allItems.add(optionItem);
            applyFilter(false);
		} else {
			OptionItem optionItem = new OptionItem();
            optionItem.text = itemName;
            allItems.add(insertIndex, optionItem);
            applyFilter(false);
		}
	}
    
    @Override
    public void onTextCommit(String name, Object temp, int flag) {
        // Clears the input-open flag so drawText draws the value again.
        pendingRequest = false;
    }
    
    /**
     * Appends every string without a duplicate check or the maxItems cap, then refilters and lays
     * out. Elements must be Strings, or the cast throws ClassCastException.
     */
    public void addItems(ArrayList items) {
    	if (items == null || items.size() <= 0)
        return;
    int itemsSize = items.size();
    for (int i = 0; i < itemsSize; i++) {
        OptionItem option = new OptionItem();
        option.text = (String) items.get(i);
        allItems.add(option);
    }
    applyFilter(false);
    }

	
    @Override
    public boolean canHandleEvent(ChannelSender channelsender) {
        AttrMap attrMap = getAttributes();
        boolean bDisabled = attrMap.getBoolean(222, false);
        if (!bDisabled) {
            String name = attrMap.getString(200, "");
            String valueStr = attrMap.getString(201, "");
            if (name.length() > 0) {
                channelsender.addParam(name, valueStr);
                return true;
            }
        }
        return true;

    }

    /**
     * Tests the list rectangle, not the field itself.
     */
    public boolean isInside(com.welmerex.gaea.client.config.Point3 point) {
    	return dropdownBounds.contains(point.x, point.y);
    }
    
    @Override
    public boolean onEvent(KeyEvent2 event, Context context) {
        // Codes 19 to 22 are passed to postMessage and consumed. Code 23 opens the input screen
        // unless the field is busy or disabled, and still returns false.
        switch (event.keyCode) { 
        case 20:
        case 22:
        case 19:
        case 21:
            postMessage(event.keyCode, context);
            return true;
        case 23:
        	if(busy || disabled) {
        		return true;
        	}
        	setDropdownVisible(true);
        	return false;
        default:
             return false;
        }
    }
	
	@Override
	public boolean onEvent(TouchDownEvent touchdownevent) {
		downPoint.x = touchdownevent.x;
		downPoint.y = touchdownevent.y;
		lastPoint = new com.welmerex.gaea.client.config.Point3(
				downPoint);
        if (!disabled) {
            if(busy) {
            	requestFocus(true);
                requestRedraw();
            } else {
            	pendingUpdate = true;
                if (isInside(downPoint)) {
                	refreshDisplay();
                	dragging = true;
                }
                requestFocus(true);
            }
        }
        return true;
	}

	@Override
	public boolean onEvent(TouchMoveEvent touchmoveevent) {
		com.welmerex.gaea.client.config.Point3 point = new com.welmerex.gaea.client.config.Point3();
        point.x = touchmoveevent.x;
        point.y = touchmoveevent.y;

        if(dragging && isInside(point)) {
            int distance = point.y - lastPoint.y;
        	if(Math.abs(distance) > AppUtil.scaleSize(5)) {
        		moved = true;
        		lastPoint.x = point.x;
        		lastPoint.y = point.y;
        		scrollItems(distance);
        	}
    	} else {
    		moved = false;
        }
        return false;
	}

	@Override
	public boolean onEvent(TouchUpEvent touchupevent) {
		// Busy, disabled, a release outside the menu while the list is shut, or a release outside
		// an open list all end the gesture with its flags reset.
		if ((busy || disabled)
				|| ((!dropdownVisible) && isOutsideMenu(touchupevent.x,
                        touchupevent.y))
                || (dropdownVisible && (!dropdownBounds.contains(
                        touchupevent.x, touchupevent.y)))) {
			dragging = false;
			moved = false;
			pendingUpdate = false;
			needsRedraw = false;
			return true;
		}
		dragging = false;
		com.welmerex.gaea.client.config.Point3 point3 = new Point3();
        point3.x = touchupevent.x;
        point3.y = touchupevent.y;
        if(isInside(point3)){
        	// A release after a drag selects nothing; only a still tap picks the row under it.
        	if(!moved) {
        		int i = filteredItems.size();  
        		int j = 0;
        		boolean isChanged;
        		OptionItem item;
        		for (;j<i;j++) {
        			item = (OptionItem) filteredItems.get(j);
                    if (item.bounds.contains(point3.x,
                            point3.y)) {
                            pendingRequest = false;
                            // Compared before assignment so that a change fires only when the text
                            // really differs.
                            isChanged = !value.equals(item.text);
                            value = item.text;
                            // Reopens the input screen with the chosen text. The list rectangle is
                            // then zeroed, so the list stays collapsed until something recomputes
                            // its bounds; updateFilter below does not.
                            setDropdownVisible(true);
                            dropdownBounds.width = 0;
                            dropdownBounds.height = 0;
                            dropdownBounds.x = 0;
                            dropdownBounds.y = 0;
                            needsRelayout = false;
                            clearHighlights();
                            updateFilter(value);
                            if(isChanged) {
                            	ChangeEvent changeEvent = new ChangeEvent();
                            	changeEvent.text = value;
                            	dispatchChange(changeEvent);
                            	showPopupUrl();
                            	
                            }
                            requestRedraw();
                            break;
                    }
        		}
        	}
        	
        } else {
        	//click the out
        	if(pendingUpdate ) {
        		// A tap that began this gesture and ended outside the list opens the input screen,
        		// unless the field sits in a scrolling parent or is busy or disabled.
        		pendingUpdate = false;
        		if(hasScrollParent() || busy || disabled ) {
        			return true;
        		}
        		setDropdownVisible(true);
        	}
        }
        moved = false;
        return true;
	}
	
	
	@Override
	public boolean onEvent(ActionEvent actionevent) {
		AttrMap attrMap;
		// Type 59 refilters with the change text. Type 11 takes a text commit: it re-reads the row
		// count, trims and stores the text in attribute 201, and on a real change with value2 set
		// drops focus and either lets handleDebouncedPopMenu take the URL or posts an
		// ImageLoadTask targeted by attribute 234. Both return false.
		switch (actionevent.getType()) {
		case 59: // ';'
            ChangeEvent changeevent2 = (ChangeEvent) actionevent;
            filterItems(changeevent2.text);
            break;
		case 11:
			attrMap = getAttributes();
			String visibleItemstext = attrMap.getString(604, "3");
            try {
            	int i = Integer.parseInt(visibleItemstext);
            	visibleItems = i;  
            } catch (NumberFormatException numberformatexception) {
            	visibleItems = 3;
            }
			value = ((TextEvent) (actionevent)).text;
			// The stored attribute 201 is the old value, so comparing against it detects a change.
			String s1 = (String) attrMap.get(201);
            if (s1 == null)
                s1 = "";
            else
                s1 = s1.trim();
            value = value.trim();
            attrMap.put(201, value);
            if(!s1.equals(value)) {
            	if (value2.length() > 0) {
            		focused = false;
            		HtmlPage2 htmlpage2 = getPage();
                    AttrMap attrs = getAttributes();
                    String s2 = normalizeUrl(value2);
                    if (handleDebouncedPopMenu(s2))
                        return true;
                    short t = AppUtil.parseTarget(attrs.getString(234, ""));
                    AppUtil.getHandler().post(
                            new ImageLoadTask(this, s2, t,
                                    htmlpage2, this));
            	}
            }
            requestRedraw();
            break;
		default:
            return false;
		}
		return false;
	}
    

    /**
     * Removes every filtered row whose text matches the item, ignoring case, lays out again if any
     * were removed, then removes the item from allItems. An index out of range does nothing.
     */
    public void removeItem(int iIndex) {
        if(iIndex < 0 || iIndex >= allItems.size())
            return;
        OptionItem optionItem = (OptionItem) allItems.get(iIndex);
        int removeListItem = 0;
        // Walking backwards keeps the remaining indexes valid while removing.
        for(int i = filteredItems.size() - 1; i >= 0; i--)
        {
        	OptionItem item = (OptionItem) filteredItems.get(i);
            if(optionItem.text.equalsIgnoreCase(item.text))
            {
            	filteredItems.remove(i);
                removeListItem = 1;
            }
        }

        if(removeListItem != 0) {
        	layoutItems();
        }
        allItems.remove(iIndex);
    }
	
	public void drawText(com.welmerex.gaea.client.config.Painter painter,
			com.welmerex.gaea.client.config.Rect2 rect2) {
		// The color is the disabled color for a disabled or busy field, the prompt color when the
		// label shows, and tempX otherwise.
		int j = tempX;
		if (!hidden && (disabled || busy))
			j = disabledTextColor;
		else if ((value != null) && (value.length() <= 0)
				&& label.length() > 0) {
			j = contentWidth;
		}
		// Text is skipped while the input screen covers a focused field and during a drag. An
		// empty value with a non-empty label draws the label using textOffsetX.
		if (!(focused && pendingRequest)) {
			if (moved) {
				return;
			}
			if ((value != null) && (value.length() <= 0)
					&& (label.length() > 0)) {
				painter.drawText(label, j, contentRect, textOffsetX, 50,
						contentStyle, -1);
			} else {
				painter.drawText(value, j, contentRect, 0, 50, contentStyle, -1);
			}
		}
	}
    @Override
    public boolean requestFocus(boolean b) {
        super.requestFocus(b);
        // Losing focus resumes the page through the manager; the result is always true.
        if (!b) {
            GaeaManager.getInstance().resumePage(getPage());
        }
        return true;
    }
    public void removeItemAt(int iIndex) {
        // An index equal to the size passes this check, but removeItem returns for it.
        if(iIndex < 0 || iIndex > allItems.size())
            return;
        removeItem(iIndex);
    }

	public void setTarget5(String s) {
		if (s == null)
			s = "";
		// The target string, with null treated as empty, is parsed into popupCode, and its
		// canonical string form is stored in attribute 621.
		popupCode = AppUtil.parseTarget(s);
		String temp = AppUtil.targetToString(popupCode);
		getAttributes().put(621, temp);
	}

	/**
	 * Opening hides the page through the manager, sizes and lays out the list, and shows an
	 * editable input screen over the field with the current text, password masking for type
	 * "password" and the field's text style, then sets pendingRequest. Closing clears the current
	 * screen, zeroes the list rectangle and clears highlights. Both request a redraw.
	 */
	public void setDropdownVisible(boolean show) {
		dropdownVisible = show;
		if(dropdownVisible) {
			GaeaManager.getInstance().dismissPage(getPage());
			menuBorderSize = borderSize;
			updateDropdownBounds();
			layoutItems();

			boolean isPassword = inputType.equals("password");
            // The input box takes contentRect's x and width, starts 3 scaled units above menuPos
            // and is 1 unit taller: menuPos y=100 h=40 gives y=97 h=41 at scale 1.
            com.welmerex.gaea.client.config.Rect2 boundsRect = new com.welmerex.gaea.client.config.Rect2(contentRect.x, 
            		menuPos.y - AppUtil.scaleLength(3), 
            		contentRect.width, 
            		menuPos.height + AppUtil.scaleLength(1));
            InputInfo inputInfo = new InputInfo();
            inputInfo.text = value;
            inputInfo.bounds.set(boundsRect);
            inputInfo.editable = true;
            inputInfo.password = isPassword;
            inputInfo.textColor = tempX;
            inputInfo.textStyle = contentStyle;
            inputInfo.style = 1;
            GaeaManager.getInstance().showScreen(this, inputInfo, getPage());
			pendingRequest = true; 
		} else {
			GaeaManager.currentScreen = null;
			dropdownBounds.width = 0;
			dropdownBounds.height = 0;
			dropdownBounds.x = 0;
			dropdownBounds.y = 0;
			needsRelayout = false;
			clearHighlights();
		}
		requestRedraw();
	}

	@Override
	public int getViewType() {
		return 100;
	}
	
	/**
	 * Moves all rows together without running past the list's edges. Moving down works only while
	 * the first row is above the list top, and the step is clamped so it lands exactly on the top:
	 * with top 300, first row at 280 and a move of 30, the step becomes 20. Moving up mirrors
	 * this, aligning the last row's bottom with the list bottom.
	 */
	public void scrollItems(int moveY) {
		int size = filteredItems.size();
		if(size > 0) {
			if(moveY > 0) {
				// move down
				OptionItem i = (OptionItem) filteredItems.get(0);
				if(i.bounds.y < dropdownBounds.y) {
					if((i.bounds.y + moveY > dropdownBounds.y) && (i.bounds.y < dropdownBounds.y)){
	                    moveY = dropdownBounds.y - i.bounds.y;
					}
	                for(int j = 0; j < size; j++) {
	                	OptionItem optItem = (OptionItem) filteredItems.get(j);
	                    optItem.bounds.y += moveY;
	                }
	                requestRedraw();
				}
				
			} else if(moveY < 0) {
				//move up
				OptionItem i = (OptionItem) filteredItems.get(size - 1);
				if(i.bounds.y > dropdownBounds.y + dropdownBounds.height - i.bounds.height) {
					if((i.bounds.y + moveY < dropdownBounds.y + dropdownBounds.height - i.bounds.height) && (i.bounds.y > dropdownBounds.y)) {
						moveY = dropdownBounds.y + dropdownBounds.height - i.bounds.height - i.bounds.y;
					}
					for(int j = 0; j < size; j++){
						OptionItem optItem = (OptionItem) filteredItems.get(j);
						optItem.bounds.y += moveY;
					}
					requestRedraw();
				}
			}
			
			
		}
	}
	
	/**
	 * Sets the value and attribute 201 without refiltering the list.
	 */
	public void setText6(String s) {
		value = s;
		getAttributes().put(201, value);
		if(visible) {
			requestRedraw();
		}
	}
	
	@Override
	public void setDisabled(boolean b) {
		// Attribute 222 is set or removed to match the flag, which canHandleEvent reads.
		disabled = b;
		if(disabled) {
			getAttributes().put(222, Boolean.valueOf(true));
		} else {
			getAttributes().remove(222);
		}
		if (visible) {
			requestRedraw();
		}
		
	}
	/**
	 * After the base read, reloads the change URL from attribute 620, the target from 621 (default
	 * "_blank") and the focus and blur scripts from 667 and 668.
	 */
	@Override
	public void readAttributes() {
		super.readAttributes();
		setDefaultValue(defaultAttrs.getString(620, ""));
		setTarget5(defaultAttrs.getString(621, "_blank"));
		focusScript = defaultAttrs.getString(667, "");
		blurScript = defaultAttrs.getString(668, "");
	}
	
	@Override
	public void release() {
        background = null;
        filteredItems.clear();
        allItems.clear();
        dropdownVisible = false;
	}
    
	public void setValue(String s) {
		// Also written to attribute 220, where initWithParent reads it.
		value2 = s;
        getAttributes().put(220, value2)  ;   
    }
	public void setDisabled3(boolean b) {
        // Sets or removes attribute 215 to match the busy flag and redraws when visible.
        busy = b;
        if(busy) {
        	getAttributes().put(215, Integer.valueOf(1));
        } else {
        	getAttributes().remove(215);
        }
        if(visible) {
        	requestRedraw();
        }	
    }
    
	/**
	 * A null text is ignored. With filtering off, it only recomputes the list bounds and row
	 * layout for the current rows. Otherwise it rebuilds filteredItems, where an empty text keeps
	 * every item and "ap" keeps "Apple" and "Grape", then sets bounds and layout. A match marks
	 * the list visible; no match leaves the flag alone, but the list height then becomes 0, so
	 * nothing draws.
	 */
	public void filterItems(String str) {
		if(str == null) {
			return;
		}
		value = str;
		if(!filterEnabled) {
			updateDropdownBounds();
			layoutItems();
			return;
		}
		needsRelayout = false;
		value = str;
		OptionItem item;
		OptionItem newitem ;
		if(str == null || str.length() <= 0) {
			filteredItems.clear();
			for (int i = 0; i < allItems.size(); i++) {
				item = (OptionItem) allItems.get(i);
				newitem = new OptionItem();
				newitem.text = item.text;
				filteredItems.add(newitem);
			}
			if(filteredItems.size() > 0) {
				dropdownVisible = true;
			}
			updateDropdownBounds();
			layoutItems();
		} else {
			filteredItems.clear();
			for (int i = 0; i < allItems.size(); i++) {
				item = (OptionItem) allItems.get(i);
				if ((item.text.toLowerCase().indexOf(str.toLowerCase())) >= 0) {
					newitem = new OptionItem();
					newitem.text = item.text;
					filteredItems.add(newitem);
				}
			}
			if(filteredItems.size() > 0) {
				dropdownVisible = true;
			}
			updateDropdownBounds();
			layoutItems();
			
		}
	}
	
	/**
	 * Rebuilds the filtered rows from value, which must be non-null; an empty value matches every
	 * item, since indexOf("") is 0. The list gets menuPos's position with a height of every
	 * matching row, not just visibleItems rows. Passing true skips layoutItems.
	 */
	void applyFilter(boolean onlyFilter) {
		filteredItems.clear();
		OptionItem poptionitem1;

		for (int i = 0; i < allItems.size(); i++) {
			poptionitem1 = (OptionItem) allItems.get(i);
			if ((poptionitem1.text.toLowerCase().indexOf(value.toLowerCase())) >= 0) {
				OptionItem poptionitem2 = new OptionItem();
				poptionitem2.text = poptionitem1.text;
				filteredItems.add(poptionitem2);
			} else if (value.length() <= 0) {
				OptionItem poptionitem2 = new OptionItem();
				poptionitem2.text = poptionitem1.text;
				filteredItems.add(poptionitem2);
			}
		}
		dropdownBounds.set(menuPos);
		dropdownBounds.height = filteredItems.size() * itemHeight;
		if (!onlyFilter) {
			layoutItems();
		}
	}
	
	/**
	 * Recomputes the bounds on every call and restacks rows from the list top unless a drag is in
	 * progress, so after release the next call shows the rows from the top again. It then paints
	 * with the manager's shared drawer.
	 */
	public void drawItems() {
		if(!dropdownVisible) {
			return;
		}
		if(dropdownBounds.width <= 0 || dropdownBounds.height <= 0) {
			return;
		}
		
		com.welmerex.gaea.client.config.Painter drawer = GaeaManager.getDrawer();
		
		updateDropdownBounds();
		
		if(!moved) {
			int i = 0, j = AppUtil.scaleLength(5);
			com.welmerex.gaea.client.config.Rect2 rect2 = new com.welmerex.gaea.client.config.Rect2(dropdownBounds);
			rect2.x += j;
			rect2.width -= j*2;
			rect2.y = dropdownBounds.y;
			rect2.height = itemHeight;
			for (; i < filteredItems.size(); i++) {
				OptionItem optionitem = (OptionItem) filteredItems
						.get(i);
				optionitem.bounds = new com.welmerex.gaea.client.config.Rect2(rect2);
				rect2.y += rect2.height;
			}
		}
		drawDropdown(drawer);
	}
    
	@Override
	public void onRename(String s) {
		// A rename sets the shown text and attribute 201.
		setText6(s);
    }
	
	/**
	 * Filters exactly as filterItems does, but with filtering on it neither recomputes bounds nor
	 * lays out rows. The new entries get no positions here, so layoutItems must run before they
	 * are drawn or hit-tested.
	 */
	public void updateFilter(String str) {		
		if(str == null) {
			return;
		}
		value = str;
		if(!filterEnabled) {
			updateDropdownBounds();
			layoutItems();
			return;
		}
		needsRelayout = false;
		value = str;
		OptionItem item;
		OptionItem newitem ;
		if(str == null || str.length() <= 0) {
			filteredItems.clear();
			for (int i = 0; i < allItems.size(); i++) {
				item = (OptionItem) allItems.get(i);
				newitem = new OptionItem();
				newitem.text = item.text;
				filteredItems.add(newitem);
			}
			if(filteredItems.size() > 0) {
				dropdownVisible = true;
			}
		} else {
			filteredItems.clear();
			for (int i = 0; i < allItems.size(); i++) {
				item = (OptionItem) allItems.get(i);
				if ((item.text.toLowerCase().indexOf(str.toLowerCase())) >= 0) {
					newitem = new OptionItem();
					newitem.text = item.text;
					filteredItems.add(newitem);
				}
			}
			if(filteredItems.size() > 0) {
				dropdownVisible = true;
			}	
		}			
	}
	
	@Override
	public String getIdentifier() {
		// The identifier is attribute 228.
		return label3;
	}

	@Override
	public boolean isBusy() {
		return busy;
	}
	
	@Override
	public void onShow() {
		// Restores the initial value kept in tooltip, writes it back and refilters, then forces
		// the list shut, since filterItems may have marked it visible.
		if(tooltip == null) {
			tooltip = "";
		}
		value = tooltip;
		getAttributes().put(201, value);
		filterItems(value);
		dropdownVisible = false;
		requestRedraw();
	}
	
	/**
	 * Stacks the filtered rows from the list's top, each itemHeight tall and inset by 5 scaled
	 * units on both sides. With the top at 300 and a row height of 40, rows start at 300, 340 and
	 * 380; rows past the list's height are left for the clip to hide.
	 */
	void layoutItems() {
		int itemoffset = AppUtil.scaleLength(5);
		Rect2 optionbounds = new Rect2(dropdownBounds);
		optionbounds.x += itemoffset;
		optionbounds.width -= itemoffset * 2;
		optionbounds.y = dropdownBounds.y;
		optionbounds.height = itemHeight;
		for (int i = 0; i < filteredItems.size(); i++) {
			OptionItem optionitem = (OptionItem) filteredItems
					.get(i);
			optionitem.bounds = new Rect2(optionbounds);
			optionbounds.y += optionbounds.height;
		}
		requestRedraw();
	}
	@Override
	public String getTypeName() {
		return "autocompletetext";
	}
	
	@Override
	public void onUnload() {
		super.onUnload();
	}
	
	/**
	 * With items present, the list is as wide as menuPos and shows the smaller of visibleItems and
	 * the match count as rows. It opens above the field at menuPos.y minus its height, the gap and
	 * baseFontSize: y=500, 3 rows of 40, gap 2 and inset 1 give 377. If that falls above
	 * listHeight, it moves below the field, 543 for a field height of 40.
	 */
	public void updateDropdownBounds() {
		if(allItems.size() > 0) {
			int visibleItems2 = visibleItems;
            if (filteredItems.size() < visibleItems)
                visibleItems2 = filteredItems.size();
            int gap = AppUtil.scaleSize(2);
            dropdownBounds = new Rect2(menuPos);
            dropdownBounds.height = itemHeight * visibleItems2;
            dropdownBounds.y = dropdownBounds.y - dropdownBounds.height - gap - baseFontSize ;
            // not enough room above the field: open the list below it
            if (dropdownBounds.y < AppConfig2.getInstance().listHeight) {
                // In fullscreen the row count is reduced to fit, but this call's height is already
                // set, so the new count takes effect on the next call.
                if (getPage().isFullscreen())
                    adjustVisibleItems((AppConfig2.getInstance().getScreenHeight() -
					menuPos.y + menuPos.height + gap) +
					dropdownBounds.height, visibleItems2);
                dropdownBounds.y = gap + (menuPos.y + menuPos.height) +baseFontSize;
            }
		} else {
			// With no items at all, the list rectangle is zeroed, which stops drawing.
			dropdownBounds.width = 0;
			dropdownBounds.height = 0;
			dropdownBounds.x = 0;
			dropdownBounds.y = 0;
		}
	}
	
	public String getText() {
		return value;
	}
	

	@Override
	public String getPlaceholder() {
		// Returns the input type attribute 204, the string setDropdownVisible compares with
		// "password".
		return inputType;
	}

	/** The field's attributes, read again by readAttributes. */
	public AttrMap defaultAttrs = getAttributes();
	/** Scripts run when the field gets and loses the focus. */
	public String focusScript;
	/**
	 * Both scripts are reloaded from attributes 667 and 668 in readAttributes.
	 */
	public String blurScript;
	/** Border width of the dropdown list. */
	public int menuBorderSize;

	/** Hands a text change to the field's own handling, which filters the list. */
	private void dispatchChange(ChangeEvent event) {
		onEvent(event);
	}

	/** Opens the field's change link, if it has one. */
	private void showPopupUrl() {
		// Nothing opens when the URL is null or empty, or when handleDebouncedPopMenu reports that
		// it took the URL.
		if (popupUrl == null || popupUrl.length() == 0 || handleDebouncedPopMenu(popupUrl)) {
			return;
		}
		// The link uses the inherited urlType and targetCode; a null item opens nothing.
		AttrItem item = createLink(popupUrl, urlType, "", targetCode);
		if (item != null) {
			getPage().openLink(item, this, false, GaeaManager.getAppContext());
		}
	}
}
