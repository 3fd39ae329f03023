/*
 * Runs ZoomView's zoom animation from messages whose what is 1014. Each message moves every item
 * one fifth of its stored X and Y delta, increments animStep and dispatches a forced
 * BackPressEvent for the page. The message after the fifth step resets the animation state, moves
 * the view to targetPoint, toggles zoomedIn and dispatches an unforced event. An arg1 of 11
 * subtracts the deltas rounding up, and any other value adds them rounding to nearest.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.BackPressEvent;

class ZoomAnimHandler extends Handler
	{
	    ZoomAnimHandler(ZoomView parent)
	    {
	    	this.owner=parent;
	    }
	    final ZoomView owner;
	    
		// moves the items one fifth of their offset per frame, five frames in all
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 1014:
				// arg1 11 moves items by minus the deltas, any other value by plus them.
				if(msg.arg1==11)
				{
					if (owner.animStep<5)
					{
						for(int i=0; i<owner.itemCount; ++i)
						{
							ZoomItem item=(ZoomItem)owner.items.get(i);
							// Rounding up can overshoot: a delta of 12 gives ceil(2.4) = 3 per
							// step, 15 in five steps; a delta of -12 gives -2, so the item moves
							// back 10.
							item.rect.x-=Math.ceil(1.0*owner.sizeDeltaX[i]/5);
							item.rect.y-=Math.ceil(1.0*owner.sizeDeltaY[i]/5);
						}
						BackPressEvent event1=new BackPressEvent();
						event1.target=null;
						event1.page=owner.getHtmlPage();
						event1.force=true;
						GaeaManager.getInstance().dispatchEvent(event1);
						owner.animStep++;
						// Returning after each step means the finishing code below runs only on
						// the message after animStep reaches 5.
						return;
					}
					// Clearing animStep and animating lets the next zoom start from step 0.
					owner.animStep=0;
					owner.animating=false;
					owner.pendingLayout=false;
					owner.moveTo(owner.targetPoint.x, owner.targetPoint.y);
					owner.zoomedIn=!owner.zoomedIn;
					BackPressEvent event1=new BackPressEvent();
					event1.target=null;
					event1.page=owner.getHtmlPage();
					GaeaManager.getInstance().dispatchEvent(event1);
				}
				else
				{
					if(owner.animStep<5)
					{
						for(int i=0; i<owner.itemCount; ++i)
						{
							ZoomItem item=(ZoomItem)owner.items.get(i);
							// Rounding to nearest: a delta of 12 gives 2 per step, 10 in all; 13
							// gives 3, 15 in all, so items may end off their exact delta.
							item.rect.x+=Math.round(1.0*owner.sizeDeltaX[i]/5);
							item.rect.y+=Math.round(1.0*owner.sizeDeltaY[i]/5);
						}
						BackPressEvent event1=new BackPressEvent();
						event1.target=null;
						event1.page=owner.getHtmlPage();
						event1.force=true;
						GaeaManager.getInstance().dispatchEvent(event1);
						owner.animStep++;
						return;
					}
					owner.animStep=0;
					owner.animating=false;
					owner.pendingLayout=false;
					owner.moveTo(owner.targetPoint.x, owner.targetPoint.y);
					// zoomedIn is toggled once per completed animation, whichever direction it
					// ran.
					owner.zoomedIn=!owner.zoomedIn;
					BackPressEvent event1=new BackPressEvent();
					event1.target=null;
					event1.page=owner.getHtmlPage();
					GaeaManager.getInstance().dispatchEvent(event1);
				}
				break;
			default:
				break;
			}
		}
	}
