package com.belvilor.android.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvilor.android.framework.Application;

public class NetworkUtil {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiAvailable() {
		return getNetType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * ConnectivityManager.TYPE_*, 无网络时为 -1
	 */
	public static int getNetType() {
		NetworkInfo info = getActiveNetwork(Application.getInstance());
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	/**
	 * 网络方式: wifi, 移动网络的子类型(如 lte)或 mobile, 无网络为 none
	 */
	public static String getNetMode() {
		NetworkInfo info = getActiveNetwork(Application.getInstance());
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String subtype = info.getSubtypeName();
		return StringUtil.isNull(subtype) ? "mobile" : subtype.toLowerCase();
	}
}
