/*
 * Wallpaper switches that the galleries read: both checks return a constant false and showFallback
 * has an empty body. These answers hold for every device and every call, and the class keeps no
 * state.
 */
package com.lordeza.skyroller;

import android.app.Activity;

/**
 * How the galleries set a wallpaper.
 */
public class WallpaperSupport {

	/**
	 * @return Whether devices older than Gingerbread also go through the "set as" chooser rather
	 * than setting the stream directly; they do not.
	 */
	public static boolean usesSetAsChooser() {
		return false;
	}

	/**
	 * @return Whether a fallback screen is shown when no app takes the "set as" chooser. There is
	 * none, so the galleries set the stream directly.
	 */
	public static boolean hasFallback() {
		return false;
	}

	/**
	 * Shows the fallback screen; as hasFallback() answers false, there is none to show.
	 */
	public static void showFallback(Activity activity) {
	}
}
