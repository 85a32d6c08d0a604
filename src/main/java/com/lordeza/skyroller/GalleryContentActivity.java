/*
 * Shows one gallery photo at full size. A subclass constructor supplies the gallery class, the
 * title, the photo-file array and the asset folder. onCreate first runs the base set-up (layout
 * photo_detail, toolbar, Up arrow), then titles the toolbar and decodes the chosen asset into
 * R.id.photo. Up leads back to the gallery class, the only parent name this screen gives.
 */
package com.lordeza.skyroller;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The full-size view of a gallery's photo, the one at the intent's "index_position".
 */
public abstract class GalleryContentActivity extends AndromoActivity {
	/**
	 * ParentLookup keeps no state, so one static instance serves every detail screen.
	 */
	private static final ParentLookup parentLookup = new ParentLookup();

	private final Class<?> gallery;
	private final int titleId;
	private final int photoArrayId;
	private final String assetFolder;

	protected GalleryContentActivity(Class<?> gallery, int titleId, int photoArrayId, String assetFolder) {
		this.gallery = gallery;
		this.titleId = titleId;
		this.photoArrayId = photoArrayId;
		this.assetFolder = assetFolder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come first: the base onCreate installs the toolbar that setToolbarTitle writes to.
		super.onCreate(savedInstanceState);
		setToolbarTitle(titleId);
		String[] photoFiles = getResources().getStringArray(photoArrayId);
		// index_position defaults to 0, so an intent without it shows the first photo, and an
		// index outside the array throws ArrayIndexOutOfBoundsException. Example:
		// Gallery221502_Content with index 1 opens the folder
		// "Gallery221502/gallery_1048192_893577_221502/" followed by the second file name.
		String path = assetFolder + photoFiles[getIntent().getIntExtra("index_position", 0)];
		try (InputStream stream = getAssets().open(path)) {
			((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(stream));
		} catch (IOException e) {
			// A missing or unreadable asset is only logged, and the view is left without an image.
			e.printStackTrace();
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(titleId);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Detail";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return new String[] { gallery.getName() };
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// True when the gallery class loads, which is what turns on the Up arrow in the base
		// onCreate.
		return parentLookup.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_detail);
	}
}
