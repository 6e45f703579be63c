/*
 * Collects a payee's account, name and phone from three text fields, checks that none is empty,
 * and posts them with a session id, timestamp and hash on a background thread. Callers start the
 * screen for a result through invoke. When the response contains "true", it returns the entered
 * account to the caller with RESULT_OK and closes; otherwise it shows an error toast and stays
 * open so the user can retry. initView binds the views from onCreate, and onClick and savePayInfo
 * depend on that having run.
 */
package com.belvilor.android.vertical_khair.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 邀请码---->> 填写收款信息
 */
public class InviteAccountInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvPayAccount;
	private TextView mTvPayName;
	private TextView mTvPayPhone;
	private Button mSubmitBtn;

	/**
	 * Requires cxt to be a BaseActivity, because it is cast to start this screen for a result with
	 * request code 0; the caller then receives the account in onActivityResult.
	 */
	public static void invoke(Context cxt) {
		Intent intent = new Intent(cxt, InviteAccountInfoActivity.class);
		((BaseActivity)cxt).startActivityForResult(intent, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_pay_info);
		
		initView();
	}
	
	/**
	 * Must run after setContentView, otherwise findViewById finds none of these ids and the click
	 * listener cannot be attached.
	 */
	private void initView(){
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText("填写收款信息");
		mTvPayAccount = (TextView) findViewById(R.id.tv_pay_account);
		mTvPayName = (TextView) findViewById(R.id.tv_pay_name);
		mTvPayPhone = (TextView) findViewById(R.id.tv_pay_phone);
		mSubmitBtn = (Button) findViewById(R.id.btn_submit);
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Fields are checked in the order account, name, phone, so only the first empty one is
		// reported; whitespace-only text passes because only the length is tested.
		if(v == mSubmitBtn){
			if(mTvPayAccount.getText().length() == 0){
				Toast.makeText(this, "请填写支付宝账号", Toast.LENGTH_LONG).show();
				return;
			}else if(mTvPayName.getText().length() == 0){
				Toast.makeText(this, "请填写收款人姓名", Toast.LENGTH_LONG).show();
				return;
			}else if(mTvPayPhone.getText().length() == 0){
				Toast.makeText(this, "请填写手机号", Toast.LENGTH_LONG).show();
				return;
			}
			savePayInfo();
		}
		
	}

	@Override
	public String getRefer() {	
		return null;
	}
	
	private void savePayInfo(){
		// Falls back to the device MAC address when no login uid is stored, so the request still
		// carries an sid.
		String sid = PrefsUtil.getStringPrefs("login_uid", "");
		if (TextUtils.isEmpty(sid)) {
			sid = DeviceUtil.getMacAddress();
		}
		String ts = String.valueOf(System.currentTimeMillis());
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("account", mTvPayAccount.getText().toString());
		map.put("uname", mTvPayName.getText().toString());
		map.put("phone", mTvPayPhone.getText().toString());
		map.put("payType", "a");
		map.put("ts", ts);
		// The hash covers the package name, the profile and the same ts sent above, so ts must be
		// reused rather than read again from the clock.
		map.put("hash", Config.generalPbKey(Application.getInstance().getPackageName() + PrefsUtil.getProfile() + ts));
		
		final HttpRequester requester = new HttpRequester();
		requester.setParams(map);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The network call runs off the UI thread, and the result is handed back through
				// runOnUiThread because views and toasts must be touched there.
				final String result = ServiceManager.getNetworkService().post(String.format("http://api.videoapp.example/v2_1/m/and/v/%s/topicwithvideo.json", PrefsUtil.getProfile()),requester);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Uses a substring match, so any response containing "true" counts as
						// success, while a null or any other response shows the retry toast.
						if (result != null && result.contains("true")) {
							Intent data=new Intent();
							 data.putExtra("account", mTvPayAccount.getText().toString());
							 setResult(RESULT_OK, data);
							finish();
						} else {
							Toast.makeText(InviteAccountInfoActivity.this, "网络错误，请重试", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
		
	}

}
