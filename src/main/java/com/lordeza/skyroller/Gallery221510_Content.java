/*
 * Binds GalleryContentActivity to Gallery221510's title, photo-file array and asset folder; file
 * names are appended after its slash.
 */
package com.lordeza.skyroller;

/**
 * The full-size view of a photo of Gallery221510.
 */
public class Gallery221510_Content extends GalleryContentActivity {

	public Gallery221510_Content() {
		super(Gallery221510.class, R.string.Gallery221510_activity_title, R.array.Gallery221510_photo_files,
				"Gallery221510/gallery_1048192_893577_221510/");
	}
}
