/*
 * Renders an inline rich-text element. The view's HTML node becomes a tree of EfontNode
 * subclasses, each text node is split into one-character layout items, and the items are flowed
 * into TextLine rows no wider than the available width. Named nodes carry style, colors and link
 * attributes that are pushed down to their text children, so touching one character of a named run
 * marks the whole run pressed, and releasing over it opens its link through the page. Layout must
 * run before drawing or touch handling, because both read the lines list and maxLineWidth that
 * layoutLines fills. setContent and setChildText change the tree and request a fresh layout and
 * repaint.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.config.TextStyle;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.html.style.StyleAttributes;
import com.welmerex.gaea.client.html.style.StyleParser;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.NumberUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds the parsed node tree in root and the laid-out rows in lines; onLayout stores the measured
 * width and height in the inherited rowIndex and spacing fields, which getDefaultStyle reports
 * back.
 */
public class EfontView extends HtmlView2{
	/**
	 * Top of the node tree; setContent replaces it wholesale, so nodes returned by findNode before
	 * that call are no longer part of the tree.
	 */
	private EfontNode root;

	/**
	 * Font size from the class rule matched in initStyle, or 0; it seeds every named node's
	 * TextStyle and is the last fallback in getResolvedFontSize.
	 */
	int fontSize;
	
	/**
	 * Scaled size of 1.0, possibly overridden by the class rule; it is the default size of
	 * named-node styles, the fallback in buildPaintStyle, and the value collectLayoutItems
	 * compares against to spot styles never given an explicit size.
	 */
	int scale;
	
	/**
	 * Flag bits starting at 8; buildPaintStyle ORs weight and style flags onto a copy, and onDraw
	 * clears or sets bit 1 from the text decoration once.
	 */
	private int flags2;
	
	private int fontStyle;
	
	/**
	 * Width of the widest line from the last layout; onDraw and both touch handlers use it to
	 * shift lines when alignment is 100 or 50.
	 */
	private int maxLineWidth;
	
	/**
	 * Read from the style sheet on the first draw only; until then it is 0, so a touch before the
	 * first draw applies no alignment shift.
	 */
	private int alignment; 
	
	/**
	 * Value from the class rule's getTextAlign, used as the default passed to
	 * styleSheet.getTextAlign in onDraw.
	 */
	private int lineHeight;
	
	/**
	 * Placeholder size measured in layoutLines; every box item shares this one Size instance.
	 */
	private Size offset2;
	
	/**
	 * TextLine rows from the last layoutLines call, cleared and rebuilt on each layout.
	 */
	private ArrayList lines; 
	
	/**
	 * Markup last passed to setContent; getContent2 prefers it over extracting the body from
	 * getContent.
	 */
	private String content;

	public EfontView(HtmlNode node){
		super(node);
		
		flags2 = 8;
		
		offset2 = new Size();
		
		lines = new ArrayList();
		
		content = "";
		
		// initStyle must run before initRoot, because building named nodes reads scale and
		// fontSize to seed their TextStyle.
		initStyle();
		
		initRoot();
	}
	/**
	 * Walks up the parent chain and takes the first non-zero value an ancestor's
	 * styleSheet.getColor returns, falling back to the class-rule fontSize; that value is then the
	 * default for this view's own sheet, so a value set here wins. Example: parent 0, grandparent
	 * 20, own sheet unset gives 20.
	 */
	private int getResolvedFontSize(){
		HtmlView2 parent = getParent();
		int parentFontSize = 0;
		while(parent != null){
			parentFontSize = parent.styleSheet.getColor(0, isScaled());
			if(parentFontSize != 0){
				break;
			}
			parent = parent.getParent();
		}
		
		if(parentFontSize == 0)
			parentFontSize = fontSize;
		
		int resolvedFontSize = styleSheet.getColor(parentFontSize, isScaled());
		return resolvedFontSize;
	}
	private void initStyle(){
		// scale keeps this value unless a class rule matches.
		scale = AppUtil.scaleSize(1.0, isScaled()); 
		
		AttrMap attrs = getAttributes();
		String className = attrs.getString(203,"");
		// The class attribute selects a style rule scoped to this page id; with no match,
		// fontSize, fontStyle and lineHeight keep their defaults of 0.
		ViewStyle style = StyleManager.getInstance().findStyleRule(143, getPageId(), className);
		if(style != null){
			fontSize = style.styleSheet.getColor(0, true);
			
			scale = style.styleSheet.getFontSizeValue(scale, isScaled());
			
			fontStyle = style.styleSheet.getFontWeight(fontStyle);
			
			lineHeight = style.styleSheet.getTextAlign(0);
		}
	}
	
	/**
	 * Measures a row height with a fresh anti-aliased paint on the default typeface: descent minus
	 * top of the font metrics, plus 0.5, rounded up. Example: top -15.2 and descent 4.1 give
	 * ceil(19.8) = 20.
	 */
	private int measureTextHeight(TextStyle style){
		TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG); 
		Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		AppUtil.setupPaint(style.fontSize, style.fontStyle, tf, p);
		Paint.FontMetrics fm = p.getFontMetrics();
		int h = (int)Math.ceil(fm.descent - fm.top + 0.5);
		return h;
	}
	/**
	 * Flattens the tree into one ordered list of layout items; root itself adds no item, only its
	 * children and their subtrees are collected.
	 */
	private ArrayList collectItems(TextStyle paintStyle, Painter painter){
		ArrayList items = new ArrayList(); 
		
		for(int i=0; i < root.children.size(); i++){
			EfontNode node = (EfontNode)root.children.get(i);
			collectLayoutItems(node, items, paintStyle, painter, null);
		}
		
		return items;
	}
	/**
	 * Recursively mirrors the HTML node: children with tag id 45, 84, 141 or 142 become a
	 * TextNode, BreakNode, BoxNode or NamedNode, are built fully and then attached; other children
	 * and their subtrees are dropped. Per-type attributes are read only after the children exist,
	 * which named nodes rely on to push their style down.
	 */
	private void buildNodeTree(EfontNode efontNode, HtmlNode node){
		
		readAttributes();
		
		efontNode.tagId = node.getTagId();
		
		int childrenCount = node.getChildCount();
		
		for(int i=0; i < childrenCount; i++){
			HtmlNode child = node.getChild(i);
			switch(child.getTagId()){
			case 45:
			{
				TextNode textNode = new TextNode(this);
				
				buildNodeTree(textNode, child);
				
				efontNode.children.add(textNode);
				
				break;
			}
			case 84:
			{
				BreakNode breakNode = new BreakNode(this);
				
				buildNodeTree(breakNode, child);
				
				efontNode.children.add(breakNode);
				
				break;
			}
			case 141:
			{
				BoxNode boxNode = new BoxNode(this);
				
				buildNodeTree(boxNode, child);
				
				efontNode.children.add(boxNode);
				
				break;
			}
			case 142:
			{
				NamedNode namedNode = new NamedNode(this);
				
				buildNodeTree(namedNode, child);
				
				efontNode.children.add(namedNode);
				
				break;
			}
			default:
				break;
			}
		}
		
		if(node.getTagId() == 45){
			AttrMap attrs = node.getAttributes();
			TextNode textNode = (TextNode)efontNode;
			textNode.text = attrs.getString(201, "");
			// Trimming means leading and trailing whitespace yields no layout items, and a run of
			// only spaces yields none at all.
			textNode.text = textNode.text.trim();
			textNode.align = 50;
		}
		else if(node.getTagId() == 142){
			AttrMap attrs = node.getAttributes();
			NamedNode namedNode = (NamedNode)efontNode;
			namedNode.className = attrs.getString(203, "");
			namedNode.name = attrs.getString(228, ""); 
			String style = attrs.getString(238, "");
			
			// The style starts from flag 8, scale and the class-rule fontSize; the class rule is
			// applied before the inline style attribute, so inline values override class values
			// for the same property.
			TextStyle nodeStyle = new TextStyle(8, scale, fontSize);
			applyCssStyle(namedNode.className, nodeStyle, 0, 0);
			parseStyle(style, nodeStyle, 0, 0);
			
			namedNode.style = nodeStyle;
			namedNode.color = nodeStyle.color;
			namedNode.clickColor = nodeStyle.clickColor;
			
			// Pushes this node's style and colors down; nested named nodes keep their own non-zero
			// values.
			applyStyleToChildren(efontNode, nodeStyle, nodeStyle.color, nodeStyle.clickColor);
			
			namedNode.link = attrs.getString(216, "");
			namedNode.transition = attrs.getString(357, "");
			namedNode.target = attrs.getString(234, "");
			namedNode.prompt = attrs.getString(287, "");
			namedNode.align = 100;
			
			// Height comes from the final style so every character of this run shares one row
			// height.
			namedNode.height = measureTextHeight(nodeStyle);
			
			// Copies link and style data onto direct text children only; text inside a nested
			// named node got its values in that node's own pass, which ran earlier because
			// children are built first.
			for(int i=0; i < namedNode.children.size(); i++){
				EfontNode child = (EfontNode)namedNode.children.get(i);
				if(child.tagId == 45){
					TextNode childTextNode = (TextNode)child;
					childTextNode.name = namedNode.name;
					childTextNode.link = namedNode.link;
					childTextNode.transition = namedNode.transition;
					childTextNode.target = namedNode.target;
					childTextNode.prompt = namedNode.prompt;
					childTextNode.align = namedNode.align;
					childTextNode.height = namedNode.height;
					
					childTextNode.className = namedNode.className;
					childTextNode.clickColor = namedNode.clickColor;
					childTextNode.style = namedNode.style;
					childTextNode.color = namedNode.color;
					childTextNode.className = namedNode.className;
				}
			}
		}
		else if(node.getTagId() == 84){
			AttrMap attrs = node.getAttributes();
			// A non-empty value is parsed as a dimension and becomes the vertical gap added after
			// the break; without it the break keeps the height BreakNode starts with.
			String hSpace = attrs.getString(205, "");
			if(hSpace != null && hSpace.length() > 0 ){
				int h = StyleAttributes.parseDimensionWithLimit(hSpace, 0, 0, false);
				BreakNode breakNode = (BreakNode)efontNode;
				breakNode.height = h;
			}
		}
	}
	/**
	 * Reads the properties of the rule ".className" from the page's style parser and rebuilds a
	 * declaration string holding only font-size, color and click-color, then hands it to
	 * parseStyle. Example: color:#f00, margin:2 and font-size:14 become "color:#f00;font-size:14",
	 * in the map's iteration order. Nothing happens without a parser or with an empty class name.
	 */
	private void applyCssStyle(String className, TextStyle textStyle, int lineHeight, int clickBarHeight){
		StyleParser parser = getPage().styleParser;
		if(parser != null && className != null && className.length() > 0){
			StringBuffer buffer = new StringBuffer();
			buffer.append(".");
			buffer.append(className);
			HashMap map = new HashMap();
			map.putAll(parser.getProperties(buffer.toString()));
			// The buffer is emptied and reused for the filtered declarations.
			buffer.delete(0, buffer.length());
			// only the text related properties of the class rule are kept
			for(String key : (Set<String>)map.keySet()){
				String value = (String)map.get(key);
				if(key.equalsIgnoreCase("font-size")){
					// A semicolon goes only between declarations, never before the first.
					if(buffer.length() > 0){
						buffer.append(';');
					}
					buffer.append(key).append(":").append(value);
				}
				if(key.equalsIgnoreCase("color")){
					if(buffer.length() > 0){
						buffer.append(';');
					}
					buffer.append(key).append(":").append(value);
				}
				if(key.equalsIgnoreCase("click-color")){
					if(buffer.length() > 0){
						buffer.append(';');
					}
					buffer.append(key).append(":").append(value);
				}
			}
			parseStyle(buffer.toString(), textStyle, lineHeight, clickBarHeight);
		}
	}
	/**
	 * Depth-first walk that appends items in document order. Each text character becomes its own
	 * item sized by the painter; named, break and box nodes add one marker item. A node's marker
	 * is passed as owner to its children, so characters directly under a named, break or box node
	 * join that marker's members, while characters of top-level text have no owner.
	 */
	private void collectLayoutItems(EfontNode node, ArrayList items, TextStyle textStyle, 
			Painter painter, LayoutItem item){
		
		LayoutItem temp = null;
		
		switch(node.tagId){
		case 45:
			
			TextNode textNode = (TextNode)node;
			
			for(int i=0; i < textNode.text.length(); i++){
				LayoutItem charItem = new LayoutItem(this);
				charItem.tagId = node.tagId;
				charItem.text = Character.toString(textNode.text.charAt(i));
				
				// Without a node style, the caller's paint style measures the character and only
				// the colors are copied.
				TextStyle paintStyle = textStyle;
				if(textNode.style == null){
					charItem.color = textNode.color;
					charItem.clickColor = textNode.clickColor;
				}
				else{
					paintStyle = textNode.style;
					// a style still on the default font size takes the caller's font size
					if(paintStyle.defaultSize && paintStyle.fontSize == scale &&  textStyle != null)
						paintStyle.fontSize = textStyle.fontSize;
					
					charItem.style = textNode.style;
					charItem.color = textNode.color;
					charItem.clickColor = textNode.clickColor;
				}
				
				charItem.size.width = painter.measureText(paintStyle, charItem.text);
				// A height copied from a named node wins; otherwise the height is measured from
				// the style used for the width.
				if(textNode.height > 0){
					charItem.size.height = textNode.height; 
				}
				else{
					charItem.size.height = measureTextHeight(paintStyle);
				}
				
				charItem.link = textNode.link;
				charItem.transition = textNode.transition;
				charItem.target = textNode.target;
				charItem.prompt = textNode.prompt;
				charItem.align = textNode.align;
				charItem.name = textNode.name;
				charItem.className = textNode.className;
				
				// Linking each character to its group marker lets a press on one character
				// highlight the whole group.
				if(item != null){
					charItem.owner = item;
					charItem.owner.members.add(charItem);
				}
				
				items.add(charItem);
			}
			
			break;
		case 142:
			NamedNode namedNode = (NamedNode)node;
			
			temp = new LayoutItem(this);
			temp.tagId = node.tagId;
			// The named marker has zero size, so it takes no room on a line but still sits among
			// the items.
			temp.size = new Size(0, 0);
			items.add(temp);
			temp.style = namedNode.style;
			
			break;
		case 84:
			BreakNode breakNode = (BreakNode)node;
			
			temp = new LayoutItem(this);
			temp.tagId = node.tagId;
			// A break item carries only its height; layoutLines adds it as the gap before the next
			// line.
			temp.size.height = breakNode.height;
			items.add(temp);
			
			break;
		case 141:
			temp = new LayoutItem(this);
			temp.tagId = node.tagId;
			// Box items share offset2, so their size is whatever layoutLines measured just before
			// collecting.
			temp.size = offset2;
			
			items.add(temp);
			
			break;
		default:
			break;
		}
		
		for(int i=0; i < node.children.size(); i++){
			EfontNode child = (EfontNode)node.children.get(i);
			collectLayoutItems(child, items, textStyle, painter, temp);
		}
	}
	/**
	 * Greedy filling: items go left to right while the running width stays within maxLineWidth,
	 * and an item that would exceed it starts a new line at x 0. A break item closes the line and
	 * moves top down by that line's height plus the break height. Returns the widest line as width
	 * and the sum of line and break heights as height. Example: limit 30 and five characters of
	 * width 10 give lines of 3 and 2.
	 */
	private Size layoutLines(int maxLineWidth){
		TextStyle paintStyle = buildPaintStyle();
		
		// size of the placeholder used for box items
		String defaultText = StringResources.getString("exmobi_dragrefreshview_defaulet", GaeaManager.getAppContext());
		Painter painter = GaeaManager.getDrawer();
		// The placeholder is remeasured on every layout from the current paint style, before
		// collecting, because box items take this size.
		offset2.width = painter.measureText(paintStyle, defaultText);
		int h = measureTextHeight(paintStyle);
		offset2.height = h;
		
		ArrayList items = collectItems(paintStyle, painter);
		lines.clear();
		Size count = new Size();
		
		TextLine line = null;
		// A first line exists only when there are items; with none, lines stays empty and the
		// result is 0 by 0.
		if(items.size() > 0){
			line = new TextLine(this);
			lines.add(line);
		}
		
		int totalBreakHeight = 0;
		int top = 0;
		int left = 0;
		
		for(int i=0; i < items.size(); i++){
			LayoutItem temp = (LayoutItem)items.get(i);
			
			if(temp.tagId == 84){
				line.computeHeight();
				int resolvedTop = line.getHeight() + top;
				
				// The break height moves top here and is also summed in totalBreakHeight so the
				// returned height includes the gaps.
				top = temp.size.height + resolvedTop;
				totalBreakHeight += temp.size.height;
				
				line = new TextLine(this);
				lines.add(line);
				left = 0;
			}
			else{
				if(temp.size.width + left <= maxLineWidth){
					line.add(temp);
					
					temp.bounds.x = left; 
					temp.bounds.y = top;
					temp.bounds.width = temp.size.width;
					temp.bounds.height = temp.size.height;
					
					left += temp.size.width;
				}
				else{
					line.computeHeight();
					top += line.getHeight();
					line = new TextLine(this);
					lines.add(line);
					
					temp.bounds.x = 0;
					temp.bounds.y = top;
					temp.bounds.width = temp.size.width;
					temp.bounds.height = temp.size.height;
					
					line.add(temp);
					left = 0 + temp.size.width;
				}
			}
		}
		
		// Reset before the scan so a narrower relayout does not keep an old maximum.
		this.maxLineWidth = 0;
		
		for(int i=0; i < lines.size(); i++){
			TextLine item = (TextLine)lines.get(i);
			int lineWidth = item.getWidth();
			if(lineWidth > count.width){
				count.width = lineWidth;
				this.maxLineWidth = lineWidth;
			}
			
			int lineHeight = item.getHeight();
			// The last line is never measured inside the loop, so its height is computed here when
			// getHeight reports -1.
			if(lineHeight == -1){
				item.computeHeight();
				lineHeight = item.getHeight();
			}
			
			item.alignItems();
			
			count.height += lineHeight;
		}
		
		count.height += totalBreakHeight;
		
		return count;
	}
	
	private void initRoot(){
		root = new EfontNode(this);
		
		HtmlNode node = getNode();
		
		buildNodeTree(root, node);
	}
	/**
	 * ORs flags2 with the sheet's weight and style flags, resolves the size like
	 * getResolvedFontSize but with -1 as the unset marker and scale as the fallback, and fetches a
	 * TextStyle from fontCache. strike is reset on each call and set again only for
	 * text-decoration strike, so a strike value onDraw left on the returned object does not carry
	 * over.
	 */
	private TextStyle buildPaintStyle(){
		int flag = flags2;
		flag |= styleSheet.getFontWeight(fontStyle);
		flag |= styleSheet.getFontStyleFlag();
		
		HtmlView2 parent = getParent();
		int parentFontSize = -1;
		while(parent != null){
			parentFontSize = parent.styleSheet.getFontSizeValue(parentFontSize, isScaled());
			if(parentFontSize != -1){
				break;
			}
			parent = parent.getParent();
		}
		
		if(parentFontSize == -1)
			parentFontSize = scale;
		
		int fontsize = styleSheet.getFontSizeValue(parentFontSize, isScaled());
		TextStyle textStyle = StringResources.fontCache.getStyle(flag, fontsize);
		
		String tdValue = styleSheet.getAttribute("text-decoration");
		textStyle.strike = false;
		if(tdValue != null && tdValue.length() > 0 ){
			if(tdValue.equalsIgnoreCase("strike"))
				textStyle.strike = true;
		}
		
		return textStyle;
	}
	@Override
	public int getDefaultStyle(int width, Context ctx) {
		// Reports the height computed by onLayout for 1 and the width for any other value.
		if(width == 1)
			return spacing; 
		else
			return rowIndex; 
	}
	/**
	 * Pre-order search that checks a node before its children and compares names
	 * case-insensitively; returns the first match, or null when none matches.
	 */
	NamedNode findNodeByName(EfontNode node, String name){
		
		NamedNode temp = null;
		
		if(node.tagId == 142){
			NamedNode namedNode = (NamedNode)node;
			if(namedNode.name.equalsIgnoreCase(name))
				return namedNode;
		}
		
		for(int i=0; i < node.children.size(); i++){
			EfontNode child = (EfontNode)node.children.get(i);
			NamedNode targetNode = findNodeByName(child, name);
			if(targetNode != null){
				temp = targetNode;
				break;
			}
		}
		
		return temp;
	}
	/**
	 * Builds markup from the opening tag of getContent plus c: takes the text from the first '<'
	 * through its '>', drops the slash of a '/>' ending, then appends c and a closing efont tag.
	 * Example: content '<efont class="a"/>' with c 'hi' gives '<efont class="a">hi</efont>'.
	 */
	public String wrapWithEfont(String c){
		String text = getContent();
		
		StringBuffer buffer = new StringBuffer();
		int index0 = text.indexOf("<");
		int index1 = text.indexOf(">", index0);
		
		if(text.endsWith("/>")){
			index1 -= 1;
			buffer.append(text.substring(index0, index1));
			buffer.append(">");
		}
		else{
			index1++;
			buffer.append(text.substring(index0, index1));
		}
		
		buffer.append(c);
		buffer.append("</");
		buffer.append("efont");
		buffer.append(">");
		
		return buffer.toString();
	}
	/**
	 * A negative parent width falls back to the view's own width as the wrap limit; the result
	 * goes into rowIndex and spacing for getDefaultStyle.
	 */
	@Override
	public void onLayout(int width, int height, int parentWidth,int parentHeight, Context ctx) {
		if(parentWidth < 0)
			parentWidth = width; 
		
		Size size = layoutLines(parentWidth);
		
		rowIndex = size.width;
		spacing = size.height;
	}
	/**
	 * Draws each laid-out character offset by the line rectangle, skipping those outside the clip;
	 * alignment and decoration flags are read from the style sheet only on the first draw, guarded
	 * by loaded.
	 */
	@Override
	public void onDraw(Painter pGraphics, Rect2 paintRect, Context mContext,
			Callback callback) {
		Rect2 viewRect = paintRect;
		menuPos.set(viewRect);
		
		if(!loaded){
			alignment = styleSheet.getTextAlign(lineHeight);
			
			int decoration = styleSheet.getTextDecoration(flags2);
			
			switch(decoration){
			case 0:
				// Decoration 0 clears bit 1 of flags2 and 1 sets it; other values leave flags2
				// unchanged.
				flags2 &= (~1);
				break;
			case 1:
				flags2 = decoration | flags2;
				break;
			default:
				break;
			}
			
			loaded = true;
		}
		
		TextStyle paintStyle = buildPaintStyle();
		
		int fontSize = getResolvedFontSize();
		
		Rect2 paintClip = Rect2.intersect(paintRect, pGraphics.getClip());
		
		int color = Color.rgb(0xff, 0x88, 0x00);
		
		Rect2 lineRect = new Rect2(paintRect);
		if(alignment == 100 && maxLineWidth < paintRect.width){
			lineRect.x = paintRect.x + paintRect.width - maxLineWidth;
		}
		else if(alignment == 50 && maxLineWidth < paintRect.width){
			lineRect.x = paintRect.x + (paintRect.width - maxLineWidth)/2;
		}

		// The loop changes the shared paintStyle per item, so its own strike value is saved to
		// restore for items without a style.
		boolean oldStrike = paintStyle.strike;
		
		for(int i=0; i < lines.size(); i++){
			TextLine item = (TextLine)lines.get(i);
			
			for(int j=0; j < item.items.size(); j++){
				LayoutItem temp = (LayoutItem)item.items.get(j);
				Rect2 childRect = new Rect2(temp.bounds);
				childRect.x += lineRect.x;
				childRect.y += lineRect.y;
				
				Rect2 hitRect = Rect2.intersect(paintClip, childRect);
				
				// An item style with strike forces it on; a style with an explicit decoration but
				// no strike turns it off.
				if(temp.style != null && temp.style.strike){
					paintStyle.strike = true;
				}
				else if(temp.style != null && temp.style.decorationSet){
					paintStyle.strike = temp.style.strike;
				}
				else{
					paintStyle.strike = oldStrike;
				}
				
				// Only items that overlap the clip by a non-empty area are drawn.
				if(hitRect.width > 0 && hitRect.height > 0){
					temp.draw(pGraphics, childRect, paintStyle, fontSize, color);
				}
			}
		}
	}
	/**
	 * Recursively assigns style and colors to text children; a nested named node passes on its own
	 * style and non-zero colors instead, so inner values override outer ones, and a color of 0
	 * counts as unset.
	 */
	public void applyStyleToChildren(EfontNode node, TextStyle paintStyle, int foreColor, int clickColor){
		for(int i=0; i < node.children.size(); i++){
			EfontNode child = (EfontNode)node.children.get(i);
			if(child.tagId == 45){
				TextNode textNode = (TextNode)child;
				textNode.style = paintStyle;
				textNode.color = foreColor;
				textNode.clickColor = clickColor;
				textNode.align = 50;
			}
			else if(child.tagId == 142){
				NamedNode namedNode = (NamedNode)child;
				TextStyle parentStyle = paintStyle;
				int parentForeColor = foreColor;
				int parentClickColor = clickColor;
				if(namedNode.style != null)
					parentStyle = namedNode.style;
				if(namedNode.color != 0)
					parentForeColor = namedNode.color;
				if(namedNode.clickColor != 0)
					parentClickColor = namedNode.clickColor;
				applyStyleToChildren(child, parentStyle, parentForeColor, parentClickColor);
				namedNode.align = 100;
				
				// After its children are updated, the nested style takes the outer strike value.
				namedNode.style.strike = paintStyle.strike;
			}
		}
	}
	/**
	 * Replaces all children of the named node with one untrimmed text node, restyles it from the
	 * node, and requests layout and repaint so the new characters are measured.
	 */
	public void setChildText(NamedNode node, String text){
		node.children.clear();
		
		TextNode newNode = new TextNode(this);
		newNode.text = text;
		// collectLayoutItems and applyStyleToChildren pick text nodes by this tag id, so it must
		// be set.
		newNode.tagId = 45;
		node.children.add(newNode);
		
		applyStyleToChildren(node, node.style, node.color, node.clickColor);
		
		RedrawRequest request = new RedrawRequest();
		request.needLayout = true;
		request.needRepaint = true;
		refreshView(request);
	}
	/**
	 * Splits declarations on ';' and each on ':' and reads the first two parts; keys match
	 * case-insensitively and unknown keys or entries without a value are ignored. A font-size is
	 * kept only when parsing does not return -1, and then defaultSize is cleared so
	 * collectLayoutItems leaves it alone. Underline and none set fontStyle to 1 or 0, strike sets
	 * strike, and all three mark decorationSet.
	 */
	public void parseStyle(String styleValue, TextStyle textStyle, int lineHeight, int clickBarHeight){
		if(styleValue != null && styleValue.length() > 0){
			ArrayList arr = AppUtil.split(styleValue, ';');
			for(int i=0; i < arr.size(); i++){
				String str = (String)arr.get(i);
				ArrayList keyValue = AppUtil.split(str, ':');
				if(keyValue.size() >= 2){
					String key = (String)keyValue.get(0);
					String value = (String)keyValue.get(1);
					if(key.equalsIgnoreCase("color")){
						textStyle.color = NumberUtil.parseColor(value, 0, true);
					} else if (key.equalsIgnoreCase("click-color")) {
						textStyle.clickColor = NumberUtil.parseColor(value, 0, true);
					}
					else if(key.equalsIgnoreCase("font-size")){
						int fontSize = NumberUtil.parseFontSize(value, 8, isScaled());
						if(fontSize != -1){
							textStyle.fontSize = StringResources.fontCache.getStyle(8, fontSize).fontSize;
							textStyle.defaultSize = false;
						}
					}
					else if(key.equalsIgnoreCase("text-decoration")){
						if(value != null && value.length() > 0 ){
							if(value.equalsIgnoreCase("underline")){
								textStyle.decorationSet = true;
								textStyle.fontStyle = 1;
							}else if(value.equalsIgnoreCase("none")){
								textStyle.decorationSet = true;
								textStyle.fontStyle = 0;
							}else if(value.equalsIgnoreCase("strike")){
								textStyle.decorationSet = true;
								textStyle.strike = true;
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Hit-tests every item with the same alignment shift onDraw applies, using menuPos saved at
	 * draw time. Only a character with an owner counts: every member of its group is marked
	 * pressed. With no such hit the event is not consumed.
	 */
	@Override
	public boolean onEvent(TouchDownEvent e){
		
		boolean result = true;
		
		int x = e.x;
		int y = e.y;
		boolean hit = false;
		
		for(int i=0; i < lines.size(); i++){
			TextLine line = (TextLine)lines.get(i);
			for(int j=0; j < line.items.size(); j++){
				LayoutItem item = (LayoutItem)line.items.get(j);
				Rect2 itemRect = new Rect2(item.bounds);
				if(alignment == 100 && maxLineWidth < menuPos.width)
				{
					itemRect.x += menuPos.width - maxLineWidth;
				}
				else if(alignment == 50 && maxLineWidth < menuPos.width)
				{
					itemRect.x += (menuPos.width - maxLineWidth)/2;
				}
				if(itemRect.contains(x, y)){
					if(item.tagId == 45 && item.owner != null){
						for(int k=0; k < item.owner.members.size(); k++){
							LayoutItem childItem = (LayoutItem)item.owner.members.get(k);
							childItem.pressed = true;
						}
						hit = true;
					}
				}
			}
		}
		
		if(hit){
			// On a hit, pendingUpdate is set and the view takes focus and runs its press handling.
			pendingUpdate = true;
			
			this.requestFocus(true);
			this.onPressDown();
		}
		else{
			result = false;
		}
		
		return result;
	}
	/**
	 * A release outside the menu area is consumed with no action. Otherwise every pressed flag is
	 * cleared first, then the first item under the point whose link yields a URL opens it through
	 * the page and consumes the event; items without one are passed over and the search continues.
	 */
	@Override
	public boolean onEvent(TouchUpEvent e){
		
		boolean consumed = false;
		
		int x = e.x;
		int y = e.y;
		
		if(isOutsideMenu(x, y)){
			consumed = true;
		}
		else{
			for(int i=0; i < lines.size(); i++){
				TextLine line = (TextLine)lines.get(i);
				for(int j=0; j < line.items.size(); j++){
					LayoutItem item = (LayoutItem)line.items.get(j);
					item.pressed = false;
				}
			}
			
			for(int i=0; i < lines.size(); i++){
				TextLine line = (TextLine)lines.get(i);
				for(int j=0; j < line.items.size(); j++){
					LayoutItem item = (LayoutItem)line.items.get(j);
					Rect2 itemRect = new Rect2(item.bounds);
					if(alignment == 100 && maxLineWidth < menuPos.width)
					{
						itemRect.x += menuPos.width - maxLineWidth;
					}
					else if(alignment == 50 && maxLineWidth < menuPos.width)
					{
						itemRect.x += (menuPos.width - maxLineWidth)/2;
					}
					if(itemRect.contains(x, y)){
						item.pressed = false;
						HtmlPage2 htmlPage = getPage();
						String targetUrl = item.link;
						targetUrl = normalizeUrl(targetUrl);
						if(handleDebouncedPopMenu(targetUrl)){
							return true;
						}
						
						AttrItem ai = createLinkWithDefaults(targetUrl, item.transition, item.prompt, AppUtil.parseTarget(item.target));
						
						if(ai != null && ai.url != null && ai.url.length() > 0){
							ai.mimeType = charset;
							htmlPage.openLink(ai, this, false, GaeaManager.getAppContext());
							return true;
						}
					}
				}
			}	
		}
		
		return consumed;
	}
	/**
	 * Returns the text set by setContent when non-empty; otherwise takes the part of getContent
	 * between the end of the first tag and the first '</efont>', or an empty string when that
	 * first tag ends with '/>'. Example: '<efont>a<b/>c</efont>' gives 'a<b/>c'.
	 */
	public String getContent2(){
		String text = "";
		
		if(content != null && content.length() > 0)
			text = content;
		else{
			String fullContent = getContent();
			
			int index = fullContent.indexOf("<");
			
			int index2 = fullContent.indexOf(">", index);
			
			char c = fullContent.charAt(index2 - 1);
			if(c == '/')
				text = "";
			else{
				text = fullContent.substring(index2 + 1, fullContent.indexOf("</efont>"));
			}
		}
		return text;
	}
	
	/**
	 * Stores c, wraps it in the element's own opening tag and parses it with a new page parser;
	 * only when a root comes back is the whole tree replaced and a layout and repaint requested,
	 * while content is stored either way.
	 */
	public void setContent(String c){
		content = c;
		
		String text = wrapWithEfont(content);
		
		HtmlParser parser = new HtmlParser(getPage());
		parser.parse(text);
		HtmlNode htmlNode = parser.getRoot();
		
		if(htmlNode != null){
			root = new EfontNode(this);
			buildNodeTree(root, htmlNode);
			
			RedrawRequest request = new RedrawRequest();
			request.needLayout = true;
			request.needRepaint = true;
			refreshView(request);
		}
	}
	
	/**
	 * Searches from root, so it sees the tree built by the last setContent.
	 */
	public NamedNode findNode(String name){
		NamedNode node = findNodeByName(root, name);
		return node;
	}
}
