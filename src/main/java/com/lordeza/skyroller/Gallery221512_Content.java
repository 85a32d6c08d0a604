/*
 * Binds GalleryContentActivity to Gallery221512's title, photo-file array and asset folder; file
 * names are appended after its slash.
 */
package com.lordeza.skyroller;

/**
 * The full-size view of a photo of Gallery221512.
 */
public class Gallery221512_Content extends GalleryContentActivity {

	public Gallery221512_Content() {
		super(Gallery221512.class, R.string.Gallery221512_activity_title, R.array.Gallery221512_photo_files,
				"Gallery221512/gallery_1048192_893577_221512/");
	}
}
