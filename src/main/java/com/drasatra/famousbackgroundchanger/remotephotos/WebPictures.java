/*
 * One server image entry: relative full image and thumbnail paths, and an optional license.
 */
package com.drasatra.famousbackgroundchanger.remotephotos;

public class WebPictures {

	public String image;
	public String thumbnail;
	public String license;

}
