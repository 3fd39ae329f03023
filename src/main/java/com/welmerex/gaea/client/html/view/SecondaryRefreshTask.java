/*
 * Calls refresh on the owning PullRefreshContainer's topHeader whenever the task is run.
 */
package com.welmerex.gaea.client.html.view;

class SecondaryRefreshTask implements Runnable {
    @Override
    public void run() {
        owner.topHeader.refresh();
    }

    SecondaryRefreshTask(PullRefreshContainer owner) {
        this.owner = owner;
    }

    final PullRefreshContainer owner;
}
