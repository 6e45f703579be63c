/*
 * Shows a set of headline topics as swipeable tabs, one HeadlineFragment per topic, under a title
 * taken from the Topic passed in. onCreate reads the extra, builds the views and an empty adapter,
 * and starts RequestDataTask. That task fetches the topic list on a background thread and then, on
 * the UI thread, fills the adapter and attaches it to the pager and the tab indicator. The
 * LoadStatusView shows the loading, empty or network-error state, and its error callback repeats
 * the request. TabPageChangeListener tells the selected fragment it has resumed and its direct
 * neighbours that they have paused.
 */
package com.belvilor.android.vertical_khair.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.TopicContent;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_khair.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_khair.ui.fragments.HeadlineFragment;
import com.belvilor.android.vertical_khair.ui.widget.blur.BlurImageView;
import com.belvilor.android.vertical_khair.ui.widget.pageindicator.TabPageIndicator;
import com.belvilor.android.vertical_khair.ui.widget.pageindicator.TitleProvider;

import java.util.List;

/**
 * Description : Tab Page Indicator Activity
 */

public class HeadlineActivity extends BaseActivity implements LoadStatusView.OnLoadErrorListener {

	private ViewPager mViewPager;
	private IndicatorAdapter mAdapter;
	private LoadStatusView mStatusView;
	private TabPageIndicator mPageIndicator;
	private Topic mTopic;

	public static void invoke(Activity context, Topic topic) {
		Intent intent = new Intent();
		intent.setClass(context, HeadlineActivity.class);
		intent.putExtra("topic", topic);
		context.startActivityForResult(intent, Constants.REQUEST_FLAG_HEADLINE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_headline_topic);
		// initExtra must run before initView, which reads mTopic.name for the title.
		initExtra();
		initView();
		requestData();
		registListener();
	}

	private void initExtra() {
		mTopic = (Topic) getIntent().getSerializableExtra("topic");
	}

	private void initView() {
		mTitleBar.setTitleBgResource(R.color.transparent);
		mTitleBar.mTitleContent.setText(mTopic.name);
		mTitleBar.mImageMenu.setVisibility(View.GONE);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mTopicLike.setVisibility(View.GONE);

		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		BlurImageView blurHeadTitle = (BlurImageView) findViewById(R.id.blur_title_view);
		blurHeadTitle.doBlur(R.drawable.ic_headline);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mPageIndicator = (TabPageIndicator) findViewById(R.id.page_indicator);
		// The adapter starts with no fragments, so getCount is 0. It is attached to the pager only
		// after data arrives.
		mAdapter = new IndicatorAdapter(getSupportFragmentManager());
	}

	private void registListener() {
		mStatusView.setLoadErrorListener(this);
	}

	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Calls destroy on each fragment built by setList. If no load ever succeeded, nothing
		// happens.
		mAdapter.destory();
		super.onDestroy();
	}

	@Override
	public String getRefer() {
		return "pheadline";
	}

	@Override
	public void onError() {
		requestData();
	}
	
	/**
	 * Every call starts a new task, which is how onError performs a retry.
	 */
	private void requestData() {
		new RequestDataTask().execute();
	}

	private class RequestDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		}

		@Override
		protected String doInBackground(Void... voids) {
			String url = getRequestUrl();
			// getSync returns the body directly rather than through a callback. That is why it
			// runs in doInBackground and not on the UI thread.
			return ServiceManager.getNetworkService().getSync(url);
		}

		@Override
		protected void onPostExecute(String data) {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
			TopicContent tc = JsonUtil.fromJson(data, TopicContent.class);
			// Success needs parsed content with a non-empty datas list. Otherwise the status
			// becomes STATUS_EMPTY when the device is connected and STATUS_NET_ERROR when it is
			// not.
			if (tc != null && !CommonUtil.isEmpty(tc.datas)) {
				// setList fills the arrays before setAdapter, so the pager sees the correct count
				// on its first query. A later successful load rebuilds the arrays and sets the
				// adapter again.
				mAdapter.setList(tc.datas);
				mViewPager.setAdapter(mAdapter);
				mPageIndicator.setViewPager(mViewPager);
				mPageIndicator.setOnPageChangeListener(new TabPageChangeListener());
			} else {
				mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY :
						LoadStatusView.Status.STATUS_NET_ERROR);
			}
		}

		private String getRequestUrl() {
			ParamBuilder pb = new ParamBuilder();
			// The stored profile from PrefsUtil is formatted into the URL path, and the
			// ParamBuilder is passed without anything appended to it.
			return WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://videoapp.example/v2.1/m/and/%s/headlineTopics.json",
					PrefsUtil.getProfile()));
		}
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
			// Only the selected page and its two neighbours are notified. For example, selecting
			// index 2 of 5 resumes 2 and pauses 1 and 3. The bounds checks skip a neighbour that
			// does not exist at either end.
			mAdapter.mFragments[index].onFragmentResume();
			if ((index - 1) >= 0) {
				mAdapter.mFragments[index - 1].onFragmentPause();
			}
			if ((index + 1) < mAdapter.mFragments.length) {
				mAdapter.mFragments[index + 1].onFragmentPause();
			}
		}
	}

	public class IndicatorAdapter extends FragmentPagerAdapter implements TitleProvider {
		/**
		 * Parallel arrays filled by setList: mTitles[i] labels the tab for mFragments[i]. Both
		 * stay null until the first successful load.
		 */
		public BaseFragment[] mFragments;
		public String[] mTitles;

		public IndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return mFragments[index];
		}

		@Override
		public int getCount() {
			// Returns 0 while nothing is loaded, so the pager shows no pages instead of reading a
			// null array.
			return mFragments == null ? 0 : mFragments.length;
		}

		public void destory() {
			if (mFragments != null) {
				for (BaseFragment baseFragment : mFragments) {
					baseFragment.destroy();
				}
			}
		}

		/**
		 * Replaces both arrays with new ones sized to the list. Fragments from an earlier call are
		 * not destroyed here.
		 */
		public void setList(List<Topic> topicList) {
			mTitles = new String[topicList.size()];
			mFragments = new BaseFragment[topicList.size()];
			int len = topicList.size();
			for (int i = 0; i < len; i++) {
				mTitles[i] = topicList.get(i).name;
				mFragments[i] = HeadlineFragment.getInstance(topicList.get(i));
			}
		}

		@Override
		public String getTitle(int position) {
			return mTitles[position];
		}
	}

}
