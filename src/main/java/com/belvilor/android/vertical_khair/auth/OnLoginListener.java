package com.belvilor.android.vertical_khair.auth;

public interface OnLoginListener {
	void loginSuccess(AuthInfo info);

	void loginFail();
}
