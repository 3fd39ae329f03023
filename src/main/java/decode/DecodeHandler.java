package decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welmerex.gaea.client.R;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the scanning loop: asks the camera for a preview frame, decodes it on a background thread,
 * and on the main thread either hands the result to the activity or asks for the next frame.
 */
final class DecodeHandler extends Handler {
	/** PREVIEW while frames are being decoded, SUCCESS once a code was found, DONE after quit. */
	DecodeState state;

	private final CaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread;
	private final Handler decoder;

	DecodeHandler(CaptureActivity activity, Vector decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(3);
		Vector formats = decodeFormats;
		if (formats == null || formats.isEmpty()) {
			formats = new Vector();
			formats.addAll(DecodeFormats.PRIMARY_FORMATS);
			formats.addAll(DecodeFormats.SECONDARY_FORMATS);
			formats.addAll(DecodeFormats.TERTIARY_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
				new ResultPointListener(activity.getViewfinderView()));
		reader.setHints(hints);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decoder = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.exmobi_decode) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == R.id.exmobi_quit) {
					Looper.myLooper().quit();
				}
			}
		};

		state = DecodeState.SUCCESS;
		CameraManager.get().startPreview();
		restartPreview();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.exmobi_auto_focus) {
			if (state == DecodeState.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.exmobi_auto_focus);
			}
		} else if (message.what == R.id.exmobi_decode_succeeded) {
			state = DecodeState.SUCCESS;
			Bitmap barcode = message.getData() == null ? null
					: (Bitmap) message.getData().getParcelable("barcode_bitmap");
			activity.handleDecode((Result) message.obj, barcode);
		} else if (message.what == R.id.exmobi_decode_failed) {
			state = DecodeState.PREVIEW;
			CameraManager.get().requestPreviewFrame(decoder, R.id.exmobi_decode);
		} else if (message.what == R.id.exmobi_restart_preview) {
			restartPreview();
		}
	}

	/** After a result, goes back to decoding preview frames and clears the frozen result. */
	void restartPreview() {
		if (state == DecodeState.SUCCESS) {
			state = DecodeState.PREVIEW;
			CameraManager.get().requestPreviewFrame(decoder, R.id.exmobi_decode);
			CameraManager.get().requestAutoFocus(this, R.id.exmobi_auto_focus);
			activity.clearViewfinder();
		}
	}

	/** Stops the preview and the decode thread; no more results are delivered. */
	void quit() {
		state = DecodeState.DONE;
		CameraManager.get().stopPreview();
		decoder.sendEmptyMessage(R.id.exmobi_quit);
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.exmobi_decode_succeeded);
		removeMessages(R.id.exmobi_decode_failed);
		removeMessages(R.id.exmobi_auto_focus);
	}

	/** Decodes one preview frame (on the decode thread) and reports to the main thread. */
	private void decode(byte[] data, int width, int height) {
		if (CameraManager.get().rotatePreview()) {
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[y * width + x];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			result = null;
		} finally {
			reader.reset();
		}
		if (result != null) {
			Message message = obtainMessage(R.id.exmobi_decode_succeeded, result);
			int[] pixels = source.renderThumbnail();
			Bitmap bitmap = Bitmap.createBitmap(pixels, source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			android.os.Bundle bundle = new android.os.Bundle();
			bundle.putParcelable("barcode_bitmap", bitmap);
			message.setData(bundle);
			message.sendToTarget();
		} else {
			sendEmptyMessage(R.id.exmobi_decode_failed);
		}
	}
}
