// Stand-in for the Tencent Open SDK's com.tencent.tauth.Tencent: login and share answer on the main thread as the SDK's
// callbacks would (login: a token JSON; share: {"ret":0}); nothing reaches QQ (SHARED keeps the shared params).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tencent {
	private static final int EXPIRES_IN = 7776000;
	public static final List<Bundle> SHARED = new ArrayList<Bundle>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		try {
			JSONObject json = new JSONObject();
			json.put("ret", 0);
			json.put("openid", newId());
			json.put("access_token", newId());
			json.put("expires_in", EXPIRES_IN);
			complete(listener, json);
		} catch (Exception e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
		}
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		SHARED.add(params);
		completeOk(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		SHARED.add(params);
		completeOk(listener);
	}

	public void handleLoginData(Intent data, IUiListener listener) {
		try {
			listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
		} catch (Exception e) {
			listener.onError(new UiError(-6, "onActivityResult: intent data is null.", null));
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void completeOk(IUiListener listener) {
		try {
			complete(listener, new JSONObject().put("ret", 0));
		} catch (Exception e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
		}
	}

	private void complete(final IUiListener listener, final JSONObject response) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
