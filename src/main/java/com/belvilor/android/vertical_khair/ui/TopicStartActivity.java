/*
 * Lets the user pick topics from groups shown as tabs, one TopicStartFragment per group in a
 * ViewPager. Creating the screen starts RequestTask, which syncs liked topics in the background
 * until a sync succeeds, then downloads the topic groups for the current profile. Its UI-thread
 * half fills the adapter and wires the tab indicator, or switches LoadStatusView to an empty or
 * network-error state. Submitting sums selections across all tab fragments and needs at least one
 * before it moves on to GuideActivity. The back key is ignored unless the caller passed backable
 * as true.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.TopicStartContent;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_khair.ui.fragments.TopicStartFragment;
import com.belvilor.android.vertical_khair.ui.widget.pageindicator.TabPageIndicator;
import com.belvilor.android.vertical_khair.ui.widget.pageindicator.TitleProvider;

import java.util.ArrayList;
import java.util.List;

public class TopicStartActivity extends BaseActivity implements
		View.OnClickListener, LoadStatusView.OnLoadErrorListener {

	private List<TopicStartContent> mTopicStarts;
	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;
	private Button mSubmitBtn;
	private TabPageIndicatorAdapter mTabAdapter;
	private LoadStatusView mStatusView;
	private RequestTask mTask;
	private boolean backable;
	
	/**
	 * Starts for result with request code 0, so a caller can see the RESULT_OK that onClick sets
	 * after a submit.
	 */
	public static void invoke(Activity act, boolean backable){
		Intent intent = new Intent(act, TopicStartActivity.class);
		intent.putExtra("backable", backable);
		act.startActivityForResult(intent, 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_topic_group);
		initExtra();
		initView();
	}

	private void initExtra(){
		// Defaults to false, so a launch without the extra cannot be left with the back key.
		backable = getIntent().getBooleanExtra("backable", false);
	}
	
	private void initView() {
		mSubmitBtn = (Button) findViewById(R.id.btn_submit);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mSubmitBtn.setOnClickListener(this);
		mStatusView.setLoadErrorListener(this);

		mViewPager = (ViewPager) findViewById(R.id.v_view_pager);
		// The adapter starts with no fragments, and getCount returns 0 until onPostExecute fills
		// mFragments.
		mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		mIndicator = (TabPageIndicator) findViewById(R.id.page_indicator);
		
		// Called last because onPreExecute runs on the UI thread during execute and already needs
		// mStatusView.
		requestData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void requestData() {
		// A task cancelled here does not reach onPostExecute, so a retry from onError cannot be
		// overwritten by an older response.
		if (mTask != null) {
			mTask.cancel(true);
		}
		mTask = new RequestTask();
		mTask.execute();
	}

	private class RequestTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		}
		
		@Override
		protected String doInBackground(Void... v) {
			//同步喜欢的主题
			if(!PrefsUtil.getBooleanPrefs("flag_sync_like_topic", false)){
				// The flag is saved only when the sync reports success, so a failed sync is tried
				// again on the next load.
				if(TopicLike.syncLikeTopics()){
					PrefsUtil.saveBooleanPrefs("flag_sync_like_topic", true);
				}
			}
			ParamBuilder pb = new ParamBuilder();
			pb.append("lt", Config.LAUNCH_TYPE);
			String reqUrl = WaquAPI.parseGetUrl(
					pb.getParamList(), String.format("http://media.example/v2_1/m/and/%s/topicStart.json", PrefsUtil.getProfile()));
			// Blocking network read, allowed here because doInBackground runs off the UI thread;
			// the string goes to onPostExecute.
			return ServiceManager.getNetworkService().getSync(reqUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			// Completion is set first; the empty branch below overrides it.
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
			mTopicStarts = JsonUtil.fromJsonToList(result,
					new TypeToken<ArrayList<TopicStartContent>>() {
					}.getType());

			if (!CommonUtil.isEmpty(mTopicStarts)) {			
				// Fragments are built in list order, so tab i and mTopicStarts index i (used by
				// getTitle) describe the same group.
				mTabAdapter.mFragments = new TopicStartFragment[mTopicStarts.size()];
				for (int i = 0; i < mTopicStarts.size(); i++) {
					mTabAdapter.mFragments[i] = TopicStartFragment.getInstance(mTopicStarts.get(i));
				}
				mViewPager.setAdapter(mTabAdapter);
				mIndicator.setViewPager(mViewPager);
				// With a single group there is nothing to switch between, so the tab strip is
				// hidden.
				if (mTopicStarts.size() == 1) {
					mIndicator.setVisibility(View.GONE);
				}
			} else {
				// An empty or unparseable response shows STATUS_EMPTY when the device is online
				// and STATUS_NET_ERROR otherwise.
				mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY
						: LoadStatusView.Status.STATUS_NET_ERROR);
			}
		}

	}

	public class TabPageIndicatorAdapter extends FragmentPagerAdapter
			implements TitleProvider {

		/**
		 * instantiateItem swaps in the instance the FragmentManager actually attached, which can
		 * be an existing fragment found by tag, so later reads see live fragments.
		 */
		public TopicStartFragment[] mFragments;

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
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			mFragments[position] = (TopicStartFragment) item;
			return item;
		}

		@Override
		public String getTitle(int position) {
			return mTopicStarts.get(position).tabname;
		}

		/**
		 * Adds getSelected() over every tab, e.g. 2 picks in one tab and 1 in another give 3; with
		 * nothing loaded it returns 0, which blocks submit.
		 */
		public int getSelectTopicSize() {
			int size = 0;
			if (mFragments == null || mFragments.length == 0) {
				return size;
			}
			for (TopicStartFragment tsf : mFragments) {
				size += tsf.getSelected();
			}

			return size;
		}

	}

	@Override
	public void onClick(View v) {
		if (v == mSubmitBtn) {
			// 没选择主题
			if (mTabAdapter.getSelectTopicSize() < 1) {
				Toast.makeText(TopicStartActivity.this, "请至少选择一个主题", Toast.LENGTH_LONG).show();
			} else {
				// GuideActivity is started before this screen finishes with RESULT_OK.
				Intent intent = new Intent(this, GuideActivity.class);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Without backable the press is swallowed, so the user must submit to leave.
		if(backable){
			super.onBackPressed();
		}
	}

	@Override
	public String getRefer() {
		return "pctopic";
	}

	@Override
	public void onError() {
		// This activity is the LoadStatusView error listener, so an error callback reruns the
		// whole request.
		requestData();
	}
}
