/*
 * Binds GalleryContentActivity to Gallery221505's title, photo-file array and asset folder; file
 * names are appended after its slash.
 */
package com.lordeza.skyroller;

/**
 * The full-size view of a photo of Gallery221505.
 */
public class Gallery221505_Content extends GalleryContentActivity {

	public Gallery221505_Content() {
		super(Gallery221505.class, R.string.Gallery221505_activity_title, R.array.Gallery221505_photo_files,
				"Gallery221505/gallery_1048192_893577_221505/");
	}
}
