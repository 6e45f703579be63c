package com.belvilor.android.framework.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 定时器: 重复启动服务或发送广播
 */
public class AlarmSigner {

	private static AlarmSigner instance;
	private Context mContext;
	private AlarmManager mAlarmManager;

	private AlarmSigner(Context context) {
		mContext = context.getApplicationContext();
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	}

	public static synchronized AlarmSigner getInstance(Context context) {
		if (instance == null || instance.mContext != context.getApplicationContext()) {
			instance = new AlarmSigner(context);
		}
		return instance;
	}

	public void setAlarmTimeForService(Class<?> service, long triggerAtMillis, long interval) {
		PendingIntent pi = PendingIntent.getService(mContext, 0, new Intent(mContext, service),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mAlarmManager.setRepeating(AlarmManager.RTC, triggerAtMillis, interval, pi);
	}

	public void setAlarmTimeForBroadcast(String action, long triggerAtMillis, long interval) {
		Intent intent = new Intent(action);
		intent.setPackage(mContext.getPackageName());
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mAlarmManager.setRepeating(AlarmManager.RTC, triggerAtMillis, interval, pi);
	}
}
