package com.belvilor.android.framework.lib;

public interface RequestListener {

	void onComplete(int statusCode, String response);
}
