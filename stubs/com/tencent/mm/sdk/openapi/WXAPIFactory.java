// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: an API whose requests are accepted as handed to
// WeChat (sendReq returns true); nothing reaches WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				return true;
			}
		};
	}
}
