/*
 * Holds a single static window adjustment. The private constructor keeps the class from being
 * instantiated.
 */
package com.mivorio.dev520144.app488972;

import android.app.Activity;
import android.view.WindowManager;

public final class WindowHelper {
	private WindowHelper() {
	}

	/** The screen keeps the status bar above its action bar: it is never shown full screen. */
	public static void applyWindowFlags(Activity activity) {
		// Clearing the flag is harmless if it was never set.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
