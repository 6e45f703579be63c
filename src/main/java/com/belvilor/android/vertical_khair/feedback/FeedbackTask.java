/*
 * Uploads every locally queued Feedback row to the feedback endpoint. execute on the singleton
 * starts a fresh AsyncTask. The queue is read before the background work, and each row is posted
 * with device and app details. Rows answered with HTTP 200 are deleted, while others stay for a
 * later run. If at least one post succeeded, a WHAT_FEEDBACK_POLLING message is scheduled on the
 * application handler one minute later.
 */
package com.belvilor.android.vertical_khair.feedback;

import android.os.AsyncTask;
import android.os.Build;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.WaquApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交反馈意见到服务端
 */
public class FeedbackTask {

	private static final String FEEDBACK_URL = "http://feedback.vendor.example/send.json";

	private FeedbackTask() {
	}

	public static FeedbackTask getInstance() {
		return FeedbackTaskHolder.instance;
	}

	private static class FeedbackTaskHolder {
		private static FeedbackTask instance = new FeedbackTask();
	}
	
	/**
	 * A new PostFeedback is needed each time because an AsyncTask instance can run only once.
	 */
	public void execute() {
		new PostFeedback().execute();
	}
	
	private class PostFeedback extends AsyncTask<Void, Void, Boolean>{
		private List<Feedback> feedbackList;
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the list is fixed at this point;
			// rows added afterwards wait for the next execute.
			feedbackList = FeedbackDao.getInstance().getAll(Feedback.class);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean hasOk = false;
			for(Feedback fb:feedbackList){
				// Only status 200 counts as success; any other code keeps the row queued.
				if(ServiceManager.getNetworkService().postSync(FEEDBACK_URL, getHttpRequester(fb)) == 200){
					FeedbackDao.getInstance().delete(fb);
					hasOk = true;
				}
			}
			// True when any single post worked, even if others failed.
			return hasOk;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if(success){//删除成功，延时移除等待消息
				// 60*1000 ms is one minute.
				WaquApplication.getInstance().mHandler.sendEmptyMessageDelayed(WaquApplication.WHAT_FEEDBACK_POLLING, 60*1000);
			}
		}
		
		private HttpRequester getHttpRequester(Feedback fb) {
			HttpRequester httpRequester = new HttpRequester();
			Map<String, String> params = new HashMap<String, String>();
			params.put("info", fb.info);
			params.put("pageSource", "ppm");//固定source:ppm  
			// feedbackType is sent only when positive, so 0 means no type.
			if(fb.feedbackType > 0){
				params.put("feedbackType", String.valueOf(fb.feedbackType));
			}
			if(!StringUtil.isNull(fb.sessId)){
				params.put("sessId", fb.sessId);
			}
			if(!StringUtil.isNull(fb.messageId)){
				params.put("messageId", fb.messageId);
			}
			if(!StringUtil.isNull(fb.contact)){
				params.put("contact", fb.contact);
			}
			if(!StringUtil.isNull(fb.preInfoIds)){
				params.put("preInfoIds", fb.preInfoIds);
			}
			// The three video fields are sent together, only when videoWid is set; videoTitle and
			// videoUrl are put as they are, even if null.
			if(!StringUtil.isNull(fb.videoWid)){
				params.put("wid", fb.videoWid);
				params.put("videoTitle", fb.videoTitle);
				params.put("videoUrl", fb.videoUrl);
			}
			params.put("platform", "and");
			params.put("appName", Config.PACKAGE_ID);
			params.put("version", Application.getInstance().getVersionName());
			// Brand and model joined with an underscore.
			params.put("mobileInfo", Build.BRAND +"_"+Build.MODEL);
			params.put("sysInfo", Build.VERSION.RELEASE);
			params.put("net", NetworkUtil.getNetMode());
			// The MAC address from DeviceUtil is sent as sid.
			params.put("sid", DeviceUtil.getMacAddress());
			httpRequester.setParams(params);
			return httpRequester;
		}
	}
}
