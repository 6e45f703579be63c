/*
 * Activity base that logs a page-start event on resume and a page-end event on pause, both tagged
 * with the subclass's getRefer() value, unless mEnable is false.
 */
package com.belvilor.android.framework.analytics;

import android.support.v4.app.FragmentActivity;

public abstract class AnalyticsActivity extends FragmentActivity {

	public boolean mEnable = true;

	public void enableAnalytics(boolean enable) {
		mEnable = enable;
	}

	public abstract String getRefer();

	@Override
	protected void onResume() {
		super.onResume();
		if (mEnable) {
			Analytics.getInstance().onPageStart(getRefer());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mEnable) {
			Analytics.getInstance().onPageEnd(getRefer());
		}
	}
}
