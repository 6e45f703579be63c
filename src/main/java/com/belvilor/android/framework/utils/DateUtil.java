package com.belvilor.android.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * 年+当年第几天, 用作"每天一次"的标记
	 */
	public static String getYearConcatDay() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) + "" + c.get(Calendar.DAY_OF_YEAR);
	}

	public static String formatDate(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
