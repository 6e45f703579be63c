/*
 * Polling job that checks the server for new feedback replies. doPolling starts a
 * FetchFeedbackInfoTask with this object as listener, and the task calls back only when the reply
 * count is positive. Any queued feedback-polling message on the application handler is then
 * removed. If the feedback center Activity is on top, the result goes there as a broadcast;
 * otherwise it becomes a status-bar notification.
 */
package com.belvilor.android.vertical_khair.feedback;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.polling.IPolling;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.ui.FeedbackCenterActivity;

public class FeedbackPolling implements IPolling,FetchFeedbackInfoTask.OnFetchedFeedbackInfoListener{
	
	@Override
	public void onFetchedInfo(int count) {
		// Once a reply count arrives, this cancels any delayed WHAT_FEEDBACK_POLLING message, such
		// as the one FeedbackTask queues after a successful upload.
		WaquApplication.getInstance().mHandler.removeMessages(WaquApplication.WHAT_FEEDBACK_POLLING);
		Activity ptopActivity = WaquApplication.getInstance().getTopActivity();
		//页面可见状态
		if(ptopActivity != null && ptopActivity.getClass().getName().equals(FeedbackCenterActivity.class.getName())){	
			Application.getInstance().sendBroadcast(new Intent("action_fb_center_polling"));
		} else { //不可见
			showNotification(count);
		}
	}

	@Override
	public void doPolling() {
		FetchFeedbackInfoTask fftask = new FetchFeedbackInfoTask();
		fftask.setFetchedListener(this);
		fftask.execute();
	}
	
	private void showNotification(int count){
		// Ticker text is the app name, then "回复了", the count and "条新消息", i.e. count new replies.
		String tipMessage = Application.getInstance().getString(R.string.app_name) + "回复了" + count + "条新消息";
		Notification notification = new Notification(R.drawable.app_icon, tipMessage,
				System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent();
		intent.putExtra("poll_push_message", 1);
		intent.setClass(Application.getInstance(), FeedbackCenterActivity.class);
		// The extra poll_push_message=1 marks launches from this notification, and
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
		// 0.
		PendingIntent contentIntent = PendingIntent.getActivity(Application.getInstance(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(Application.getInstance(), tipMessage, "点击查看", contentIntent);
			
		NotificationManager notificationManager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// Dropping the first five digits of the millisecond clock leaves a value that fits in an
		// int: a 13-digit timestamp becomes an 8-digit id. Each notification thus usually gets a
		// new id, so earlier ones are not replaced.
		int notifyNo = Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(5));
		notificationManager.notify(notifyNo, notification);
		Analytics.getInstance().event("pma", "count:" + count);
	}
}
