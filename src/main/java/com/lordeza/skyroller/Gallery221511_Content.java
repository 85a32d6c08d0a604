/*
 * Binds GalleryContentActivity to Gallery221511's title, photo-file array and asset folder, whose
 * trailing slash the file names follow.
 */
package com.lordeza.skyroller;

/**
 * The full-size view of a photo of Gallery221511.
 */
public class Gallery221511_Content extends GalleryContentActivity {

	public Gallery221511_Content() {
		super(Gallery221511.class, R.string.Gallery221511_activity_title, R.array.Gallery221511_photo_files,
				"Gallery221511/gallery_1048192_893577_221511/");
	}
}
