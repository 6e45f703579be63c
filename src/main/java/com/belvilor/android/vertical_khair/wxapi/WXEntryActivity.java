package com.belvilor.android.vertical_khair.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.auth.AuthHandler;
import com.belvilor.android.vertical_khair.auth.AuthInfo;
import com.belvilor.android.vertical_khair.auth.FetchUserInfoTask;
import com.belvilor.android.vertical_khair.auth.OnLoginListener;
import com.belvilor.android.vertical_khair.auth.SimpleHttpClient;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;

import org.json.JSONObject;

/**
 * 微信回调：登录授权得到code后换取access_token与用户信息
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String APP_SECRET = "00000000000000000000000000000000";
	private static final String TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
	private static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAgent.createWXAPI().handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		WXAgent.createWXAPI().handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		OnLoginListener listener = AuthHandler.takeWxListener();
		if (resp instanceof SendAuth.Resp && listener != null) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				fetchUserInfo(((SendAuth.Resp) resp).code, listener);
			} else {
				listener.loginFail();
			}
		}
	}

	private void fetchUserInfo(final String code, final OnLoginListener listener) {
		final String appId = getString(R.string.weixin_appid);
		new FetchUserInfoTask(listener) {
			@Override
			protected AuthInfo fetch() throws Exception {
				SimpleHttpClient client = new SimpleHttpClient();
				JSONObject token = new JSONObject(client.get(String.format(TOKEN_URL, appId, APP_SECRET, code)));
				String openid = token.optString("openid");
				JSONObject json = new JSONObject(client.get(String.format(USER_INFO_URL, token.optString("access_token"), openid)));
				if (json.has("errcode") || !openid.equals(json.optString("openid"))) {
					return null;
				}
				AuthInfo info = new AuthInfo();
				info.uid = openid;
				info.nickname = json.optString("nickname");
				info.type = "weixin";
				info.profileUrl = json.optString("headimgurl");
				return info;
			}
		}.execute();
	}
}
