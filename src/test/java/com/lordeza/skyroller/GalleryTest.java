/*
 * Runs every test once per gallery under a parameterized Robolectric runner. galleries() yields
 * the six numbers, and the constructor turns each into a name such as Gallery221502. The helpers
 * derive everything else from that name: the title and the photo-file array by resource lookup,
 * and the asset folder by the same pattern the app uses. The tests drive the grid, the context
 * menu and Up, and compare what is shown or shared with bytes and bitmaps read directly from the
 * assets. Wallpaper tests grant WRITE_EXTERNAL_STORAGE first, except the one that checks the
 * permission request.
 */
package com.lordeza.skyroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Each gallery's jobs, run through its own code.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * {0} puts the number into each run's label, for example Gallery221505; a new gallery needs a
	 * new row here.
	 */
	@Parameters(name = "Gallery{0}")
	public static List<Object[]> galleries() {
		return Arrays.asList(new Object[][] { { "221502" }, { "221505" }, { "221507" }, { "221510" }, { "221511" }, { "221512" } });
	}

	private final String name;

	public GalleryTest(String number) {
		name = "Gallery" + number;
	}

	@SuppressWarnings("unchecked")
	private AppCompatActivity open(String className, Intent intent) throws Exception {
		// The class is loaded by name, so no gallery class is referenced at compile time; setup()
		// brings the activity through creation to a visible, resumed state.
		Class<? extends AppCompatActivity> screen = (Class<? extends AppCompatActivity>) Class.forName("com.lordeza.skyroller." + className);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private AppCompatActivity openGallery() throws Exception {
		return open(name, null);
	}

	private String[] photoFiles(Activity activity) {
		return activity.getResources().getStringArray(
				activity.getResources().getIdentifier(name + "_photo_files", "array", activity.getPackageName()));
	}

	private String assetPath(Activity activity, int position) {
		// substring(7) skips the seven letters of "Gallery". Example: Gallery221507 at position 0
		// gives "Gallery221507/gallery_1048192_893577_221507/" plus the first file name, the same
		// path GalleryContentActivity builds.
		return name + "/gallery_1048192_893577_" + name.substring(7) + "/" + photoFiles(activity)[position];
	}

	private String title(Activity activity) {
		return activity.getString(activity.getResources().getIdentifier(name + "_activity_title", "string", activity.getPackageName()));
	}

	private static byte[] read(InputStream stream) throws IOException {
		// Try-with-resources closes the stream passed in, even when a read fails.
		try (InputStream in = stream) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			for (int count; (count = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		}
	}

	private Bitmap decode(Activity activity, int position) throws IOException {
		// Decodes the expected bitmap straight from the asset, without going through the app's
		// cache.
		try (InputStream in = activity.getAssets().open(assetPath(activity, position))) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/**
	 * Compares only the size and the centre pixel. Example: for 300×200 it checks pixel (150,
	 * 100), so two photos of the same size with the same centre colour would pass.
	 */
	private static void assertShows(Bitmap expected, Bitmap shown) {
		assertEquals(expected.getWidth(), shown.getWidth());
		assertEquals(expected.getHeight(), shown.getHeight());
		assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2),
				shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	private static RecyclerView recycler(Activity gallery) {
		RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
		// Idling the main looper runs posted layout work, so the visible view holders exist before
		// anyone asks for them.
		shadowOf(Looper.getMainLooper()).idle();
		return recycler;
	}

	/** The long-press menu item of the photo at the position, as the photo's view builds it. */
	private static MenuItem menuItem(Activity gallery, int position, String title) {
		ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
		// findViewHolderForAdapterPosition returns null for a position that is not laid out, so
		// the position must be on screen; createContextMenu lets the photo's view fill the menu.
		recycler(gallery).findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title)) {
				return menu.getItem(i);
			}
		}
		// No item with that title fails the test.
		throw new AssertionError("no item " + title);
	}

	@Test
	public void opensTitledGridOfAllThumbnailsAndUpReturnsHome() throws Exception {
		AppCompatActivity gallery = openGallery();
		assertEquals(title(gallery), gallery.getSupportActionBar().getTitle());

		RecyclerView recycler = recycler(gallery);
		int width = gallery.getResources().getDisplayMetrics().widthPixels;
		int columns = ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount();
		// The grid must have at least three columns.
		assertTrue(columns >= 3);
		int photos = photoFiles(gallery).length;
		assertEquals(photos, recycler.getAdapter().getItemCount());
		for (int position = 0; position < photos; position++) {
			ImageView thumbnail = (ImageView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
			// Each thumbnail is one column wide; for example, 1080 px over 3 columns gives 360.
			assertEquals(width / columns, thumbnail.getLayoutParams().width);
			// Waits up to 200 × 10 ms = 2 s for ImageCache's background decode, idling the main
			// looper each round so the posted callback can set the drawable.
			for (int wait = 0; thumbnail.getDrawable() == null && wait < 200; wait++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertShows(decode(gallery, position), ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
		}

		// Up from the gallery must start MainActivity and finish the gallery.
		shadowOf(gallery).clickMenuItem(android.R.id.home);
		assertEquals(MainActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void tappingAPhotoOpensItsFullSizeView() throws Exception {
		AppCompatActivity gallery = openGallery();
		// Position 1 first proves that index_position is actually read, since the default 0 would
		// show the wrong photo; position 0 then checks the first photo.
		for (int position : new int[] { 1, 0 }) {
			recycler(gallery).findViewHolderForAdapterPosition(position).itemView.performClick();
			// getNextStartedActivity removes the intent it returns, so each round sees only its
			// own start.
			Intent started = shadowOf(gallery).getNextStartedActivity();
			assertEquals(position, started.getIntExtra("index_position", -1));
			// Tapping a photo must add FLAG_ACTIVITY_CLEAR_TOP.
			assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

			// The short class name is ".Gallery221502_Content" form; substring(1) drops the dot so
			// open() can prefix the package.
			AppCompatActivity detail = open(started.getComponent().getShortClassName().substring(1), started);
			assertEquals(name + "_Content", detail.getClass().getSimpleName());
			assertEquals(title(gallery), detail.getSupportActionBar().getTitle());
			assertShows(decode(gallery, position),
					((BitmapDrawable) ((ImageView) detail.findViewById(R.id.photo)).getDrawable()).getBitmap());

			// Up from the detail screen must lead back to the gallery class.
			shadowOf(detail).clickMenuItem(android.R.id.home);
			assertEquals(gallery.getClass().getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private static File wallpaperFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sky Roller 2");
	}

	private void assertWallpaperChooser(Activity gallery) {
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertTrue(attach.getData().toString().startsWith("content://media/"));
	}

	@Test
	public void setAsWallpaperCopiesThePhotoAndStartsTheChooser() throws Exception {
		AppCompatActivity gallery = openGallery();
		// Granted up front so the copy happens at once instead of waiting for a permission result.
		shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		String wallpaper = gallery.getString(R.string.photo_context_menu_wallpaper);

		gallery.onContextItemSelected(menuItem(gallery, 1, wallpaper));
		byte[] photo = read(gallery.getAssets().open(assetPath(gallery, 1)));
		// The first copy is named wallpaper.jpg and must match the asset byte for byte.
		assertArrayEquals(photo, Files.readAllBytes(new File(wallpaperFolder(), "wallpaper.jpg").toPath()));
		assertWallpaperChooser(gallery);

		// A second set-as while wallpaper.jpg already exists must write wallpaper1.jpg with the
		// second photo's bytes.
		gallery.onContextItemSelected(menuItem(gallery, 2, wallpaper));
		assertArrayEquals(read(gallery.getAssets().open(assetPath(gallery, 2))),
				Files.readAllBytes(new File(wallpaperFolder(), "wallpaper1.jpg").toPath()));
		assertWallpaperChooser(gallery);
	}

	@Test
	public void setAsWallpaperWaitsForTheStoragePermission() throws Exception {
		AppCompatActivity gallery = openGallery();
		gallery.onContextItemSelected(menuItem(gallery, 0, gallery.getString(R.string.photo_context_menu_wallpaper)));
		// Without the permission the app requests it with code 2 and writes no file yet.
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
		assertFalse(new File(wallpaperFolder(), "wallpaper.jpg").exists());
		// Robolectric records the permission request as a started activity; nothing may follow it,
		// so no chooser opens before the grant.
		assertTrue(shadowOf(gallery).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
		assertNull(shadowOf(gallery).getNextStartedActivity());

		shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Delivering the grant with the same code 2 must finish the pending copy and open the
		// chooser.
		gallery.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(new File(wallpaperFolder(), "wallpaper.jpg").exists());
		assertWallpaperChooser(gallery);
	}

	@Test
	public void menuItemWithoutAPositionDoesNothing() throws Exception {
		AppCompatActivity gallery = openGallery();
		shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		for (int group : new int[] { 1, 3 }) {
			// Item id -1 under groups 1 and 3: onContextItemSelected must return false, write no
			// wallpaper and start nothing.
			RoboMenuItem item = new RoboMenuItem(-1);
			item.setGroupId(group);
			assertFalse(gallery.onContextItemSelected(item));
		}
		assertFalse(new File(wallpaperFolder(), "wallpaper.jpg").exists());
		assertNull(shadowOf(gallery).getNextStartedActivity());
	}

	@Test
	public void shareHandsThePhotoBytesToTheChosenApp() throws Exception {
		AppCompatActivity gallery = openGallery();
		gallery.onContextItemSelected(menuItem(gallery, 1, gallery.getString(R.string.photo_context_menu_share)));

		// Share must open a chooser around an ACTION_SEND of type image/jpeg.
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The EXTRA_STREAM URI, read through the content resolver, must give the asset's exact
		// bytes.
		assertArrayEquals(read(gallery.getAssets().open(assetPath(gallery, 1))),
				read(gallery.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))));
	}
}
