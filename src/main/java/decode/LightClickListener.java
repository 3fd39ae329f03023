/*
 * Turns the camera light on or off with each click. The flag is kept in the activity's lightOn
 * field, so the listener holds no state of its own. On each click it swaps the button background,
 * sets the label to the text for the next action, and calls CameraManager to switch the light.
 */
package decode;

import android.view.View;
import android.widget.TextView;

import com.welmerex.gaea.client.util.AppUtil;

class LightClickListener implements View.OnClickListener {
	LightClickListener(CaptureActivity activity, TextView textView) {
		this.activity = activity;
		this.statusView = textView;
	}

	final CaptureActivity activity;
	final TextView statusView;

	public void onClick(View view) {
		// The flag is flipped before the branch, so the first click turns the light on.
		activity.lightOn = (!activity.lightOn);
		if (activity.lightOn) {
			view.setBackgroundResource(AppUtil.getResourceId(activity,
					"R.drawable.exmobi_qrcode_light_click"));
			statusView.setText(AppUtil.getResourceId(activity,
					"R.string.exmobi_qrcode_light_stop_text"));
			CameraManager.get().turnLightOn();
		} else {
			view.setBackgroundResource(AppUtil.getResourceId(activity,
					"R.drawable.exmobi_qrcode_light"));
			statusView.setText(AppUtil.getResourceId(activity,
					"R.string.exmobi_qrcode_light_on_text"));
			CameraManager.get().turnLightOff();
		}

	}
}
