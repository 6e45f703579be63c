/*
 * Shows video search results for a keyword, fetched page by page as JSON and optionally narrowed
 * to one topic picked from a horizontal strip. Each request builds a LoadDataTask, whose
 * constructor records the request kind in the shared mCurrentRequestType; onPostExecute reads that
 * field to decide whether to replace the list or append to it. The last parsed response,
 * mSearchContent, supplies the start offset for the next page. New searches from the title view
 * (typed, picked from history, or voice) reset paging and the topic filter before loading the
 * first page. When the activity finishes, it reports whether any topic like changed while it was
 * open.
 */
package com.belvilor.android.vertical_khair.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.SearchContent;
import com.belvilor.android.vertical_khair.share.sina.SinaAgent;
import com.belvilor.android.vertical_khair.ui.adapters.SearchAdapter;
import com.belvilor.android.vertical_khair.ui.adapters.TopicAdapter;
import com.belvilor.android.vertical_khair.ui.extendviews.HListView;
import com.belvilor.android.vertical_khair.ui.extendviews.HorizontalScrollTopicsView;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView.Status;
import com.belvilor.android.vertical_khair.ui.extendviews.OnTopicLikedListener;
import com.belvilor.android.vertical_khair.ui.extendviews.SearchTitleView;
import com.belvilor.android.vertical_khair.ui.extendviews.TopicView;
import com.belvilor.android.vertical_khair.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener,
		ScrollOverListView.OnPullDownListener, AdapterView.OnItemClickListener,
		LoadStatusView.OnLoadErrorListener, OnTopicLikedListener {

	/**
	 * REQUEST_FIRST loads the first page without a topic filter and rebuilds the topic strip.
	 * REQUEST_TOPIC loads the first page for the selected topic and leaves the strip as it is.
	 * REQUEST_MORE appends the next page.
	 */
	private static final int REQUEST_FIRST = 0;
	private static final int REQUEST_MORE = 1;
	private static final int REQUEST_TOPIC = 2;
	/**
	 * Holds the kind of the most recently created task. onPostExecute and onError read this field
	 * when they run, not a value copied into each task.
	 */
	private int mCurrentRequestType = REQUEST_FIRST;

	private String mRefer;
	private String mKeyword;
	private String mTopicId;
	/**
	 * Last parsed response, or null. Its last_pos becomes the next request's start, and null means
	 * start at 0.
	 */
	private SearchContent mSearchContent;
	private HListView mHListView;
	private ScrollOverListView mListView;
	private LoadStatusView mLoadStatusView;
	private SearchAdapter mAdapter;
	private SearchTitleView mSearchTitleView;
	private TopicAdapter mTopicAdapter;
	private TopicView mTopicView;
	private View mRecomTopicsView;
	private boolean topicChanged;

	/**
	 * Started for a result; finish() returns an "extra_topic_change_like" flag to the caller.
	 */
	public static void invoke(Activity context, String key, String refer) {
		Intent intent = new Intent(context, SearchResultActivity.class);
		intent.putExtra("refer", refer);
		intent.putExtra("keyword", key);
		context.startActivityForResult(intent, Constants.REQUEST_FLAG_SEARCH_RESULT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_global_sreach_result);
		initExtra();
		initView();
		requestData(REQUEST_FIRST);
		registListener();
		Analytics.getInstance().event("search", "kw:" + mKeyword, "refer:" + mRefer);
	}

	@Override
	public String getRefer() {
		return "psresult";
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
	public void onBackPressed() {
		handlerBack();
	}

	/**
	 * The first back press only closes the suggestion list if it is showing; otherwise the
	 * activity finishes.
	 */
	private void handlerBack() {
		if (mSearchTitleView.mListArea.getVisibility() == View.VISIBLE) {
			mSearchTitleView.mListArea.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/**
	 * An empty keyword only shows a tip toast and requests nothing.
	 */
	private void handlerSearch(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			CommonUtil.showToast(this, R.string.search_search_tips, 0);
		} else {
			if (mSearchContent != null) {
				// Without this reset the new query would continue from the old offset; if the
				// previous page ended at last_pos 20, the new search would ask for start=20.
				mSearchContent.last_pos = 0;
			}
			mKeyword = keyword;
			// A new keyword always searches across all topics.
			mTopicId = null;
			mAdapter.clean();
			requestData(REQUEST_FIRST);

			mSearchTitleView.setShowSearchResult(false);
			mSearchTitleView.mListArea.setVisibility(View.GONE);
			mSearchTitleView.mSearchHistoryDao.save(keyword);

			Analytics.getInstance().event("search", "kw:" + mKeyword, "refer:" + mRefer);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(mSearchTitleView.mKeywordEdit.getWindowToken(), 0);
			}
		}
	}

	private void initExtra() {
		mRefer = getIntent().getStringExtra("refer");
		mKeyword = getIntent().getStringExtra("keyword");
	}

	private void initView() {
		mHListView = (HListView) findViewById(R.id.h_list_view);
		mListView = (ScrollOverListView) findViewById(R.id.sov_list);
		mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
		mSearchTitleView = (SearchTitleView) findViewById(R.id.v_search_title);
		mTopicView = (TopicView) findViewById(R.id.v_topic_view);
		mTopicView.setOnTopicLikedFeedbackRecomTopics(this);

		mAdapter = new SearchAdapter(this, getRefer());
		mAdapter.setKeyword(mKeyword);
		mListView.setAdapter(mAdapter);

		mTopicAdapter = new TopicAdapter(this);

		mSearchTitleView.setKeyword(mKeyword);
	}

	private void registListener() {
		mListView.setOnPullDownListener(this);
		mListView.setOnItemClickListener(this);
		mLoadStatusView.setLoadErrorListener(this);
		mSearchTitleView.mBackImg.setOnClickListener(this);
		mSearchTitleView.mVoiceSearchBtn.setOnClickListener(this);
		mSearchTitleView.mSearchActionBtn.setOnClickListener(this);
		mSearchTitleView.mSearchTipListView.setOnItemClickListener(this);
		mSearchTitleView.mKeywordEdit.setOnEditorActionListener(mEditorActionListener);
		mHListView.setOnItemClickListener(mOnItemClickListener);
	}

	private void requestData(int requestType) {
		new LoadDataTask(requestType).execute();
	}

	@Override
	public void onClick(View v) {
		if (v == mSearchTitleView.mBackImg) {
			handlerBack();
		} else if (v == mSearchTitleView.mVoiceSearchBtn) {
			CommonUtil.startVoiceRecognition(this);
			Analytics.getInstance().event("svc");
		} else if (v == mSearchTitleView.mSearchActionBtn) {
			String keyword = mSearchTitleView.mKeywordEdit.getText().toString();
			handlerSearch(keyword);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Called before the result-code check so the share SDK sees every result, including
		// cancelled ones.
		SinaAgent.getInstance().shareSsoHandler(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 1 carries a voice recognition result; the first entry of the recognized
			// phrases becomes the keyword.
			case 1:
				ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				String keyword = thingsYouSaid.get(0);
				handlerSearch(keyword);
				mSearchTitleView.setKeyword(keyword);
				break;
			case Constants.REQUEST_FLAG_PLAY:
			case Constants.REQUEST_FLAG_TOPIC_VIDEOS:
				// A child screen reports a like change; the topic view is refreshed and the flag
				// is kept for finish().
				if (data != null && data.getBooleanExtra("extra_topic_change_like", false)) {
					mTopicView.refresh();
					topicChanged = true;
				}
				break;
			}
		}
	}

	/**
	 * Pull-down refresh triggers no reload.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onMore() {
		requestData(REQUEST_MORE);
	}

	/**
	 * Retries only full loads, repeating the kind that failed; a failed REQUEST_MORE is not
	 * retried here.
	 */
	@Override
	public void onError() {
		if (mCurrentRequestType == REQUEST_TOPIC) {
			requestData(REQUEST_TOPIC);
		} else if (mCurrentRequestType == REQUEST_FIRST) {
			requestData(REQUEST_FIRST);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == mSearchTitleView.mSearchTipListView) {
			SearchHistory hi = mSearchTitleView.mSearchAdapter.getItem(position);
			if (hi != null){
				handlerSearch(hi.keyword);
				mSearchTitleView.setKeyword(hi.keyword);
			}
		} else {
			// List positions count header views, so the header count is subtracted to index the
			// adapter list; with one header, position 3 maps to item 2. Only Video items open the
			// player, so ad entries are ignored here.
			Object obj = mAdapter.getList().get(position - mListView.getHeaderViewsCount());
			if (obj instanceof Video) {
				PlayActivity.invoke(this, (Video)obj, mKeyword, position, getRefer());
				Analytics.getInstance().event("src", "kw:" + mKeyword, "wid:" + ((Video)obj).wid, "pos:" + (position - mListView.getHeaderViewsCount()));
			}
		}
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// True if a child screen reported a change or the topic view itself recorded a like
		// action.
		intent.putExtra("extra_topic_change_like", topicChanged || mTopicView.hasLikeAction);
		setResult(RESULT_OK, intent);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Puts an extra "All" topic with no cid at index 0 of the passed list, so the first strip item
	 * means no filter. A null or empty list leaves the strip untouched.
	 */
	private void setTopics(List<Topic> tps) {
		if (!CommonUtil.isEmpty(tps)) {
			Topic topic = new Topic();
			topic.name = mContext.getString(R.string.app_all);
			tps.add(0, topic);
			mTopicAdapter.clean();
			mTopicAdapter.addAll(tps);
			mHListView.setVisibility(View.VISIBLE);
			mHListView.setAdapter(mTopicAdapter);
			mHListView.checkedItem(0);
		}
	}

	/**
	 * A topic with an empty cid (the "All" entry) hides the topic view and reloads without a
	 * filter, which also rebuilds the strip. Any other topic becomes the filter. Both branches
	 * clear mSearchContent so the request starts at 0.
	 */
	private HListView.OnItemClickListener mOnItemClickListener = new HListView.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			mHListView.checkedItem(position);
			Topic topic = mTopicAdapter.getList().get(position);
			if (TextUtils.isEmpty(topic.cid)) {
				mTopicView.setVisibility(View.GONE);
				if (mTopicView.hasLikeAction) {
					topicChanged = true;
				}

				mTopicId = null;
				mSearchContent = null;
				requestData(REQUEST_FIRST);
			} else {
				mTopicView.setVisibility(View.VISIBLE);
				mTopicView.setTopic(topic);
				if (mTopicView.hasLikeAction) {
					topicChanged = true;
				}

				mTopicId = topic.cid;
				mSearchContent = null;
				requestData(REQUEST_TOPIC);
				Analytics.getInstance().event("srtc", "tid:" + topic.cid, "kw:" + mKeyword);
			}
		}
	};

	/**
	 * Runs the search for every editor action, whatever the actionId, and returns true to consume
	 * it.
	 */
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String keyword = mSearchTitleView.mKeywordEdit.getText().toString();
			handlerSearch(keyword);
			return true;
		}
	};

	@Override
	public void onTopicLiked(Topic topic, List<Topic> topics) {
		showRecomTopics(topics);
	}

	@Override
	public void onCancelLikeTopic() {
		mTopicView.refresh();
	}

	/**
	 * Adds the overlay on top of the window's content view. mRecomTopicsView keeps only the latest
	 * inflated overlay, and that is the one hideRecomTopics removes.
	 */
	private void showRecomTopics(List<Topic> topics) {
		if (!CommonUtil.isEmpty(topics)) {
			mRecomTopicsView = LayoutInflater.from(mContext).inflate(R.layout.include_show_recom_topics, null);

			ViewGroup vg = (ViewGroup) getWindow().findViewById(android.R.id.content);
			vg.addView(mRecomTopicsView);

			HorizontalScrollTopicsView hstView = (HorizontalScrollTopicsView) mRecomTopicsView.findViewById(R.id.hsl_recom_topics);
			hstView.setCurTopic(mTopicView.mTopic);
			hstView.setColseable(0);
			hstView.setTopics(topics);
			hstView.setRefer("psresult_l");

			mRecomTopicsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping anywhere on the overlay dismisses it.
					hideRecomTopics();
				}
			});
		}
	}

	public void hideRecomTopics() {
		ViewGroup vg = (ViewGroup) getWindow().findViewById(android.R.id.content);
		vg.removeView(mRecomTopicsView);
	}

	private final class LoadDataTask extends AsyncTask<Void, Void, String> {

		public LoadDataTask(int type){
			mCurrentRequestType = type;
		}

		/**
		 * Returns null, not an empty list, for null or empty input. The callers below pass only
		 * lists already checked as non-empty.
		 */
		private List<Object> toObjectList(List datas){
			List<Object> results = CommonUtil.isEmpty(datas) ? null : new ArrayList<Object>();
			if(!CommonUtil.isEmpty(datas)){
				for(Object obj : datas){
					results.add(obj);
				}
			}
			return results;
		}

		/**
		 * Builds the query from the page size, start offset, keyword and, only when a topic is
		 * selected, cid. After a page whose last_pos is 20, a more-request asks for start=20. The
		 * current profile from PrefsUtil fills the path.
		 */
		private String getRequestUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", ParamBuilder.PAGE_SIZE);
			pb.append("start", mSearchContent == null ? 0 : mSearchContent.last_pos);

			pb.append("q", mKeyword);
			if(!TextUtils.isEmpty(mTopicId)){
				pb.append("cid", mTopicId);
			}
			return WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://video.example/v2/m/and/%s/s.json", PrefsUtil.getProfile()));
		}

		@Override
		protected void onPreExecute() {
			// Only full loads hide the list and show the loading state; REQUEST_MORE relies on the
			// list's footer instead.
			if(mCurrentRequestType == REQUEST_FIRST || mCurrentRequestType == REQUEST_TOPIC){
				mListView.setVisibility(View.GONE);
				mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
			}
		}

		@Override
		protected String doInBackground(Void... obj) {
			String url = getRequestUrl();
			// Runs off the UI thread; the raw response text goes to onPostExecute.
			return ServiceManager.getNetworkService().getSync(url);
		}

		@Override
		protected void onPostExecute(String json) {
			// A full load ends the loading state and attaches the adapter again; a more-request
			// only ends the footer's loading.
			if (mCurrentRequestType == REQUEST_FIRST || mCurrentRequestType == REQUEST_TOPIC) {
				mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
				mListView.setAdapter(null);
				mListView.setAdapter(mAdapter);
			} else if(mCurrentRequestType == REQUEST_MORE) {
				mListView.loadMoreComplete();
			}
			// Each response replaces mSearchContent, so a response that does not parse leaves it
			// null and the next page starts again at 0.
			mSearchContent = JsonUtil.fromJson(json, SearchContent.class);

			if(mCurrentRequestType == REQUEST_FIRST) {
				// Logs the result count for first loads, or 0 when nothing came back.
				Analytics.getInstance().event("sr", "k:" + mKeyword, "r:" + (mSearchContent == null || CommonUtil.isEmpty(mSearchContent.datas) ? 0 : mSearchContent.datas.size()));
			}
			if (mSearchContent != null && !CommonUtil.isEmpty(mSearchContent.datas)) {
				if (mCurrentRequestType == REQUEST_FIRST) {
					// The strip is rebuilt only for unfiltered first loads, so picking a topic
					// keeps the current strip.
					setTopics(mSearchContent.topics);
				}
				if(mCurrentRequestType == REQUEST_FIRST || mCurrentRequestType == REQUEST_TOPIC) {
					mListView.setVisibility(View.VISIBLE);
					List<Object> list = toObjectList(mSearchContent.datas);
					// Ads follow the page's results in the same list.
					if(!CommonUtil.isEmpty(mSearchContent.getAds())) {
						list.addAll(toObjectList(mSearchContent.getAds()));
					}
					mAdapter.setList(list);
				} else {
					// The page is appended first, then its ads, matching the order used for full
					// loads.
					mAdapter.addAll(toObjectList(mSearchContent.datas));
					if(!CommonUtil.isEmpty(mSearchContent.getAds())) {
						mAdapter.addAll(toObjectList(mSearchContent.getAds()));
					}
				}
				mAdapter.notifyDataSetChanged();
				mListView.setShowFooter();
			} else {
				if (mCurrentRequestType == REQUEST_FIRST || mCurrentRequestType == REQUEST_TOPIC) {
					// An empty result while connected shows the empty state; with no connection it
					// shows the network error state, whose retry goes to onError.
					mLoadStatusView.setStatus((NetworkUtil.isConnected(mContext)) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
				}
				// The footer is hidden whenever a response brings no data, for any request kind.
				mListView.setHideFooter();
			}
		}
	}
}
