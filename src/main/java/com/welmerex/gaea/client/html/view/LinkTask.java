/*
 * Holds a link's URL and target plus the page and view captured at construction, and when run
 * builds a link item from the owner's defaults and asks the page to open it in that view.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;
import com.welmerex.gaea.client.util.AppUtil;

class LinkTask implements Runnable
{

    final InputView owner;
    final String url;
    final String target;
    final HtmlPage2 page; 
    final HtmlView2 view;
    LinkTask(InputView owner, String linkUrl, String tp, HtmlPage2 page1, HtmlView2 view2)
    {
        
        this.owner = owner;
        url = linkUrl;
        target = tp;
        page = page1;
        view = view2;
        
    }
    
    @Override
    public void run()
    {            
        // The target string is converted with AppUtil.toCode before it is passed as the last
        // argument.
        AttrItem item = owner.createLinkWithDefaults(url, "", "", AppUtil.toCode(target));
        // The owner's charset is written into the item's mimeType field before the item is opened.
        item.mimeType = owner.charset;
        page.openLink(item, view, false, GaeaManager.getAppContext());

    }
    
}
