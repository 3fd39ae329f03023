package decode;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Drives the camera for the scanner: opens it onto the preview surface, hands single preview
 * frames and auto-focus events to the handlers that ask, works out the framing square the
 * viewfinder shows, and switches the torch.
 */
public final class CameraManager {
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Point screenResolution;
	private Point cameraResolution;
	private Rect framingRect;
	private Rect framingRectInPreview;
	/** Whether the preview is running. */
	public boolean previewing;
	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera cam) {
			Handler handler = previewHandler;
			if (handler != null && cameraResolution != null) {
				Message message = handler.obtainMessage(previewMessage, cameraResolution.x,
						cameraResolution.y, data);
				message.sendToTarget();
				previewHandler = null;
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera cam) {
			Handler handler = autoFocusHandler;
			if (handler != null) {
				handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success),
						AUTO_FOCUS_INTERVAL_MS);
				autoFocusHandler = null;
			}
		}
	};

	private CameraManager(Context context) {
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private boolean isPortrait() {
		return screenResolution.y > screenResolution.x;
	}

	/** Opens the camera onto the surface; throws IOException when there is no camera. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera != null) {
			return;
		}
		camera = Camera.open();
		if (camera == null) {
			throw new IOException("No camera");
		}
		camera.setPreviewDisplay(holder);
		Camera.Parameters parameters = camera.getParameters();
		cameraResolution = choosePreviewSize(parameters);
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
		camera.setDisplayOrientation(isPortrait() ? 90 : 0);
		framingRectInPreview = null;
	}

	/** The supported preview size (landscape) closest in shape to the screen, largest first. */
	private Point choosePreviewSize(Camera.Parameters parameters) {
		int longSide = Math.max(screenResolution.x, screenResolution.y);
		int shortSide = Math.min(screenResolution.x, screenResolution.y);
		double screenAspect = (double) longSide / shortSide;
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Camera.Size best = null;
		double bestDiff = Double.MAX_VALUE;
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				if (size.width * size.height > 1920 * 1080) {
					continue;
				}
				double diff = Math.abs((double) size.width / size.height - screenAspect);
				if (best == null || diff < bestDiff - 0.01
						|| (Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
					best = size;
					bestDiff = diff;
				}
			}
		}
		if (best == null) {
			Camera.Size current = parameters.getPreviewSize();
			return new Point(current.width, current.height);
		}
		return new Point(best.width, best.height);
	}

	public void closeDriver() {
		if (camera != null) {
			if (previewing) {
				camera.stopPreview();
			}
			camera.release();
			camera = null;
			previewing = false;
			previewHandler = null;
			autoFocusHandler = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	/** Sends the next preview frame to the handler as (message, width, height, data). */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** Focuses once and tells the handler, after a pause, so it can ask again. */
	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = message;
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				autoFocusHandler = null;
			}
		}
	}

	/** The square in the middle of the screen that codes are read from, in screen pixels. */
	public Rect getFramingRect() {
		if (framingRect == null) {
			if (screenResolution == null || screenResolution.x == 0) {
				return null;
			}
			int side = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
			side = Math.max(side, Math.min(240, Math.min(screenResolution.x, screenResolution.y)));
			int left = (screenResolution.x - side) / 2;
			int top = (screenResolution.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/** The framing square in the coordinates of the (upright) preview frame. */
	Rect getFramingRectInPreview() {
		if (framingRectInPreview == null && cameraResolution != null) {
			Rect frame = getFramingRect();
			Rect rect = new Rect(frame);
			if (isPortrait()) {
				// the frame is turned upright before decoding, so its width is the camera's height
				rect.left = frame.left * cameraResolution.y / screenResolution.x;
				rect.right = frame.right * cameraResolution.y / screenResolution.x;
				rect.top = frame.top * cameraResolution.x / screenResolution.y;
				rect.bottom = frame.bottom * cameraResolution.x / screenResolution.y;
			} else {
				rect.left = frame.left * cameraResolution.x / screenResolution.x;
				rect.right = frame.right * cameraResolution.x / screenResolution.x;
				rect.top = frame.top * cameraResolution.y / screenResolution.y;
				rect.bottom = frame.bottom * cameraResolution.y / screenResolution.y;
			}
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/** Whether preview frames must be turned a quarter turn to stand upright. */
	boolean rotatePreview() {
		return isPortrait();
	}

	/** The framing square of an (upright) preview frame as a luminance source. */
	PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		int left = Math.max(0, Math.min(rect.left, width - 1));
		int top = Math.max(0, Math.min(rect.top, height - 1));
		int w = Math.min(rect.width(), width - left);
		int h = Math.min(rect.height(), height - top);
		return new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false);
	}

	public void turnLightOn() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void turnLightOff() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes != null && modes.contains(mode)) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}
}
