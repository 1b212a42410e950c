/*
 * Reads the stored action bar navigation mode for one kind of screen.
 */
package com.mivorio.dev520144.app488972;

import android.content.Context;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;

/**
 * Per-screen action bar settings kept in the default preferences.
 */
public final class PreferenceHelper {
	/** The navigation mode stored under the screen kind (e.g. "list"); standard when none is stored. */
	public final int getListStyle(Context context, String screenKind) {
		// getInt throws ClassCastException if the key already holds a value of another type.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(screenKind,
				ActionBar.NAVIGATION_MODE_STANDARD);
	}
}
