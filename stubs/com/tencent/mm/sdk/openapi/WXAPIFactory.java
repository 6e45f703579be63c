// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: an API whose requests are accepted as handed to
// WeChat (sendReq returns true; SENT keeps them); nothing reaches WeChat. A sign-in (SendAuth.Req) is answered as WeChat
// answers it: it starts the app's <package>.wxapi.WXEntryActivity with the result, which handleIntent hands to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WXAPIFactory {
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				SENT.add(req);
				if (req instanceof SendAuth.Req) {
					final Intent i = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("_wxapi_command_type", 1);
					i.putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
					i.putExtra("_wxapi_sendauth_resp_token", UUID.randomUUID().toString().replace("-", ""));
					i.putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							context.startActivity(i);
						}
					});
				}
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != 1) return false;
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
				resp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
				resp.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
