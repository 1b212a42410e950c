/*
 * Adds nothing to RepeatingTask; it starts and stops the same way.
 */
package com.mivorio.dev520144.app488972;

/**
 * The list screen's blink timer around its BlinkRunnable.
 */
final class ProgressTimer extends RepeatingTask {
	ProgressTimer(Runnable tick) {
		super(tick);
	}
}
