/*
 * Static helpers that turn times and byte counts into display text and progress-bar values;
 * nothing is kept between calls.
 */
package com.mivorio.dev520144.app488972;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Times as the screens show them ("m:ss", or "h:mm:ss" from an hour on) and download sizes.
 */
public final class FormatUtils {
	private FormatUtils() {
	}

	public static String formatMillis(int millis) {
		// Integer division drops the remainder: 1999 ms shows as "0:01".
		return formatSeconds(millis / 1000);
	}

	public static String formatSeconds(int seconds) {
		// Example: 3725 s gives 1, 2 and 5, so "1:02:05"; 125 s gives "2:05". Minutes are not
		// padded when the time is under an hour.
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%d:%02d", minutes, secs);
	}

	/** Fills the format's two places with the sizes done and in all, e.g. "1.2 MB" and "3.4 MB". */
	public static String formatProgress(Context context, long progressBytes, long totalBytes, String format) {
		return String.format(format, Formatter.formatFileSize(context, progressBytes),
				Formatter.formatFileSize(context, totalBytes));
	}

	public static String formatSize(Context context, long bytes, String format) {
		return String.format(format, Formatter.formatFileSize(context, bytes));
	}

	/** A byte count in whole KiB, so progress and max of a large download both fit an int alike. */
	public static int toProgressValue(long bytes) {
		// Example: 5,000,000 bytes gives 4882, and any count under 1024 gives 0.
		return (int) (bytes / 1024);
	}
}
