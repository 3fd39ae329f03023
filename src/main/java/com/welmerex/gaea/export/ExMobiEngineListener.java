package com.welmerex.gaea.export;

/**
 * The host's callback for an app install that the engine runs for it.
 */
public interface ExMobiEngineListener {
	void onError(int error, int detail);
}
