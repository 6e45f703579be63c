// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler: authorize answers on the main thread with the
// token bundle the SDK's callback gives (access_token, expires_in, uid); nothing reaches Weibo.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
	private static final int REQUEST_CODE_SSO_AUTH = 32973;
	private static final String EXPIRES_IN = "157679999";

	private WeiboAuthListener mAuthListener;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(WeiboAuthListener listener) {
		mAuthListener = listener;
		final Bundle values = new Bundle();
		values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", EXPIRES_IN);
		values.putString("remind_in", EXPIRES_IN);
		values.putString("uid", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000L)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mAuthListener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || mAuthListener == null) return;
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) mAuthListener.onComplete(data.getExtras());
		else mAuthListener.onCancel();
	}
}
