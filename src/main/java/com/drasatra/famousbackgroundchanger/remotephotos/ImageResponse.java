package com.drasatra.famousbackgroundchanger.remotephotos;

import java.util.ArrayList;

/**
 * Model for the main image response
 */
public class ImageResponse {

	/**
	 * Prefix joined to each image and thumbnail name to build its URL.
	 */
	public String base;
	public ArrayList<WebPictures> images;

}
