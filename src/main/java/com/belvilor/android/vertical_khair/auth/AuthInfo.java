package com.belvilor.android.vertical_khair.auth;

/**
 * 第三方登录得到的用户信息
 */
public class AuthInfo {
	public String uid;
	public String nickname;
	public String type;
	public String profileUrl;
}
