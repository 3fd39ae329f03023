package com.welmerex.gaea.client.html.activity.photoupload;

import java.util.ArrayList;
import java.util.List;

/**
 * One album (media store bucket): its name, the number of photos and the photos themselves.
 */
public class PhotoBucket {
	public String name;

	public int count;

	public List photos = new ArrayList();
}
