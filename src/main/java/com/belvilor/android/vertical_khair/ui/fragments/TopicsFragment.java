/*
 * Shows the user's liked topics and a page of recommended topics in two TopicBlockView blocks.
 * Loads run on plain threads that store results in mLikedTopics or mRecomTopics and then post to
 * mHandler, which updates the views on the main thread. Message 0 follows liked topics, message 1
 * follows recommended topics with a Boolean scroll flag in obj, and message 2 reloads liked topics
 * from TopicDao. For two client tags a "头条" entry with cid "0" is placed first among liked topics.
 * On resume, both blocks are compared with TopicDao and refreshed when they differ.
 */
package com.belvilor.android.vertical_khair.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.ui.HeadlineActivity;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.TopicVideosActivity;
import com.belvilor.android.vertical_khair.ui.TopicsActivity;
import com.belvilor.android.vertical_khair.ui.TopicsEditActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_khair.ui.extendviews.TopicBlockView;

import java.util.ArrayList;
import java.util.List;

public class TopicsFragment extends BaseFragment implements View.OnClickListener,
		LoadStatusView.OnLoadErrorListener, TopicBlockView.OnTopicItemClickListener {

	private MainActivity mContext;
	private View mRootView;
	private TopicBlockView mLikeTopicView;
	private TopicBlockView mRecomTopicView;
	private View mAddMoreView;
	private TextView mTopicEditTv;
	private TextView mRecomTopicSwitch;
	private LoadStatusView mLoadStatusView;
	private View mScrollView;
	private List<Topic> mLikedTopics;
	private List<Topic> mRecomTopics;
	/**
	 * Paging offset for recommended topics, advanced by the page size plus one after each shown
	 * load; for example, it goes from 0 to 7 after six topics.
	 */
	private int mRecomTopicLastPost;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:  //喜欢的专题加载完成
				// loaded() also switches the status view, and the headline entry is added only
				// when either block has content.
				if(loaded()){
				    addHeadlineTopic();
                }
				mLikeTopicView.setTopics(mLikedTopics);
				break;
			case 1:
			    if(loaded()){
			        mRecomTopicLastPost += (mRecomTopics.size()+1);
			    }
				mRecomTopicView.setTopics(mRecomTopics);
				// 添加或者删除完，滚动到底部
				if((Boolean)msg.obj){
					// The combined height of both blocks is the bottom of the content.
					scrollTo(mLikeTopicView.getMeasuredHeight() + mRecomTopicView.getMeasuredHeight());
				}
				break;
			case 2: //重新加载喜欢的专题
			    showLikedTopics();
			    break;
			default:
				break;
			}
		};
	};

    public static TopicsFragment getInstance(){
        return new TopicsFragment();
    }
    
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Can only attach to MainActivity, whose floating window is hidden on resume.
		mContext = (MainActivity) activity;
	}

	@Override
	public void onFragmentResume() {
		Analytics.getInstance().onPageStart("ptopic");
        if (mContext != null && mContext.mFloatingWin != null)
            mContext.mFloatingWin.setVisibility(View.GONE);
		refreshRecomTopics();
		refreshLikedTopics();
	}

	@Override
	public void onFragmentPause() {
		Analytics.getInstance().onPageEnd("ptopic");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Same cached-root pattern, so initView and the first requestData run once per fragment
		// instance.
		if (null == mRootView) {
			mRootView = inflater.inflate(R.layout.include_popup_like_list,
					null);
			initView();
		}
		ViewGroup parentView = (ViewGroup) mRootView.getParent();
		if (parentView != null) {
			parentView.removeView(mRootView);
		}
		return mRootView;
	}

	private void initView() {
	    mAddMoreView = mRootView.findViewById(R.id.v_more);
	    mScrollView = mRootView.findViewById(R.id.lv_topics);
	    mTopicEditTv = (TextView) mRootView.findViewById(R.id.tv_topic_edit);
	    mRecomTopicSwitch = (TextView) mRootView.findViewById(R.id.tv_recom_switch);
	    mLoadStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
		mLikeTopicView = (TopicBlockView) mRootView.findViewById(R.id.v_like_topic);
		mLikeTopicView.setRefer("ptopic_my");
		mRecomTopicView = (TopicBlockView) mRootView.findViewById(R.id.v_recom_topic);
		mRecomTopicView.setRecomTopics();
		mRecomTopicView.setRefer("ptopic_recom");
		requestData();

		// 添加点击事件
		mAddMoreView.setOnClickListener(this);
		mTopicEditTv.setOnClickListener(this);
	    mRecomTopicSwitch.setOnClickListener(this);
	    mLikeTopicView.setOnTopicItemClickListener(this);
	    mRecomTopicView.setOnTopicItemClickListener(this);
	    mLoadStatusView.setLoadErrorListener(this);
	    
	}

	// 加载数据
	private void requestData(){
		// Both loads set the loading status and run in parallel, and the first one to finish calls
		// loaded(), which ends it.
		loadLikedTopics();
		loadRecomTopics();
	}
	
	
	/**
	 * 添加头条
	 */
	private void addHeadlineTopic(){
		Topic topic = new Topic();
        topic.cid = "0";
        topic.name = "头条";
        // Only these two client tags get the headline entry; it goes in at index 0, which
        // refreshLikedTopics relies on when stripping it.
        if (Config.CLIENT_TAG.equals("general_video") || Config.CLIENT_TAG.equals("general_aged")) {
        	if(CommonUtil.isEmpty(mLikedTopics)){
        		mLikedTopics = new ArrayList<Topic>();
        	}
        	mLikedTopics.add(0, topic);
        }
	}
	
	@Override
    public void onClick(View v) {
        if (v == mAddMoreView) {
            TopicsActivity.invoke(mContext);
        } else if (v == mRecomTopicSwitch) {
            // 重新拉一屏数据
       	 showLikedTopics();
            // Reloads liked topics from TopicDao and fetches the next recommended page at the
            // advanced offset, scrolling to the bottom when it arrives.
            loadRecomTopics(true);
        } else if (v == mTopicEditTv) {
            if (!CommonUtil.isEmpty(mLikedTopics)) {
                TopicsEditActivity.invoke(mContext);
            }
        }
    }
	
    @Override
    public void onError() {
    	requestData();
    }
	
	/**
	 * 点击item
	 */
	@Override
	public void topicItemClick(View parentView,View view, Topic tp) {
	    // 跳转到视频列表
		if (tp.cid.equals("0")) {
			// The headline entry opens HeadlineActivity; other topics open TopicVideosActivity
			// with a refer string and flag naming the block that was tapped.
			HeadlineActivity.invoke(mContext, tp);
		} else {
			TopicVideosActivity.invoke(mContext, tp, parentView==mRecomTopicView?"ptopic_recom":"ptopic_my",parentView==mRecomTopicView);
		}
	}
	
	/**
	 * 推荐喜欢按钮事件
	 */
	@Override
	public void topicLikedAction(View parentView,final Topic tp,final int position) {
		// Only likes in the recommended block are handled. The worker records the like, fetches
		// one replacement at the current offset and swaps it into the same position. Message 1
		// with true redraws and scrolls to the bottom, and message 2 reloads liked topics from
		// TopicDao. When no replacement comes back, nothing changes.
		if(parentView == mRecomTopicView){
			CommonUtil.showToast(WaquApplication.getInstance(), "喜欢成功,将推荐更多相关视频", Toast.LENGTH_SHORT);
			// 添加喜欢
			new Thread(new Runnable() {
				@Override
				public void run() {
					TopicLike.doLike(tp, false,"ptopic_recom");
					List<Topic> topics = TopicLike.getSiglenRecomTopic(mRecomTopicLastPost,tp);
					if(!CommonUtil.isEmpty(topics)){
					    // 改变位置
					    mRecomTopics.remove(position);
					    mRecomTopics.add(position,topics.get(0));
					    mHandler.sendMessage(mHandler.obtainMessage(1, true));
					    mHandler.sendEmptyMessage(2);
					}
				}
			}).start();;
		}
	}
		
	
	/**
	 * 滚动到指定位置
	 */
	private void scrollTo(final int y){
		// The scroll is posted to the view's queue instead of running during this call.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, y);
			}
		});
	}

	/**
	 * loading
	 */
	private void loading(){
		mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
	}
	
	/**
	 * 加载完成
	 */
	private boolean loaded(){
		// With both lists empty, it hides the scroll view, shows the empty status (or network
		// error when offline) and returns false; otherwise it marks loading complete and shows the
		// scroll view.
		boolean hasContent = true;
		mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
		if(CommonUtil.isEmpty(mLikedTopics) && CommonUtil.isEmpty(mRecomTopics)){
			mScrollView.setVisibility(View.GONE);
			mLoadStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
			hasContent = false;
		}else{
			mScrollView .setVisibility(View.VISIBLE);
		}
		return hasContent;
	}
	
    /**
     * 显示喜欢的专题
     */
	public void showLikedTopics(){
		// Reloads liked topics from the local TopicDao; does nothing until the view exists.
		if(mRootView == null || mLikeTopicView == null){
			return;
		}
		mLikedTopics = TopicDao.getInstance().getLikedTopics();
		addHeadlineTopic();
		mLikeTopicView.setTopics(mLikedTopics);
	}
	
	/**
	 * 同步
	 */
	public void syncLikedTopics(){
		// Same guard, but refetches liked topics from the network.
		if(mRootView == null || mLikeTopicView == null){
			return;
		}
		loadLikedTopics();
	}
	
	/**
	 * 重新显示
	 */
	private void showLikedTopics(List<Topic> liketopics){
		this.mLikedTopics = liketopics;
		addHeadlineTopic();
		mLikeTopicView.setTopics(mLikedTopics);
	}
	
	/**
	 * 网络加载喜欢的专题
	 */
	private void loadLikedTopics(){
		loading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				mLikedTopics = TopicLike.getOnlineLikedTopics();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * 网络加载推荐喜欢的专题
	 */
	private void loadRecomTopics(){
		loadRecomTopics(false);
	}
	
	/**
	 * 网络加载推荐喜欢的专题
	 */
	private void loadRecomTopics(final boolean scrollToBottom){
	    loading();
	    new Thread(new Runnable() {
	        @Override
	        public void run() {
	            // Uses the current offset, which the handler advances once the result is shown.
	            mRecomTopics = TopicLike.getOnlineRecomTopics(mRecomTopicLastPost);
	            mHandler.sendMessage(mHandler.obtainMessage(1, scrollToBottom));
	        }
	    }).start();
	}
	
	/**
	 * 刷新当前页面喜欢的专题
	 */
	private void refreshLikedTopics(){
		// Before the first load there is nothing to compare, so nothing is refreshed.
		if(CommonUtil.isEmpty(mLikedTopics)){
			return;
		}
		List<Topic> topics = TopicDao.getInstance().getLikedTopics();
		// Copies the shown list and strips the headline entry for the two client tags. It redraws
		// and scrolls to the top when either list is empty, the first cids differ or the sizes
		// differ; for example, shown [headline, A, B] against stored [A, B, C] compares sizes 2
		// and 3.
		List<Topic> preTopics = new ArrayList<Topic>(mLikedTopics.size());
		preTopics.addAll(mLikedTopics);
		if (Config.CLIENT_TAG.equals("general_video") || Config.CLIENT_TAG.equals("general_aged")) {
			preTopics.remove(0);
        }
		if(CommonUtil.isEmpty(topics) || CommonUtil.isEmpty(preTopics)
				|| !topics.get(0).cid.equals(preTopics.get(0).cid) || preTopics.size() != topics.size()){
			this.showLikedTopics(topics);
			preTopics.clear();
			scrollTo(0);
		}
	}
	
	/**
	 * 刷新推荐喜欢列表
	 */
	private void refreshRecomTopics(){
		if(CommonUtil.isEmpty(mRecomTopics)){
			return;
		}
		boolean forceRefresh = false;
		// A recommended topic that TopicDao now reports as liked forces a reload at the current
		// offset, without scrolling.
		for(Topic topic : mRecomTopics){
			if(TopicDao.getInstance().liked(topic.cid)){
				forceRefresh = true;
				break;
			}
		}
		if(forceRefresh){
			loadRecomTopics();
		}
	}
}
