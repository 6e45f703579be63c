/*
 * Lets the user browse hot topic channels, search them by keyword or voice, open child topics and
 * like topics, then reports back whether any like changed. Each level is a TopicsView kept on
 * mStack with its title, the bottom one being the hot channel list; a search or a click on a
 * parent topic pushes a new sliding view, and back() pops it. Loading goes through one
 * RequestDataTask at a time, and mRequestType, set just before each start, tells the task which
 * URL to build and tells onError which request to retry. mTopicsView points at the view that
 * results are written into, normally the top one.
 */
package com.belvilor.android.vertical_khair.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.TopicContent;
import com.belvilor.android.vertical_khair.ui.adapters.TopicsAdapter;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView.Status;
import com.belvilor.android.vertical_khair.ui.extendviews.SearchTitleView;
import com.belvilor.android.vertical_khair.ui.extendviews.TopicsView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 搜索话题.
 */
public class TopicsActivity extends BaseActivity implements
		LoadStatusView.OnLoadErrorListener, AdapterView.OnItemClickListener,
		TopicsAdapter.OnExpandListener, View.OnClickListener {

	/**
	 * Holds every pushed TopicsView; each new level is added on top of the earlier ones and
	 * removed when popped.
	 */
	private ViewGroup mListContent;
	/**
	 * Pairs of title text and view; the title is shown again in the title bar when its view
	 * becomes the top after a pop.
	 */
	private Stack<Pair<String, TopicsView>> mStack;

	//订阅话题视图.
	private TopicsView mTopicsView;

	//加载状态.
	private LoadStatusView mStatusView;
	//搜索标题.
	private SearchTitleView mSearchTitleView;
	//数据加载任务.
	private RequestDataTask mLoadTask;

	// 加载热门订阅话题
	private static final int LOAD_HOT_PARENT_TOPIC = 1;
	// 搜索
	private static final int SEARCH_TOPIC = 2;
	// 加载子话题
	private static final int LOAD_HOT_CHILD_TOPICS = 3;

	/**
	 * One of the three request constants, read later when the task builds its URL and when the
	 * status view asks for a retry, so it must be set before each task starts.
	 */
	private int mRequestType;

	// 搜索关键字
	private String mSearchKeyword;
	// 子话题
	private Topic mLoadChildTopic;

	//喜欢话题.
	public boolean mTopicLiked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_topics);
		// initData needs the list container found by initView, and registListener needs the root
		// TopicsView created by initData.
		initView();
		initData();
		requestData();
		registListener();
	}

	/**
	 * 搜索话题调用方法.
	 */
	public static void invoke(Activity context) {
		Intent intent = new Intent(context, TopicsActivity.class);
		context.startActivityForResult(intent, Constants.REQUEST_FLAG_CHOOSE_TOPIC);
	}

	public void initView() {
		mTitleBar.setNaviViewHide();
		mListContent = (ViewGroup) findViewById(R.id.v_list_content);
		mStatusView =  (LoadStatusView) findViewById(R.id.v_status);
		mSearchTitleView =  (SearchTitleView) findViewById(R.id.v_search_title);
		mSearchTitleView.mKeywordEdit.setHint("搜索兴趣频道");
	}

 	public void initData() {
 		mTopicsView = new TopicsView(this);
 		mStack = new Stack<Pair<String, TopicsView>>();
		//加入容器.
		mListContent.addView(mTopicsView);
		// The slide-back branch of back() never pops this root entry; it only leaves the stack
		// when back() lets the activity close.
		mStack.push(new Pair<String, TopicsView>("热门频道", mTopicsView));
	}

	// 加载热门话题
	private void requestData() {
		mRequestType = LOAD_HOT_PARENT_TOPIC;
    	// Cancelling the previous task keeps an older request from also writing into the current
    	// view; each requestData overload does the same.
    	if (null != mLoadTask) {
    		mLoadTask.cancel(true);
    	}
    	mLoadTask = new RequestDataTask();
    	mLoadTask.execute();
	}

	private void requestData(String keyword) {
		mSearchKeyword = keyword;
		mRequestType = SEARCH_TOPIC;
    	if (null != mLoadTask) {
    		mLoadTask.cancel(true);
    	}
    	mLoadTask = new RequestDataTask(keyword);
    	mLoadTask.execute();
	}

	// 加载子话题
	private void requestData(Topic topic) {
		mLoadChildTopic = topic;
		mRequestType = LOAD_HOT_CHILD_TOPICS;
    	if (null != mLoadTask) {
    		mLoadTask.cancel(true);
    	}
    	mLoadTask = new RequestDataTask(topic);
    	mLoadTask.execute();
	}

	/**
	 * 注册监听.
	 */
	private void registListener() {
		mStatusView.setLoadErrorListener(this);
		//标题按钮.
		mTitleBar.mAction.setOnClickListener(this);
		mTitleBar.mBackView.setOnClickListener(this);
		//频道列表.
		mTopicsView.mAdapter.setOnExpandListener(this);
		mTopicsView.mListView.setOnItemClickListener(this);
		//搜索操作.
		mSearchTitleView.mBackImg.setOnClickListener(this);
		mSearchTitleView.mVoiceSearchBtn.setOnClickListener(this);
		mSearchTitleView.mSearchActionBtn.setOnClickListener(this);
		//搜索列表.
		mSearchTitleView.mSearchTipListView.setOnItemClickListener(this);
		//编辑.
		mSearchTitleView.mKeywordEdit.setOnEditorActionListener(mEditorActionListener);
	}

	/**
	 * Any editor action, whatever its id, runs a search with the current text and is reported as
	 * handled.
	 */
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String keyword = mSearchTitleView.mKeywordEdit.getText().toString();
			handlerSearch(keyword);
			return true;
		}
	};

	/**
	 * An empty or null keyword only shows a toast and pushes nothing; otherwise a fresh view
	 * slides in from the right edge over 400 ms, is pushed with the keyword as its title, and the
	 * search starts. In both cases the keyboard and the suggestion list are hidden.
	 */
	private void handlerSearch(String keyword) {
		// 关键字为空
		if(TextUtils.isEmpty(keyword)) {
			CommonUtil.showToast(this, R.string.search_search_tips, 0);
		} else {
			mTopicsView = new TopicsView(this);
			// Views made after registListener ran must wire their own listeners, since that method
			// only covered the root view.
			mTopicsView.mAdapter.setOnExpandListener(this);
			mTopicsView.mListView.setOnItemClickListener(this);
			//动画
			TranslateAnimation transAn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,  1,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_PARENT,0,
					TranslateAnimation.RELATIVE_TO_SELF,0
					);

			transAn.setDuration(400);
			mTopicsView.startAnimation(transAn);

			mListContent.addView(mTopicsView);
			mStack.push(new Pair<String, TopicsView>(keyword, mTopicsView));
			requestData(keyword);
		}
		//隐藏键盘
		hiddenImm();
		mSearchTitleView.setKeyword(keyword);
		mSearchTitleView.mListArea.setVisibility(View.GONE);
	}

	private void hiddenImm() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != imm) {
			imm.hideSoftInputFromWindow(mSearchTitleView.mKeywordEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Returns true when it handled the back step itself and false when the caller should close the
	 * activity.
	 */
	private boolean back() {
		boolean moveBack = true;
		//返回到搜索界面
		if (mStack.isEmpty() || mStack.size() == 1) {
			moveBack = false;
			if (mStack.size() == 1) {
				TopicsView preview = mStack.pop().second;
				if (null != preview.mAdapter && !TextUtils.isEmpty(preview.mAdapter.getScanedCids())) {
					preview.mAdapter.clearScanedCids();
				}
			}
		} else {
			Pair<String, TopicsView> pair = mStack.pop();
			if (null != pair) {
				TranslateAnimation transAn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,  0,
						TranslateAnimation.RELATIVE_TO_SELF, 1,
						TranslateAnimation.RELATIVE_TO_PARENT,0,
						TranslateAnimation.RELATIVE_TO_SELF,0
						);
				transAn.setDuration(400);

				// peek after pop gives the level now showing, e.g. going from a child topic back
				// to the root sets the title to "热门频道".
				mTitleBar.mTitleContent.setText(mStack.peek().first);
				TopicsView topicView = pair.second;
				topicView.startAnimation(transAn);

				// 清除子话题集合
				if (null != topicView.mAdapter && !TextUtils.isEmpty(topicView.mAdapter.getScanedCids())) {
					topicView.mAdapter.clearScanedCids();
				}

				mListContent.removeView(topicView);
				// A request still running for the popped view is cancelled and dropped, so
				// onPostExecute cannot fill the view that is now on top with it.
				if (null != mLoadTask) {
					mLoadTask.cancel(true);
					mLoadTask = null;
				}
				mTopicsView = mStack.peek().second;
				mStatusView.setStatus(Status.STATUS_COMPLETION);
				// Back at the root, the title bar with its like-all button is hidden and the
				// search bar returns, undoing what childTopics did.
				if (mStack.size() == 1) {
					mTitleBar.mAction.setVisibility(View.GONE);
					mTitleBar.setVisibility(View.GONE);
					mSearchTitleView.setVisibility(View.VISIBLE);
					mTopicsView.hiddenBottom();
				}
			}
		}
		return moveBack;
	}

	@Override
	public void onClick(View v) {
		if (v == mSearchTitleView.mBackImg
				|| v == mTitleBar.mBackView) {
			onBackPressed();
		} else if (v == mSearchTitleView.mVoiceSearchBtn) {
			CommonUtil.startVoiceRecognition(this);
			Analytics.getInstance().event("svc");
		} else if (v == mSearchTitleView.mSearchActionBtn) {
			String keyword = mSearchTitleView.mKeywordEdit.getText().toString();
			handlerSearch(keyword);
		} else if (v == mTitleBar.mAction) {
			// The like-all button marks the result as changed and likes only the top view's leaf
			// topics; entries with children are skipped, e.g. a list of five with two parents
			// passes three topics.
			mTopicLiked = true;
			//操作当前顶层视图.
			Pair<String, TopicsView> p = mStack.peek();
			if (null != p) {
				List<Topic> likeable = new ArrayList<Topic>();
				for (Topic t : p.second.mAdapter.getList()) {
					if (!t.hasChildren) {
						likeable.add(t);
					}
				}
				//执行喜欢操作.
				TopicLike.doLikeList(likeable, p.second.mAdapter);
			}
		}
	}

	@Override
	public void finish() {
		// The result is always RESULT_OK; the extra tells the caller whether a like may have
		// changed here.
		Intent intent = new Intent();
		intent.putExtra("extra_topic_change_like", mTopicLiked);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		if (!back()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onError() {
		// Retries the request that ran last, reusing the keyword or parent topic stored when it
		// started.
		switch (mRequestType) {
		case LOAD_HOT_PARENT_TOPIC:
			requestData();
			break;
		case SEARCH_TOPIC:
			requestData(mSearchKeyword);
			break;
		case LOAD_HOT_CHILD_TOPICS:
			requestData(mLoadChildTopic);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//打开二级频道.
		if (parent == mSearchTitleView.mSearchTipListView) {
			SearchHistory s = mSearchTitleView.mSearchAdapter.getItem(position);
			if(s != null){
				handlerSearch(s.keyword);
			}
		} else {
			ListView listView = (ListView) parent;
			// Each topic list carries its own TopicsAdapter, so the item is looked up in the list
			// that was tapped, not through mTopicsView.
			TopicsAdapter topicsAdapter = (TopicsAdapter) listView.getAdapter();
			Topic topic = topicsAdapter.getList().get(position);
			if (topic.hasChildren) {
				childTopics(topic);
			} else {
				//跳往二级频道.
				TopicVideosActivity.invoke(mContext, topic, getRefer());
			}
		}
	}

	@Override
	public void onExpand(int position, Topic topic) {
	}

	/**
	 * 加载子话题.
	 * @param topic
	 */
	private void childTopics(Topic topic) {
		// Shows the title bar with the topic name and a like-all button and hides the search bar;
		// back() reverses this on reaching the root.
		mTitleBar.mTitleContent.setText(topic.name);
		mTitleBar.mAction.setText("喜欢全部");
		mTitleBar.mAction.setVisibility(View.VISIBLE);
		mTitleBar.setVisibility(View.VISIBLE);
		mSearchTitleView.setVisibility(View.GONE);

		hiddenImm();

		// mTopicsView is replaced before requestData so the child topics are written into this new
		// view.
		mTopicsView = new TopicsView(this);
		mTopicsView.mAdapter.setOnExpandListener(this);
		mTopicsView.mListView.setOnItemClickListener(this);
		//动画
		TranslateAnimation transAn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,  1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_PARENT,0,
				TranslateAnimation.RELATIVE_TO_SELF,0
				);
		transAn.setDuration(400);
		mTopicsView.startAnimation(transAn);
		requestData(topic);
		mListContent.addView(mTopicsView);
		mStack.push(new Pair<String, TopicsView>(topic.name, mTopicsView));
	}

	/**
	 * Runs one GET on a background thread and fills mTopicsView on the main thread; the URL it
	 * builds depends on mRequestType when doInBackground runs.
	 */
	private class RequestDataTask extends AsyncTask<Void, Void, String> {

		private Topic topic;

		private String keyword;

		public RequestDataTask() {
		}

		public RequestDataTask(String keyword) {
			this.keyword = keyword;
		}

		public RequestDataTask(Topic topic) {
			this.topic = topic;
		}

		public String getRequestUrl() {
			ParamBuilder params = new ParamBuilder();
			String url = null;
			if (mRequestType == SEARCH_TOPIC) {
				params.append("q", keyword);
				url = WaquAPI.parseGetUrl(params.getParamList(),
						String.format("http://videohub.example/v2.1/m/and/%s/st.json", PrefsUtil.getProfile()));
			} else {
				// The no-argument task has no topic, so the hot parent request sends an empty
				// parent value.
				params.append("parent", topic == null ? "" : topic.cid);
				url = WaquAPI.parseGetUrl(params.getParamList(),
						String.format("http://videohub.example/v2.1/m/and/%s/hotTopics1.json", PrefsUtil.getProfile()));
			}
			return url;
		}

		@Override
		protected void onPreExecute() {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = getRequestUrl();
			return ServiceManager.getNetworkService().getSync(url);
		}

		@Override
		protected void onPostExecute(String result) {
			// Status is first set to completion, then switched to empty when connected or to
			// network error when not, if the parsed content is missing or has no data.
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
			TopicContent content = JsonUtil.fromJson(result, TopicContent.class);
			if (null != content && !CommonUtil.isEmpty(content.datas) ) {
				mTopicsView.setListData(content.datas);
			} else {
				mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
			}
			// For searches the keyword footer is shown and the status forced back to completion,
			// so an empty search shows the view instead of the empty or error state.
			if (mRequestType == SEARCH_TOPIC) {
				mTopicsView.showBottom(mSearchKeyword);
				mSearchTitleView.mListArea.setVisibility(View.GONE);
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 语音识别结果
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				String keyword = matches.get(0);
				handlerSearch(keyword);
			}
		} else if (requestCode == Constants.REQUEST_FLAG_TOPIC_VIDEOS) {
			// When a topic video screen reports a like change, every stacked list redraws so each
			// level shows the new like state; Stack is a Vector, so get(i) walks up from the root
			// at index 0.
			if (data != null && data.getBooleanExtra("extra_topic_change_like", false)) {
				mTopicLiked = true;
				//更改子话题的喜欢状态.
				int sz = (mStack == null || mStack.size() <= 0) ? 0 : mStack.size();
				for(int i = 0; i < sz;i++) {
					TopicsView view = mStack.get(i).second;
					if(view.mAdapter != null) {
						view.mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public String getRefer() {
		return "topics";
	}
}
