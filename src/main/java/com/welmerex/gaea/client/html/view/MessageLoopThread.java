/*
 * Drains a marquee's message queue while holding the marquee lock, and dispatches a back-press
 * event for the marquee's page for each message whose arg1 is 1001. The loop stops when the queue
 * is empty, on any exception, or once destory clears running. It returns early when the page is
 * hidden, closing or destroyed.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Message;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.BackPressEvent;
import com.welmerex.gaea.client.html.HtmlPage2;

class MessageLoopThread extends Thread {
	final Marquee marquee;
	boolean running=true;
	
	MessageLoopThread(final Marquee marquee) {
		super();
		this.marquee = marquee;
	}

	public void destory() {
		this.running=false;
		this.interrupt();
	}
	
	/**
	 * True once run has returned.
	 */
	public boolean isFinished() {
		return State.TERMINATED==this.getState();
	}
	
	 @Override
	public void run() {
		while (this.running) {
			synchronized (this.marquee.lock) {
				try {
					if(this.marquee.messageQueue.peek()!=null){
						Message msg =(Message) this.marquee.messageQueue.poll();
				    	if(msg != null && msg.arg1==1001){
				    		HtmlPage2 page =this.marquee.getPage();
					    	if(page != null && (!page.visibleFlag || page.closing || page.destroyed)){
						    	return;
					    	}
					    	HtmlView2.lastActionTime=System.currentTimeMillis();
					    	BackPressEvent backEvt2=new BackPressEvent();
                            backEvt2.source = null;
                            backEvt2.page=page;
                            GaeaManager.getInstance().dispatchEvent(backEvt2);
				    	}
					}else{
						running=false;
						break;
					}
		    	} catch(Exception ex) {
		    		running=false;
					ex.printStackTrace();
		    		break;
		    	}
			} // end sync
		}
	}
}
