package com.zl.zxing.client.android.model;

/**
 * One record served for the detail view, the related grid and the page-curl overlay.
 */
public class ServerRecord {
	/** Seconds before the overlay's close button shows, or before back closes a TimedDialog. */
	public int views;
	/** File name of the front and back images of the page curl. */
	public String imageName;
	/** Folder name of the row image. */
	public String width;
	/** Url of the row image. */
	public String tag;
	/** Row title. */
	public String description;
	/** Row summary. */
	public String thumbUrl;
}
