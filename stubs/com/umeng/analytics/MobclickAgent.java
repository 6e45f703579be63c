// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: nothing is reported to any service.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context, String appkey, String channel) {
	}
}
