/*
 * Finds the launcher activity the way the system does, from the package manager's launch intent
 * for this package, so the test checks the manifest entry rather than naming MainActivity. It then
 * reads the home list, matches each row with the galleries' _activity_title strings in order, and
 * taps each row to check which class starts.
 */
package com.lordeza.skyroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, from the manifest's launcher entry. README: the start command.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@SuppressWarnings("unchecked")
	private static Activity startLauncher() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when no launcher activity is declared; the next
		// line would then throw a NullPointerException.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	@Test
	public void listsTheSixGalleriesAndOpensTheOneTapped() throws Exception {
		Activity home = startLauncher();
		// The list is child 0 of android.R.id.content because MainActivity passes the ListView
		// itself to setContentView.
		ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		String[] galleries = { "Gallery221502", "Gallery221505", "Gallery221507", "Gallery221510", "Gallery221511", "Gallery221512" };
		assertEquals(galleries.length, list.getAdapter().getCount());
		for (int i = 0; i < galleries.length; i++) {
			int titleId = home.getResources().getIdentifier(galleries[i] + "_activity_title", "string", home.getPackageName());
			assertEquals(home.getString(titleId), list.getAdapter().getItem(i));
			// A null view is enough: the position, i, is all that onItemClick reads, and it
			// indexes GALLERIES.
			list.performItemClick(null, i, i);
			assertEquals("com.lordeza.skyroller." + galleries[i],
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
