/*
 * Calls refresh on the owning PullRefreshContainer's bottomFooter whenever the task is run.
 */
package com.welmerex.gaea.client.html.view;

class AltRefreshTask implements Runnable {
    @Override
    public void run() {
        owner.bottomFooter.refresh();
    }

    AltRefreshTask(PullRefreshContainer owner) {
        this.owner = owner;
    }

    final PullRefreshContainer owner;
}
