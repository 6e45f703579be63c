/*
 * Holds process-wide state: a static singleton set in onCreate, a stack of activities that callers
 * push and pop, and a Handler that dispatches four message codes. Those messages start a download
 * service, poll for feedback and send broadcasts.
 */
package com.belvilor.android.vertical_khair;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.download.services.ZeromLoadQueueService;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_khair.feedback.FeedbackPolling;
import com.belvilor.android.vertical_khair.player.ws.VideoFloatingManager;
import com.belvilor.android.vertical_khair.utils.UpdateUtil;

import java.util.List;
import java.util.Stack;

public class WaquApplication extends Application {

	/**
	 * Null until onCreate runs, so getInstance, and anything that uses it such as
	 * AnalyticsInfo.getAppVersion, must not be called before then.
	 */
	private static WaquApplication singleton;
	
	private Stack<Activity> mActivityStack;

	public static WaquApplication getInstance() {
		return singleton;
	}
	
	public static final int WHAT_REQUEST_TD = 10000;
	public static final int WHAT_FEEDBACK_POLLING = 10001;
	public static final int WAHT_LATEST_NOTIFY_DELAYED = 10002;
	public static final int WAHT_NETWORK_CHANGE_NOTIFY_DELAYED = 10003;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the application,
	 * which is the main thread, so every case below runs there.
	 */
	public Handler mHandler = new Handler() {
		
		// Limits one feedback-polling chain. Starting at 60, each message decrements the count and
		// reposts itself 60,000 ms later until the count reaches 0, so one chain polls 60 times
		// over about an hour.
		int minuteCount = 60;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_REQUEST_TD:
				Intent loadIntent = new Intent(singleton, ZeromLoadQueueService.class);
				loadIntent.putExtra("flag_load_extra", true);
				startService(loadIntent);
				break;
			case WHAT_FEEDBACK_POLLING:
				minuteCount--;
				FeedbackPolling feedbackPolling = new FeedbackPolling();
				feedbackPolling.doPolling();
				// 每分钟,通知程序查询有无新的反馈消息
				if(minuteCount != 0) {
					sendEmptyMessageDelayed(WHAT_FEEDBACK_POLLING, 60 * 1000l);
				}
				break;
			case WAHT_LATEST_NOTIFY_DELAYED:
				// Both broadcast cases use this action; only this one adds the current network
				// type as an extra.
				Intent intent = new Intent("waqu_action_latest_video_tip");
				intent.putExtra("show_latest_tip_network", NetworkUtil.getNetType());
				Application.getInstance().sendBroadcast(intent);
				break;
			case WAHT_NETWORK_CHANGE_NOTIFY_DELAYED:
				Intent intentNetWorkChange = new Intent("waqu_action_latest_video_tip");
				Application.getInstance().sendBroadcast(intentNetWorkChange);
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		mActivityStack = new Stack<Activity>();
		UpdateUtil.updateBefore();
	}

	public int stackSize() {
		return mActivityStack.size();
	}

	public Activity pushActivity(Activity a) {
		return mActivityStack.push(a);
	}

	/**
	 * Uses remove rather than pop so an activity anywhere in the stack can be dropped; returns
	 * false when the activity was not in the stack.
	 */
	public boolean popActivity(Activity a) {
		return mActivityStack.remove(a);
	}

	public Activity getTopActivity() {
		// mActivityStack is only created in onCreate, so it is checked for null as well as for
		// being empty.
		if (mActivityStack == null || mActivityStack.empty()) {
			return null;
		}
		return mActivityStack.peek();
	}

	public Activity getBottomActivity() {
		if (mActivityStack == null || mActivityStack.empty()) {
			return null;
		}
		// Index 0 holds the earliest activity that is still in the stack.
		return mActivityStack.get(0);
	}
	
	/**
	 * 播放音频
	 * @param list 播放列表
	 * @param video 播放视频
	 */
	public void playVideoAudio(List<Video> list, Video video) {
		VideoFloatingManager.videoListen(this, list, video);
	}
}
