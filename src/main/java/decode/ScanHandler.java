/*
 * Runs the waiting-image countdown on the activity's thread. Messages 1, 2 and 3 each show their
 * numbered drawable and lower countdownCount. Message 0 ends the countdown: it shows the
 * viewfinder, hides the waiting image, re-initializes the scanner if the static scanning flag is
 * set, restarts the preview, and calls stopTimer, which resets the count to 3.
 */
package decode;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welmerex.gaea.client.util.AppUtil;

class ScanHandler extends Handler {

	ScanHandler(CaptureActivity activity) {
		this.activity = activity;
	}

	final CaptureActivity activity;

	public void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;
		case 1:
			activity.waitingImage.setBackgroundResource(AppUtil.getResourceId(activity,
					"R.drawable.exmobi_decode_1"));

			activity.countdownCount--;

			break;
		case 2:
			activity.waitingImage.setBackgroundResource(AppUtil.getResourceId(activity,
					"R.drawable.exmobi_decode_2"));

			activity.countdownCount--;

			break;
		case 3:
			activity.waitingImage.setBackgroundResource(AppUtil.getResourceId(activity,
					"R.drawable.exmobi_decode_3"));

			activity.countdownCount--;

			break;
		case 0:
			// 显示扫描窗口
			if (activity.viewfinderView != null) {
				activity.viewfinderView.setVisibility(View.VISIBLE);
			}
			// 隐藏waitingImage
			if (activity.waitingImage != null) {
				activity.waitingImage.setVisibility(View.GONE);
			}
			// 重新初始化扫描
			if (CaptureActivity.scanning) {
				CaptureActivity.scanning = false;
				activity.initScanner();
				if (activity.decodeHandler != null) {
					activity.decodeHandler.state = DecodeState.SUCCESS;
					// The preview flag is cleared before startPreview so that CameraManager starts
					// the preview again.
					CameraManager.get().previewing = false;

					CameraManager.get().startPreview();
				}
			}
			if (activity.decodeHandler != null) {
				activity.decodeHandler.restartPreview();
			}
			// Cancels the timer so that no further countdown messages arrive until the next result
			// calls restartTimer.
			activity.stopTimer();
			break;
		}
	}
}
