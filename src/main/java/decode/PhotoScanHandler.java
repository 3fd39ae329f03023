package decode;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.zxing.Result;

/**
 * Drives the decoding of a picked photo on the main thread: 304 starts it in the background, 300
 * hands a found code on like a camera result, 303 shows the "nothing found" panel. Either way the
 * camera preview is set to restart (scanning) on the next countdown end or touch.
 */
final class PhotoScanHandler extends Handler {
	private final CaptureActivity activity;

	PhotoScanHandler(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 304:
			activity.decodeInBackground();
			break;
		case 300:
			dismissProgress();
			CaptureActivity.scanning = true;
			activity.handleDecode((Result) message.obj, activity.photoBitmap);
			break;
		case 303:
			dismissProgress();
			CaptureActivity.scanning = true;
			if (activity.photoFailLayout != null) {
				activity.photoFailLayout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	private void dismissProgress() {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}
}
