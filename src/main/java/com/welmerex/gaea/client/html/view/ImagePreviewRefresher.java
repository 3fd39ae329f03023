package com.welmerex.gaea.client.html.view;

/**
 * Redraws an image preview after it was panned, from the handler rather than inside the move
 * event.
 */
class ImagePreviewRefresher implements Runnable {
	final ImagePreviewView owner;

	ImagePreviewRefresher(ImagePreviewView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.requestRedraw();
	}
}
