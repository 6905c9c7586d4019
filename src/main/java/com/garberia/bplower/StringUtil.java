/*
 * Formats seconds as zero-padded minutes and seconds; negative input gives 00:00.
 */
package com.garberia.bplower;

public class StringUtil {
	public static String timeToString( int duration) {
		if (duration < 0)
			return "00:00";
		StringBuffer sb = new StringBuffer();
		// For example, 125 gives 02:05.
		long d = duration / 60;
		sb.append(d < 10 ? "0" + d : d);
		sb.append(":");
		d = duration % 60;
		sb.append(d < 10 ? "0" + d : d);
		return sb.toString();
	}
}
