package decode;

/**
 * Where the preview decoding stands: waiting for a frame to decode, holding a result, or stopped.
 */
enum DecodeState {
	PREVIEW, SUCCESS, DONE
}
