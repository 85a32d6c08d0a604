/*
 * Binds GalleryContentActivity to Gallery221507's title, photo-file array and asset folder, whose
 * trailing slash the file names follow.
 */
package com.lordeza.skyroller;

/**
 * The full-size view of a photo of Gallery221507.
 */
public class Gallery221507_Content extends GalleryContentActivity {

	public Gallery221507_Content() {
		super(Gallery221507.class, R.string.Gallery221507_activity_title, R.array.Gallery221507_photo_files,
				"Gallery221507/gallery_1048192_893577_221507/");
	}
}
