/*
 * Lets the user send feedback made of an optional contact, free text and checked preset reasons,
 * optionally tied to a video. Preset reasons come from a JSON string in preferences, using
 * "videoPreset" when a video was passed and "appPreset" otherwise, and the adapter's checkbox
 * listener keeps the checked ids in mChoosePreInfoIds. Tapping the title bar action validates the
 * input and posts a parameter map with app and device details, while isSending blocks further
 * sends until the response. A 200 response containing "success":0 schedules a feedback poll a
 * minute later and sets RESULT_OK; any other response saves the feedback through FeedbackDao.
 * Either way the user is thanked, the keyboard hidden and the screen finished.
 */
package com.belvilor.android.vertical_khair.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.feedback.Feedback;
import com.belvilor.android.vertical_khair.feedback.FeedbackDao;
import com.belvilor.android.vertical_khair.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_khair.ui.extendviews.LinearListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内部的反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText mContactEt, mContentEt;
	private LinearListView mPresetLlv;
	private Video mFbVideo;
	private String mRefer;
	/**
	 * Set when a request starts and cleared in onComplete; onClick ignores taps while it is true.
	 */
	private boolean isSending;
	/**
	 * Created only when a non-empty preset array is found, so it stays null when the preset list
	 * is hidden because the preference is empty or the chosen array is missing or empty.
	 */
	private List<String> mChoosePreInfoIds;
	
	/**
	 * Started for result with REQUEST_FLAG_FEEDBACK_CENTER, so the caller receives RESULT_OK after
	 * an accepted send.
	 */
	public static void invoke(Activity activity, String refer) {
		Intent it = new Intent(activity, FeedbackActivity.class);
		it.putExtra("refer", refer);
        activity.startActivityForResult(it, Constants.REQUEST_FLAG_FEEDBACK_CENTER);
	}
	
	/**
	 * Unlike the other overload this uses startActivity, so no result reaches the caller; the
	 * video extra is added only when given.
	 */
	public static void invoke(Activity activity, Video fbVideo, String refer) {
		Intent it = new Intent(activity, FeedbackActivity.class);
		it.putExtra("refer", refer);
		if(fbVideo != null){
			it.putExtra("video", fbVideo);
		}
		activity.startActivity(it);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_feedback);
		
		mRefer = getIntent().getStringExtra("refer");
		mFbVideo = (Video) getIntent().getSerializableExtra("video");
		
		mTitleBar.mAction.setText("发送");
		mTitleBar.setActionVisible(true);
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText(R.string.app_feedback);
	
		mContactEt = (EditText) findViewById(R.id.et_fb_contact);
		mContentEt = (EditText) findViewById(R.id.et_fb_content);
		mPresetLlv = (LinearListView) findViewById(R.id.llv_preset_info);
		initPresetInfo();
		mTitleBar.mAction.setOnClickListener(this);
	}
	
	/**
	 * 初始化反馈的预设内容
	 */
	private void initPresetInfo() {
		
		// Expected shape: a JSON object whose "appPreset" and "videoPreset" arrays hold one-key
		// objects, e.g. {"3":"Video stutters"} becomes a preset with id "3" and text "Video
		// stutters".
		String fetchFbDetail = PrefsUtil.getStringPrefs("flag_fetch_feedback_info", "");
		if(StringUtil.isNull(fetchFbDetail)) {
			mPresetLlv.setVisibility(View.GONE);
		}else {
			try {
				JSONObject json = new JSONObject(fetchFbDetail);
				JSONArray ja = null;
				if(mFbVideo == null) {
					ja = json.optJSONArray("appPreset");
				}else {
					ja = json.optJSONArray("videoPreset");
				}
				if(ja == null || ja.length() == 0) {
					mPresetLlv.setVisibility(View.GONE);
				}else {
					PresetInfoAdapter adapter = new PresetInfoAdapter(this);
					mChoosePreInfoIds = new ArrayList<String>(ja.length());
					List<FbPresetInfo> arr = new ArrayList<FeedbackActivity.FbPresetInfo>(ja.length());
					for(int i = 0; i < ja.length(); i ++) {
						// Only the first key of each object is read; any further keys are ignored.
						String id = ja.getJSONObject(i).keys().next();
						FbPresetInfo presetInfo = new FbPresetInfo(id, ja.getJSONObject(i).getString(id));
						arr.add(presetInfo);
					}
					adapter.setList(arr);
					mPresetLlv.setAdapter(adapter);
				}
			} catch (JSONException e) {
				LogUtil.e(e);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == mTitleBar.mAction && !isSending){
			sendMsg();
		}
	}

	/**
	 * An empty contact passes. A non-empty one fails above 25 characters, passes if it matches the
	 * mobile, telephone or QQ check and is then saved under "flag_feedback_contact", and otherwise
	 * fails; each failure shakes the field and shows a toast.
	 */
	private boolean checkContact(String contact){
		if(!StringUtil.isNull(contact)){
			if(contact.length() > 25){
				mContactEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				CommonUtil.showToast(this, "联系方式过长", 0);
				return false;
			}else if(CommonUtil.isMobilePhone(contact) || CommonUtil.isTel(contact) || CommonUtil.isQQ(contact) ){
				PrefsUtil.saveStringPrefs("flag_feedback_contact", contact);
				return true;
			}else{
				mContactEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				CommonUtil.showToast(this, R.string.contact_bad_format, 0);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Only text longer than 500 characters is rejected; empty text passes.
	 */
	private boolean checkInfo(String info){
		if(!StringUtil.isNull(info) && info.length() > 500){
			mContentEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			CommonUtil.showToast(this, "内容过长", 0);
			return false;
		}
		return true;
	}
	
	private void sendMsg(){
		final String contact = mContactEt.getEditableText().toString(), info = mContentEt.getEditableText().toString();
		// The checks run contact first and short-circuit, so at most one warning shows. After
		// them, at least one of contact, text or a chosen preset must be present; if none is, the
		// tap does nothing and shows no message.
		if(checkContact(contact) && checkInfo(info) 
				&& (!StringUtil.isNull(contact) || !StringUtil.isNull(info) || !CommonUtil.isEmpty(mChoosePreInfoIds))){
			isSending = true;
			CommonUtil.showToast(this, "发送中...",0);
			Map<String, String> params = new HashMap<String, String>();
			params.put("info", info);
			params.put("contact", contact);
			params.put("pageSource", mRefer);
			if(!CommonUtil.isEmpty(mChoosePreInfoIds)) {
				// For example, checking ids "3" then "7" sends "3,7".
				String preInfoIds = StringUtil.join(mChoosePreInfoIds.toArray(), ",");
				params.put("preInfoIds", preInfoIds);
			}
			if(mFbVideo != null) {
				params.put("wid", mFbVideo.wid);
				params.put("videoTitle", mFbVideo.title);
				params.put("videoUrl", mFbVideo.url);
			}
			params.put("platform", "and");
			params.put("appName", Config.PACKAGE_ID);
			params.put("version", Application.getInstance().getVersionName());
			params.put("mobileInfo", Build.BRAND+"_"+Build.MODEL);
			params.put("sysInfo", Build.VERSION.RELEASE);
			params.put("net", NetworkUtil.getNetMode());
			params.put("sid", DeviceUtil.getMacAddress());
			HttpRequester requester = new HttpRequester();
			requester.setParams(params);
			// The analytics event is logged before the post, whatever its outcome.
			Analytics.getInstance().event("fsc", "refer:"+getRefer(), "wid:"+(mFbVideo == null ? "" : mFbVideo.wid));
			ServiceManager.getNetworkService().post("http://feedback.vendor.example/send.json", new RequestListener() {
				
				@Override
				public void onComplete(int statusCode, String response) {
					isSending = false;
					// Success is a substring match on the raw body: status 200 and the text
					// "success":0. Any other status or body falls to the local save.
					if(statusCode == 200 && response.contains("\"success\":0")){
						// 60*1000 ms means the WHAT_FEEDBACK_POLLING message reaches the
						// application handler 60 seconds later.
						WaquApplication.getInstance().mHandler.sendEmptyMessageDelayed(
					    		WaquApplication.WHAT_FEEDBACK_POLLING, 60*1000);
						setResult(RESULT_OK);
					} else {
						// The stored record repeats the request's text, contact, video fields and
						// preset ids, without the device details.
						Feedback fb = new Feedback();
						fb.info = info;
						fb.contact = contact;
						if(mFbVideo != null) {
							fb.videoWid = mFbVideo.wid;
							fb.videoTitle = mFbVideo.title;
							fb.videoUrl = mFbVideo.url;
						}
						if(!CommonUtil.isEmpty(mChoosePreInfoIds)) {
							fb.preInfoIds = StringUtil.join(mChoosePreInfoIds.toArray(), ",");
						}
						FeedbackDao.getInstance().save(fb);
					}
					
					// Shown after both branches, so a failed send is thanked the same way as a
					// successful one.
					CommonUtil.showToast(FeedbackActivity.this, "谢谢你的反馈",0);
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if(imm != null){
						imm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0);
					}
					finish();
				}
			}, requester);
		}
	}
	
	private class PresetInfoAdapter extends AbsListAdapter<FbPresetInfo> {
		
        public PresetInfoAdapter(Context context) {
        	super(context);
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FbPresetInfo info = getList().get(position);
			// A new row is inflated each time and convertView is ignored, so every checkbox gets a
			// listener bound to its own preset.
			convertView = mInflater.inflate(R.layout.list_item_preset_info, null);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_preset_info);
			cb.setText(" " + info.info);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Both membership checks keep the list free of duplicates: an id is added only
					// when checked and absent, and removed only when unchecked and present.
					if(mChoosePreInfoIds.contains(info.id) && !isChecked) {
						mChoosePreInfoIds.remove(info.id);
					}else if(!mChoosePreInfoIds.contains(info.id) && isChecked) {
						mChoosePreInfoIds.add(info.id);
					} 
				}
				
			});
			return convertView;
		}
		
	}
	
	@Override
	public String getRefer() {
		return "pfb";
	}
	
	/**
	 * Holds a preset reason's id, which is sent, and its text, which is shown next to the
	 * checkbox.
	 */
	public class FbPresetInfo {
		public String id;
		public String info;
		
		public FbPresetInfo(){}
		
		public FbPresetInfo(String id, String info) {
			this.id = id;
			this.info = info;
		}
	}
}
