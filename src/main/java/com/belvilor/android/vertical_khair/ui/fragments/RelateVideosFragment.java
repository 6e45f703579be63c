/*
 * Shows the videos related to the clip currently playing in PlayActivity, with a topic header
 * above them, and supplies the next video when the player asks for one. onCreateView builds the
 * views once and starts the request; the response fills RelateVideoAdapter2 and then decides
 * whether the topic header is filled. getPlayNexter reads the host's mVideoSource to choose
 * between the topic queue, the playlist queue and the first related video not yet in the host's
 * play records. Touches on the list are forwarded to the host to animate its bottom bar.
 */
package com.belvilor.android.vertical_khair.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.RelatePlaylistContent;
import com.belvilor.android.vertical_khair.content.VideosContent;
import com.belvilor.android.vertical_khair.player.AbstractRelatePlayFragment;
import com.belvilor.android.vertical_khair.ui.PlayActivity;
import com.belvilor.android.vertical_khair.ui.adapters.RelateVideoAdapter2;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_khair.ui.extendviews.OnTopicLikedListener;
import com.belvilor.android.vertical_khair.ui.extendviews.RelatePlaylistHeaderView;
import com.belvilor.android.vertical_khair.ui.extendviews.VideoDescTop;

import java.util.List;

public class RelateVideosFragment  extends AbstractRelatePlayFragment implements LoadStatusView.OnLoadErrorListener, View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Set in onAttach; every request URL and playback call reads the current video from this host.
	 */
	private PlayActivity mContext;

	private View mRootView;
	
	private ListView mListView;

	private LoadStatusView mLoadView;
	
	public RelatePlaylistHeaderView mPlaylistHeader;
	
	public VideoDescTop mTopicHeader;

	public RelateVideoAdapter2 mAdapter;
	
	public static RelateVideosFragment getInstance(){
		RelateVideosFragment detailFragment = new RelateVideosFragment();
		return detailFragment;
	}
	
	@Override
	public void onFragmentResume() {
		Analytics.getInstance().onPageStart("pplays");
	}
	
	@Override
	public void onFragmentPause() {
		Analytics.getInstance().onPageEnd("pplays");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast assumes the host is a PlayActivity; any other host throws ClassCastException.
		mContext = (PlayActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The root view is kept across view recreations, so inflation, listener setup and the
		// first request run only once per fragment instance.
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.layer_relate_videos, null);
			mLoadView = (LoadStatusView)mRootView.findViewById(R.id.lsv_context);
			mListView = (ListView) mRootView.findViewById(R.id.sov_list);
			mPlaylistHeader = new RelatePlaylistHeaderView(mContext);
			mAdapter = new RelateVideoAdapter2(mContext, "pplays");
			mTopicHeader = new VideoDescTop(mContext);
			// The header shifts list positions by one, which onItemClick subtracts before indexing
			// the adapter.
			mListView.addHeaderView(mTopicHeader);
			mListView.setAdapter(mAdapter);
			setListeners();
			requestData();
		}
		// The cached root view may still be attached to a previous container
		ViewGroup parentView = (ViewGroup) mRootView.getParent();
		if(parentView != null){
			parentView.removeView(mRootView);
		}
		return mRootView;
	}

	private void setListeners() {
		mListView.setOnTouchListener(this);
		mListView.setOnItemClickListener(this);
		mPlaylistHeader.setOnPlaylistItemClickListener(new MPlaylistClickListener());
		mLoadView.setLoadErrorListener(this);
		mTopicHeader.mTopicView.setOnClickListener(this);
		// Liking a topic asks the host to show recommended topics and redraws the topic view; the
		// finishing check keeps a late callback from touching a closing activity.
		mTopicHeader.mTopicView.setOnTopicLikedFeedbackRecomTopics(new OnTopicLikedListener() {
			@Override
			public void onTopicLiked(Topic t, List<Topic> list) {
				if (mContext == null || mContext.isFinishing()) {
					return;
				}
				mContext.showRecomTopics(list, t);
				mTopicHeader.mTopicView.refresh();
			}

			@Override
			public void onCancelLikeTopic() {
				mTopicHeader.mTopicView.refresh();
			}
		});
	}

	private void requestData(){
		showLoadStatus(LoadStatusView.Status.STATUS_LOADING);
		ServiceManager.getNetworkService().get(getRequestUrl(), new RequestListener() {
			@Override
			public void onComplete(int statusCode, String response) {
				// Success needs HTTP 200 and a non-empty body; if parsing then yields no videos
				// the empty state is shown and the adapter keeps its previous items.
				if(statusCode == 200 && !TextUtils.isEmpty(response)){
					showLoadStatus(LoadStatusView.Status.STATUS_COMPLETION);
					VideosContent videosContent = JsonUtil.fromJson(response, VideosContent.class);
					if(videosContent == null || CommonUtil.isEmpty(videosContent.datas)){
						showLoadStatus(LoadStatusView.Status.STATUS_EMPTY);
					}else{
						// Replaces rather than appends, so a retry from onError does not duplicate
						// rows.
						mAdapter.getList().clear();
						mAdapter.getList().addAll(videosContent.datas);
						mAdapter.notifyDataSetChanged();
					}
					setTopicHeaderView();
				}else{
					// On failure the status is empty when the device is online and a network error
					// when offline, and the adapter is cleared.
					showLoadStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
					mAdapter.clean();
				}
			}
		});
	}
	
	private String getRequestUrl(){
		ParamBuilder pb = new ParamBuilder();		
		// The query carries the current video's wid and the standard page size; the profile from
		// preferences is formatted into the path.
		pb.append("wid", mContext.getCurVideo().wid);
		pb.append("size", ParamBuilder.PAGE_SIZE);
		return WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://videoapp.example/v2/m/and/%s/vrv.json", PrefsUtil.getProfile()));
	}
	
    private void requestPlaylistData() {
    	mPlaylistHeader.showLoadStatus(LoadStatusView.Status.STATUS_LOADING);
    	ServiceManager.getNetworkService().get(getPlaylistUrl(),
            new RequestListener() {

                @Override
                public void onComplete(int statusCode, String response) {
                    mPlaylistHeader.showLoadStatus(LoadStatusView.Status.STATUS_COMPLETION);
                    RelatePlaylistContent content = JsonUtil.fromJson(response, RelatePlaylistContent.class);
                    // Only a non-empty parsed result replaces the host's mRelatePlaylistContent
                    // and the header's playlist; the topic header check runs either way.
                    if (content != null && !CommonUtil.isEmpty(content.datas)) {
                    	mContext.mRelatePlaylistContent = content;
                    	mPlaylistHeader.setPlaylist(content.datas);
                    }
                    setTopicHeaderView();
                }
            }
        );
    }
    
    /**
     * The header is filled only for a topic that exists, is not a headline and is not already
     * liked per TopicDao; otherwise it keeps whatever it showed before.
     */
    public void setTopicHeaderView() {
    	Topic topic = mContext.getCurVideo().getTopic();
    	if (topic != null && !topic.headline && 
    			!TopicDao.getInstance().liked(topic.cid)) {
			mTopicHeader.setTopic(mContext.getCurVideo().getTopic());
    	}
	}

	private String getPlaylistUrl() {
        ParamBuilder pb = new ParamBuilder();
        pb.append("playlist", mContext.getCurVideo().playlist);
        return WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://videoapp.example/v2_1/m/and/v/%s/relatedplaylist.json", PrefsUtil.getProfile()));
    }

	public void showLoadStatus(LoadStatusView.Status status) {
		mLoadView.setStatus(status);
	}
	
	@Override
	public void onError() {
		// Retry from the load status view repeats the related-video request.
		requestData();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mContext.animaBottomBar(event);
		// Returning false leaves the event to the ListView, so scrolling and item clicks still
		// work.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == mTopicHeader.mTopicView) {
			mContext.showTopicVideosViewFromCache(mTopicHeader.mTopicView.mTopic);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		try {
			if (mAdapter == null || mAdapter.getCount() == 0) {
				return;
			}
			// Positions include header views, so with the one topic header a tap on position 3
			// reads adapter item 2.
			int pos = position - mListView.getHeaderViewsCount();
			Video video = mAdapter.getList().get(pos);
			// The source is set before playback so a later getPlayNexter picks the next video from
			// this list; the current video is stopped before playVideos starts the chosen one.
			mContext.mVideoSource = PlayActivity.VideoSource.RELATE_VIDEO;
			mContext.mPlayer.stopPlayVideo(false);
			mContext.playVideos(video,pos,mContext.getRefer(),mContext.getCurVideo().wid);
		} catch (Exception e) {
			// Any exception, such as an index outside the list, is logged and the tap ignored.
			LogUtil.e(e);
		}
	}
	
	class MPlaylistClickListener implements RelatePlaylistHeaderView.OnRelatePlaylistItemClickListener {

        @Override
        public void onItemClick(Playlist playlist) {
            mContext.updatePlaylist(playlist, true, false);
        }

        @Override
        public void onMoreClick() {
            mContext.updateRelatePlaylistView();
        }
    }

	@Override
	public int getAbleTab() {
		return 0;
	}

	@Override
	public void playNextTab(int tag) {
		
	}

	@Override
	public Video getPlayNexter() {
		Video video = null;
		if (mContext != null) {
			// TOPIC_VIDEO defers to the host's topic queue, both related sources share getVideo,
			// and any other source or a missing host gives null.
			switch (mContext.mVideoSource) {
				case TOPIC_VIDEO:
					video = mContext.getTopicNextVideo();
					break;
				case RELATE_PLAYLIST:
				case RELATE_VIDEO:
					video = getVideo();
					break;
			}
		}
		return video;
	}

	private Video getVideo() {
		// A current video without a playlist takes the next unplayed related video; otherwise the
		// host's playlist queue supplies it.
		return StringUtil.isNull(mContext.getCurVideo().playlist) ? getNextRelateVideo() : mContext.getPlaylistNextVideo();
	}

	// First related video that has not been played yet
	private Video getNextRelateVideo() {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return null;
		}
		for (Object obj : mAdapter.getList()) {
			// Entries are checked by wid against the host's play records, so played videos are
			// skipped; null means every related video has been played.
			if (obj instanceof Video && !mContext.getPlayRecords().contains(((Video)obj).wid)) {
				return (Video)obj;
			}
		}
		return null;
	}
}
