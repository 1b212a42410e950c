/*
 * Tries each pattern in turn and returns the first date that uses up the whole trimmed text.
 */
package com.mivorio.dev520144.app488972;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the dates feeds give: RFC 822 (with or without the day name), ISO 8601 date and time in
 * UTC, a plain date, or a year.
 */
public final class DateParser {
	private static final String[] FORMATS = { "EEE, dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z",
			"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd", "yyyy" };

	private DateParser() {
	}

	/** The date the whole text gives, or null when no format reads it. */
	public static Date parse(String text) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		for (String pattern : FORMATS) {
			// A new formatter is made for each pattern and each call, because SimpleDateFormat is
			// not thread-safe. Locale.US lets English day and month names parse whatever the
			// device locale is.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// UTC applies to patterns with no zone in the text; the two Z patterns take their
			// offset from the text.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Strict parsing makes out-of-range fields such as month 13 fail instead of rolling
			// over into the next year.
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			// With a ParsePosition, a failed parse gives null instead of throwing. The index check
			// turns away trailing text, so "2020-01-05 x" matches no pattern.
			if ((date != null) && (position.getIndex() == text.length())) {
				return date;
			}
		}
		return null;
	}
}
