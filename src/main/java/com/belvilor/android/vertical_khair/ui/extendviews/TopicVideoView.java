/*
 * Shows the videos of one topic inside PlayActivity, casting its context to that activity, and
 * pages them from the network into a RelateVideoAdapter. startLoadData, pull-to-refresh and
 * load-more all go through requestData. requestData records the page type and picks one of two
 * URLs, depending on whether the topic is liked locally; both pass the previous response's
 * last_post as the start. Each response is added to the adapter's list, which a first-page load
 * clears beforehand, and it sets the LoadStatusView and the list footer. Video taps, scroll
 * direction, header taps and topic like events are forwarded to PlayActivity, and setTopic must
 * come before loading because the URLs read the TopicView's topic.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.VideosContent;
import com.belvilor.android.vertical_khair.ui.PlayActivity;
import com.belvilor.android.vertical_khair.ui.adapters.RelateVideoAdapter;
import com.belvilor.android.vertical_khair.ui.adapters.VideoListGridAdapter;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView.Status;
import com.belvilor.android.vertical_khair.ui.widget.ScrollOverListView;

import java.util.List;

/**
 * 分类视频列表
 * 
 */
public class TopicVideoView extends LinearLayout implements ScrollOverListView.OnPullDownListener, GridListView.OnListViewScrollLister, OnTopicLikedListener {
	private static final int LOAD_FIRST_PAGE = 0x01;
	private static final int LOAD_NEXT_PAGE = 0x02;
	/**
	 * The callback reads this field when the response arrives, so it reflects the most recent
	 * requestData call.
	 */
	private int mCurType;
	private RelateVideoAdapter mAdapter;
	private LoadStatusView mLoadStatus;
	private GridListView mListView;
	private TopicView mTopicView;
	private int mCurPos;
	/**
	 * The last parsed response; its last_post is the paging cursor.
	 */
	private VideosContent mVideosContent;
	/**
	 * Cast in every constructor, so this view only works inside a PlayActivity.
	 */
	private PlayActivity mPlayActivity;

	public TopicVideoView(Context context) {
		super(context);
		mPlayActivity = (PlayActivity) context;
		init();
	}

	public TopicVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPlayActivity = (PlayActivity) context;
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TopicVideoView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		mPlayActivity = (PlayActivity) context;
		init();
	}

	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.include_topic_videos, this);
		mTopicView = (TopicView) findViewById(R.id.v_topic_view);
		// The header's indicator shows an up arrow, and tapping the header hides this view (see
		// setListeners).
		mTopicView.mMoreTv.setVisibility(View.VISIBLE);
		mTopicView.mMoreTv.setBackgroundResource(R.drawable.ic_arrow_up);
		mLoadStatus = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (GridListView) findViewById(R.id.glv_videos);
		mAdapter = new RelateVideoAdapter(getContext(), "pplays_topic");
		mListView.setAdapter(mAdapter);
		setListeners();
	}

	/**
	 * Returns null, not an empty list, when nothing is loaded.
	 */
	public List<Video> getAllTopicVideos(){
		if(mAdapter != null && !CommonUtil.isEmpty(mAdapter.getList()))
			return mAdapter.getList();
		return null;
	}
	
	public void startLoadData(){
		requestData(LOAD_FIRST_PAGE);
	}

	private void requestData(int type){
		mCurType = type;
		if(mCurType == LOAD_FIRST_PAGE){
			showLoadState(Status.STATUS_LOADING);
			// Clearing the cursor makes both URL builders leave out start, so the first page is
			// requested.
			mVideosContent = null;
		}
		ServiceManager.getNetworkService().get(getRequestUrl(), new RequestListener() {

			@Override
			public void onComplete(int resultCode, String content) {
				// A first page clears the full-screen loading state, while later pages only end
				// the list's load-more indicator.
				if(mCurType == LOAD_FIRST_PAGE){
					showLoadState(Status.STATUS_COMPLETION);
				}else{
					mListView.loadMoreComplete();
				}
				mVideosContent = JsonUtil.fromJson(content, VideosContent.class);
				// For a null result or empty data the footer is hidden; only a first page switches
				// to the empty or network-error status, chosen by current connectivity.
				if(mVideosContent != null && !CommonUtil.isEmpty(mVideosContent.datas)){
					if(mCurType == LOAD_FIRST_PAGE){
						mAdapter.getList().clear();
					}
					mAdapter.getList().addAll(mVideosContent.datas);
					mAdapter.notifyDataSetChanged();
					mListView.setShowFooter();
				}else{
					if(mCurType == LOAD_FIRST_PAGE){
						showLoadState(NetworkUtil.isConnected(mPlayActivity) ? Status.STATUS_EMPTY : Status.STATUS_NET_ERROR);
					}
					mListView.setHideFooter();
				}
			}
		});
	}
	
	/**
	 * 获取视频请求URL
	 */
	private String getRequestUrl(){
		// A liked topic is paged by latest posts under its own cid path; otherwise the profile's
		// rankings are queried with a cid parameter.
		if(TopicDao.getInstance().liked(mTopicView.mTopic.cid)){
			return getLastTopicUrl();
		}
		return getHotTopicUrl();
	}
	
	private String getLastTopicUrl(){
		ParamBuilder builder = new ParamBuilder();
		// Each request asks for PAGE_SIZE items, and start is added only once a response exists.
		builder.append("size", ParamBuilder.PAGE_SIZE);
		if(mVideosContent != null){
			builder.append("start", mVideosContent.last_post);
		}
		return WaquAPI.parseGetUrl(builder.getParamList(), String.format("http://vendor.example/v2.1/m/and/c/%s/%s.json", PrefsUtil.getProfile(), mTopicView.mTopic.cid));
	}
	
	private String getHotTopicUrl(){
		ParamBuilder pb = new ParamBuilder();
		pb.append("cid", mTopicView.mTopic.cid);
		pb.append("size", ParamBuilder.PAGE_SIZE);
		if(mVideosContent != null){
			pb.append("start", mVideosContent.last_post);
		}
		return WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://vendor.example/v2.1/m/and/%s/rankings.json", PrefsUtil.getProfile()));
	}
	
	private void showLoadState(Status status){
		mLoadStatus.setStatus(status);
	}

	private void setListeners(){
		mTopicView.setOnTopicLikedFeedbackRecomTopics(this);
		mListView.setOnListViewScrollLister(this);
		mListView.setOnPullDownListener(this);
		mAdapter.setOnItemClickListener(new VideoListGridAdapter.OnItemVideoClickListener() {

			@Override
			public void onItemVideoClick(View view, int position) {
				// The clicked item is cast to ScanVideo, the source is marked TOPIC_VIDEO and
				// current playback stops before playVideos starts the new one.
				ScanVideo video = (ScanVideo)mAdapter.getList().get(position);
				mPlayActivity.mVideoSource = PlayActivity.VideoSource.TOPIC_VIDEO;
				mPlayActivity.mPlayer.stopPlayVideo(false);
				mPlayActivity.playVideos(video, position, mPlayActivity.getRefer());
			}
		});
		mTopicView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPlayActivity.hideTopicVideosView();
			}
		});
	}
	
	/**
	 * 获取下一个未播放的视频
	 */
	public Video getNextVideo(){
		// Scans in list order for the first video whose wid is not in PlayActivity's play records;
		// it returns null if every video was played or none are loaded.
		if(mAdapter == null || mAdapter.getCount() == 0){
			return null;
		}
		for(Video video : mAdapter.getList()){
			if(video instanceof Video && !mPlayActivity.getPlayRecords().contains(video.wid)){
				return video;
			}
		}
		return null;
	}

	public void setTopic(Topic topic){
		mTopicView.setTopic(topic);
	}

	@Override
	public void onRefresh() {
		requestData(LOAD_FIRST_PAGE);
	}

	@Override
	public void onMore() {
		requestData(LOAD_NEXT_PAGE);
	}

	@Override
	public void onScroll(boolean isToUp) {
		// Scroll direction sets whether PlayActivity's bottom bar is visible.
		mPlayActivity.setBottomVisible(isToUp);
	}

	@Override
	public void onTopicLiked(Topic topic, List<Topic> recomTopics) {
		// Skipped once the activity is finishing; otherwise the header refreshes and
		// recommendations are shown for the liked topic.
		if(mPlayActivity != null && !mPlayActivity.isFinishing()){
			mTopicView.refresh();
			mPlayActivity.showRecomTopics(recomTopics, topic);
		}
	}

	@Override
	public void onCancelLikeTopic() {
		// Unliking only refreshes the header.
		mTopicView.refresh();
	}
}
