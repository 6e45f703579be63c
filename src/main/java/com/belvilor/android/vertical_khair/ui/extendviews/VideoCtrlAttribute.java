/*
 * Overlay controls for an inline video preview: a spinning loading icon with a percentage, a
 * countdown, a play area with replay and play buttons, and text and image views for the video's
 * details. previewBegin, previewPrepared, previewCompletion and previewStop each set the
 * visibility of the overlay parts for one phase of playback. updateLoadingProgress may be called
 * from any thread and posts the text change to the UI thread. The isPlayAd flag, set through
 * setPlayAd, switches the countdown, end and play-button texts between ad and normal wording, so
 * set it before calling those setters.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_khair.R;

public class VideoCtrlAttribute extends LinearLayout {
	
	public ImageView mVideoImage;
	
	public ImageView mLoadingBar;
	
	public ViewGroup mPlayArea;
	
	private TextView mLoadrate;
	
	public TextView mVideoTimeCount;
	
	public ImageView mAdCloseIv;
	
	public TextView mVideoReplay;
	
	public TextView mVideoPlay;
	
	public TextView mVideoClickPlay;
	
	public TextView mVideoDesc;
	
	public TextView mPubTimeTv;
	
	public TextView mPlayCount;
	
	public TextView mDurationTv;
	
	public ImageView mSourceTypeIv;
	
	/**
	 * Loaded once in init with a linear interpolator so the icon spins at a constant speed.
	 * previewBegin attaches it, and the other phase methods detach it.
	 */
	private Animation mLoadingAnim;

	/**
	 * False by default; selects ad strings over normal strings.
	 */
	private boolean isPlayAd;
	
	/**
	 * The purple color resolved once as an int and written into the font tags of the HTML texts.
	 */
	private int mCurrentColor;

	public VideoCtrlAttribute(Context context) {
		super(context);
		init();
	}
	
	public VideoCtrlAttribute(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.include_video_ctrl_attr, this);
		mCurrentColor = getResources().getColor(R.color.purple);
		mVideoImage = (ImageView) findViewById(R.id.img_video);
		mVideoTimeCount = (TextView) findViewById(R.id.tv_time_count);
		mLoadingBar = (ImageView) findViewById(R.id.iv_loading);
		mLoadrate = (TextView) findViewById(R.id.load_rate);
		mLoadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_animation);
		mLoadingAnim.setInterpolator(new LinearInterpolator());
		mPlayArea = (ViewGroup) findViewById(R.id.v_play_area);
		mVideoReplay = (TextView) findViewById(R.id.tv_replay_preview);
		mAdCloseIv = (ImageView) findViewById(R.id.iv_close_ad_preview);
		mVideoPlay = (TextView) findViewById(R.id.tv_play_video);
		mVideoClickPlay = (TextView) findViewById(R.id.tv_click_play_preview);
		mVideoDesc = (TextView) findViewById(R.id.tv_video_desc);
		mPlayCount = (TextView) findViewById(R.id.tv_play_count);
		mPubTimeTv = (TextView) findViewById(R.id.tv_pub_time);
		mDurationTv = (TextView) findViewById(R.id.tv_duration);
		mSourceTypeIv= (ImageView) findViewById(R.id.iv_tag);
	}

	/**
	 * The preview is playing: the loading parts and the play area are hidden and the countdown is
	 * shown.
	 */
	public void previewPrepared() {
		mLoadingBar.setVisibility(View.GONE);
		mLoadingBar.setAnimation(null);
		mLoadrate.setVisibility(View.GONE);
		mPlayArea.setVisibility(View.GONE);
		mVideoTimeCount.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The preview has ended: the play area is shown again and the countdown and loading parts are
	 * hidden.
	 */
	public void previewCompletion() {
		mPlayArea.setVisibility(View.VISIBLE);
		mVideoTimeCount.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
		mLoadingBar.setAnimation(null);
		mLoadrate.setVisibility(View.GONE);
	}
	
	public void previewStop() {
		mLoadingBar.setVisibility(View.GONE);
		mLoadingBar.setAnimation(null);
		mLoadrate.setVisibility(View.GONE);
		// The percentage is reset so the next load does not start from a stale value.
		mLoadrate.setText("0%");
		mVideoTimeCount.setVisibility(View.GONE);
		mPlayArea.setVisibility(View.GONE);
		mVideoClickPlay.setVisibility(View.GONE);
	}
	
	/**
	 * Loading has started: the spinner runs from 0%, and the countdown, play area and
	 * click-to-play button are hidden.
	 */
	public void previewBegin() {
		mLoadingBar.setVisibility(View.VISIBLE);
		mLoadingBar.setAnimation(mLoadingAnim);
		mLoadrate.setText("0%");
		mLoadrate.setVisibility(View.VISIBLE);
		mVideoTimeCount.setVisibility(View.GONE);
		mPlayArea.setVisibility(View.GONE);
		mVideoClickPlay.setVisibility(View.GONE);
	}
	
	/**
	 * Posting through runOnUiThread lets a background loader report progress; the context must be
	 * an Activity. For example, progress 42 shows "42%".
	 */
	public void updateLoadingProgress(final int progress) {
		((Activity)getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLoadrate.setText(progress + "%");
			}
		});
	}

	public void setPreviewTimeCount(String count) {
	    // The count is wrapped in a colored font tag, put into the format string, and parsed by
	    // Html.fromHtml. For example, "15" becomes "<font color='...'>15</font>" inside the ad or
	    // normal text.
	    String content = getContext().getString(isPlayAd?R.string.video_ad_time_count:R.string.video_time_count, "<font color='"+mCurrentColor+"'>" + count + "</font>");
		mVideoTimeCount.setText(Html.fromHtml(content));
	}

	public void setPreviewCompletion() {
		if (isPlayAd) {
			mVideoReplay.setText(R.string.video_ad_end_time_count);
		} else {
			mVideoReplay.setText(R.string.video_end_time_count);
		}
	}
	
	public void setPlayBtnText(String text){
		if (isPlayAd) {
			// In ad mode, text is ignored and a fixed install label is shown.
			mVideoPlay.setText("立即安装");
		}else{
			String content = getContext().getString(R.string.video_play_video, "<font color='"+mCurrentColor+"'>" + text + "</font>");
			mVideoPlay.setText(Html.fromHtml(content));
		}
	}
	
	public void setClickPlayBtn(){
		mVideoClickPlay.setVisibility(View.VISIBLE);
	}

	public void setPlayAd(boolean isPlayAd) {
		this.isPlayAd = isPlayAd;
	}
}
