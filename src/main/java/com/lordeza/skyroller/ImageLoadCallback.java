/*
 * Runs on the main thread once ImageCache has decoded an asset. It sets the drawable only while
 * the view's tag still equals this path, then clears the tag, so a later callback with the same
 * path finds no match and is ignored.
 */
package com.lordeza.skyroller;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded drawable on its view, unless the view has been recycled for another path
 * meanwhile.
 */
public class ImageLoadCallback {
	private final ImageView imageView;
	private final String path;

	public ImageLoadCallback(ImageView imageView, String path) {
		this.imageView = imageView;
		this.path = path;
	}

	public void onImageLoaded(BitmapDrawable drawable) {
		if (path.equals(imageView.getTag())) {
			imageView.setImageDrawable(drawable);
			imageView.setTag(null);
		}
	}
}
