package com.welmerex.gaea.client.html.view;

/**
 * What a press on a file browser hit: nothing, a drag, an entry, an entry's expand area, the
 * entry's expand button, or the up button.
 */
enum FileBrowserClickMode {
	NOCLICK, PENMOVE, SELECTRC, SELECTRCEXTEND, EXTEND, UPBTNRC
}
