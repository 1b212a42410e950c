/*
 * Keeps a bounded in-memory log of analytics events. Each public track method formats a one-line
 * string and hands it to record, which appends it to the shared list while holding the list's
 * lock.
 */
package com.mivorio.dev520144.app488972;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's analytics. This is a stand-in for the analytics service, which cannot be had here: it
 * only records each event as a line of text in memory, keeping the latest MAX_EVENTS.
 */
public final class ActivityTracker {
	static final int MAX_EVENTS = 100;

	static final List<String> events = new ArrayList<String>();

	private ActivityTracker() {
	}

	private static void record(String event) {
		synchronized (events) {
			// At the limit the oldest line is dropped before the new one is added, so the list
			// never holds more than MAX_EVENTS lines. The 101st event evicts the first.
			if (events.size() >= MAX_EVENTS) {
				events.remove(0);
			}
			events.add(event);
		}
	}

	/** A screen or code reached by its key (ActivityLauncher). */
	public static void track(String key) {
		record("track " + key);
	}

	public static void trackCreate(Activity activity) {
		record("create " + activity.getClass().getSimpleName());
	}

	public static void trackStart(Activity activity, String page) {
		record("start " + page);
	}

	public static void trackStop(Activity activity) {
		record("stop " + activity.getClass().getSimpleName());
	}

	public static void trackEvent(String category, String action, String label) {
		record("event " + category + "/" + action + "/" + label);
	}

	public static void trackEventResult(String category, String action, String result) {
		record("result " + category + "/" + action + "/" + result);
	}
}
