// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.auth.WeiboAuth (app key, redirect URL and scope of an auth request).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
