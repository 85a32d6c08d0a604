/*
 * Starts a screen from the given activity by passing the intent straight to startActivity.
 */
package com.lordeza.skyroller;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that the galleries open.
 */
public class ActivityLauncher {

	public static void start(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
