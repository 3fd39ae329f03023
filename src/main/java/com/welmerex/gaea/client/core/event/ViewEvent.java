package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.CarouselView;

/**
 * An event a view sends about itself.
 */
public class ViewEvent extends ActionEvent {
	public CarouselView view;
}
