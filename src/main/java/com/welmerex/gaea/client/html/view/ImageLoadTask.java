/*
 * When run, builds a link for url and targetId through the owner's defaults, tags it with the
 * owner's charset and opens it on page for view; a null link is skipped.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.node.AttrItem;

class ImageLoadTask implements Runnable
{
  final String  url;
  final HtmlPage2 page;
  final HtmlView2 view;
  final short targetId;
  final AutoCompleteText owner;
  ImageLoadTask(AutoCompleteText trigger, String url, short type,HtmlPage2 page, HtmlView2 view)
  {
    this.owner = trigger;
    this.url = url;
    this.targetId=type;
    this.page=page;
    this.view=view;
  }

  @Override
  public void run()
  {
    AttrItem link = owner.createLinkWithDefaults(
            url, "", "", targetId);
    if(link!=null)
    {
      link.mimeType = owner.charset;
      page.openLink(link, view, false,
              GaeaManager.getAppContext());
    }
  }
}
