/*
 * Asks the GaeaManager singleton to play the page animation for the view's page, once per view:
 * pageReported is set afterwards, so later runs do nothing.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;

class ViewRefreshTask implements Runnable {

    final HtmlView htmlView;

    ViewRefreshTask(HtmlView view) {
        this.htmlView = view;
    }

    @Override
    public void run() {
        if (!htmlView.pageReported) {
            GaeaManager.getInstance().playPageAnimation(htmlView.getPage());
            htmlView.pageReported = true;
        }
    }
}
