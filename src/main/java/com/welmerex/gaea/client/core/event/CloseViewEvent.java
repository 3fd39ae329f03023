package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.CarouselView;

/**
 * Asks the page manager (code 68) to close a carousel view.
 */
public class CloseViewEvent extends ActionEvent {
	public CarouselView view;

	public CloseViewEvent() {
		super(68);
	}
}
