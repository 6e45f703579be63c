/*
 * Base for the app's activities. Before super.onCreate it applies a theme chosen from the stored
 * profile, and it registers the activity with the application's stack on create and removes it on
 * destroy. It also makes sure Analytics has client info and wires the title bar buttons each time
 * a layout is set.
 */
package com.belvilor.android.vertical_khair.ui;

import android.os.Bundle;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.analytics.AnalyticsActivity;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.AnalyticsInfo;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.ui.extendviews.BaseTitleBar;

public abstract class BaseActivity extends AnalyticsActivity {

	protected BaseTitleBar mTitleBar;

	/**
	 * Lets inner classes such as OnActionClickListener use the activity as a context.
	 */
	protected BaseActivity mContext;

	public BaseActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and before any layout is inflated, or it has
		// no effect on those views.
		setAppTheme();
		super.onCreate(savedInstanceState);
		WaquApplication.getInstance().pushActivity(this);
		checkAnalytics();
		mContext = this;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// mTitleBar is filled here, so subclasses can use it right after setContentView; it stays
		// null if the layout has no R.id.title_bar.
		initTitleBar();
	}

	private void initTitleBar() {
		mTitleBar = (BaseTitleBar) findViewById(R.id.title_bar);
		if (mTitleBar != null) {
			// One listener serves all three buttons, and only the search button triggers an
			// action.
			OnActionClickListener ls = new OnActionClickListener();
			mTitleBar.mImageMenu.setOnClickListener(ls);
			mTitleBar.mImageSearch.setOnClickListener(ls);
			mTitleBar.mTopicLike.setOnClickListener(ls);
		}
	}
	
	private class OnActionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mTitleBar != null) {
				if (v == mTitleBar.mImageSearch) {
					SearchActivity.invoke(mContext,"");
					Analytics.getInstance().event("hsc");
				}
			}
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WaquApplication.getInstance().popActivity(this);
	}

	private void checkAnalytics() {
		// Client info is set only while Analytics has none, so later activities reuse the first
		// one.
		if (Analytics.getInstance().getClientInfo() == null) {
			Analytics.getInstance().setClientInfo(new AnalyticsInfo(this));
		}
	}
	
	public void onPopupWindowAction(boolean open) {
	}
	
	public void setAppTheme(){
		String category = PrefsUtil.getProfile();
		// "general_and" and "general_men" share the men's theme; any other or missing profile
		// keeps the theme declared for the activity.
		if("general_and".equals(category) || "general_men".equals(category)){
			//男性
			this.setTheme(R.style.Men_Theme);
		}else if("general_women".equals(category)){
			//女性
			this.setTheme(R.style.Women_Theme);
		}else if("general_aged".equals(category)){
			//老年
			this.setTheme(R.style.Aged_Theme);
		}else if("general_child".equals(category)){
			//儿童
			this.setTheme(R.style.Child_Theme);
		}
	}
}
