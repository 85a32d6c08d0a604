/*
 * Binds GalleryContentActivity to Gallery221502's title, photo-file array and asset folder, whose
 * trailing slash the file names follow.
 */
package com.lordeza.skyroller;

/**
 * The full-size view of a photo of Gallery221502.
 */
public class Gallery221502_Content extends GalleryContentActivity {

	public Gallery221502_Content() {
		super(Gallery221502.class, R.string.Gallery221502_activity_title, R.array.Gallery221502_photo_files,
				"Gallery221502/gallery_1048192_893577_221502/");
	}
}
