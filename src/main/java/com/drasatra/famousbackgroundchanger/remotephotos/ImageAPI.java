/*
 * Retrofit description of the image list request, with the server base URL read from a system
 * property.
 */
package com.drasatra.famousbackgroundchanger.remotephotos;

import retrofit.http.GET;

public interface ImageAPI {
	public static final String server =System.getProperty("famousbackgroundchanger.server", "http://images.example");

	@GET("/famousbackgrounds/backgrounds.json")
	ImageResponse getImageList();

}
