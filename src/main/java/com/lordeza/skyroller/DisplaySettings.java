/*
 * Reads one integer, "display_mode", from the app's default shared preferences; the getInt default
 * of 1 answers while the key was never written.
 */
package com.lordeza.skyroller;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The display settings saved in the app's preferences.
 */
public class DisplaySettings {

	/**
	 * @return The saved display mode (view type): 0 for a list, 1 for a grid, the grid when none
	 * is saved.
	 */
	public static int getDisplayMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("display_mode", 1);
	}
}
