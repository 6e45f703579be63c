/*
 * Shows a pre-roll advertisement over the activity's content view before the main video starts,
 * either as a video played by a MediaPlayer on a SurfaceView or as an image, and reports start,
 * stop and click events to Analytics. startAd picks the mode. The video path waits for
 * surfaceCreated to build the MediaPlayer, then needs both onPrepared and a non-zero
 * onVideoSizeChanged before playback starts. A Handler counts down one second per message and, for
 * images only, ends the ad at zero. Every ending goes through stopAd, which logs, releases the
 * player, removes the overlay and calls the PlayView's insertPlay; mAdType being null means no ad
 * is running.
 */
package com.belvilor.android.vertical_khair.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.ad.ForceGeneralApkTask;
import com.belvilor.android.vertical_khair.ad.SystemUtil;
import com.belvilor.android.vertical_khair.content.model.Advertisement;
import com.belvilor.android.vertical_khair.dialog.MAlertDialog;
import com.belvilor.android.vertical_khair.forcerecomm.ForceRecommChecker;
import com.belvilor.android.vertical_khair.service.AdDownLoadService;
import com.belvilor.android.vertical_khair.ui.widget.PlayView;

public class PlayPreviewAd implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, 
	MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener {

	private Video mVideo;
	private Advertisement mAdvertisement;
	/**
	 * Set by onPrepared; playback starts only once this and mIsVideoSizeKnown are both true,
	 * whichever callback arrives second.
	 */
	private boolean mIsVideoReadyToBePlayed;
	private boolean mIsVideoSizeKnown;
	
	private int mVideoWidth;
	private int mVideoHeight;

	/**
	 * Ad length in whole seconds, used as the countdown start and as the cap for reported display
	 * time.
	 */
	private int mDuration;
	
	private SurfaceHolder holder;
	private SurfaceView mPreview;
	
	private MediaPlayer mMediaPlayer;
	
	private PlayView mPlay;
	
	private ViewGroup mContentView;
	private RelativeLayout mAdController;
	private ImageView mLoadingPb;
	private TextView mSkipTimeTv;
	private ImageView mAdPicIv;
	private AdType mAdType;
	
	/**
	 * True only when the ad ran to its end (video completion or image countdown reaching zero);
	 * reported as r:1 by stop.
	 */
	private boolean isCompletion;
	/**
	 * Wall-clock milliseconds when the ad actually began showing, 0 while idle.
	 */
	private long mPlayADStartTime;
	
	private String mSkipTitle;
	
	private AppInstallReceiver mAppInstallReceiver;

	/**
	 * The overlay is added to the content view here, so it is on screen from construction, before
	 * startAd is called.
	 */
	public PlayPreviewAd(PlayView play, Video video, Advertisement advertisement){
		
		mPlay = play;
		mVideo = video;
		mAdvertisement = advertisement;
		
		isCompletion = false;
		
		// Overlay is full screen width and width times aspect ratio tall, e.g. 1080 × 0.5625 =
		// 607.5, truncated to 607.
		mVideoWidth = ScreenUtil.getScreenWidth(mPlay.getActivity());
		mVideoHeight = (int) (ScreenUtil.getScreenWidth(mPlay.getActivity()) * mPlay.getAspectRatio());
		
		//广告控制等
		mContentView = (ViewGroup) mPlay.getActivity().getWindow().findViewById(android.R.id.content);
		mAdController = (RelativeLayout)LayoutInflater.from(mPlay.getActivity()).inflate(R.layout.include_ad_preview, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mVideoWidth, mVideoHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mContentView.addView(mAdController, params);

		//广告视频
		mPreview = (SurfaceView) mAdController.findViewById(R.id.surface_ad);
		//预加载等待菊花
		mLoadingPb = (ImageView) mAdController.findViewById(R.id.iv_ad_preview_loading);
		//跳过时间相关
		mSkipTimeTv = (TextView) mAdController.findViewById(R.id.tv_skip_time);
		//广告图片
		mAdPicIv = (ImageView) mAdController.findViewById(R.id.iv_ad_pic);
		
		mSkipTimeTv.setOnClickListener(this);
		mAdController.setOnClickListener(this);
		
	}
	
	public void startAd(){
		// A video URL wins over an image; with neither, the ad ends at once and normal playback
		// begins.
		if(!TextUtils.isEmpty(mAdvertisement.video)){
			startAdPreview();
		}else if(!TextUtils.isEmpty(mAdvertisement.image)){
			startAdPic();
		}else{
			stopAd();
		}
		
		//适用于强推
		if(ForceRecommChecker.getInstance().playCheck(mPlay.getActivity(), mVideo)
				|| PrefsUtil.getProfile().equals("general_child")){
			mSkipTitle = mPlay.getActivity().getString(R.string.video_skip_ad);
		}else{
			mSkipTitle = mPlay.getActivity().getString(R.string.video_has_time);
		}
	}
	
	/**
	 * For an ad duration of 5, the countdown shows 5, 4, 3, 2, 1, 0 one second apart and stops the
	 * ad at 0, about five seconds in all.
	 */
	private void startAdPic(){
		
		mAdType = AdType.PRE_IMAGE;
		Analytics.getInstance().event("adpre", "seq:" + mVideo.sequenceId, "adid:" + this.mAdvertisement.adid,
				"type:" + mAdType.toString(), "refer:" + mPlay.getPlayer().getRefer(), "ctag:" + mVideo.ctag, "wid:" + mVideo.wid);
		
		mDuration = this.mAdvertisement.duration;
		
		//网络图片加载
		ImageUtil.loadImage(mAdvertisement.image, mAdPicIv);
		mPlay.getVideoView().setVisibility(View.GONE);
		mPlay.switchPlayMode(1, false);
		
		mHandler.sendMessage(mHandler.obtainMessage(0, this.mAdvertisement.duration));
		
		mPlayADStartTime = System.currentTimeMillis();
		Analytics.getInstance().event("adstp", "seq:" + mVideo.sequenceId, "adid:" + this.mAdvertisement.adid, 
				"type:" + mAdType.toString(), "refer:" + mPlay.getPlayer().getRefer(), "ctag:" + mVideo.ctag, "wid:" + mVideo.wid);
	}
	
	/**
	 * Only registers for surface events; the MediaPlayer is built later in surfaceCreated, and the
	 * adstp event waits for onPrepared.
	 */
	private void startAdPreview(){
		
		mAdType = AdType.PRE_VIDEO;
		Analytics.getInstance().event("adpre", "seq:" + mVideo.sequenceId, "adid:" + this.mAdvertisement.adid, 
				"type:" + mAdType.toString(), "refer:" + mPlay.getPlayer().getRefer(), "ctag:" + mVideo.ctag, "wid:" + mVideo.wid);
		
		holder = mPreview.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.RGBA_8888);
		
		showLoading(true);
		mPlay.getVideoView().setVisibility(View.GONE);
		mPlay.switchPlayMode(1, false);
		
		// The receiver is registered at most once per instance and unregistered only by
		// stop(true).
		if(mAppInstallReceiver == null){
			mAppInstallReceiver = new AppInstallReceiver();
			IntentFilter filter =new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			mPlay.getActivity().registerReceiver(mAppInstallReceiver, filter);
		}
		
	}
	
	private void stopAd(){
		stop(false);
		mPlay.insertPlay();
	}
	
	/**
	 * isAc decides whether the install receiver is unregistered; stopAd passes false, so the
	 * receiver stays registered until a caller passes true.
	 */
	public void stop(boolean isAc) {
		
		if(mAdType != null){
			// Reported time is capped at the ad length, e.g. mDuration 15 and 17200 ms elapsed
			// gives sd 15000; a video stopped before onPrepared still has mDuration 0, so it
			// reports 0.
			long sd = System.currentTimeMillis() - mPlayADStartTime;
			
			Analytics.getInstance().event("adst", "seq:" + mVideo.sequenceId,
					"sd:" + (sd > mDuration * 1000 ? mDuration*1000 : sd),
					"adid:" + this.mAdvertisement.adid,
					"refer:" + mPlay.getPlayer().getRefer(),
					"ctag:" + mVideo.ctag,
					"wid:" + mVideo.wid,
					"type:" + mAdType.toString(),
					"r:" + (isCompletion ? "1" : "0") );
		}
		isCompletion = false;
		mDuration = 0;
		// Clearing mAdType makes later pause, resume and onClick calls do nothing.
		mAdType = null;
		mPlayADStartTime = 0;

		releaseMediaPlayer();
		
		//播放广告视频或图片后，删除广告视图，显示基本视频视图
		mContentView.removeView(mAdController);
		mPlay.getVideoView().setVisibility(View.VISIBLE);
		mPlay.switchPlayMode(1, true);
		
		if(isAc && mAppInstallReceiver != null){
			mPlay.getActivity().unregisterReceiver(mAppInstallReceiver);
		}
	}
	
	/**
	 * Only the countdown and player are dropped; the overlay stays, and image ads keep counting.
	 */
	public void pause(){
		//仅对预加载视频
		if(mAdType == AdType.PRE_VIDEO){
			mHandler.removeMessages(0);
			releaseMediaPlayer();
		}
	}

	/**
	 * Rebuilds playback from the start with a new MediaPlayer; calling startAdPreview again also
	 * logs another adpre event and shows the loading image.
	 */
	public void resume(){
		//仅对预加载视频
		if(mAdType == AdType.PRE_VIDEO){
			startAdPreview();
			// If the surface survived the pause, surfaceCreated will not fire again, so playback
			// is started here; otherwise surfaceCreated starts it.
			if(mMediaPlayer == null && holder.getSurface() != null && holder.getSurface().isValid()){
				playVideo();
			}
		}
	}
	
	/**
	 * Source order is a cached file named by the MD5 of the video URL, then a preview file named
	 * by adid, then the URL streamed directly; any exception ends the ad.
	 */
	private void playVideo() {
		doCleanUp();
		try {

			mMediaPlayer = new MediaPlayer();
			if(FileHelper.downloadAdPreviewVideo(CommonUtil.getMd5String(mAdvertisement.video))){
				mMediaPlayer.setDataSource(FileHelper.getAdPreviewDir() + CommonUtil.getMd5String(mAdvertisement.video));
			}else if(FileHelper.downloadPreviewVideo(mAdvertisement.adid)){
				mMediaPlayer.setDataSource(FileHelper.getPreviewDir() + mAdvertisement.adid);
			}else{
				mMediaPlayer.setDataSource(mAdvertisement.video);
			}
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);

		} catch (Exception e) {
			LogUtil.e(e);
			stopAd();
		}
	}

	/**
	 * Reached from onPrepared or onVideoSizeChanged, whichever comes second.
	 */
	private void startVideoPlayback() {
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		mMediaPlayer.start();
		showLoading(false);
	}

	private void releaseMediaPlayer() {
		doCleanUp();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Resetting both flags means a new player must report both readiness and size again before
	 * playback starts.
	 */
	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	/**
	 * 准备好视频播放
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		playVideo();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		// do nothing
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// do nothing
	}

	/**
	 * MediaPlayer callback
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
		// A zero size is ignored, so playback cannot start from this callback until a real size
		// arrives.
		if (width == 0 || height == 0) {
			LogUtil.d("invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		mIsVideoSizeKnown = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		try {
			// For video ads adstp is logged here rather than at start, so it marks the moment the
			// media is ready.
			Analytics.getInstance().event("adstp", "seq:" + mVideo.sequenceId, "adid:" + this.mAdvertisement.adid,
					"type:" + mAdType.toString(), "refer:" + mPlay.getPlayer().getRefer(), "ctag:" + mVideo.ctag, "wid:" + mVideo.wid);
			
			mIsVideoReadyToBePlayed = true;
			mPlayADStartTime = System.currentTimeMillis();
			if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
				startVideoPlayback();
			}
			// getDuration is in milliseconds and integer division truncates, e.g. 15800 gives 15;
			// for video the countdown at zero only stops updating, and onCompletion ends the ad.
			mDuration = mediaplayer.getDuration() / 1000;
			mHandler.sendMessage(mHandler.obtainMessage(0, mDuration));
		} catch (Exception e) {
			LogUtil.e(e);
			stopAd();
		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Marks a full view so stop reports r:1.
		isCompletion = true;
		stopAd();
	}
	
	//错误的时候直接不播放
	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		// Returning true tells MediaPlayer the error is handled, so onCompletion is not called as
		// well.
		stopAd();
		return true;
	}

	/**
	 * 跳过广告的倒计时，每秒刷新一次
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				int time = (Integer)msg.obj;
				mSkipTimeTv.setText(String.format(mSkipTitle, time));
				if(time > 0)
					mHandler.sendMessageDelayed(mHandler.obtainMessage(0, time-1), 1 * 1000);
				else if(mAdType == AdType.PRE_IMAGE){
					isCompletion = true;
					stopAd();
				}
				break;
			}
			}
		}
	};
	
	/**
	 * Clearing the animation when hidden stops the spinner from running invisibly.
	 */
	private void showLoading(boolean isShow) {
		mLoadingPb.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mLoadingPb.setAnimation(isShow ? mPlay.mLoadingAnim : null);
	}
	
	/**
	 * Clicks on the skip text report pos 1 and clicks elsewhere on the overlay pos 0; nothing
	 * happens once no ad is running.
	 */
	@Override
	public void onClick(View v) {
		
		if(mAdType != null){
			// The type is copied because the dialog callbacks run later, after stop may have
			// cleared mAdType.
			AdType tempType = mAdType;
			long sd = System.currentTimeMillis() - mPlayADStartTime;
			Analytics.getInstance().event("adcli", "seq:" + mVideo.sequenceId, 
					"type:" + tempType.toString(),
					"sd:" + (sd > mDuration * 1000 ? mDuration*1000 : sd),
					"refer:" + mPlay.getPlayer().getRefer(),
					"ctag:" + mVideo.ctag,
					"wid:" + mVideo.wid,
					"adid:" + this.mAdvertisement.adid,
					"pos:" + (v == mSkipTimeTv ? 1 : 0));
			if(v == mSkipTimeTv){
				ForceRecommChecker.getInstance().playSkipAd(mPlay.getActivity(), mPlay.getActivity().getCurVideo());
				// Only the general_child profile ends the ad directly; otherwise skipping is left
				// to ForceRecommChecker.playSkipAd.
				if(PrefsUtil.getProfile().equals("general_child")){
					stopAd();
				}
			}else{
				// An open URL takes precedence; only without one is the app-download flow used.
				if(!StringUtil.isNull(mAdvertisement.openUrl)){
					if(!NetworkUtil.isConnected(WaquApplication.getInstance())){
						CommonUtil.showToast(WaquApplication.getInstance(), R.string.net_error, 0);
						return ;
					}
					MAlertDialog.showCustomAlert(mPlay.getActivity(), "温馨提示", mPlay.getActivity().getString(R.string.action_open_url_message), R.string.action_confirm, "", "",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							try {
								Intent it = new Intent(Intent.ACTION_VIEW);
								it.setData(Uri.parse(mAdvertisement.openUrl));
								mPlay.getActivity().startActivity(it);
							} catch (Exception e) {
								LogUtil.e(e);
							}
							Analytics.getInstance().event("adcli_con", 
									"refer:" + mPlay.getPlayer().getRefer(), 
									"adid:" + mAdvertisement.adid,
									"pos:" + 0,
									"type:" + tempType.toString());
						}
					});
				}else if(SystemUtil.checkApkExist(mPlay.getActivity(), mAdvertisement.download_pkgname)){
					CommonUtil.showToast(mPlay.getActivity(), R.string.apk_installed, 0);
				}else{
					// Message and button depend on whether the APK file is already downloaded:
					// install if present, download otherwise.
					MAlertDialog.showCustomAlert(mPlay.getActivity(), mAdvertisement.download_appname, 
							isApkLoaded(mAdvertisement.download_url) ? mPlay.getActivity().getString(R.string.action_install_apk_message) : mAdvertisement.download_desc, 
							isApkLoaded(mAdvertisement.download_url) ? R.string.action_install_now : 
								R.string.action_download_now, mAdvertisement.confirm_bg, mAdvertisement.confirm_icon, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if(isApkLoaded(mAdvertisement.download_url)){
								// The file name, MD5 of the download URL plus _prom.apk, matches
								// the one isApkLoaded checks.
								SystemUtil.installApk(WaquApplication.getInstance(), 
										FileHelper.getAppDir() + CommonUtil.getMd5String(mAdvertisement.download_url) + "_prom.apk");
							}else{
								if(!NetworkUtil.isConnected(WaquApplication.getInstance())){
									CommonUtil.showToast(WaquApplication.getInstance(), R.string.net_error, 0);
									return ;
								}
								// Downloads start only on Wi-Fi; without it the dialog closes and
								// no confirm event is logged.
								if(!NetworkUtil.isWifiAvailable()){
									CommonUtil.showToast(WaquApplication.getInstance(), R.string.net_wifi_error, 0);
									return ;
								}
								Intent intent = new Intent(mPlay.getActivity(), AdDownLoadService.class);
								intent.putExtra("current_apk", mAdvertisement);
								mPlay.getActivity().startService(intent);
							}
							Analytics.getInstance().event("adcli_con", 
									"refer:" + mPlay.getPlayer().getRefer(), 
									"adid:" + mAdvertisement.adid,
									"pos:" + 0,
									"type:" + tempType.toString(),
									"pkg:" + mAdvertisement.download_pkgname);
						}
					});
				}
			}
		}
	}
	
	/**
	 * An empty download URL counts as not downloaded.
	 */
	private boolean isApkLoaded(String downLoadUrl){
		return StringUtil.isNull(downLoadUrl) ? false : FileHelper.downloadApk(CommonUtil.getMd5String(downLoadUrl) + "_prom.apk");
	}

	/**
	 * toString returns the short label used as the type field in analytics events.
	 */
	public static enum AdType{
		
		//视频广告，图片广告，暂停图片广告
		PRE_VIDEO("video_pre"), 
		PRE_IMAGE("image_pre"), 
		
		PAUSE_IMAGE("image_pause"),
		
		//贴片视频广告，贴片图片广告
		INFO_VIDEO("video_info"),
		INFO_IMAGE("image_info");
		
		private String name;
		
		AdType(String name){
			this.name = name;
		}
		
		@Override
        public String toString() {
			return this.name;
        }
	}
	
	/**
	 * 监听应用安装完成，安装后启动强推应用
	 */
	private class AppInstallReceiver extends BroadcastReceiver{
		
		/**
		 * Any package installation triggers the check; the recommended app is launched only when
		 * ForceGeneralApkTask.checkInstalled reports it present.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
				if(ForceGeneralApkTask.checkInstalled(mPlay.getActivity())){
					ForceRecommChecker.getInstance().launchRecommApp(mPlay.getActivity(), mPlay.getActivity().getCurVideo());
				}
			}
		}
	}

}
