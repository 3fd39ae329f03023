package com.welmerex.photoview.ui;

/**
 * Where the preview is paging to once the pages it waits for are loaded.
 */
enum PagingDirection {
	IDLE, GOING_LEFT, GOING_RIGHT, GOING_LAST
}
