/*
 * Opens a text area's change link as a deferred task. TextAreaView posts it to the app handler
 * after the trimmed value changes. run builds a link item for the stored URL, using the target
 * parsed from the owner's attribute 234, and asks the page to open it with the parent view as
 * source.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.html.node.AttrMap;
import com.welmerex.gaea.client.util.AppUtil;

class TextAreaLoadTask implements Runnable {
    final TextAreaView owner;
    final AttrMap attrs;
    final String url;
    final HtmlPage2 page;
    final HtmlView2 parent;

    TextAreaLoadTask(TextAreaView owner, AttrMap attrs, String url, HtmlPage2 page, HtmlView2 parent) {
        this.owner = owner;
        this.attrs = attrs;
        this.url = url;
        this.page = page;
        this.parent = parent;
    }

    @Override
    public void run() {
        short type = AppUtil.parseTarget(attrs.getString(
                234, ""));
        // The link gets empty second and third arguments, so only the URL and the parsed target
        // vary between runs.
        AttrItem item = owner.createLinkWithDefaults(
                url, "", "", type);
        item.mimeType = owner.charset;
        page.openLink(item, parent, false, GaeaManager.getAppContext());
    }
}
