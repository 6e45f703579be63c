package com.belvilor.android.vertical_khair.auth.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.auth.AuthInfo;
import com.belvilor.android.vertical_khair.auth.FetchUserInfoTask;
import com.belvilor.android.vertical_khair.auth.OnLoginListener;
import com.belvilor.android.vertical_khair.auth.SimpleHttpClient;
import com.belvilor.android.vertical_khair.share.sina.SinaAgent;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

/**
 * 新浪微博登录：SSO授权后取用户昵称与头像
 */
public class SinaAuth {

	private static final String REDIRECT_URI = "http://www.vendor.example";
	private static final String USER_INFO_URL = "https://api.weibo.com/2/users/show.json?access_token=%s&uid=%s";

	private static SinaAuth instance;

	private Activity mActivity;
	private SsoHandler mSsoHandler;

	private SinaAuth(Activity activity) {
		mActivity = activity;
	}

	public static synchronized SinaAuth getInstance(Activity activity) {
		if (instance == null || instance.mActivity != activity) {
			instance = new SinaAuth(activity);
		}
		return instance;
	}

	public void login(final OnLoginListener listener) {
		WeiboAuth weiboAuth = new WeiboAuth(mActivity, mActivity.getString(R.string.sina_wb_appkey), REDIRECT_URI, SinaAgent.SCOPE);
		mSsoHandler = new SsoHandler(mActivity, weiboAuth);
		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				if (Oauth2AccessToken.parseAccessToken(values).isSessionValid()) {
					fetchUserInfo(values.getString("access_token"), values.getString("uid"), listener);
				} else {
					listener.loginFail();
				}
			}

			@Override
			public void onCancel() {
				listener.loginFail();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				listener.loginFail();
			}
		});
	}

	private void fetchUserInfo(final String token, final String uid, final OnLoginListener listener) {
		new FetchUserInfoTask(listener) {
			@Override
			protected AuthInfo fetch() throws Exception {
				JSONObject json = new JSONObject(new SimpleHttpClient().get(String.format(USER_INFO_URL, token, uid)));
				if (json.has("error_code")) {
					return null;
				}
				AuthInfo info = new AuthInfo();
				info.uid = json.optString("idstr", uid);
				info.nickname = json.optString("screen_name");
				info.type = "sina";
				info.profileUrl = json.optString("profile_image_url");
				return info;
			}
		}.execute();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
