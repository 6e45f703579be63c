/*
 * Hosts two feedback tabs in a ViewPager, FeedbackMyPointFragment at index 0 and
 * FeedbackCommonFragment at index 1, with a tab indicator and a header view that opens
 * FeedbackActivity for result. The fragments learn of their visibility through onFragmentResume
 * and onFragmentPause: the current tab follows the activity's onResume and onPause, and a page
 * change resumes the new tab and pauses its neighbours. The first tab's session list is resynced
 * when FeedbackActivity returns RESULT_OK and when the "action_fb_center_polling" broadcast
 * arrives; its receiver is registered in onCreate and unregistered in onDestroy. If opened with a
 * positive poll message id, finishing while stackSize() returns 1 starts LaunchActivity with that
 * id.
 */
package com.belvilor.android.vertical_khair.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_khair.ui.fragments.FeedbackCommonFragment;
import com.belvilor.android.vertical_khair.ui.fragments.FeedbackMyPointFragment;
import com.belvilor.android.vertical_khair.ui.widget.blur.BlurImageView;
import com.belvilor.android.vertical_khair.ui.widget.pageindicator.TabPageIndicator;
import com.belvilor.android.vertical_khair.ui.widget.pageindicator.TitleProvider;

/**
 * 意见反馈主界面
 */
public class FeedbackCenterActivity extends BaseActivity implements View.OnClickListener {
	
	private View mFeedbackTopView;
	private ViewPager mViewPager;
	private BroadcastReceiver mFeedbackPollingBr;
	private TabPageIndicatorAdapter mAdapter;
	/**
	 * Read as an int extra and 0 when absent; only a positive value counts as an opening from a
	 * poll message.
	 */
	private long mPollMsgId;
	
	public static void invoke(Context context){
		Intent it = new Intent(context, FeedbackCenterActivity.class);
		context.startActivity(it);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_feedback_center);
		
		enableAnalytics(false);
		analytics();
		initView();
		
		// Runs after initView because it sets a listener on mFeedbackTopView, which initView looks
		// up.
		registListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Depends on mAdapter built in initView and indexes the fragment array by the current
		// page.
		mAdapter.mFragments[getSelectTab()].onFragmentResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mAdapter.mFragments[getSelectTab()].onFragmentPause();
	}
	
	public int getSelectTab() {
		return mViewPager.getCurrentItem();
	}
	
	private void analytics() {
		mPollMsgId = getIntent().getIntExtra("poll_push_message", 0);
		if (mPollMsgId > 0) {
			Analytics.getInstance().event("pmc");
		}
	}

	private void initView(){
		
		mTitleBar.setNaviViewHide();
		mTitleBar.setTitleBgResource(R.color.transparent);
		mTitleBar.mTitleContent.setText(R.string.app_feedback);
		
		mFeedbackTopView = findViewById(R.id.view_feedback);
		
		BlurImageView blurView = (BlurImageView) findViewById(R.id.blur_title_view);
		blurView.doBlur(0);
		
		mViewPager = (ViewPager) findViewById(R.id.v_view_pager);
		mAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.page_indicator);
		
        // Array order is tab order and pairs with the feedback_title string array by index;
        // onActivityResult, the receiver and getRefer all take index 0 to be
        // FeedbackMyPointFragment.
        mAdapter.mFragments = new BaseFragment[2];
        mAdapter.mFragments[0] = FeedbackMyPointFragment.getInstance();
        mAdapter.mFragments[1] = FeedbackCommonFragment.getInstance();
        mAdapter.mTitles = getResources().getStringArray(R.array.feedback_title);
        
		mViewPager.setAdapter(mAdapter);
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(new TabPageChangeListener());
	}
	
	/**
	 * 注册监听
	 */
	private void registListener(){
		mFeedbackTopView.setOnClickListener(this);
		
		mFeedbackPollingBr = new FeedbackPollingReceiver();
		IntentFilter filter = new IntentFilter("action_fb_center_polling");
		registerReceiver(mFeedbackPollingBr, filter);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mFeedbackTopView) {
			// That overload starts FeedbackActivity for result, which onActivityResult handles
			// below.
			FeedbackActivity.invoke(this, getRefer());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a send accepted by the server returns RESULT_OK, so failed or cancelled feedback
		// triggers no resync.
		if(requestCode == Constants.REQUEST_FLAG_FEEDBACK_CENTER && resultCode == RESULT_OK) {
			// 跟新我的反馈数据
			((FeedbackMyPointFragment)mAdapter.mFragments[0]).syncSessionList();
		}
	}
	
	@Override
	public void finish() {
		// With this as the only stacked activity, closing would leave no screen, so LaunchActivity
		// is started first with the poll id.
		if (mPollMsgId > 0 && WaquApplication.getInstance().stackSize() == 1) {
			Intent it = new Intent(FeedbackCenterActivity.this, LaunchActivity.class);
			it.putExtra("extra_polling_msg", mPollMsgId);
			startActivity(it);
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		if(mFeedbackPollingBr != null) {
			unregisterReceiver(mFeedbackPollingBr);
		}
		super.onDestroy();
	}
	
	
	private class FeedbackPollingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// For the polling action the "package" extra must equal this app's package name, or
			// the broadcast is ignored; other actions skip the check and resync directly.
			if("action_fb_center_polling".equals(intent.getAction())) {
				String packageName = intent.getStringExtra("package");
				if(!context.getPackageName().equals(packageName)) {
					return;
				}
			}
			((FeedbackMyPointFragment)mAdapter.mFragments[0]).syncSessionList();
		}
		
	}

	@Override
	public String getRefer() {
		// Referrer follows the visible tab: "pfpoint" for index 0 and "pfcommon" otherwise.
		return mViewPager.getCurrentItem() == 0? "pfpoint" : "pfcommon";
	}
	
	public class TabPageIndicatorAdapter extends FragmentPagerAdapter implements TitleProvider {

		public BaseFragment[] mFragments;
        public String[] mTitles;

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Returns 0 until mFragments is set, so initView fills the array before setAdapter.
            return mFragments == null ? 0 : mFragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public String getTitle(int position) {
            return mTitles[position];
        }
    }

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			mAdapter.mFragments[index].onFragmentResume();
			// Only direct neighbours are paused and the bounds checks skip missing ones; with two
			// tabs, selecting index 1 resumes 1 and pauses 0.
			if((index - 1) >= 0) {
				mAdapter.mFragments[index - 1].onFragmentPause();
			}
			if((index + 1) < mAdapter.mFragments.length) {
				mAdapter.mFragments[index + 1].onFragmentPause();
			}
			
		}
		
	}
}
