/*
 * Offers each screen launch and content layout to the enabled handlers in priority order. Static
 * fields hold at most one claimed launch, shared across all activities. The order of calls is:
 * dispatch or launch claims a launch, notifyResume on that same activity runs it, and
 * notifyDestroy or reset drops it.
 */
package com.mivorio.dev520144.app488972;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The app's ad mediation: screen launches and content layouts are offered to the handlers, enabled
 * ones first by priority. This is a stand-in for the ad networks, which cannot be had here: its only
 * handler is NoOpHandler, which claims nothing, so every screen runnable runs at once and no layout
 * is changed.
 */
public final class Dispatcher {
	/**
	 * The table that enabledHandlers rebuilds its order from on every call, so isEnabled and
	 * getPriority are read afresh each time.
	 */
	private static final BaseHandler[] handlers = { new NoOpHandler() };

	/** A launch a handler has claimed; it runs when its activity resumes. */
	private static Runnable pending;
	/**
	 * Compared by identity, so only the exact activity instance that was claimed can run or drop
	 * the pending launch.
	 */
	private static Activity pendingActivity;

	private Dispatcher() {
	}

	/** The enabled handlers, highest priority first. */
	private static BaseHandler[] enabledHandlers() {
		// Insertion sort by falling priority, where equal priorities keep their table order.
		// Priorities 1, 3a, 3b give [1], then [3a, 1], then [3a, 3b, 1].
		BaseHandler[] sorted = new BaseHandler[handlers.length];
		int count = 0;
		for (BaseHandler handler : handlers) {
			if (handler.isEnabled()) {
				int i = count++;
				while ((i > 0) && (sorted[i - 1].getPriority() < handler.getPriority())) {
					sorted[i] = sorted[i - 1];
					i--;
				}
				sorted[i] = handler;
			}
		}
		// Trims the array to the enabled count, so disabled handlers are never asked.
		BaseHandler[] enabled = new BaseHandler[count];
		System.arraycopy(sorted, 0, enabled, 0, count);
		return enabled;
	}

	/** Forgets any launch a handler has claimed. */
	public static void reset() {
		pending = null;
		pendingActivity = null;
	}

	/**
	 * Runs the screen's runnable now, unless a handler claims the activity; then it runs when the
	 * activity resumes.
	 */
	public static void dispatch(Activity activity, Runnable runnable) {
		for (BaseHandler handler : enabledHandlers()) {
			if (handler.isHandled(activity)) {
				// A new claim replaces any earlier pending launch, which then never runs.
				pending = runnable;
				pendingActivity = activity;
				return;
			}
		}
		// With no claim, the runnable runs at once on the caller's thread.
		runnable.run();
	}

	/** A screen launched from a list row: offered like any other dispatch. */
	public static void launch(Activity activity, Runnable runnable) {
		dispatch(activity, runnable);
	}

	/** Offers the screen's content layout; the handler that claims it adds its view there. */
	public static void setupLayout(Activity activity, final LinearLayout contentLayout) {
		if (contentLayout == null) {
			return;
		}
		LayoutCallback callback = new LayoutCallback() {
			@Override
			public void onViewReady(View view) {
				contentLayout.addView(view);
			}
		};
		for (BaseHandler handler : enabledHandlers()) {
			// The first claim stops the search; if no handler claims the layout, it is left
			// unchanged.
			if (handler.isGroupHandled(activity, contentLayout, callback)) {
				return;
			}
		}
	}

	// The handlers here need no other lifecycle events than resume and destroy.

	public static void notifyCreate(Activity activity) {
	}

	public static void notifyStart(Activity activity) {
	}

	public static void notifyRestart() {
	}

	/** A launch claimed on this activity runs once the activity is back in front. */
	public static void notifyResume(Activity activity) {
		// A resume of any other activity leaves the pending launch in place.
		if ((pending != null) && (pendingActivity == activity)) {
			Runnable runnable = pending;
			// Clearing before running lets the runnable dispatch again and store a new pending
			// launch without losing it.
			reset();
			runnable.run();
		}
	}

	public static void notifyPause(Activity activity) {
	}

	public static void notifyStop(Activity activity) {
	}

	public static void notifyBackPressed(Activity activity) {
	}

	/** A launch claimed on an activity that goes away is dropped with it. */
	public static void notifyDestroy(Activity activity) {
		if (pendingActivity == activity) {
			reset();
		}
	}
}
