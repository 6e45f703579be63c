package com.belvilor.android.framework.utils;

import android.util.Log;

import com.belvilor.android.framework.Config;

public class LogUtil {

	public static void d(String msg) {
		if (!Config.LOG_CLOSED) {
			Log.d(Config.LOG_TAG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (!Config.LOG_CLOSED) {
			Log.i(Config.LOG_TAG, String.valueOf(msg));
		}
	}

	public static void e(Throwable e) {
		Log.e(Config.LOG_TAG, String.valueOf(e), e);
	}
}
