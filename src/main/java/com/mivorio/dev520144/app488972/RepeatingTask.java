/*
 * Wraps a tick so that it reschedules itself on the main looper while running is true.
 */
package com.mivorio.dev520144.app488972;

import android.os.Handler;
import android.os.Looper;

/**
 * A tick run on the main thread every delay milliseconds. The owner starts it with
 * handler.postDelayed(task, delay) and sets running; task reposts itself while running is set.
 * Removing task from handler and clearing running stops it.
 */
class RepeatingTask {
	long delay = 500;
	/**
	 * Bound to the main looper, so ticks run on the main thread whichever thread built the task.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	boolean running;
	final Runnable task;

	RepeatingTask(final Runnable tick) {
		task = new Runnable() {
			@Override
			public void run() {
				tick.run();
				// Checked after the tick, so a tick that clears running ends the repetition.
				if (running) {
					handler.postDelayed(this, delay);
				}
			}
		};
	}
}
