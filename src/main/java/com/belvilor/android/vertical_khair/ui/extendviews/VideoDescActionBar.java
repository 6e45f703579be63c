/*
 * An action bar under a playing video with four buttons: keep (save), share, feedback, and a
 * toggle between listening and watching. It must be inflated in a PlayActivity, because its
 * handlers use that activity's player and refer value. setVideoDesc sets the layout direction and
 * icons, sets the texts, and attaches the click listeners, so the buttons do nothing until it is
 * called. setCurVideo stores the video, and resetCurVideo redraws the keep and listen buttons for
 * it. Most handlers read mCurVideo without a null check, so a video must be set before the buttons
 * are tapped. An optional OnChangeListener is told after each keep tap.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.Keeper;
import com.belvilor.android.vertical_khair.player.mc.VideoController;
import com.belvilor.android.vertical_khair.share.Sharer;
import com.belvilor.android.vertical_khair.ui.FeedbackCenterActivity;
import com.belvilor.android.vertical_khair.ui.PlayActivity;

public class VideoDescActionBar extends LinearLayout implements View.OnClickListener {

	private TextView mKeepIv;

	private TextView mShareIv;

	private TextView mListenTv;

	private TextView mFeedbackIv;

	private Video mCurVideo;

	private PlayActivity mActivity;

	/**
	 * When true, the bar is horizontal and the button labels are written. When false, the bar is
	 * vertical and this class writes no labels.
	 */
	private boolean isVideoDesc;

	private LinearLayout mContainerLl;

	public VideoDescActionBar(Context context) {
		super(context);
		init(context);
	}

	public VideoDescActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Any other context throws ClassCastException here.
		mActivity = (PlayActivity)context;
		LayoutInflater.from(context).inflate(R.layout.include_video_desc_actionbar, this);
		mKeepIv = (TextView) findViewById(R.id.iv_keep);
		mShareIv = (TextView) findViewById(R.id.iv_share);
		mListenTv = (TextView) findViewById(R.id.tv_listen_video);
		mFeedbackIv = (TextView) findViewById(R.id.iv_feedback);
		mContainerLl = (LinearLayout) findViewById(R.id.ll_video_desc);
	}

	public void setVideoDesc(boolean isVideoDesc) {
		this.isVideoDesc = isVideoDesc;
		mContainerLl.setOrientation(isVideoDesc?LinearLayout.HORIZONTAL:LinearLayout.VERTICAL);
		mShareIv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_share_black, 0, 0);
		mFeedbackIv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.feedback_home, 0, 0);
		// Both helpers do nothing while mCurVideo is null, so if no video is set yet, those two
		// buttons stay as inflated until resetCurVideo runs.
		setKeepView();
		setListenView();
		if (isVideoDesc) {
			mShareIv.setText("分享");
			mFeedbackIv.setText("反馈");
		}
		mKeepIv.setOnClickListener(this);
		mShareIv.setOnClickListener(this);
		mFeedbackIv.setOnClickListener(this);
		mListenTv.setOnClickListener(this);
	}

	public void setCurVideo(Video video) {
		this.mCurVideo = video;
	}

	/**
	 * Re-storing the same video changes nothing; the refresh comes from the two helper calls.
	 */
	public void resetCurVideo() {
		setCurVideo(mCurVideo);
		setKeepView();
		setListenView();
	}

	public void prefromListenClick() {
		// callOnClick exists only from API 15, so older devices use performClick.
		if (Build.VERSION.SDK_INT < 15) {
			mListenTv.performClick();
		} else {
			mListenTv.callOnClick();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mShareIv) {
			Sharer.share(mActivity, mCurVideo, mActivity.getRefer(), "");
		} else if (v == mFeedbackIv) {
			FeedbackCenterActivity.invoke(mActivity);
			// The analytics event records the video's wid and the activity's refer value.
			Analytics.getInstance().event("fec", "wid:" + mCurVideo.wid, "refer:" + mActivity.getRefer());
		} else if (v == mKeepIv) {
			// A video is kept only if no KeepVideo row has its wid; otherwise a toast says it is
			// already saved.
			if (KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", mCurVideo.wid) == null) {
				Keeper.keep(mActivity, null, mCurVideo, mActivity.getRefer(), true);
			} else {
				CommonUtil.showToast(getContext(), "已保存", Toast.LENGTH_SHORT);
			}
			// The keep label is not rewritten here. The listener, if set, is notified after every
			// keep tap, even when the video was already saved.
			setCurVideo(mCurVideo);
			if (mOnChangeListener != null) {
				mOnChangeListener.onChange();
			}
		}else if(v== mListenTv){
			// The player is switched to whichever type it is not in now, then the button is
			// redrawn.
			if(mActivity.mPlayer.getPlayType() == VideoController.Type.LISTEN){
				mActivity.mPlayer.getPlayView().switchPlayType(VideoController.Type.PLAY);
			}else{
				mActivity.mPlayer.getPlayView().switchPlayType(VideoController.Type.LISTEN);
			}
			setListenView();
		}
	}

	private void setKeepView() {
		if (mCurVideo != null) {
			mKeepIv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_keep_black, 0, 0);
			// The keep icon is set in both modes, but the saved or unsaved label only in desc
			// mode.
			if(isVideoDesc)
				mKeepIv.setText(KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", mCurVideo.wid) == null ? "保存" : "已保存");
		}
	}

	private void setListenView() {
		if (mCurVideo != null) {
			// The button offers the opposite of the current mode: a watch icon while listening and
			// a listen icon while playing.
			if(mActivity.mPlayer.getPlayType() == VideoController.Type.LISTEN){
				if(isVideoDesc)
					mListenTv.setText("看视频");
				mListenTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_watch_video, 0, 0);
			}else{
				if(isVideoDesc)
					mListenTv.setText("听视频");
				mListenTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_listen_video, 0, 0);
			}
		}
	}
	
	/**
	 * Optional; when it is null, keep taps notify no one.
	 */
	private OnChangeListener mOnChangeListener;
	
	public void setOnChangeListener(OnChangeListener ls){
		this.mOnChangeListener = ls;
	}
	
	public interface OnChangeListener{
		void onChange();
	}
}
