/*
 * Shows saved content in two fixed tabs: saved videos at index 0 and saved playlists at index 1,
 * titled from the switch_keeper string array. initView builds both fragments and the adapter
 * together, so the lifecycle methods can index mFragments directly with the pager's current item.
 * onResume, onPause and page changes pass resume and pause calls on to the fragments. getRefer
 * reports a different page tag for each tab. Activity results go first to SinaAgent. A RESULT_OK
 * from the playlist screen with the refresh flag set then reloads the playlist tab.
 */
package com.belvilor.android.vertical_khair.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.share.sina.SinaAgent;
import com.belvilor.android.vertical_khair.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_khair.ui.fragments.KeepedPlaylistFragment;
import com.belvilor.android.vertical_khair.ui.fragments.KeepedVideosFragment;
import com.belvilor.android.vertical_khair.ui.widget.blur.BlurImageView;
import com.belvilor.android.vertical_khair.ui.widget.pageindicator.TabPageIndicator;
import com.belvilor.android.vertical_khair.ui.widget.pageindicator.TitleProvider;

/**
 * 已保存视频列表界面
 */
public class KeepedActivity extends BaseActivity {
	
	private ViewPager mViewPager;
	private TabPageIndicatorAdapter mAdapter;

	public static void invoke(Activity context) {
		context.startActivity(new Intent(context, KeepedActivity.class));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_keeped);
		enableAnalytics(false);
		initView();
	}
	
	protected void onResume() {
		super.onResume();
		// The null checks cover the case where the adapter has not been built. Once initView has
		// run, the current item always maps to one of the two fragments.
		if(mAdapter != null && mAdapter.mFragments != null) {
			mAdapter.mFragments[getSelectTab()].onFragmentResume();
		}
	}
	
	protected void onPause() {
		super.onPause();
		if(mAdapter != null && mAdapter.mFragments != null) {
			mAdapter.mFragments[getSelectTab()].onFragmentPause();
		}
	}
	
	public int getSelectTab() {
		return mViewPager.getCurrentItem();
	}
	
	public void initView() {
		mTitleBar.setNaviViewHide();
		mTitleBar.setActionVisible(false);
		
		mTitleBar.setTitleBgResource(R.color.transparent);
		mTitleBar.mTitleContent.setText(R.string.menu_keeped);

		BlurImageView mHeadTitle = (BlurImageView) findViewById(R.id.blur_title_view);
		mHeadTitle.doBlur(0);
		mViewPager = (ViewPager) findViewById(R.id.v_view_pager);
		mAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.page_indicator);

		// The slot order is relied on elsewhere: onDestroy casts slot 0 to KeepedVideosFragment,
		// and onActivityResult refreshes slot 1 as the playlist tab.
		mAdapter.mFragments = new BaseFragment[2];
		mAdapter.mFragments[0] = KeepedVideosFragment.getInstance();
		mAdapter.mFragments[1] = KeepedPlaylistFragment.getInstance();
		mAdapter.mTitles = getResources().getStringArray(R.array.switch_keeper);

		mViewPager.setAdapter(mAdapter);
		indicator.setViewPager(mViewPager);
		indicator.setOnPageChangeListener(new TabPageChangeListener());
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Clears the download handler on the videos fragment as the activity is torn down.
		if (mAdapter.mFragments[0] != null) {
			((KeepedVideosFragment) mAdapter.mFragments[0]).setDownLoadHandler(null);
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		SinaAgent snsAgent = SinaAgent.getInstance();
		// Every result is passed to the share agent before the result-code and request-code
		// checks.
		snsAgent.shareSsoHandler(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.REQUEST_FLAG_PLAYLIST:
				// Only a result carrying refresh=true reloads the playlist tab. A missing extra
				// defaults to false.
				if (data != null && data.getBooleanExtra("refresh", false)) {
					mAdapter.mFragments[1].refreshData();
				}
				break;
			}
		}
	}

	@Override
	public String getRefer() {
		// Index 0 reports pkeeped, and the other tab reports pkeepedpl, so analytics follows the
		// visible tab.
		return mViewPager.getCurrentItem() == 0 ? "pkeeped" : "pkeepedpl";
	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// With two tabs, selecting 0 resumes 0 and pauses 1, and selecting 1 resumes 1 and
			// pauses 0. The bounds checks skip the side that has no neighbour.
			mAdapter.mFragments[index].onFragmentResume();
			if((index - 1) >= 0) {
				mAdapter.mFragments[index - 1].onFragmentPause();
			}
			if((index + 1) < mAdapter.mFragments.length) {
				mAdapter.mFragments[index + 1].onFragmentPause();
			}
		}
	}

	public class TabPageIndicatorAdapter extends FragmentPagerAdapter implements TitleProvider {
		/**
		 * initView sets both arrays directly rather than building them through a setter.
		 * mTitles[i] labels mFragments[i].
		 */
		public BaseFragment[] mFragments;
		public String[] mTitles;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public Fragment getItem(int index) {
			return mFragments[index];
		}

		@Override
		public String getTitle(int position) {
			return mTitles[position];
		}
	}
}
