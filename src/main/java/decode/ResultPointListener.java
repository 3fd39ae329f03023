package decode;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Passes the candidate points the decoder finds to the viewfinder.
 */
final class ResultPointListener implements ResultPointCallback {
	private final ViewfinderView viewfinderView;

	ResultPointListener(ViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	public void foundPossibleResultPoint(ResultPoint point) {
		if (viewfinderView != null) {
			viewfinderView.addPossibleResultPoint(point);
		}
	}
}
