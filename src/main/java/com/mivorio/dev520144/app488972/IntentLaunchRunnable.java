/*
 * Deferred screen start: it holds an activity and an intent until run is called.
 */
package com.mivorio.dev520144.app488972;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen from the given activity; the Dispatcher runs it unless a handler claims it.
 */
final class IntentLaunchRunnable implements Runnable {
	private final Activity activity;
	private final Intent intent;

	IntentLaunchRunnable(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public final void run() {
		// Runs on whichever thread calls run, and each call starts the intent again.
		activity.startActivity(intent);
	}
}
