/*
 * Shows one feedback conversation and lets the user reply to it. The session arrives as a
 * serializable intent extra, and onCreate builds the views, loads the history and wires the
 * listeners only when that extra is present, so every later method expects mMessageSession and the
 * views to exist. syncMessageList fetches the message history asynchronously and moves the
 * LoadStatusView through its loading, completion and network-error states. A retry from that view
 * runs the fetch again. sendMsg checks the text and posts it with app and device details. If the
 * post fails it saves the text locally through FeedbackDao, and in either case the page closes
 * with RESULT_OK.
 */
package com.belvilor.android.vertical_khair.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.FbMessageContent;
import com.belvilor.android.vertical_khair.feedback.FbMessageSession;
import com.belvilor.android.vertical_khair.feedback.Feedback;
import com.belvilor.android.vertical_khair.feedback.FeedbackDao;
import com.belvilor.android.vertical_khair.ui.adapters.FbReplyListAdapter;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView;

import java.util.HashMap;
import java.util.Map;

/**
 * 会话消息页面
 */
public class FeedbackSessionActivity extends BaseActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

	private Button mSendBtn;
	private ListView mHisMsgLv;
	private EditText mContentEt;
	private LoadStatusView mLoadStatusView;

	private FbMessageSession mMessageSession;
	private FbReplyListAdapter mAdapter;
	/**
	 * Prevents double sends. It is set before the post and cleared at the start of its callback,
	 * so onClick ignores taps while a request is in flight.
	 */
	private boolean isSending;

	/**
	 * Puts the session under the "msgSession" key, the same key onCreate reads, and starts the
	 * page for a result so the caller receives REQUEST_FLAG_FEEDBACK_CENTER back.
	 */
	public static void invoke(Activity context, FbMessageSession fbMessageSession) {
		Intent intent = new Intent(context, FeedbackSessionActivity.class);
		intent.putExtra("msgSession", fbMessageSession);
		context.startActivityForResult(intent, Constants.REQUEST_FLAG_FEEDBACK_CENTER);
	}

	public FbMessageSession getMessageSession() {
		return mMessageSession;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_feedback_session);
		mMessageSession = (FbMessageSession) getIntent().getSerializableExtra("msgSession");
		// Without a session nothing is initialised or registered, and the page shows only its bare
		// layout.
		if (mMessageSession != null) {
			initView();
			syncMessageList();
			registListener();
		}
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText(R.string.app_feedback);
		mSendBtn = (Button) findViewById(R.id.btn_fb_send);
		mHisMsgLv = (ListView) findViewById(R.id.lv_fb_reply_list);
		mContentEt = (EditText) findViewById(R.id.et_fb_reply_content);
		mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_load_session);

		// The adapter receives the session as well as the context, so rows can be rendered against
		// it.
		mAdapter = new FbReplyListAdapter(this,mMessageSession);
		mHisMsgLv.setAdapter(mAdapter);

	}

	private void registListener() {
		mSendBtn.setOnClickListener(this);
		mLoadStatusView.setLoadErrorListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mSendBtn == v) {
			if (!isSending) {
				sendMsg();
			}
		}
	}

	@Override
	public void onError() {
		syncMessageList();
	}
	
	/**
	 * Always reports RESULT_OK, so the caller gets the same result whether the page closes after a
	 * send or through back navigation.
	 */
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}

	private void showLoading() {
		mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
	}

	private void finishLoading() {
		mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
	}
	
	/**
	 * Rejects text that StringUtil.isNull treats as empty, and text longer than 500 characters, by
	 * shaking the input. Only the length case also shows a toast. For example, 501 characters is
	 * refused and exactly 500 passes.
	 */
	private boolean checkInfo(String info) {
		if (StringUtil.isNull(info)) {
			mContentEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			return false;
		}
		if (info.length() > 500) {
			mContentEt.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			CommonUtil.showToast(this, "内容过长", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}
	
	/**
	 * 发送消息
	 */
	private void sendMsg() {
		final String info = mContentEt.getEditableText().toString();
		if (checkInfo(info)) {
			isSending = true;
			// The toast appears before the request is made. isSending stays true until onComplete
			// runs.
			CommonUtil.showToast(this, "发送中...", Toast.LENGTH_SHORT);
			Map<String, String> params = new HashMap<String, String>();
			params.put("info", info);
			params.put("pageSource", getRefer());
			// Session ids are added only when a session exists. The same guard is used again when
			// a failed message is stored.
			if (mMessageSession != null) {
				params.put("sessId", mMessageSession.sessId);
				params.put("messageId", String.valueOf(mMessageSession.messageId));
			}
			params.put("platform", "and");
			params.put("appName", Config.PACKAGE_ID);
			params.put("version", Application.getInstance().getVersionName());
			params.put("mobileInfo", Build.BRAND + "_" + Build.MODEL);
			params.put("sysInfo", Build.VERSION.RELEASE);
			params.put("net", NetworkUtil.getNetMode());
			params.put("sid", DeviceUtil.getMacAddress());
			HttpRequester requester = new HttpRequester();
			requester.setParams(params);

			Analytics.getInstance().event("fsc", "refer:" + getRefer(), "type:" + mMessageSession.type);

			ServiceManager.getNetworkService().post("http://feedback.videoapp.example/send.json", new RequestListener() {
				@Override
				public void onComplete(int statusCode, String data) {
					isSending = false;
					// Success needs both HTTP 200 and the literal text "success":0 in the body.
					// Any other response, including a 200 without that text, falls through to
					// local storage. On success a polling message is queued on the application
					// handler after 1 * 60 * 1000 = 60000 ms, which is one minute.
					if (statusCode == 200 && data.contains("\"success\":0")) {
						WaquApplication.getInstance().mHandler.sendEmptyMessageDelayed(WaquApplication.WHAT_FEEDBACK_POLLING, 1 * 60 * 1000);
					}else {
						// 发送失败，进行本地数据持久化
						Feedback feedback = new Feedback();
						// The unsent text is stored with the session ids it belongs to.
						feedback.info = info;
						if (mMessageSession != null) {
							feedback.sessId = mMessageSession.sessId;
							feedback.messageId = String.valueOf(mMessageSession.messageId);
						}
						FeedbackDao.getInstance().save(feedback);
					}
					// Runs for both outcomes: the same thanks toast is shown, the input is
					// cleared, the soft keyboard is hidden and the page finishes.
					CommonUtil.showToast(FeedbackSessionActivity.this, "谢谢你的反馈", Toast.LENGTH_SHORT);
					mContentEt.getEditableText().clear();
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0);
					}
					finish();
				}

			}, requester);
		}
	}

	/**
	 * 同步会话消息列表
	 */
	private void syncMessageList() {
		// The loading state is shown first. The callback replaces it with completion, or with the
		// network-error state on a non-200 status. onError calls back into this method as the
		// retry path.
		showLoading();
		ParamBuilder params = new ParamBuilder();
		params.append("sessId", mMessageSession.sessId);
		params.append("messageId", mMessageSession.messageId);
		String url = WaquAPI.parseGetUrl(params.getParamList(), "http://feedback.videoapp.example/user_msg.json");
		ServiceManager.getNetworkService().get(url, new RequestListener() {
			@Override
			public void onComplete(int statusCode, String data) {
				finishLoading();
				if (statusCode != 200) {
					mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR);
				} else {
					// A 200 whose body does not parse, or whose datas list is empty, leaves the
					// current list untouched. Otherwise the list is replaced and scrolled to its
					// last row; for example, 8 messages selects index 7.
					FbMessageContent dc = JsonUtil.fromJson(data, FbMessageContent.class);
					if (dc != null && !CommonUtil.isEmpty(dc.datas)) {
						mAdapter.setList(dc.datas);
						mAdapter.notifyDataSetChanged();
						mHisMsgLv.setSelection(dc.datas.size() - 1);
					}
				}
			}
		});
	}

	/**
	 * This tag is also sent as the pageSource parameter and as the refer value in the send
	 * analytics event.
	 */
	@Override
	public String getRefer() {
		return "pfbs";
	}
}
