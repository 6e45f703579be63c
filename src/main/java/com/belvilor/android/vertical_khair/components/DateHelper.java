/*
 * Turns millisecond timestamps and durations into short Chinese labels: the time elapsed since a
 * moment, the time left before a deletion, and a compact hours or minutes reading. The unit
 * constants use a 30-day month and a 360-day year.
 */
package com.belvilor.android.vertical_khair.components;

import android.text.TextUtils;

public class DateHelper {
	public  static final long SECOND = 1000;
	public  static final long MINUTE = SECOND * 60;
	public  static final long HOUR = MINUTE * 60;
	public  static final long DAY = HOUR * 24;
	public  static final long WEEK = DAY * 7;
	public  static final long MOTH = DAY * 30;
	public  static final long YEAR = DAY * 30 * 12;

	/**
	 * time is an epoch-millis string, and a non-numeric value makes Long.parseLong throw. Units
	 * are tried largest first, so a 10-day gap skips year and month and returns 1 with the week
	 * suffix.
	 */
	public static String transTimeToString(String time) {
		if (TextUtils.isEmpty(time) || "0".equals(time)) {
			return "1年前";
		}

		long diffTime = System.currentTimeMillis() - Long.parseLong(time);
		if (diffTime < 0) {
			return "刚刚";
		}
		if (diffTime / YEAR > 0) {
			return diffTime / YEAR + "年前";
		}
		if (diffTime / MOTH > 0) {
			return diffTime / MOTH + "月前";
		}
		if (diffTime / WEEK > 0) {
			return diffTime / WEEK + "星期前";
		}
		if (diffTime / DAY > 0) {
			return diffTime / DAY + "天前";
		}
		if (diffTime / HOUR > 0) {
			return diffTime / HOUR + "小时前";
		}
		if (diffTime / MINUTE > 0) {
			return diffTime / MINUTE + "分钟前";
		}
		return "刚刚";
	}

	/**
	 * 离正式删除时间还有多久
	 */
	public static String leavingTime(long time, long deleteTime) {
		long remaining = time + deleteTime - System.currentTimeMillis();

		if (remaining / DAY > 0) {
			// Adding one rounds the day count up: 1.5 days left shows 2.
			return (int)remaining / DAY + 1 + "天后删除";
		}
		if (remaining / HOUR > 0) {
			return (int)remaining / HOUR + "小时后删除";
		}
		if (remaining / MINUTE > 0) {
			return (int)remaining / MINUTE + "分钟后删除";
		}
		
		return "自动删除";
	}

	public static String getMinuteTime(long millis) {
		int second = (int) (millis / 1000);
		int s = second % 60;
		int m = second / 60 % 60;
		int h = second / 3600;
		// The dot joins two whole units, not a decimal. 3,725,000 ms gives h=1 and m=2, so "1.2"
		// with the hour suffix; 125,000 ms gives "2.5" with the minute suffix.
		return h > 0 ? String.format("%01d.%01d", h, m) + "小时" : String.format("%01d.%01d", m, s) + "分钟";
	}

}
