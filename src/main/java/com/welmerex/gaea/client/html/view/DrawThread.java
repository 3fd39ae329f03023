/*
 * Plays a decoded GIF on its own thread: it waits for the view's decoder to load its cache, then
 * cycles through the frames, storing each in the view's shared frame field and asking the view to
 * repaint.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;

class DrawThread extends Thread
{

	/**
	 * Cleared by stopDrawing before the interrupt, so the outer loop sees it once the interrupted
	 * sleep breaks out of the frame loop.
	 */
	private boolean running = true;
	final GifImgView view;

	DrawThread(GifImgView gifimgview)
	{
		view = gifimgview;
	}

	public void stopDrawing()
	{
		running = false;
		interrupt();
		Log.i(GifImgView.TAG, "stopThread(): Thread is killed! ID = " + getId());
	}

	@Override
	public void run()
	{
		synchronized (this)
		{
			if (view.gifDecoder == null)
			{
				return;
			}

			while (!view.gifDecoder.loadCache())
			{
				try
				{
					sleep(500L);
				}
				catch (InterruptedException e)
				{
					Log.e(GifImgView.TAG, "DrawThread.run()," + "InterruptedException: " + e.getMessage());
				}
			}
			int totalFrameCount = view.gifDecoder.getFrameCount();
			if (totalFrameCount <= 0)
			{
				running = false;
				stopDrawing();
				Log.e(GifImgView.TAG, "DrawThread.run():" + "totalFrameCount is negative!");
			}
			else if (1 == totalFrameCount)
			{
				// A single frame is shown once and the flag cleared, so the playback loop below
				// never runs.
				view.frame = view.gifDecoder.getFrame(0);
				view.notifyFrame();
				running = false;
				stopDrawing();
			}
			while (running)
			{
				int i = 0;
				while (i < totalFrameCount )
				{
					try
					{
						// 获取当前帧图片
						view.frame = view.gifDecoder.getFrame(i);
						if (view.frame != null)
						{
							view.notifyFrame();
						}

						// 获取当前帧显示时间
						int duration = view.gifDecoder.getFrameDelay(i);
						// Frames shorter than 150 ms are held for 150 ms; a 40 ms delay becomes
						// 150.
						if (duration < 150)
						{
							duration = 150;
						}
						sleep(duration);
						i += 1;
					}
					catch (InterruptedException e)
					{
						Log.e(GifImgView.TAG, "DrawThread.run()," + "InterruptedException: " + e.getMessage());
						break;
					}
				}
			}
		}
	}
}
