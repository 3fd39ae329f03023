package com.welmerex.gaea.client.html.view;

/**
 * One area of an image map: the colour that marks it in the map picture, its overlay image, its
 * shape name, and the link it opens.
 */
public class MapArea {
	final ImageMapView owner;
	public String shape;
	public String imageUrl;
	public int color;
	public String href;
	public String target;

	MapArea(ImageMapView owner) {
		this.owner = owner;
	}
}
