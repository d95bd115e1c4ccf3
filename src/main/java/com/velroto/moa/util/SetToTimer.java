/*
 * Formats a count of seconds as zero-padded minutes and seconds; 125 gives "02:05", and minutes
 * are not capped, so 6000 gives "100:00".
 */
package com.velroto.moa.util;

/**
 * 秒数转为"mm:ss"
 */
public class SetToTimer {

	public static String secToTime(int time) {
		if (time <= 0) {
			return "00:00";
		}
		int minute = time / 60;
		int second = time % 60;
		return unitFormat(minute) + ":" + unitFormat(second);
	}

	private static String unitFormat(int i) {
		return i < 10 ? "0" + i : "" + i;
	}
}
