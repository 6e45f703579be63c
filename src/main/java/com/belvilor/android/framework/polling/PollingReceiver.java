package com.belvilor.android.framework.polling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 轮询定时广播: 交给 Config.ALARM_POLLING_HANDLER 指定的 IPolling 处理
 */
public class PollingReceiver extends BroadcastReceiver {

	public static final String ACTION_POLLING = "waqu_ra_action";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_POLLING.equals(intent.getAction()) || StringUtil.isNull(Config.ALARM_POLLING_HANDLER)) {
			return;
		}
		try {
			((IPolling) Class.forName(Config.ALARM_POLLING_HANDLER).newInstance()).doPolling();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
