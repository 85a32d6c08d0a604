/*
 * Base of the app's screens. onCreate calls the subclass's setContentView() before it looks up
 * R.id.toolbar, so the layout must be in place first, and it shows the Up arrow only when
 * isParentReachable() answers true. A tap on Up (android.R.id.home) asks ParentLookup.findParent
 * for a class, starts it with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. If no parent class
 * loads, or the item is anything else, the superclass handles the tap.
 */
package com.lordeza.skyroller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * The base of every screen. The layout's Toolbar becomes the action bar, and Up opens the first
 * existing class that getParentClassNamesArray() names.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	protected abstract void setContentView();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled()) {
			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	/**
	 * Does nothing when there is no action bar, for instance when isToolbarEnabled() answered
	 * false in onCreate.
	 */
	protected void setToolbarTitle(int titleId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleId);
		}
	}

	/**
	 * Hook for screens that load their ads after start-up.
	 */
	public void onDelayedAdLoad() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> parent = item.getItemId() == android.R.id.home ? ParentLookup.findParent(this) : null;
		if (parent != null) {
			Intent intent = new Intent(this, parent);
			// CLEAR_TOP reuses the parent if it is already in the task and removes the screens
			// above it, rather than stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Finishing covers the case where the parent was not in the task, so this screen does
			// not stay behind it.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class ParentLookup {

		/**
		 * @return Whether a class that the activity names as its parent exists.
		 */
		public boolean isReachable(AndromoActivity activity, String style) {
			return findParent(activity) != null;
		}

		/**
		 * Names are tried in array order and the first that Class.forName loads wins, so later
		 * names are only fallbacks; an empty array gives null. Example: {"x.Missing",
		 * "com.lordeza.skyroller.MainActivity"} returns MainActivity.
		 */
		static Class<?> findParent(AndromoActivity activity) {
			for (String className : activity.getParentClassNamesArray()) {
				try {
					return Class.forName(className);
				} catch (ClassNotFoundException e) {
					// Try the next name
				}
			}
			return null;
		}
	}
}
