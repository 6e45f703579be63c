package com.belvilor.android.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.Collection;

public class CommonUtil {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static String getMd5String(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				String hex = Integer.toHexString(b & 0xFF);
				if (hex.length() < 2) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.e(e);
			return String.valueOf(str.hashCode());
		}
	}

	public static String getUrlHost(String url) {
		String host = StringUtil.isNull(url) ? null : Uri.parse(url).getHost();
		return host == null ? "" : host;
	}

	/**
	 * 统计用的视频属性: 位置#可离线#可保存#自动离线
	 */
	public static String generalVideoAttr(int position, int offlineable, int keepable, int autoOffline) {
		return position + "#" + offlineable + "#" + keepable + "#" + autoOffline;
	}

	public static String getTopicLikeCount(int count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		return String.format("%.1f万", count / 10000f);
	}

	public static boolean isMobilePhone(String str) {
		return str.matches("^(\\+?86)?1[3-9]\\d{9}$");
	}

	public static boolean isTel(String str) {
		return str.matches("^(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,4})?$");
	}

	public static boolean isQQ(String str) {
		return str.matches("^[1-9]\\d{4,10}$");
	}

	public static void startVoiceRecognition(Activity activity) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说出要搜索的内容");
		activity.startActivityForResult(intent, 1);
	}
}
