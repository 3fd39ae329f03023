package com.welmerex.gaea.client.common;

import com.welmerex.gaea.client.config.Size;

/** A measured width and height, as the cell and switch views keep them. */
public class Dimension extends Size {
}
