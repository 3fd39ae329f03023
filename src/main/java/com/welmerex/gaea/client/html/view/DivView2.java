/*
 * Extends DivView with two scale factors, two alignment values, a position, an offset and a size.
 * The constructor reads the scales and alignments from the node's attributes. setInnerHtml2
 * replaces the children: it wraps new markup in this element's own opening and closing tag, parses
 * it, moves the parsed nodes under this node and builds a view for each. It then asks for layout
 * and repaint. onLayout lays out the children inside the padded width and settles the measured
 * height. updateOffsetPosition turns the alignment values into an offset of the content within
 * size.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.config.Point2;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.html.ElementFactory;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;

import java.util.ArrayList;

public class DivView2 extends DivView{

	public int scaleX;
	public int scaleY;
	public int contentWidth6;
	public int contentHeight3;
	public int reserveWidth;
	
	public int scrollX2;
	public int scrollY2;
	public String innerHtmlCache;
	public int cacheFlag;
	
	public Point2 position;
	public Point2 offsetPosition;
	public Size size;
	
	public DivView2(HtmlNode node) {
		super(node);
		// initAttributes runs before position, offsetPosition and size are allocated, and it reads
		// only attributes.
		initAttributes();
		position = new Point2();
		offsetPosition = new Point2();
		size = new Size();
	}
	
	private void initAttributes() {
		
		readAttributes();
		
		innerHtmlCache = attributes.getString(
				335, "");
		cacheFlag = attributes.getInt(
					336,0);
		
		// A stored scale of 0 becomes 1, and an absent one defaults to 1, so neither scale is ever
		// zero.
		int de = 1;
		scaleX = attributes.getInt(
				207, de);
		if (scaleX==0) {
			scaleX = 1;
		}
		
		scaleY = attributes.getInt(
				208, de);
		if (scaleY==0) {
			scaleY = 1;
		}
		
		// isScaled() decides which pair of attribute keys supplies the alignments. A result of -1
		// marks a value as unset, and it is filled from the style sheet later.
		if (!isScaled()) {
			scrollX2 = attributes.getInt(
					337, -1);
			scrollY2 = attributes.getInt(
					338, -1);
		} else{
			scrollX2 = attributes.getInt(339, -1);
			scrollY2 = attributes.getInt(340, -1);
		}
		
	}
	
	@Override
	public String loadStyleStrings(){
		if (node != null && node.innerHtml != null && node.innerHtml.length() > 0) {
			// 含有 <td 时由子节点重新拼出内容
			if(node.innerHtml.indexOf("<td")>=0){
				StringBuffer buff = new StringBuffer();
				// Each child's toHtml output is concatenated and replaces innerHtml, so later
				// calls return the rebuilt text.
				for(int i=0;i<node.children.size();i++){
					buff.append(((HtmlNode) node.children.get(i)).toHtml());
				}
				node.innerHtml=buff.toString();
			}
			return node.innerHtml;
		}else{
			return super.loadStyleStrings();
		}
	}
	
	public void loadImageUrl() {
		styleSheet.setScaled(isScaled());
		if (scrollX2>=0) {
			styleSheet.setAlign(0);
		} else{
			// An unset (negative) horizontal value is taken from the style sheet before the
			// sheet's alignment is reset to 0.
			scrollX2 = styleSheet.getAlign(0);
			styleSheet.setAlign(0);			
		}
		
		if (scrollY2>=0) {
			styleSheet.setValign(scrollY2);
		} else{
			scrollY2 = styleSheet.getVerticalAlign(50);
			styleSheet.setValign(0);
		}
		
	}
	
	public int getClosingTag() {
		return scaleX;
	}
	
	public int getScaleY() {
		return scaleY;
	}
	
	public int getContentWidth() {
		return contentWidth6;
	}
	
	public int getContentHeight() {
		return contentHeight3;
	}
	
	public Point2 getPosition() {
		return position;
	}
	
	public Size getSize() {
		return size;
	}
	
	@Override
	public int getDefaultStyle(int styleId, Context context) {
		int style = 0;
		// styleId 0 yields the content width, 1 the content height, and any other id yields 0.
		switch (styleId){
			case 0:
				style = contentSize.width;
				break;
			case 1:
				style = contentSize.height;
				break;
		}
		return style;
	}
	
	@Override
	public String wrapInnerHtml(String src) {
		
		String tag = "";
		if (htmlParser!=null) {
			tag = htmlParser.getSource();
		} else if (node!=null) {
			tag = node.toHtml();
		}
		
		// Keeps the source only up to its first '>' and turns a trailing "/>" into ">". For
		// example, "<div id=a/>" with src "x" becomes "<div id=a>x</div>" when the parsed name is
		// div. With no '>' present, pos is -1 and the kept prefix is empty.
		int pos = tag.indexOf(">");
		String tagName = parseTagName(tag);
		tag = tag.substring(0, pos+1);
		if(tag.endsWith("/>"))
			tag = tag.substring(0, tag.length()-2)+">";
		tag+=src;
		if (tagName != null && tagName.length() > 0) {
			tag += "</"+tagName+">";
		} else {
			tag = wrapWithTag(tag);
		}
		return tag;
	}

	@Override
	public void onLayout(int selfWidth, int selfHeight, int offsetLeft,
			int offsetTop, Context context) {
		contentSize.width = selfWidth;
		int strWidth = selfWidth - padding.left
		- padding.right;
		// Padding wider than selfWidth clamps the child width to 0 rather than going negative.
		if (strWidth < 0)
			strWidth = 0;

		// Row groups are cleared first so rows from an earlier layout pass are not kept.
		rowGroups.clear();
		layoutChildren(strWidth, context);

		int selfHeightTrue = selfHeight;
		// The content is stretched only when a positive height is given, and the padded height is
		// clamped at 0.
		if (selfHeightTrue > 0) {
			int fw2 = selfHeightTrue - padding.top
			- padding.bottom;
			if (fw2 < 0)
				fw2 = 0;
			
			stretchToHeight(fw2);
		}

		measuredWidth = contentSize.width;
		Size fsize = new Size();
		getSizeLimits(fsize,new Size());
		// Height resolved from the style wins when it is non-negative; otherwise the current
		// contentSize.height is kept.
		int gh = styleSheet.resolveHeight(fsize.height,-1);
		if (gh>=0) {
			measuredHeight = gh;
			contentSize.height = gh;
		} else{
			measuredHeight = contentSize.height;
		}
		if (getChildCount()!=0) {
			// The page size is copied from contentSize only when this view has children and its
			// type is 3.
			if(getType() == 3){
				HtmlPage2 pageView = getPage();
				pageView.pageSize.width = contentSize.width;
				pageView.pageSize.height = contentSize.height;
			}
		}

	}
	
	@Override
	public void attach(HtmlView2 pt, Context context) {
		super.initWithParentView(pt, context, getType());
	}
	
	@Override
	public void setInnerHtml2(String in, Context context) {
		// Both null and the literal text "null", in any case, leave the current content untouched.
		if (in == null || in.equalsIgnoreCase("null")) {
			return;
		}
		onHide();
		// Selectability is read before the children are cleared, so focus can be requested again
		// at the end.
		boolean selectable = isSelectable();
		node.children.clear();
		clearChildViews();

		popupTarget = in;
		
		String str = wrapInnerHtml(in);

		// innerHtml stores the unwrapped input, while the parser receives the wrapped string.
		node.innerHtml = in;
		htmlParser = new HtmlParser(getPage());
		// A parse failure is only logged. If the root is null, the method returns with the old
		// children already removed.
		if (!htmlParser.loadXHtml(str)) {
			Log.e("DivView","setInnerHtml(): loadXHtml Error!");
		}
		HtmlNode xie = htmlParser.getRoot();
		if (xie != null) {
			int t = xie.getChildCount();
			for (int i = 0; i < t; i++) {
				HtmlNode tp = xie.getChild(i);
				tp.parent = node;
				node.children.add(tp);
			}
		} else {
			return;
		}
		
		HtmlNode xie1 = node;
		int count = xie1.getChildCount();
		getPage().layoutChanged = true;
		if (count >= 0) {

			childPositions = new ArrayList<>(count);
			childSizes = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				HtmlNode tp = xie1.getChild(i);
				// Nodes for which the factory returns null get no view. Depth is passed down
				// unless it is -1.
				HtmlView2 hv = ElementFactory.createView(tp);
				if (hv != null) {
					if(depth!=-1){
						hv.setDepth(depth);
					}
					hv.attach(this, context);
					addChild(-1,hv);
				}
			}
		}
		resetScroll();

		
		RedrawRequest re = new RedrawRequest();
		re.needLayout = true;
		re.needRepaint = true;
		requestRedraw(re);
		if (selectable) {
			requestFocus(true);
		}
		HtmlPage2 page = getPage();
		if (page != null) {
			page.invalidateLayout();
			page.refresh();
		}
	}
	
	public void updateOffsetPosition() 
	{
		// Unset values fall back to the style sheet: horizontal defaults to 0 and vertical to 50.
		if (scrollX2<0) scrollX2 = styleSheet.getAlign(0);
		if (scrollY2<0) scrollY2 = styleSheet.getVerticalAlign(50);
	
		styleSheet.setAlign(scrollX2);
		styleSheet.setValign(scrollY2);
		
		Rect2 rect = new Rect2();
		rect.width = size.width;
		rect.height = size.height;
		
		// 50 为居中, 100 为靠右或靠下
		if (scrollX2 == 50) {
			// Only 50 (centre) and 100 (right or bottom) move the offset; any other value leaves
			// rect.x at its initial value. For size.width 300 and contentSize.width 100, centre gives
			// x = 100.
			rect.x = (rect.width-contentSize.width)/2;
		}else if(scrollX2 == 100){
			rect.x = rect.width-contentSize.width;
		}
		if (scrollY2 == 50) {
			// For size.height 200 and contentSize.height 50, a value of 100 gives y = 150 and 50
			// gives y = 75.
			rect.y = (rect.height-contentSize.height)/2;
		}else if (scrollY2 == 100) {
			rect.y = rect.height-contentSize.height;
		}
		
		offsetPosition.x = rect.x;
		offsetPosition.y = rect.y;
	}

	public void setPosition(Point2 position) {
		// Coordinates are copied into the existing Point2, so the caller's object is not kept.
		this.position.x = position.x;
		this.position.y = position.y;
	}

	@Override
	public void release() {
		super.release();
	}

	
	public void setText8(String text) {
		// A null text becomes an empty string. The same value is also stored in the attributes
		// under key 228.
		this.id = ((text == null) ? new String() : text);
		getAttributes().put(228, this.id);
	}
	public void setSize(Size size) {
		this.size.width = size.width;
		this.size.height = size.height;
	}
	
	@Override
	public String getIdentifier() {
		return id;
	}
	public void setScaleX(int scaleX) {
		this.scaleX = scaleX;
	}
	public void setContentWidth(int contentWidth) {
		this.contentWidth6 = contentWidth;
	}
	public void setContentHeight(int contentHeight) {
		this.contentHeight3 = contentHeight;
	}


}
