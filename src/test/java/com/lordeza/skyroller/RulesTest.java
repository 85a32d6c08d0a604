/*
 * Checks two rules in isolation on the Robolectric application context: ImageLoadCallback's tag
 * match, and the FileNotFoundException for a content URI that names no asset.
 */
package com.lordeza.skyroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

/**
 * The rules that the galleries' jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aLoadedThumbnailSkipsAViewRecycledForAnotherPhoto() {
		ImageView thumbnail = new ImageView(context);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// The tag "Gallery/b.jpg" stands for a view that was recycled for another photo while
		// "Gallery/a.jpg" was loading.
		thumbnail.setTag("Gallery/b.jpg");

		// A callback for a path other than the tag leaves the view blank and the tag untouched.
		new ImageLoadCallback(thumbnail, "Gallery/a.jpg").onImageLoaded(drawable);
		assertNull(thumbnail.getDrawable());
		assertEquals("Gallery/b.jpg", thumbnail.getTag());

		// A matching callback sets exactly this drawable and clears the tag.
		new ImageLoadCallback(thumbnail, "Gallery/b.jpg").onImageLoaded(drawable);
		assertSame(drawable, thumbnail.getDrawable());
		assertNull(thumbnail.getTag());
	}

	@Test(expected = FileNotFoundException.class)
	public void sharingAPathThatNamesNoAssetGivesFileNotFound() throws Exception {
		// openFd fails for the missing asset, and the provider turns that failure into the
		// expected FileNotFoundException.
		context.getContentResolver().openInputStream(
				Uri.parse("content://com.lordeza.skyroller.provider.FileAssetProvider/Gallery221502/missing.jpg"));
	}
}
