package decode;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * The album entry: lets the user pick a photo to decode (answered in onActivityResult, 21001).
 */
final class PhotoClickListener implements View.OnClickListener {
	private final CaptureActivity activity;

	PhotoClickListener(CaptureActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		if (!ScanSettings.photoEnabled) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 21001);
	}
}
