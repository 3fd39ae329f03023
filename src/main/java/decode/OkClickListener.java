package decode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The OK button of the continuous mode: returns every code collected ("styledlist") and closes.
 */
final class OkClickListener implements View.OnClickListener {
	private final CaptureActivity activity;

	OkClickListener(CaptureActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.stopTimer();
		Intent intent = new Intent();
		Bundle extras = activity.getIntent().getExtras();
		int id = -1;
		if (extras != null) {
			id = extras.getInt("ScannerctrlId");
		}
		String[] results = new String[activity.resultList.size()];
		for (int i = 0; i < results.length; i++) {
			results[i] = String.valueOf(activity.resultList.get(i));
		}
		intent.putExtra("ScannerctrlId", id);
		intent.putExtra("type", activity.scanType);
		intent.putExtra("styledlist", results);
		intent.putExtra("typeText", activity.typeText);
		intent.putExtra("onclickok", true);
		intent.putExtra("decodeSucess", results.length > 0);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
