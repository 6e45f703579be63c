/*
 * AsyncTask that asks the feedback server how many new replies exist and, at most once per day,
 * also requests the preset data. onPreExecute builds the query params on the main thread, and
 * doInBackground makes a blocking GET. onPostExecute caches any preset payload in preferences and
 * calls the listener with the count when it is positive.
 */
package com.belvilor.android.vertical_khair.feedback;

import android.os.AsyncTask;
import android.os.Build;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchFeedbackInfoTask extends AsyncTask<Void, Void, String> {

	private OnFetchedFeedbackInfoListener listener;
	private ParamBuilder mParams;
	/**
	 * Day key from DateUtil, read once before the request so the saved sync time matches the day
	 * the request was built.
	 */
	private String mCurrentDay;
	
	public void setFetchedListener(OnFetchedFeedbackInfoListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mParams = new ParamBuilder();
		mParams.append("platform", "and");
		mParams.append("appName", Config.PACKAGE_ID);
		mParams.append("net", NetworkUtil.getNetMode());
		mParams.append("sysInfo", Build.VERSION.RELEASE);
		mParams.append("mobileInfo", Build.BRAND +"_"+Build.MODEL);
		mParams.append("version", Application.getInstance().getVersionName());
		mParams.append("appVersion", WaquApplication.getInstance().getVersionName());//接入后台app版本
		mCurrentDay = DateUtil.getYearConcatDay();
		String synchTime = PrefsUtil.getStringPrefs("fb_info_synch_time", "");
		// The preset is requested when no sync day is saved or the saved day differs from today: a
		// day saved yesterday adds fetchPreset=1, while the same day omits it.
		if(StringUtil.isNull(synchTime) || !synchTime.equals(mCurrentDay)){//缓存为空 ， 拉取一次预设		
			mParams.append("fetchPreset", "1");
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		// Network failures are logged and leave response null, which onPostExecute treats as
		// nothing to do.
		String response = null;
		try {
			response = ServiceManager.getNetworkService().getSync(WaquAPI.parseGetUrl(mParams.getParamList(), "http://feedback.vendor.example/fetch_new_count.json"));
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (StringUtil.isNull(result)) {
			return;
		}
		// Only a response containing appPreset or videoPreset text is cached and marks today as
		// synced. If presets were asked for but not returned, the next poll asks again.
		if(result.contains("appPreset") || result.contains("videoPreset")){//拉取一次预设,同时将预设保存本地，如果没取到预设，要主动拉取一下			
			PrefsUtil.saveStringPrefs("flag_fetch_feedback_info", result);
			PrefsUtil.saveStringPrefs("fb_info_synch_time", mCurrentDay);		
		}		
		try {
			JSONObject json = new JSONObject(result);
			// optInt yields 0 when count is missing or not numeric, so such replies never reach
			// the listener.
			int count = json.optInt("count");
			if(count > 0 && listener != null){
				listener.onFetchedInfo(count);
			}
		} catch (JSONException e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Called on the main thread from onPostExecute, and only with counts above zero.
	 */
	public interface OnFetchedFeedbackInfoListener {
		public void onFetchedInfo(int count);
	}
}
