// Stand-in for the client's utilities: turns a duration text into milliseconds.
package de.vw.exam.client.utilities.util.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads durations written as "HH:mm:ss.SSS" (hours may exceed 24, e.g. "00:00:01.500" is 1500 ms).
 */
public final class TimeCalculator {

	private static final Pattern FORMAT = Pattern.compile("(\\d+):([0-5]\\d):([0-5]\\d)\\.(\\d{3})");

	private TimeCalculator() {
		// utility class
	}

	/**
	 * @return the duration in milliseconds
	 * @throws IllegalArgumentException
	 *             when the text is null or not "HH:mm:ss.SSS"
	 */
	public static long calculateDuration(final String duration) {
		final Matcher m = duration == null ? null : FORMAT.matcher(duration.trim());
		if (m == null || !m.matches()) {
			throw new IllegalArgumentException("Duration is not HH:mm:ss.SSS: " + duration);
		}
		return ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3)))
				* 1000 + Long.parseLong(m.group(4));
	}
}
