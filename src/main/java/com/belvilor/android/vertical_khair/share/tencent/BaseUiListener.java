/*
 * Base Tencent SDK listener that, on success, reads the response as a JSONObject and saves openid,
 * the access token and an absolute expiry in milliseconds under tencent_ preference keys. It then
 * calls the doComplete hook, which subclasses override to continue after login; errors and cancels
 * are only logged.
 */
package com.belvilor.android.vertical_khair.share.tencent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

	@Override
	public void onComplete(Object response) {
		JSONObject json = (JSONObject)response;
		LogUtil.d("------------ onComplete");
		PrefsUtil.saveStringPrefs("tencent_openid", json.optString("openid"));
		PrefsUtil.saveStringPrefs("tencent_access_token", json.optString("access_token"));
		// optString gives "" for a missing field, and Long.parseLong("") throws, so doComplete is
		// then skipped.
		PrefsUtil.saveLongPrefs("tencent_expires_in", System.currentTimeMillis() + Long.parseLong(json.optString("expires_in")) * 1000);
		doComplete(json);
	}

	protected void doComplete(JSONObject json) {}

	@Override
	public void onError(UiError uiError) {
		LogUtil.d("----onError----" + uiError.errorCode + 
				", msg:" + uiError.errorMessage + ", detail:" + uiError.errorDetail);
	}

	@Override
	public void onCancel() {
		LogUtil.d("-----onCancel-----");
	}
}
