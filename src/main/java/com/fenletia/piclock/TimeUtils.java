package com.fenletia.piclock;

import java.util.Locale;

/** Formats media durations for display. */
public class TimeUtils {

	/** Milliseconds as "hh:mm:ss", e.g. 3725000 gives "01:02:05". */
	public static String toFormattedTime(int durationMs) {
		int seconds = durationMs / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
