package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.util.AppUtil;

/**
 * The handwriting tool settings shared by the writing view and its size slider: the drawing mode
 * (pen, marker or eraser), the stroke size and its upper limit for each mode, and the last command
 * the slider gave with its status.
 */
public class InfoConstants {
	public static final int MODE_PEN = 0;
	public static final int MODE_MARKER = 1;
	public static final int MODE_ERASER = 2;
	/** The slider switched between pen and eraser. */
	public static final int COMMAND_SWITCH_MODE = 1;
	/** The command is new and not yet taken up by the writing view. */
	public static final int STATUS_CHANGED = 1;
	public static final int MIN_PEN_SIZE = AppUtil.dipToPx(2);
	public static final int MAX_PEN_SIZE = AppUtil.dipToPx(20);

	protected int penSize = AppUtil.dipToPx(4);
	protected int markerSize = AppUtil.dipToPx(10);
	protected int eraserSize = AppUtil.dipToPx(10);
	protected int command;
	protected int status;

	public int getPenSize() {
		return penSize;
	}

	public int getMaxPenSize() {
		return MAX_PEN_SIZE;
	}

	public int getMarkerSize() {
		return markerSize;
	}

	public int getMaxMarkerSize() {
		return MAX_PEN_SIZE;
	}

	public int getEraserSize() {
		return eraserSize;
	}

	public int getMaxEraserSize() {
		return MAX_PEN_SIZE * 2;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
