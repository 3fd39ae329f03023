package com.welmerex.gaea.client.html.activity;

/**
 * Slot for the handwriting screen's helper; the screen only holds a reference and drops it on
 * destroy.
 */
class HandwritingHelper {
}
