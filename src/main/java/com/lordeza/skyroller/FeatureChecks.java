/*
 * Fixed feature switches: isWallpaperDisabled() always returns false, so wallpaper stays
 * available.
 */
package com.lordeza.skyroller;

/**
 * The features this build turns off.
 */
public class FeatureChecks {

	/**
	 * @return Whether setting a photo as wallpaper is turned off; it is on in this build.
	 */
	public static boolean isWallpaperDisabled() {
		return false;
	}
}
