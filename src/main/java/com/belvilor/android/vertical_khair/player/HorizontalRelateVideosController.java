/*
 * Controls the landscape related-videos strip on the play screen. The constructor looks up the
 * topic view, the linear list and its horizontal scroll view, sets item spacing and registers
 * itself as the list's click listener. show and hide toggle the lock label and action bar. A click
 * stops the current video and plays the chosen related one through the hosting PlayActivity.
 */
package com.belvilor.android.vertical_khair.player;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.PlayActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.HorizontalPlayTopicView;
import com.belvilor.android.vertical_khair.ui.extendviews.LinearListView;

/**
 * 横屏相关视频控制
 * 
 */
public class HorizontalRelateVideosController implements LinearListView.OnItemClickListener {

	private Activity mActivity;
	private View mContainerView;
	private Video mCurVideo;
	private HorizontalRelateVideosAdapter mAdapter;
	private HorizontalPlayTopicView mTopicView;
	private LinearListView mRelationVideosLv;
	private HorizontalScrollView mRelationHSV;
	

	public HorizontalRelateVideosController(Activity activity, View containerView) {
		this.mActivity = activity;
		this.mContainerView = containerView;
		
		mTopicView = (HorizontalPlayTopicView) containerView.findViewById(R.id.play_topic_view);
		
		mRelationVideosLv = (LinearListView) containerView.findViewById(R.id.ll_relation_videos);
		
		mRelationHSV = (HorizontalScrollView)containerView.findViewById(R.id.hsv_relation_videos);
		
		// Spacing between items is the global_padding dimension in pixels, truncated to a whole
		// number by the int cast.
		int padding = (int)activity.getResources().getDimension(R.dimen.global_padding);
		mRelationVideosLv.setSpacing(padding);

		mRelationVideosLv.setOnItemClickListener(this);
	}

	public void show(Video video) {
		// Both show and hide keep the lock label hidden; they differ only in action bar
		// visibility.
		mContainerView.findViewById(R.id.tv_video_lock).setVisibility(View.GONE);
		mContainerView.findViewById(R.id.rl_fragment_actionbar).setVisibility(View.VISIBLE);
	}

	public void hide() {
		mContainerView.findViewById(R.id.tv_video_lock).setVisibility(View.GONE);
		mContainerView.findViewById(R.id.rl_fragment_actionbar).setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(View parentView, View view, int pos) {
		// mActivity must be a PlayActivity; any exception, including a failed cast, is logged and
		// the click is dropped.
		try {
			((PlayActivity) mActivity).mPlayer.stopPlayVideo(false);
			// Playback has already stopped, so with no adapter or an empty one the click only
			// stops the video.
			if (mAdapter != null && mAdapter.getCount() != 0) {
				((PlayActivity) mActivity).playVideos(mAdapter.getList().get(pos), pos,((PlayActivity) mActivity).getRefer());
				this.hide();
				// Ends analytics tracking of the pplayb page once the strip is hidden.
				Analytics.getInstance().onPageEnd("pplayb");
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
