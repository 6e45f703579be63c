package com.belvilor.android.vertical_khair.auth;

import android.os.AsyncTask;

import com.belvilor.android.framework.utils.LogUtil;

/**
 * 第三方授权后在后台取用户信息, 取不到(null或异常)即登录失败
 */
public abstract class FetchUserInfoTask extends AsyncTask<Void, Void, AuthInfo> {

	private OnLoginListener mListener;

	public FetchUserInfoTask(OnLoginListener listener) {
		mListener = listener;
	}

	protected abstract AuthInfo fetch() throws Exception;

	@Override
	protected AuthInfo doInBackground(Void... params) {
		try {
			return fetch();
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(AuthInfo info) {
		if (info == null) {
			mListener.loginFail();
		} else {
			mListener.loginSuccess(info);
		}
	}
}
