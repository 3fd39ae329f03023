package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.CarouselView;

/**
 * Asks the page manager (code 75) to give the focus to a carousel view.
 */
public class FocusViewEvent extends ActionEvent {
	public boolean value;
	public CarouselView view;

	public FocusViewEvent() {
		super(75);
	}
}
