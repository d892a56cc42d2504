/*
 * Formats the current time and measures the seconds between two "yyyy-MM-dd HH:mm:ss" strings.
 * Each call builds its own SimpleDateFormat.
 */
package com.mitevia.jzsq.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 当前时间，格式 yyyy-MM-dd HH:mm:ss */
	public static String getTimeNow() {
		return new SimpleDateFormat(FORMAT).format(new Date());
	}

	/**
	 * 两个 yyyy-MM-dd HH:mm:ss 时间相差的秒数（end - start）。
	 * 时间无法解析时返回 Integer.MAX_VALUE，即当作相隔很久。
	 */
	public static int getBetweenTimeSS(String start, String end) {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT);
		try {
			long diff = format.parse(end).getTime() - format.parse(start).getTime();
			// Milliseconds truncate to whole seconds, so a 1500 ms gap gives 1, and an end before
			// the start gives a negative count.
			return (int) (diff / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
			return Integer.MAX_VALUE;
		}
	}
}
