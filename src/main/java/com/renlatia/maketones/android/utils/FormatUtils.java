/*
 * Formats a second count as minutes and zero-padded tenths, so 65.5 gives "1:05.5", and rounds a
 * value to given places: 3.14159 at 2 becomes 314.159, then 314, then 3.14.
 */
package com.renlatia.maketones.android.utils;

public class FormatUtils {
	public static String formatSeconds(double seconds) {
		int minutes = ((int)seconds) / 60;
		double remainingSeconds = seconds - (minutes  * 60);
		return String.format("%01d:%04.1f", minutes, remainingSeconds);
}
	public static double round(double value, int places) {
		if (places < 0) throw new IllegalArgumentException();
	
		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}
}
