package com.belvilor.android.framework.analytics;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.belvilor.android.framework.Config;

/**
 * 客户端信息, 与事件一同发送
 */
public abstract class AbstractClientInfo {

	protected Context mContext;

	public AbstractClientInfo(Context context) {
		mContext = context.getApplicationContext();
	}

	protected abstract String getMacAddress();

	protected abstract String getAppName();

	protected abstract String getAppVersion();

	public String getClientInfo() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return "m:" + getMacAddress() + ",a:" + getAppName() + ",v:" + getAppVersion() + ",p:" + Config.PARTNER_ID
				+ ",os:" + Build.VERSION.RELEASE + ",md:" + Build.MODEL + ",sc:" + dm.widthPixels + "x" + dm.heightPixels;
	}
}
