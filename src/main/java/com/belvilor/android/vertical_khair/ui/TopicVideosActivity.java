/*
 * Shows one topic's videos in two tabs, recommendations and rankings, under a title bar with a
 * like button, a blurred topic icon and a floating window with mute and feedback buttons. The
 * topic arrives as a serialized Intent extra, and the initial tab depends on whether the topic is
 * already liked. Activity resume and pause, and page changes, are forwarded to the tab fragments,
 * so the selected tab is resumed and its neighbours paused. Liking the topic can cover the screen
 * with recommended topics taken from whichever tab has loaded them. On finish the result tells the
 * caller whether the like state changed while this screen was open, and a nested instance's result
 * is handled the same way.
 */
package com.belvilor.android.vertical_khair.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.image.ImageCache;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.dialog.MAlertDialog;
import com.belvilor.android.vertical_khair.feedback.FbFloatingWs;
import com.belvilor.android.vertical_khair.share.sina.SinaAgent;
import com.belvilor.android.vertical_khair.ui.extendviews.HorizontalScrollTopicsView;
import com.belvilor.android.vertical_khair.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_khair.ui.fragments.TopicOrdersBigModelFragment;
import com.belvilor.android.vertical_khair.ui.fragments.TopicRecomBigModelFragment;
import com.belvilor.android.vertical_khair.ui.widget.blur.BlurImageView;
import com.belvilor.android.vertical_khair.ui.widget.pageindicator.TabPageIndicator;
import com.belvilor.android.vertical_khair.ui.widget.pageindicator.TitleProvider;

import java.io.File;
import java.util.List;

public class TopicVideosActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The tab constants double as ViewPager positions and as indexes into mAdapter.mFragments.
	 */
	public static final int TAB_REC = 0;
	public static final int TAB_RANK = 1;

	private ViewPager mViewPager;
	private IndicatorAdapter mAdapter;
	private Topic mTopic;
	private boolean backNoRefresh;

	private FbFloatingWs mFloatingWin;
	/**
	 * Message 1 plays the current video of the selected tab's list; it is ignored until the
	 * fragment array exists.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mAdapter == null || mAdapter.mFragments == null
					|| mAdapter.mFragments.length == 0) {
				return;
			}

			switch (msg.what) {
			case 1:
				// The casts rely on initView putting the recommendations fragment at TAB_REC and
				// the rankings fragment at TAB_RANK.
				if (getSelectTab() == TAB_REC && ((TopicRecomBigModelFragment)mAdapter.mFragments[TAB_REC]).mListView != null) {
					((TopicRecomBigModelFragment)mAdapter.mFragments[TAB_REC]).mListView.playCurrentVideo();
				} else if (getSelectTab() == TAB_RANK && ((TopicOrdersBigModelFragment)mAdapter.mFragments[TAB_RANK]).mListView != null) {
					((TopicOrdersBigModelFragment)mAdapter.mFragments[TAB_RANK]).mListView.playCurrentVideo();
				}

				break;
			}
		}
	};

	public static void invoke(Activity context, Topic topic, String refer) {
		invoke(context, topic, refer, false);
	}

	public static void invoke(Activity context, Topic topic, String refer,
			String referCid) {
		invoke(context, topic, refer, false, referCid);
	}

	public static void invoke(Activity context, Topic topic, String refer,
			boolean backNoRefresh) {
		invoke(context, topic, refer, backNoRefresh, null);
	}

	/**
	 * Every other overload ends here. refer and referCid go only into the analytics event, not
	 * into the Intent; backNoRefresh comes back unchanged in finish.
	 */
	public static void invoke(Activity context, Topic topic, String refer,
			boolean backNoRefresh, String referCid) {
		Intent intent = new Intent();
		intent.setClass(context, TopicVideosActivity.class);
		intent.putExtra("topic", topic);
		intent.putExtra("backNoRefresh", backNoRefresh);
		context.startActivityForResult(intent, Constants.REQUEST_FLAG_TOPIC_VIDEOS);
		Analytics.getInstance().event("ldcc", "tid:" + topic.cid,
				"refer:" + refer, "referCid:" + referCid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_topic_videos);
		enableAnalytics(false);
		initExtra();
		initView();
		Analytics.getInstance().event("ec", "tid:" + mTopic.cid);
	}

	@Override
	public String getRefer() {
		// The refer tag follows the selected tab and is used for like, unlike and feedback events.
		return getSelectTab() == TAB_REC ? "ptr" : "pto";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the fragment on screen is told about resume; onPageSelected handles later tab
		// switches.
		mAdapter.mFragments[getSelectTab()].onFragmentResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdapter.mFragments[getSelectTab()].onFragmentPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initExtra() {
		mTopic = (Topic) getIntent().getSerializableExtra("topic");
		backNoRefresh = getIntent().getBooleanExtra("backNoRefresh", false);
	}

	public void play(Video v, int playIndex, String refer) {
		PlayActivity.invoke(TopicVideosActivity.this, v,
				playIndex, refer, mTopic.cid);
	}

	private void initView() {
		mFloatingWin = new FbFloatingWs(this);
		mFloatingWin.showMuteIv();
		mFloatingWin.showBubbleIv();
		mFloatingWin.getMuteIv().setOnClickListener(this);
		mFloatingWin.getBubbleIv().setOnClickListener(this);

		mTitleBar.setTitleBgResource(R.color.transparent);
		mTitleBar.mTitleContent.setText(mTopic.name);
		mTitleBar.mImageMenu.setVisibility(View.GONE);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mTopicLike.setVisibility(View.VISIBLE);
		mTitleBar.mTopicLike.setOnClickListener(this);

		BlurImageView blurView = (BlurImageView) findViewById(R.id.blur_title_view);
		// Blurs the cached copy of the topic icon, found under the file name the image cache
		// derives from the icon URL.
		blurView.doBlur(new File(FileHelper.getImagesDir(), ImageCache
				.hashKeyForDisk(String.format("http://img.videoapp.example/topics/icon/%s.jpg",
						mTopic.cid)) + ".0"));

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mAdapter = new IndicatorAdapter(getSupportFragmentManager());
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.page_indicator);

		mAdapter.mFragments = new BaseFragment[2];
		// After recreation the FragmentManager may already hold fragments under the pager's tags;
		// reusing them keeps mFragments pointing at the attached instances, because this adapter
		// does not override instantiateItem.
		BaseFragment recFragment = findPagerFragment(TAB_REC);
		BaseFragment rankFragment = findPagerFragment(TAB_RANK);
		mAdapter.mFragments[TAB_REC] = recFragment != null ? recFragment : TopicRecomBigModelFragment.getInstance(mTopic);
		mAdapter.mFragments[TAB_RANK] = rankFragment != null ? rankFragment : TopicOrdersBigModelFragment.getInstance(mTopic);
		mAdapter.mTitles = getResources().getStringArray(
				R.array.topic_fragment_name);
		mViewPager.setAdapter(mAdapter);
		indicator.setViewPager(mViewPager);
		indicator.setOnPageChangeListener(new TabPageChangeListener());

		// initLiked keeps the state at opening for the comparison in finish, while topicLiked
		// follows the button.
		initLiked = topicLiked = TopicDao.getInstance().liked(mTopic.cid);
		// A liked topic opens on recommendations, any other topic on rankings.
		indicator.setCurrentItem(topicLiked ? TAB_REC : TAB_RANK);
		mViewPager.setCurrentItem(topicLiked ? TAB_REC : TAB_RANK);
		initTopicLike(topicLiked);
	}

	/**
	 * The tag matches the name FragmentPagerAdapter gives the fragment it adds at that position in
	 * this pager.
	 */
	private BaseFragment findPagerFragment(int position) {
		return (BaseFragment) getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + mViewPager.getId() + ":" + position);
	}

	private void initTopicLike(boolean isLiked) {
		if (isLiked) {
			mTitleBar.mTopicLike.setText(R.string.topic_liked);
			mTitleBar.mTopicLike
					.setBackgroundResource(R.drawable.bg_action_like_sel);
			mTitleBar.mTopicLike.setTextColor(getResources().getColor(
					R.color.text_color_gray));
		} else {
			mTitleBar.mTopicLike.setText(R.string.action_like_topic);
			mTitleBar.mTopicLike.setTextColor(getResources().getColor(
					R.color.white));
			mTitleBar.mTopicLike
					.setBackgroundResource(R.drawable.bg_action_like_normal_white);
		}
	}

	/**
	 * Only the tab not on screen is refreshed.
	 */
	public void refreshOtherAdapter() {
		if (getSelectTab() == TAB_REC) {
			mAdapter.mFragments[TAB_RANK].refreshData();
		} else {
			mAdapter.mFragments[TAB_REC].refreshData();
		}
	}

	private boolean topicLiked;
	public boolean initLiked;

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mTopicLike) {
			// Unliking asks for confirmation first; state, server call and button change only when
			// the dialog's listener fires.
			if (topicLiked) {
				MAlertDialog.showAlert(
						mContext,
						"",
						R.string.app_cancel_unlike_topic,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								topicLiked = false;
								TopicLike.doUnlike(mTopic, true, getRefer(),
										mTopic.cid);
								mTitleBar.mTopicLike
										.setText(R.string.action_like_topic);
								mTitleBar.mTopicLike
										.setTextColor(getResources().getColor(
												R.color.white));
								mTitleBar.mTopicLike
										.setBackgroundResource(R.drawable.bg_action_like_normal_white);
							}
						});
			} else {
				topicLiked = true;
				TopicLike.doLike(mTopic, false, getRefer(), mTopic.cid);
				mTitleBar.mTopicLike.setText(R.string.topic_liked);
				mTitleBar.mTopicLike
						.setBackgroundResource(R.drawable.bg_action_like_sel);
				mTitleBar.mTopicLike.setTextColor(getResources().getColor(
						R.color.text_color_gray));
				// Liking, unlike unliking, also offers the recommended-topics overlay.
				showRecomTopics();
			}
		} else if (v == mFloatingWin.getMuteIv()) {
			toggleMute(mFloatingWin.getMuteIv());
		} else if (v == mFloatingWin.getBubbleIv()) {
			FeedbackCenterActivity.invoke(this);
			// Opening feedback resets the bubble count shown on the floating window.
			mFloatingWin.setCount(0);
			Analytics.getInstance().event("fec", "refer:" + getRefer());
		}
	}

	public int getSelectTab() {
		return mViewPager.getCurrentItem();
	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// With two tabs, selecting 1 resumes 1 and pauses 0, and selecting 0 resumes 0 and
			// pauses 1; the bounds checks skip a missing neighbour.
			mAdapter.mFragments[position].onFragmentResume();
			if (position - 1 >= 0) {
				mAdapter.mFragments[position - 1].onFragmentPause();		
			}
			
			if (position + 1 < mAdapter.mFragments.length) {
				mAdapter.mFragments[position + 1].onFragmentPause();		
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	public class IndicatorAdapter extends FragmentPagerAdapter implements
			TitleProvider {

		public String[] mTitles;
		public BaseFragment[] mFragments;

		public IndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return mFragments[index];
		}

		@Override
		public int getCount() {
			return mFragments == null ? 0 : mFragments.length;
		}

		/**
		 * Called from onDestroy so each fragment is destroyed before the activity goes.
		 */
		public void destory() {
			if (mFragments != null) {
				for (BaseFragment bf : mFragments) {
					bf.destroy();
				}
			}
		}

		public void refresh() {
			if (mFragments != null) {
				for (BaseFragment bf : mFragments) {
					bf.refreshData();
				}
			}
		}

		@Override
		public String getTitle(int position) {
			return mTitles[position];
		}

	}

	/**
	 * The tab's list toggles its own mute state and gets the icon so it can update it.
	 */
	private void toggleMute(ImageView muteIv) {
		switch (getSelectTab()) {
		case TAB_REC:
			((TopicRecomBigModelFragment) mAdapter.mFragments[TAB_REC]).mListView
					.toggleMute(muteIv);
			break;
		case TAB_RANK:
			((TopicOrdersBigModelFragment) mAdapter.mFragments[TAB_RANK]).mListView
					.toggleMute(muteIv);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		mAdapter.destory();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// The result is always RESULT_OK. extra_topic_change_like compares the saved state with
		// the current one: liked at opening and unliked now gives true, while unlike followed by
		// like again gives false.
		Intent data = new Intent();
		data.putExtra("extra_topic_from_recom_like", backNoRefresh);
		data.putExtra("extra_topic_change_like", initLiked != TopicDao
				.getInstance().liked(mTopic.cid));
		setResult(RESULT_OK, data);
		if (mFloatingWin != null) {
			mFloatingWin.remove();
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Coming back from playback, the like state is read again because it may have changed
			// during playback.
			case Constants.REQUEST_FLAG_PLAY:
				topicLiked = TopicDao.getInstance().liked(mTopic.cid);
				initTopicLike(topicLiked);
				break;
			// A nested topic screen refreshes both tabs only when it reports a like change;
			// otherwise the method returns and the share handler below is skipped.
			case Constants.REQUEST_FLAG_TOPIC_VIDEOS:
				if (data != null
						&& data.getBooleanExtra("extra_topic_change_like", false)) {
					mAdapter.refresh();
				}else{
					return;
				}
				break;
			}
		}
		// Every other result, including canceled ones, goes to the Sina SSO handler.
		SinaAgent.getInstance().shareSsoHandler(requestCode, resultCode, data);
	}

	/**
	 * Prefers the recommendations tab's recommended topics and falls back to the rankings tab when
	 * they are empty or not loaded; may return null when neither tab has loaded.
	 */
	private List<Topic> getRecomTopics() {
		List<Topic> recomTopics = null;
		if (((TopicRecomBigModelFragment) mAdapter.mFragments[TAB_REC]).mVideosContent != null) {
			recomTopics = ((TopicRecomBigModelFragment) mAdapter.mFragments[TAB_REC]).mVideosContent.recomm_topics;
		}
		
		if (CommonUtil.isEmpty(recomTopics) && ((TopicOrdersBigModelFragment) mAdapter.mFragments[TAB_RANK]).mVideosContent != null) {
			recomTopics = ((TopicOrdersBigModelFragment) mAdapter.mFragments[TAB_RANK]).mVideosContent.recomm_topics;
		}
		
		return recomTopics;
	}

	private View mRecomTopicsView;
	
	/**
	 * Undoes showRecomTopics: the floating window is shown again and the overlay is removed from
	 * the window's content root.
	 */
	public void hideRecomTopics() {
		mFloatingWin.setVisibility(View.VISIBLE);
		ViewGroup contentView = (ViewGroup) getWindow().findViewById(
				android.R.id.content);
		contentView.removeView(mRecomTopicsView);
	}

	private void showRecomTopics(){
		List<Topic> topics = getRecomTopics();
		// Nothing is shown when neither tab has recommended topics, so the floating window stays
		// visible.
		if (!CommonUtil.isEmpty(topics)) {
			mFloatingWin.setVisibility(View.GONE);
			// Inflated without a parent and added straight to the content root, on top of the
			// existing content.
			mRecomTopicsView = LayoutInflater.from(mContext).inflate(R.layout.include_show_recom_topics, null);
			ViewGroup contentView = (ViewGroup) getWindow().findViewById(
					android.R.id.content);
			contentView.addView(mRecomTopicsView);
			
			HorizontalScrollTopicsView hstView = (HorizontalScrollTopicsView) mRecomTopicsView.findViewById(R.id.hsl_recom_topics);
			hstView.setCurTopic(mTopic);
			hstView.setColseable(0);
			hstView.setRefer("pto_l");
			hstView.setTopics(topics);
			// A tap on the overlay outside the scrolling topics closes it.
			mRecomTopicsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideRecomTopics();
				}
			});
		}
	}
	
}
