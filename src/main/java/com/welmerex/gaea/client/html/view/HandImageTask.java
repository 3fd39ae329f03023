/*
 * TimerTask that asks its HandImage to show the next bitmap on each run, passing its delay.
 * Catching exceptions keeps a failure from ending the Timer's thread.
 */
package com.welmerex.gaea.client.html.view;

import java.util.TimerTask;

class HandImageTask extends TimerTask
{
   int delay = 0;
   final HandImage image;

   public HandImageTask(HandImage image, int delay)
   {
      this.image = image;
      this.delay = delay;
   }
   
   @Override
   public void run()
   {
      try{
         image.showNextBitmap(delay);
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }
}
