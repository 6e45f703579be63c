package com.belvilor.android.framework.utils;

public class StringUtil {

	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static String getValueOrDefault(String value, String defValue) {
		return isNull(value) ? defValue : value;
	}

	public static String join(Object[] array, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}
}
