/*
 * Builds the About dialog with the app name and the installed version. It also sets an
 * already-built dialog so that a touch outside it closes it.
 */
package com.mivorio.dev520144.app488972;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * The About dialog (dialog 0 of the screens).
 */
public final class DialogHelper {
	private DialogHelper() {
	}

	public static Dialog createDialog(Activity activity) {
		// The version stays empty if the package lookup fails, so the message still builds.
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException exception) {
		}
		// The message resource takes the app name and the version as its two format arguments. The
		// OK button has no listener, so it only closes the dialog.
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.about)
				.setMessage(activity.getString(R.string.about_message,
						activity.getString(R.string.app_name), version))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/**
	 * Runs in onPrepareDialog, just before the dialog shows, so it closes nothing itself: it lets a
	 * touch outside the dialog dismiss it.
	 */
	public static void dismiss(Dialog dialog) {
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(true);
		}
	}
}
