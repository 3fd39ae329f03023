/*
 * Background thread that marks its AnimatedViewItem as loading, then calls refresh on it.
 */
package com.welmerex.gaea.client.html.view;

class RedrawThread extends Thread {
    
    final AnimatedViewItem item;

    RedrawThread(AnimatedViewItem item){
        super();
        this.item = item;
    }
    
    @Override
    public void run(){
        item.loading = true;
        item.refresh();
    }
}
