package com.belvilor.android.vertical_khair.auth;

import android.app.Activity;
import android.text.TextUtils;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.auth.thirdparty.SinaAuth;
import com.belvilor.android.vertical_khair.auth.thirdparty.TencentAuth;
import com.belvilor.android.vertical_khair.wxapi.WXAgent;
import com.tencent.mm.sdk.openapi.SendAuth;

/**
 * 第三方登录入口
 */
public class AuthHandler {

	public enum AuthType {
		QQ_AUTH, WX_AUTH, SINA_AUTH
	}

	private static OnLoginListener sWxListener;

	/** 微信登录结果经WXEntryActivity返回时取回登录监听 */
	public static synchronized OnLoginListener takeWxListener() {
		OnLoginListener listener = sWxListener;
		sWxListener = null;
		return listener;
	}

	public static boolean isLogin() {
		return !TextUtils.isEmpty(PrefsUtil.getStringPrefs("login_uid", ""));
	}

	public void login(Activity activity, AuthType type, OnLoginListener listener) {
		switch (type) {
		case QQ_AUTH:
			TencentAuth.getInstance(activity).login(listener);
			break;
		case SINA_AUTH:
			SinaAuth.getInstance(activity).login(listener);
			break;
		case WX_AUTH:
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "waqu_auth";
			synchronized (AuthHandler.class) {
				sWxListener = listener;
			}
			if (!WXAgent.createWXAPI().sendReq(req)) {
				takeWxListener();
				listener.loginFail();
			}
			break;
		}
	}
}
