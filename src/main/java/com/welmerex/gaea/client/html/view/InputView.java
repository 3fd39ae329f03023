package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.ChannelSender;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * 输入组件，hidden隐藏的
 * 
 */
public class InputView extends HtmlView2 {
    private String prefix;
    private String sport7;
    private String visibility;

    public InputView(HtmlNode someNode) {
        super(someNode);
        loadAttributes();
        
    }
    
    private void loadAttributes() {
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

    @Override
    public int getDefaultStyle(int i, Context context) {
        return 0;
    }

    public void setText5(String text) {
        value = text;
        getAttributes().put(201, value);
    }

    @Override
    public boolean canHandleEvent(final ChannelSender someCtx) {
        AttrMap attrMap = getAttributes();
        // A disabled input adds no parameter but still returns true, so event handling continues.
        if (attrMap.getBoolean(222, false)) {// 组件被禁用，不触发任何事件
            return true;
        }
        String keyname = attrMap.getString(200, "");
        String keyvalue = attrMap.getString(201, "");
        // Inputs with a blank name are left out of the submitted parameters.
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

    @Override
    public void onShow() {
        // This resets the value to the one captured at construction. Edits made with setText5 are
        // discarded and attribute 201 is rewritten.
        value = tooltip;
        getAttributes().put(201, value);
    }
    
    /**
     * return input标签的hint属性
     */
    @Override
    public String getPlaceholder() {
        // Attribute 204 is returned as the placeholder, defaulting to "hidden".
        return visibility;
    }

}
