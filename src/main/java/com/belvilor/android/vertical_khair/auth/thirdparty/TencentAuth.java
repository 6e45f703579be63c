package com.belvilor.android.vertical_khair.auth.thirdparty;

import android.app.Activity;
import android.content.Intent;

import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.auth.AuthInfo;
import com.belvilor.android.vertical_khair.auth.FetchUserInfoTask;
import com.belvilor.android.vertical_khair.auth.OnLoginListener;
import com.belvilor.android.vertical_khair.auth.SimpleHttpClient;
import com.belvilor.android.vertical_khair.share.tencent.BaseUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ登录：授权后取用户昵称与头像
 */
public class TencentAuth {

	private static final String USER_INFO_URL = "https://graph.qq.com/user/get_user_info?access_token=%s&oauth_consumer_key=%s&openid=%s";

	private static TencentAuth instance;

	private Activity mActivity;
	private Tencent mTencent;
	private String mAppId;
	private IUiListener mLoginListener;

	private TencentAuth(Activity activity) {
		mActivity = activity;
		mAppId = activity.getString(R.string.tencent_hl_appid);
		mTencent = Tencent.createInstance(mAppId, activity.getApplicationContext());
	}

	public static synchronized TencentAuth getInstance(Activity activity) {
		if (instance == null || instance.mActivity != activity) {
			instance = new TencentAuth(activity);
		}
		return instance;
	}

	public void login(final OnLoginListener listener) {
		mLoginListener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject json) {
				fetchUserInfo(json.optString("openid"), json.optString("access_token"), listener);
			}

			@Override
			public void onError(UiError uiError) {
				super.onError(uiError);
				listener.loginFail();
			}

			@Override
			public void onCancel() {
				super.onCancel();
				listener.loginFail();
			}
		};
		mTencent.login(mActivity, "get_user_info", mLoginListener);
	}

	private void fetchUserInfo(final String openid, final String token, final OnLoginListener listener) {
		new FetchUserInfoTask(listener) {
			@Override
			protected AuthInfo fetch() throws Exception {
				JSONObject json = new JSONObject(new SimpleHttpClient().get(String.format(USER_INFO_URL, token, mAppId, openid)));
				if (json.optInt("ret", -1) != 0) {
					return null;
				}
				AuthInfo info = new AuthInfo();
				info.uid = openid;
				info.nickname = json.optString("nickname");
				info.type = "qq";
				info.profileUrl = json.optString("figureurl_qq_2");
				return info;
			}
		}.execute();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 10101) {
			mTencent.handleLoginData(data, mLoginListener);
		} else {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}
}
