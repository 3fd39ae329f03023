/*
 * Back-to-app button that shows a localized label and links to script:close. Its default row index
 * and spacing for style lookups follow the owning page's back flag, and both drop to 0 when the
 * page disables back.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * 
 * 返回应用按钮，点击时执行 script:close。
 * 
 */
public class BackAppView extends LinkButtonView {
    private boolean backEnabled;

    @Override
    public int getDefaultStyle(int styleId, Context ctx) {
        // The page's backEnabled and backAppMode are re-read on every lookup. So a page with back
        // disabled yields 0 for style ids 0 and 1, and any other id also yields 0.
        HtmlPage2 page = getPage();
        backEnabled = page.backEnabled;
        mode = page.backAppMode;
        if (!backEnabled) {
            rowIndex = 0;
            spacing = 0;
        }

        int defVal = 0;
        switch (styleId) {
        case 0:
            defVal = rowIndex;
            break;
        case 1:
            defVal = spacing;
            break;
        }
        return defVal;
    }

    public BackAppView(HtmlNode ownerElement) {
        super(ownerElement);
        this.enabled = true;
        flags |= 1;

        backEnabled = true;
        text = StringResources.getString("exmobi_backapp", GaeaManager.getAppContext());
        setHref("script:close");
    }

    @Override
    public void release() {
        super.release();
    }

    public boolean isBackEnabled() {
        return backEnabled;
    }

    @Override
    public void onUnload() {
        super.onUnload();
    }
}
