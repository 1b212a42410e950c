/*
 * Ties a screen's title to its manifest entry. getThemeStyle finds the activity's index in the
 * package's activity list, and getThemeName turns an index back into that activity's label, so
 * both must read the same list. applyTheme and applyActionBarTheme use them to title an action
 * bar, and the menu helpers add and handle the items shared by every screen.
 */
package com.mivorio.dev520144.app488972;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar and common menu of the app's screens. A screen's theme style is its index among the
 * activities of the manifest (in their order there), or -1 when it is not found; its theme name is
 * that activity's label.
 */
public final class ThemeHelper {
	private ThemeHelper() {
	}

	private static ActivityInfo[] getActivities(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			// activities is null when the package declares none; callers treat that like a missing
			// package.
			return info.activities;
		} catch (PackageManager.NameNotFoundException exception) {
			return null;
		}
	}

	public static int getThemeStyle(Activity activity) {
		// Uses the runtime class, so a subclass needs its own manifest entry or gets -1.
		return getThemeStyle(activity, activity.getClass().getName());
	}

	public static int getThemeStyle(Context context, String className) {
		ActivityInfo[] activities = getActivities(context);
		if (activities != null) {
			for (int i = 0; i < activities.length; i++) {
				// An exact match on the fully qualified name. Example: the third activity listed
				// gives 2.
				if (activities[i].name.equals(className)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** The label of the screen with this theme style; the app name when there is none. */
	public static String getThemeName(Context context, int themeStyle) {
		ActivityInfo[] activities = getActivities(context);
		// Any index outside the list, including -1, falls back to the app name.
		if ((activities != null) && (themeStyle >= 0) && (themeStyle < activities.length)) {
			return activities[themeStyle].loadLabel(context.getPackageManager()).toString();
		}
		return context.getString(R.string.app_name);
	}

	/** Home as up for screens below the list, and the navigation mode of the screen kind. */
	public static void applyActionBarStyle(ActionBar actionBar, boolean homeAsUp, int navigationMode) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		actionBar.setNavigationMode(navigationMode);
	}

	/** Titles the bar with the screen's theme name, or the app name when the style is unknown. */
	public static void applyTheme(Activity activity, ActionBar actionBar, int themeStyle) {
		if (themeStyle >= 0) {
			applyActionBarTheme(actionBar, themeStyle);
		} else {
			actionBar.setTitle(activity.getString(R.string.app_name));
		}
	}

	public static void applyActionBarTheme(ActionBar actionBar, int themeStyle) {
		// Does nothing for a null bar or an unknown style, leaving the current title.
		if ((actionBar != null) && (themeStyle >= 0)) {
			actionBar.setTitle(getThemeName(actionBar.getThemedContext(), themeStyle));
		}
	}

	/** Adds the items every screen has (About). */
	public static void inflateMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.common_options_menu, menu);
	}

	/** About shows dialog 0; home (shown as up) leaves the screen. */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.about) {
			// showDialog(0) goes through the activity's onCreateDialog, which must build dialog 0.
			activity.showDialog(0);
			return true;
		}
		if (itemId == android.R.id.home) {
			activity.finish();
			return true;
		}
		// Returning false lets the caller handle its own items.
		return false;
	}
}
