/*
 * Coordinates two Vitamio MediaController bars over a PlayView: one for video play and one for
 * audio-only listen mode. It also drives the lock button, the side action bar, the previous and
 * next buttons, and a pause-ad overlay. mCurType picks which controller show, hide, setAlongShow
 * and setPauseButtonVisibility act on. In listen mode it also starts and stops the sonic wave
 * animation. setType swaps the controller attached to the video view and switches the play view's
 * mode. Handlers that read mCurVideo need setCurVideo to have been called first. Pausing can
 * reveal an ad whose click opens a link or offers an APK download, and each user action is
 * reported to Analytics.
 */
package com.belvilor.android.vertical_khair.player.mc;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Ad;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.ad.ApkDownloadNotice;
import com.belvilor.android.vertical_khair.dialog.MAlertDialog;
import com.belvilor.android.vertical_khair.player.PlayPreviewAd;
import com.belvilor.android.vertical_khair.ui.widget.PlayView;

import io.vov.vitamio.widget.MediaController;

public class VideoController implements MediaController.OnShownListener, MediaController.OnSeekChangeListener, MediaController.OnHiddenListener, 
	MediaController.OnPauseStartClickListener, View.OnClickListener {
	private PlayView mPlayView;
	
	private ImageButton mVideoLockTv;
	private RelativeLayout mRightBarRl;
	
	private MediaController mPlayController;
	private MediaController mListenController;
	
	private ImageView mSonicIv;
	private ImageView mVideoThumbnail;

	private ImageView mAdPauseIv;//暂停广告图像
	private TextView mAdCloseTv;//关闭广告按钮
	private RelativeLayout mAdPauseRl;//暂停广告控件
	
	private ImageButton mPlayPreIb;//播放器播放上一个
	private ImageButton mPlayNextIb;//播放器播放下一个
	private ImageButton mListenPreIb;//听播放器播放上一个
	private ImageButton mListenNextIb;//听播放器播放下一个
	
	private Video mCurVideo;
	/**
	 * Seek bar progress when a drag starts; onStopTrackingTouch compares against it to log the
	 * direction.
	 */
	private long mSeekStartPos = 0;
	
	public enum Type{
		PLAY,
		LISTEN
	}
	private Type mCurType = Type.PLAY;
	
	public VideoController(PlayView playView, View view){
		this.mPlayView = playView;
		this.mVideoLockTv = (ImageButton)view.findViewById(R.id.tv_video_lock);
		mRightBarRl = (RelativeLayout) view.findViewById(R.id.rl_fragment_actionbar);
		
		this.mPlayController = (MediaController)view.findViewById(R.id.video_controller);
		this.mListenController = (MediaController)view.findViewById(R.id.video_controller_listen);
		this.mSonicIv = (ImageView) mListenController.findViewById(R.id.iv_sonic);
		this.mVideoThumbnail = (ImageView) mListenController.findViewById(R.id.video_listen_thumbnail);
		// Thumbnail width is 16:9 against the title bar height dimension, cast to int before
		// scaling: 48 px gives 48 * 16 / 9 = 85.
		mVideoThumbnail.getLayoutParams().width = (int) mPlayView.getActivity().getResources().
				getDimension(R.dimen.mode_title_bar_height) * 16 / 9;
		
		this.mAdPauseIv = (ImageView) view.findViewById(R.id.iv_ad_pause);
		this.mAdCloseTv = (TextView) view.findViewById(R.id.tv_close_pause_ad);
		mAdPauseRl = (RelativeLayout) view.findViewById(R.id.rl_ad_pause);
		
		mPlayPreIb = (ImageButton) view.findViewById(R.id.mediacontroller_play_pre);
		mPlayNextIb = (ImageButton) view.findViewById(R.id.mediacontroller_play_next);
		
		mListenPreIb = (ImageButton) view.findViewById(R.id.mediacontroller_listen_pre);
		mListenNextIb = (ImageButton) view.findViewById(R.id.mediacontroller_listen_next);
		
		mAdPauseRl.setOnClickListener(this);
		mAdCloseTv.setOnClickListener(this);
		
		mPlayPreIb.setOnClickListener(this);
		mPlayNextIb.setOnClickListener(this);
		mListenPreIb.setOnClickListener(this);
		mListenNextIb.setOnClickListener(this);
		
		// Only the play controller reports shown, hidden and seek events; both controllers report
		// pause and start clicks.
		mPlayController.setOnShownListener(this);
		mPlayController.setOnHiddenListener(this);
		mVideoThumbnail.setOnClickListener(this);
		mPlayController.setOnSeekChangeListener(this);
		
		mPlayController.setOnPauseStartClickListener(this);
		mListenController.setOnPauseStartClickListener(this);
	}
	
	@Override
	public void onHidden() {
		mVideoLockTv.setVisibility(View.GONE);
	}

	@Override
	public void onShown() {
		// When getPlayMode() returns 1, the side bar and lock button are kept hidden even while
		// the controller shows.
		if(mPlayView.getPlayMode() == 1){
			mRightBarRl.setVisibility(View.GONE);
			mVideoLockTv.setVisibility(View.GONE);
		} else{
			mRightBarRl.setVisibility(View.VISIBLE);
			mVideoLockTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPauseStartClick() {
		// Reads the video view's state as it is when the callback runs. If it is playing, the
		// sonic animation resumes. If it is paused before completion, the animation stops and the
		// pause ad may appear. After completion, playback restarts.
		if(mPlayView.getVideoView().isPlaying()){
			start();
			Analytics.getInstance().event("pcs");
		} else{
			if(!mPlayView.isComplition()){
				stop();
				Analytics.getInstance().event("pcp");
				// The pause ad shows only if an ad exists, has an open URL or a download URL, and
				// has ad_type "pause".
				if(mPlayView.mPauseAdVertisement != null && (!StringUtil.isNull(mPlayView.mPauseAdVertisement.openUrl) 
						|| !StringUtil.isNull(mPlayView.mPauseAdVertisement.download_url))
						&& "pause".equals(mPlayView.mPauseAdVertisement.ad_type)){
					Analytics.getInstance().event("adpre", 
							"adid:" + mPlayView.mPauseAdVertisement.adid, 
							"refer:" + mPlayView.getPlayer().getRefer(),
							"type:" + PlayPreviewAd.AdType.PAUSE_IMAGE.toString());
					mAdPauseRl.setVisibility(View.VISIBLE);
					ImageUtil.loadImage(mPlayView.mPauseAdVertisement.image, mAdPauseIv);
				}
			}else{
				// The "dd" flag reports whether FileHelper.downloadVideo returns true for this
				// wid, as 1 or 0.
				Analytics.getInstance().event("rsp",
						"wid:" + mCurVideo.wid,
						"refer:" + mPlayView.getPlayer().getRefer(),
						"dd:" + (FileHelper.downloadVideo(mCurVideo.wid) ? "1" : "0"),
						"ctag:" + mCurVideo.ctag,
						"seq:" + mCurVideo.sequenceId);
				mPlayView.startPlay(false);
				mVideoLockTv.setVisibility(View.GONE);
				mRightBarRl.setVisibility(View.GONE);
			}
		}	
	}

	public void stop(){
		if(mCurType == Type.LISTEN){
			((AnimationDrawable) mSonicIv.getBackground()).stop();
		}
	}
	
	public void start(){
		if(mCurType == Type.LISTEN){
			((AnimationDrawable) mSonicIv.getBackground()).start();
		}
	}
	
	public void setCurVideo(Video video){
		this.mCurVideo = video;
		ImageUtil.loadVideoImg(video, mVideoThumbnail);
		// The title goes through Html.fromHtml, so markup or entities in it are rendered to plain
		// text for the controller.
		mPlayController.setFileName(Html.fromHtml(mCurVideo.title).toString());
		start();
		if(mCurType == Type.LISTEN){
			mListenController.setAlongShow(true);
		}
	}
	
	public void setType(Type type){
		this.mCurType = type;
		// mCurType is already updated here, so hide() and the show() below act on the controller
		// for the new type.
		hide();
		if(mCurType == Type.PLAY){
			mListenController.setAlongShow(false);
			stop();
			// Attaching the play controller to the video view routes its control events there
			// instead of to the listen bar.
			mPlayView.getVideoView().setMediaController(mPlayController);
			mPlayView.switchPlayMode(1, true);
		} else{
			mPlayView.switchPlayMode(1, false);
			mListenController.setAlongShow(true);
			start();
			mPlayView.getVideoView().setMediaController(mListenController);
		}
		show();
		// Logged only once a video is set; mode is 1 for listen and 0 for play, and pos is the
		// current playback position.
		if(mCurVideo != null){
			Analytics.getInstance().event("spm",
				"ctag:" + mCurVideo.ctag,
				"mode:" + (type == Type.LISTEN ? "1": "0"),
				"pos:" + mPlayView.getVideoView().getCurrentPosition(),
				"wid:" + mCurVideo.wid);
		}
	}
	
	public void show(){
		if(mCurType == Type.PLAY){
			mPlayController.show();
		} else{
			mListenController.show();
		}
	}
	
	public void hide(){
		if(mCurType == Type.PLAY){
			mPlayController.hide();
		} else{
			mListenController.hide();
		}
	}
	
	public void setAlongShow(boolean always){
		// Any call also hides the pause-ad overlay before passing the flag to the active
		// controller.
		mAdPauseRl.setVisibility(View.GONE);
		if(mCurType == Type.PLAY){
			mPlayController.setAlongShow(always);
		} else{
			mListenController.setAlongShow(always);
		}
	}
	
	public void setPauseButtonVisibility(int visibility){
		if(mCurType == Type.PLAY){
			mPlayController.getPauseButton().setVisibility(visibility);
		} else{
			mListenController.getPauseButton().setVisibility(visibility);
		}
	}
	
	public void setNextPreIbVisibility(int visibility){
		// Applies to both controllers' buttons whatever the current type, so a later setType keeps
		// the same visibility.
		mPlayPreIb.setVisibility(visibility);
		mPlayNextIb.setVisibility(visibility);
		mListenPreIb.setVisibility(visibility);
		mListenNextIb.setVisibility(visibility);
	}
	
	public void setProgress(int progress){
		// Only the play controller's seek bar is updated, even in listen mode.
		mPlayController.getSeekBar().setProgress(progress);
	}
	
	public void hideOtherView(){
		mRightBarRl.setVisibility(View.GONE);
		mVideoLockTv.setVisibility(View.GONE);
	}
	
	public Type getType(){
		return mCurType;
	}
	
	@Override
	public void onClick(View v) {
		if(v == mVideoThumbnail){
			mPlayView.getActivity().prefromListen();
		}  else if(v == mPlayPreIb || v == mListenPreIb){
			analyticsClickPlay("ppc");
			mPlayView.playPrevious();
		} else if(v == mPlayNextIb || v == mListenNextIb){
			analyticsClickPlay("pnc");
			mPlayView.playNext();
		} else if(v == mAdPauseRl){
			// Without a network connection the tap shows a toast and returns, leaving the overlay
			// visible.
			if(!NetworkUtil.isConnected(WaquApplication.getInstance())){
				CommonUtil.showToast(WaquApplication.getInstance(), R.string.net_error, 0);
				return;
			}
			// An open URL takes precedence over a download. Failures from startActivity, for
			// example when no app handles the URI, are logged and swallowed.
			if(!StringUtil.isNull(mPlayView.mPauseAdVertisement.openUrl)){
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mPlayView.mPauseAdVertisement.openUrl));
					mPlayView.getContext().startActivity(intent);
				}catch (Exception e) {
					LogUtil.e(e);
				}
			} else{
				// Copies the ad's download fields into an Ad so the confirm callback can start the
				// APK download from it.
				final Ad ad = new Ad();
				ad.adid = mPlayView.mPauseAdVertisement.adid;
				ad.apkUrl = mPlayView.mPauseAdVertisement.download_url;
				ad.appName = mPlayView.mPauseAdVertisement.download_appname;
				ad.app = mPlayView.mPauseAdVertisement.download_pkgname;
				Analytics.getInstance().event("adcli",
						"type:" + PlayPreviewAd.AdType.PAUSE_IMAGE.toString(),
						"refer:" + mPlayView.getPlayer().getRefer(),
						"adid:" + mPlayView.mPauseAdVertisement.adid,
						"pos:" + "0");
				MAlertDialog.showCustomAlert(mPlayView.getContext(), mPlayView.mPauseAdVertisement.download_appname, 
						mPlayView.mPauseAdVertisement.download_desc, R.string.action_download_now, 
						mPlayView.mPauseAdVertisement.confirm_bg, mPlayView.mPauseAdVertisement.confirm_icon,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						mAdPauseRl.setVisibility(View.GONE);
						// callOnClick exists only from API 15, so older devices fall back to
						// performClick; either one fires the play controller's pause button
						// listener.
						if(Build.VERSION.SDK_INT < 15) {
							mPlayController.getPauseButton().performClick();
						}else {
							mPlayController.getPauseButton().callOnClick();
						}
						// seq is stamped at confirm time, just before the download notice starts.
						ad.seq = System.currentTimeMillis();
						new ApkDownloadNotice(mPlayView.getContext(), ad).downloadApkAndNotice();
						Analytics.getInstance().event("adcli_con",
								"refer:" + mPlayView.getPlayer().getRefer(),
								"adid:" + mPlayView.mPauseAdVertisement.adid,
								"pos:" + "0",
								"type:" + PlayPreviewAd.AdType.PAUSE_IMAGE.toString(),
								"pkg:" + mPlayView.mPauseAdVertisement.download_pkgname);
					}
				});
			}
		} else if(v == mAdCloseTv){
			// Closing the ad hides the overlay and clicks the pause button the same way the
			// download confirm does.
			mAdPauseRl.setVisibility(View.GONE);
			if(Build.VERSION.SDK_INT < 15) {
				mPlayController.getPauseButton().performClick();
			}else {
				mPlayController.getPauseButton().callOnClick();
			}
		}
	}

	/**
	 * Reads mCurVideo, so it needs setCurVideo to have run.
	 */
	private void analyticsClickPlay(String action){
		Analytics.getInstance().event(action,
			"refer:" + mPlayView.getPlayer().getRefer(),
			"ctag:" + mCurVideo.ctag, 
			"seq:" + mCurVideo.sequenceId,
			"wid:" + mCurVideo.wid);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Direction is "-1" when progress did not increase (including no change) and "1"
		// otherwise. pos is duration / 1000 * progress: a 200000 ms video at progress 500 gives
		// 200 * 500 = 100000.
		long toPos = seekBar.getProgress();
		Analytics.getInstance().event("pseek", 
			"wid:" + mCurVideo.wid, 
			"seq:" + mCurVideo.sequenceId, 
			"ctag:" + mCurVideo.ctag, 
			"to:" + (((toPos - mSeekStartPos) <= 0) ? "-1" : "1"), 
			"pos:" + (
				mPlayView.getVideoView().getDuration() / 1000 * toPos));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mSeekStartPos = seekBar.getProgress();
	}
}
