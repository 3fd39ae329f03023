/*
 * A view that draws nothing and only passes two node attributes to its page. At construction it
 * reads string attributes 216 and 234; each non-empty one is formatted into the page's titleText
 * or statusText. It reports 0 as the default style for every type.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.Callback;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.HtmlNode;
import com.welmerex.gaea.client.util.AppUtil;

public class AttributeView extends HtmlView2
{
    private String titleText;
    private String descText;

    public AttributeView(HtmlNode htmlnode)
    {
        super(htmlnode);
        loadConfig();
    }

    private void loadConfig()
    {
        HtmlNode node = this.node;
        titleText = node.attributes.getString(216,"");
        descText = node.attributes.getString(234,"");
        HtmlPage2 page = getPage();
        // A null or empty value leaves the page's current text as it was.
        if (titleText != null && titleText.length() > 0)
            page.titleText = AppUtil.formatTitle(titleText);
        if (descText != null && descText.length() > 0)
            page.statusText = AppUtil.formatDesc(descText);
    }
	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, Callback callback) 
	{
		//do nothing
    }
	
	@Override
	public int getDefaultStyle(int type, Context context)
	{
		return 0;
	}
}
