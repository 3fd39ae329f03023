/*
 * Renders a div element as a block view and lets its content be rebuilt at run time. The
 * constructor reads attributes into fields. initWithParentView resolves styles and creates one
 * child view per child node through ElementFactory. setInnerHtml2 and insertHtml parse new markup,
 * splice the parsed nodes into this node and rebuild the views, then ask for relayout and repaint.
 * popupTarget holds this element's inner markup: getInnerHtml fills it lazily, and both editing
 * methods keep it in step. htmlParser, once set, supplies the opening tag that getContent and
 * wrapInnerHtml reuse. While dirty, layoutChildren stores copies of child positions and sizes
 * under string keys, which onScrollChanged later swaps back in.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.Point2;
import com.welmerex.gaea.client.config.Size;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.html.ElementFactory;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.html.node.HtmlParser;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.view.StyleManager;
import com.welmerex.gaea.client.view.ViewStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * div节点对应视图
 */
public class DivView extends BlockView{
    
    /**
     * Cleared in release when it is set.
     */
    public HashMap cacheMap2= null;
    
    /**
     * Parser of the last markup given to setInnerHtml2. While non-null, getContent and
     * wrapInnerHtml take the opening tag from its html instead of from super.getContent().
     */
    public HtmlParser htmlParser;

    /**
     * Gates requestFocus: while false and actionUrl is non-empty, focus toggles bgVisible instead
     * of moving into the children. Reset to false when the view is built and when no child accepts
     * focus.
     */
    public boolean innerHtmlLoaded;

    public DivView(HtmlNode node) {
        super(node);
        loadImageUrl();
    }

    /**
     * Resets innerHtmlLoaded and copies attribute values into fields: actionUrl (key 216), name
     * (200), busy (215) and disabled (222). useCache is true only when key 640 reads "true" in any
     * case, so a missing attribute or any other text gives false. Soft keys are registered last.
     */
    private void loadImageUrl() {
        innerHtmlLoaded = false;
        readAttributes();
        this.actionUrl = attributes.getString(216, "");

        this.name = attributes.getString(200, "");
        // A non-empty actionUrl sets bit 1 of flags; an empty one leaves flags as it was.
        if (actionUrl != null && actionUrl.length() > 0) {
            this.flags |= 1;
        }
        this.busy = attributes.getBoolean(215, false);
        this.disabled = attributes.getBoolean(222, false);
        this.useCache = "true".equalsIgnoreCase(attributes.getString(
                640, "false"));

        registerSoftKeys();
    }

    /**
     * 根据当前节点参数构造内部html代码 <br/>
     * 此方法要配合{@link #setInnerHtml2(String, Context)}使用<br/>
     */
    @Override
    public String getInnerHtml() {

        // The node is serialized once and later calls return the cached string, so setInnerHtml2
        // and insertHtml must keep popupTarget updated when they change the children.
        if (this.popupTarget == null) {

            this.popupTarget = AppUtil.nodeToHtml(this.node);
        }
        return this.popupTarget;
    }

    /**
     * Joins getContent of every child view in order; with no children the result is empty.
     */
    public String loadStyleStrings() {
        StringBuffer styleStr = new StringBuffer();
        int N = children.size();

        for (int idx = 0; idx < N; idx++) {
            HtmlView2 child = (HtmlView2) children.get(idx);
            String str = child.getContent();
            styleStr.append(str);
        }

        return styleStr.toString();
    }
    
    @Override
    public String getContent(){
        String str = "";
        if (this.htmlParser != null) {
            str = this.htmlParser.getHtml();
        }else{
            str = super.getContent();  
        }
        // Keeps only the opening tag, up to and including the first '>'. If there is no '>',
        // indexOf gives -1 and the string becomes empty. A self-closing tag is reopened so
        // children can follow: "<div id=a/>" becomes "<div id=a>".
        int leftIdx = str.indexOf(">")+1;
        str = str.substring(0,leftIdx );
        if(str.endsWith("/>")){
            str = str.substring(0, str.length()-2)+">";
        }
        
        // Child markup comes from the child views rather than the parsed html, so it reflects
        // edits made through setInnerHtml2 and insertHtml. The closing tag is always </div>,
        // whatever the opening tag was.
        int N = this.getChildCount();
        for(int i=0;i<N;i++){
                str += this.getChild(i).getContent();
        }
        str += "</div>";
        return str.toString();
    }

    @Override
    public boolean needsRepaint() {
        // A dirty div always asks to repaint; otherwise the base class decides.
        if (dirty) {
            return true;
        }
        return super.needsRepaint();
    }
    
    @Override
    public String wrapInnerHtml(String str) {
        // Same opening-tag extraction as getContent, but the closing tag repeats the element's own
        // name, falling back to </div> when no name can be read. Example: html "<span class=x>..."
        // with str "ab" gives "<span class=x>ab</span>".
        String temp = "";
        if (this.htmlParser != null) {
            temp = this.htmlParser.getHtml();
        }else{
            temp = super.getContent();  
        }
        int leftIdx = temp.indexOf(">") + 1;
        String tag = parseTagName(temp);
        temp = temp.substring(0, leftIdx);
        if (temp.endsWith("/>")) {
            temp = temp.substring(0, temp.length() - 2) + ">";
        }
        temp += str;
        temp += (tag != null && tag.length() > 0) ? ("</" + tag + ">") : "</div>";

        return temp;
    }
    

    @Override
    public void layoutChildren(int l, int m, int n, int p, Context context) {
        // While dirty, a layout already cached under the current lastIndex is reused. The method
        // returns early, skipping super.layoutChildren and the width update, and leaves the live
        // child positions and sizes untouched.
        if (this.dirty) {
            if (this.cachedAttrs == null){
                this.cachedAttrs = new HashMap();
            }
            if (this.cacheMap == null){
                this.cacheMap = new HashMap();
            }
            if(cachedAttrs.containsKey(lastIndex+"") && cacheMap.containsKey(lastIndex+"")){
                return;
            }
        }
        super.layoutChildren(l, m, n, p, context);
        // contentSize.width is set to the first argument, after the base layout has run.
        this.contentSize.width = l;
        if (this.dirty) {
            // Each Point2 and Size is copied field by field, so the cached lists share no objects
            // with the live childPositions and childSizes. Both maps use the string form of
            // lastIndex as the key, such as "3", and onScrollChanged looks up the same keys with
            // the delta it receives.
            ArrayList copyPositions = new ArrayList();
            for (Point2 pos : (ArrayList<Point2>) this.childPositions){
                Point2 po = new Point2();
                po.x = pos.x;
                po.y = pos.y;
                copyPositions.add(po);
            }
            cachedAttrs.put(lastIndex+"", copyPositions);
            
            ArrayList copySizes = new ArrayList();
            for (Size size : (ArrayList<Size>) this.childSizes){
                Size sz = new Size();
                sz.width = size.width;
                sz.height = size.height;
                copySizes.add(sz);
            }
            cacheMap.put(lastIndex+"", copySizes);

        }
    }
    
    /**
     * Builds this view's style and child views once a parent is known. A style rule is looked up
     * by element type, page URL and the id read from key 203. Only for scaled views, its margin,
     * align, width and height are copied into the style sheet, each only when non-empty, before
     * loadStyles and applyStyles run.
     */
    public void initWithParentView(HtmlView2 parentView, Context context, int callerFlags) {
        this.parent = parentView;
        this.styleSheet.bindView(this);
        boolean lastFlag = isScaled();
        this.styleSheet.setScaled(lastFlag);

        int dm = getDisplayMode();
        this.styleSheet.setDisplayMode(dm);
        HtmlPage2 docPage = getPage();

        // With no page, the rule lookup uses an empty URL.
        String uri = (docPage != null) ? docPage.pageUrl : "";

        int typeIdx = StyleManager.getInstance().getElementType(this);
        AttrMap attrs = getAttributes();
        String id = attrs.getString(203, "");

        ViewStyle gaeaStyle = StyleManager.getInstance().findStyleRule(typeIdx, uri, id);

        if (gaeaStyle != null && isScaled()) {
            String margin = gaeaStyle.styleSheet.getProperty("margin");
            if (margin != null && margin.length() > 0) {
                this.styleSheet.setProperty("margin", margin);
            }
            String textalign = gaeaStyle.styleSheet.getProperty("align");
            if (textalign != null && textalign.length() > 0) {
                this.styleSheet.setProperty("align", textalign);
            }

            String width = gaeaStyle.styleSheet.getProperty("width");
            if (width != null && width.length() > 0) {
                this.styleSheet.setProperty("width", width);
            }

            String height = gaeaStyle.styleSheet.getProperty("height");
            if (height != null && height.length() > 0) {
                this.styleSheet.setProperty("height", height);
            }

        }

        loadStyles(this.node);

        this.styleSheet.applyStyles(this.styleMap);
        // set padding
        loadPadding();

        // These reads come after applyStyles, so the values applied from styleMap are the ones
        // read.
        this.cornerRadius = styleSheet.getCornerRadius(cornerRadius);
        this.strokeColor = styleSheet.getStrokeColor(strokeColor, false);
        this.strokeWidth = styleSheet.getStrokeWidth(strokeWidth);
        this.borderLeftWidth = styleSheet.getBorderLeftWidth(borderLeftWidth);
        this.borderRightWidth = styleSheet.getBorderRightWidth(borderRightWidth);
        this.borderTopWidth = styleSheet.getBorderTopWidth(borderTopWidth);
        this.borderBottomWidth = styleSheet.getBorderBottomWidth(borderBottomWidth);

        // 初始化targetUrl 及actionUrl
        this.targetUrl = getAttributes().getString(234, "");
        this.actionUrl = attrs.getString(216, "");

        // The background image path is normalized and checked on the file system; bgFileExists
        // records whether that file exists at this moment.
        this.imagePath = this.styleSheet.getBackgroundImage("");
        this.imagePath = normalizeUrl(imagePath);
        File imgFile = new File(imagePath);
        this.bgFileExists = imgFile.exists();
        
        final int childCount = this.node.childCount();
      //创建子Control
        if (childCount >= 0)
        {
            // Position and size lists start empty, with room for every child node.
            this.childPositions = new ArrayList(childCount);
            this.childSizes     = new ArrayList(childCount);

            for (int i = 0; i < childCount; i++)
            {
                HtmlNode htmlNode = this.node.childAt(i);
                // ElementFactory may return null for a node; such nodes get no view, so the view
                // count can be lower than the node count.
                HtmlView2 htmlChild = ElementFactory.createView(htmlNode);

                if (null != htmlChild)
                {
                    // A depth of -1 is not passed down, and the children then keep their own
                    // depth.
                    if (this.depth != -1)
                    {
                        htmlChild.setDepth(this.depth);
                    }
                    htmlChild.initWithParent(this, context);
                    addChild(-1, htmlChild);
                }
            }

        }

    }

    /**
     * 替换当前节点内部Html代码，并重绘当前节点
     * @param innerHtml
     *            - 源代码
     */
    @Override
    public void setInnerHtml2(String innerHtml, Context context) {

        // Null and the literal text "null", in any case, are ignored and leave the content as it
        // was.
        if (null == innerHtml || innerHtml.equalsIgnoreCase("null")) { 
            return;
        }
        // Hides the current content first. The selectable state read next is kept so focus can be
        // restored after rebuilding.
        this.onHide();
        //缓存当前的选中状态
        boolean isSelected = isSelectable();
        //清空节点
        this.node.children.clear();
        // Both the node children and their views are cleared, so the node tree and view tree stay
        // matched before the new content is attached.
        clearChildViews();
        this.popupTarget = innerHtml;
        // Wraps the new markup in this element's opening tag and matching closing tag. This must
        // come before htmlParser is replaced, because wrapInnerHtml reads the opening tag from the
        // current parser, or from super.getContent() on the first call.
        String  total = wrapInnerHtml(this.popupTarget);
        
        this.htmlParser= new HtmlParser(getPage());
        // A failed load is only logged; the root is still checked below.
        boolean result = this.htmlParser.load(total);
        if(!result){
            Log.e("DivView", "setInnerHtml(): loadXHtml Error!");
        }
        //已完成解析的根节点
        HtmlNode n = this.htmlParser.getRoot();
        // With no root, the old child nodes and views are already cleared.
        if(n == null){
            return;
        }
        
        //获取子节点，并链接到this.node中
        int cnt = n.childCount();
        // Children of the parsed root are moved under this.node and reparented one by one, in
        // source order.
        for (int i = 0; i < cnt; i++) {
            HtmlNode child=n.childAt(i);
            child.parent=this.node;
            this.node.children.add(child);
           
        }
        
        //重建Html树
        HtmlNode node = this.node;
        // Views are rebuilt from this.node, which now holds only the parsed children, in the same
        // way as initWithParentView.
        final int childCount = node.childCount();
      //创建子Control
        getPage().layoutChanged = true;
        if (childCount >= 0)
        {
            this.childPositions = new ArrayList(childCount);
            this.childSizes     = new ArrayList(childCount);

            for (int i = 0; i < childCount; i++)
            {
                HtmlNode htmlNode = node.childAt(i);

                HtmlView2 htmlChild = ElementFactory.createView(htmlNode);

                if (null != htmlChild)
                {
                    if (this.depth != -1)
                    {
                        htmlChild.setDepth(this.depth);
                    }
                    htmlChild.initWithParent(this, context);
                    addChild(-1, htmlChild);
                }
            }
        }
        
        // Scroll is reset, then a layout and repaint are requested. Focus is restored only after
        // that, and the page's focus list and layout are refreshed last so they see the new
        // children.
        resetScroll();        
        
        //重绘
        RedrawRequest redrawRequest = new RedrawRequest();
        redrawRequest.needLayout = true;
        redrawRequest.needRepaint = true;
        refreshView(redrawRequest);
        
        //原来是选中状态的恢复选中状态
        if(isSelected){
            this.requestFocus(true);
        }
       
        HtmlPage2 page = this.getPage();
        if(page != null) {
            //刷新选择列表
            page.refreshFocusList();
            //刷新是否有滚动条判断
            page.invalidate();
            page.relayout();
        }
    }
    
    /**
     * 在开头或结尾插入内容
     */
    public boolean insertHtml(String content,int type){
        // Adds parsed markup before the current children when type is 1, and after them for any
        // other type, which is forced to 0. Returns true only when the parsed fragment has at
        // least one top-level node. The page's layoutChanged flag is set even when nothing is
        // inserted.
        getPage().layoutChanged = true;
        if(type != 0 && type != 1){
            type = 0;
        }
        boolean result = false;
        // The fragment is wrapped in <div>...</div> so the parser gets one enclosing element; the
        // root's children are what get inserted.
        String str = wrapWithTag(content);
        HtmlParser parser = new HtmlParser(getPage());
        parser.load(str);
        HtmlNode n = parser.getRoot();
        if(n==null){
            return result;
        }
        // 获取子节点，并链接到this.node中
        int cnt = n.childCount();
        if(cnt>0){
            result = true;
            // popupTarget is filled from the node before any child is added, so it holds the old
            // inner markup that the new content is joined to.
            if(this.popupTarget == null){
                this.getInnerHtml();
            }
         //在开头插入innerHtml
            if(type==1){
                // Walking the parsed nodes backwards and inserting each at index 0 keeps source
                // order. For A and B, B goes in first, then A lands in front of it, giving A, B
                // and then the old children.
                for (int i = cnt - 1; i >= 0; --i)
                {
                    HtmlNode child=n.childAt(i);
                    child.state = child.computeState();
                    child.parent = this.node;
                    this.node.children.add(0,child);
    
                    HtmlView2 newChild = ElementFactory.createView(child);
                    if (null != newChild)
                    {
                        if (this.depth != -1)
                        {
                            newChild.setDepth(this.depth);
                        }
                        newChild.initWithParent(this,
                                GaeaManager.getAppContext());
                        addChild(0,newChild);
                    }
                }
                // The raw content, not its div wrapper, is prepended to popupTarget.
                this.popupTarget = content + this.popupTarget;
            }else{  
            //在末尾插入content
                for (int i = 0; i < cnt; i++)
                {
                    HtmlNode child=n.childAt(i);
                    child.state = child.computeState();
                    child.parent = this.node;
                    this.node.children.add(child);
                    
                    HtmlView2 newChild = ElementFactory.createView(child);
                    if (null != newChild)
                    {
                        if (this.depth != -1)
                        {
                            newChild.setDepth(this.depth);
                        }
                        newChild.initWithParent(this,
                                GaeaManager.getAppContext());
                        addChild(-1,newChild);
                    }
                }
                this.popupTarget += content;
            }
          //重建childControl
            int childCount = this.node.childCount();
            // The position and size lists are replaced with empty ones sized for the new child
            // count, ready for the relayout requested below.
            this.childPositions = new ArrayList(childCount);
            this.childSizes     = new ArrayList(childCount);
          //刷新布局
            resetScroll();
            RedrawRequest redrawRequest = new RedrawRequest();
            redrawRequest.needLayout = true;
            redrawRequest.needRepaint = true;
            refreshView(redrawRequest);
         
            HtmlPage2 page = this.getPage();
            page.refreshFocusList();
            page.invalidate();
            page.relayout();
           
        }
         return result;
    }
    
    @Override
    public void onScrollChanged(int delta) {
        if (this.cachedAttrs != null){
            // Swaps in the child positions and sizes that layoutChildren cached under the string
            // form of delta; the keys there come from lastIndex.
            this.childPositions = (ArrayList)this.cachedAttrs.get(delta+"");
        }
        if (this.cacheMap != null){
            this.childSizes = (ArrayList)this.cacheMap.get(delta+"");
        }

        // The delta is then passed on to every child view.
        for (HtmlView2 child : (ArrayList<HtmlView2>) children) {
            child.onScrollChanged(delta);
        }
    }

    @Override
    public boolean onKeyPressed(int keyCode, Context context) {
        // Any key press unloads this view and is reported as handled.
        onUnload();
        return true;
        
    }

  
    public boolean onTap(TapEvent tapEvent) {
        // A tap is handled by showPopupText, whose result is returned.
        return showPopupText();
    }
    

    @Override
    public boolean requestFocus(boolean isFocus) {
        boolean result = false;
        // The base focus handling always runs first, and its result is ignored.
        super.requestFocus(isFocus);
        // With a non-empty actionUrl and innerHtmlLoaded false, the first two branches set
        // bgVisible and pendingUpdate to isFocus and report true. The one exception is focusing
        // while bgVisible is already set, which falls through and returns false.
        if ((!isFocus && this.bgVisible) && (this.actionUrl != null && actionUrl.length() > 0) && (!innerHtmlLoaded)) {
            this.bgVisible = isFocus;
            pendingUpdate = isFocus;
            return true;
        }

        if ((!this.bgVisible) && (this.actionUrl != null && this.actionUrl.length() > 0) && (!innerHtmlLoaded)) {
            this.bgVisible = isFocus;
            pendingUpdate = isFocus;
            return true;
        }

        // With innerHtmlLoaded set, gaining focus while bgVisible is off just turns it on and
        // reports true.
        if (isFocus && (!this.bgVisible) && (this.actionUrl != null && actionUrl.length() > 0 && innerHtmlLoaded)) {
            this.bgVisible = true;
            pendingUpdate = true;
            return true;
        }

        // Otherwise, with an empty actionUrl or loaded content, the background is hidden and focus
        // goes to the first child that accepts it. Children are always asked with true, whatever
        // isFocus is. If none accepts, innerHtmlLoaded is cleared and false is returned.
        if ((this.actionUrl != null && actionUrl.length() <= 0)
                || innerHtmlLoaded) {

            if (this.bgVisible) {
                this.bgVisible = false;
                pendingUpdate = false;
            }

            int count = this.getChildCount();
            for (int i = 0; i < count; ++i) {

                HtmlView2 child = this.getChild(i);

                if (child.requestFocus(true)) {
                    result = true;
                    break;
                }
            }

            if (!result) { // 没有孩子，或者孩子都无法获得焦点
                innerHtmlLoaded = false;
            }
        }

        return result;
    } 

    @Override
    public String wrapWithTag(String data) {
        StringBuffer sb = new StringBuffer();
        sb.append("<div>").append(data).append("</div>");
        return sb.toString();
    }
    
    /**
     * Reads the tag name after the first '<', ending at the first space, else at the first '>',
     * else at the end of the text. Examples: "<span class=x>" gives "span" and "<p>" gives "p".
     * Null, empty text or text without '<' gives "".
     */
    public String parseTagName(String data){

        String result = "";
        
        if(data ==null || data.length()<=0){
            return result;
        }

        int wrapIdx = data.indexOf("<");
        if (wrapIdx >= 0) {

            result = data.substring(wrapIdx + 1);// 去掉开始的<
            if (result.length() > 0) {
                int spaceIdx = result.indexOf(" ");
                if (spaceIdx < 0){
                    spaceIdx = result.indexOf(">");
                    if (spaceIdx < 0) {
                        spaceIdx = result.length();
                    }
                }
                result = result.substring(0, spaceIdx).trim();// 获取<>中间的值
            }
            
        }
        
        return result;
    }

    @Override
    public void release() {
        // Node children are released and detached before the view children, and both lists are set
        // to null. The focus handlers below check children for null, so they do nothing after
        // release.
        this.extraMap = null;
        if (this.cacheMap2 != null) {
            this.cacheMap2.clear();
        }

        if (this.node != null && node.children != null) {
            int childCount = this.node.children.size();

            for (int i = 0; i < childCount; i++) {
                HtmlNode htmlNode = (HtmlNode) this.node.children.get(i);
                htmlNode.release();
            }
            this.node.children.clear();
            this.node.children = null;
            this.node = null;
        }
        
       if (this.children != null) {
            int N = getChildCount();
            for (int i = 0; i < N; i++) {
                HtmlView2 child = getChild(i);
                child.release();
            }

            clearChildViews();
            this.children = null;
        }
    }


    @Override
    public void onFocusGained() {
        
        if (children != null) {
            int N = getChildCount();
            for (int i = 0; i < N; i++) {
                HtmlView2 child = getChild(i);
                child.onFocusGained();
            }
        }
    }


    @Override
    public void onFocusLost() {
        
        // Focus loss is forwarded to every child view in order.
        if (children != null) {
            int N = getChildCount();
            for (int i = 0; i < N; i++) {
                HtmlView2 child = getChild(i);
                child.onFocusLost();
            }
        }
    }
    
    @Override
    public void destroy() {
        super.destroy();
    }
    
    @Override
    public void onInit() {
        super.onInit();
        
        // Padding and border values are re-read from the style sheet after the base
        // initialization, each getter receiving the field's current value.
        this.loadPadding();
        
        this.cornerRadius = styleSheet.getCornerRadius(cornerRadius);
        this.strokeColor = styleSheet.getStrokeColor(strokeColor, false);
        this.strokeWidth = styleSheet.getStrokeWidth(strokeWidth);
        this.borderLeftWidth = styleSheet.getBorderLeftWidth(borderLeftWidth);
        this.borderRightWidth = styleSheet.getBorderRightWidth(borderRightWidth);
        this.borderTopWidth = styleSheet.getBorderTopWidth(borderTopWidth);
        this.borderBottomWidth = styleSheet.getBorderBottomWidth(borderBottomWidth);
    }
    
   
}
