/*
 * Plays one video at a time inside an inflated layout, driving an ExtendVideoView through
 * Vitamio's MediaPlayer callbacks and logging analytics events and watch history along the way. A
 * call to play runs through startPlay, which either hands off to a PlayPreviewAd pre-roll or calls
 * insertPlay. insertPlay then plays downloaded segments from disk, or parses online URLs on a
 * one-thread executor and posts them back through mHandler. Position, pause time, loop, slow and
 * lock flags are fields shared by the click handlers, the two broadcast receivers and the player
 * callbacks. setPlayHelper and prePlayView must run before play, because the Player, controller,
 * parser and executor they set up are dereferenced there.
 */
package com.belvilor.android.vertical_khair.ui.widget;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.parser.VideoResolu.Resolu;
import com.belvilor.android.framework.parser.VideoUrlParser;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.content.model.AdContentDao;
import com.belvilor.android.vertical_khair.content.model.Advertisement;
import com.belvilor.android.vertical_khair.forcerecomm.ForceRecommRealImportService;
import com.belvilor.android.vertical_khair.player.PlayPreviewAd;
import com.belvilor.android.vertical_khair.player.Player;
import com.belvilor.android.vertical_khair.player.mc.VideoController;
import com.belvilor.android.vertical_khair.player.mc.VideoController.Type;
import com.belvilor.android.vertical_khair.ui.PlayActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.ExtendVideoView;
import com.belvilor.android.vertical_khair.ui.extendviews.VideoDescActionBar;
import com.belvilor.android.vertical_khair.utils.ContentUtil;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayView extends RelativeLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		View.OnClickListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnInfoListener {

	private PlayActivity mActivity;

	/** Common ui */
	private ImageButton mBackIv;
	private ImageView mLoadingPb;
	private ImageButton mScreenIb;
	private ImageButton mVideoLockTv;
	private TextView mLoadRateView;
	public Animation mLoadingAnim;
	private RelativeLayout mVideoviewRl;
	private ExtendVideoView mVideoView;
	private VideoDescActionBar mVideoDescActionBar;
	private TextView mVideoViewBg, mPlayActionLoopTv, mPlayActionSlowTv;

	/** Parse urls */
	private ExecutorService executorService;
	private VideoUrlParser parser;

	/**
	 * Recreated for every play() with the NORMAL resolution; the parser fills its urls, and its
	 * index and playUrl record which of the video's URLs is being tried, which the error path and
	 * analytics read.
	 */
	private VideoResolu mVideoResolu;

	/** Video control */
	private Video mCurVideo;
	/**
	 * Both flags are cleared only by cleanPlayStatus, called from play(), so they survive replay()
	 * and the restart done by switchPlaySlowAction.
	 */
	private boolean enableLoop = false;
	private boolean enableSlow = false;
	private boolean isStop;
	private VideoController mVideoController;

	private Player mPlayer;

	public Advertisement mPauseAdVertisement;
	private Advertisement mPreAdVertisement;
	private PlayPreviewAd mPreviewAd;

	/**
	 * mStopDuration is a playback position in ms. mPauseTime first holds the wall-clock time of a
	 * pause, then the pause length once playback resumes. mPlayStartTime is the wall-clock start
	 * set in onPrepared. mSlowPosition is a one-shot seek target used after a slow-mode restart.
	 */
	private long mStopDuration, mPlayStartTime, mPauseTime, mSlowPosition = 0;

	/** Play mode: 1 竖屏, 0 横屏 */
	private int mPlayMode = 1;
	/**
	 * Default height/width ratio, which is 9:16. It sets the portrait player height and is also
	 * the lower bound in getCurAspectRatio.
	 */
	private float mAspectRatio = 0.5625f;
	private boolean isLocked; // 是否锁定
	private boolean isCompletion; // 是否播放完成

	public float getAspectRatio() {
		return mAspectRatio;
	}

	// 屏幕监听
	private final static IntentFilter SCREEN_FILTER = new IntentFilter(Intent.ACTION_SCREEN_ON);
	static {
		SCREEN_FILTER.addAction(Intent.ACTION_SCREEN_OFF);
	}
	private ScreenReceiver mScreenReceiver;
	private NetworkChangeReceiver mNetworkChangeReceiver;

	/**
	 * What codes for mHandler; PLAY_ERROR carries a string resource id in obj and PLAY_BUFFER
	 * carries the URL list in its data bundle.
	 */
	private final static int SCREEN_TO_SENSOR = 103;
	private final static int PLAY_WHAT_UPDATE = 106;
	private final static int PLAY_WHAT_TIMEOUT = 104;
	private final static int PLAY_ERROR = 100, PLAY_BUFFER = 101;

	private long loadingTime;// 加载时间
	private AlertDialog mPlayErrorDialog, mNetworkChangeDialog;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built this view; the executor thread in syncParse reaches the VideoView only through
	 * it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the error dialog for the resource id, stops the load-rate ticker and blanks
			// the rate text.
			case PLAY_ERROR:
				showErrorDialog((Integer) msg.obj);
				removeMessages(PLAY_WHAT_UPDATE);
				mLoadRateView.setText("");
				break;
			// playBuffer only posts this when the list is non-empty, so urls.get(0) has an
			// element. A single URL is set as a plain URI, while two or more become segments,
			// cached under the offline directory when FileHelper.downloadOfflineVideo is true for
			// the wid and the root directory otherwise.
			case PLAY_BUFFER:
				Analytics.getInstance().event("psls", "wid:" + mCurVideo.wid,
						"seq:" + mCurVideo.sequenceId, "ctag:" + mCurVideo.ctag,
						"h:" + ((mVideoResolu.playUrl == null) ? "" : CommonUtil.getUrlHost(mVideoResolu.playUrl.url)));
				Bundle bundle = msg.getData();
				ArrayList<String> urls = bundle.getStringArrayList("online_url");
				if (urls.size() < 2) {
					mVideoView.setVideoURI(Uri.parse(urls.get(0)));
				} else {
					String localPath = FileHelper.getRootDirectory();
					if (FileHelper.downloadOfflineVideo(mCurVideo.wid)) {
						localPath = FileHelper.getOfflineDir();
					}
					mVideoView.setVideoSegments(urls.toArray(new String[urls.size()]), localPath);
				}
				break;
			// Ticker that repeats every second while the video is not playing, writing a random
			// value of 0–9 followed by "k/s" into the rate view; it stops itself once playback
			// starts or the activity is finishing.
			case PLAY_WHAT_UPDATE:
				if (!mVideoView.isPlaying() && !mActivity.isFinishing()) {
					mLoadRateView.setText(new Random().nextInt(10) + "k/s");
					sendEmptyMessageDelayed(PLAY_WHAT_UPDATE, 1000);
				} else {
					removeMessages(PLAY_WHAT_UPDATE);
				}
				break;
			// If the video is still not playing when this fires, the next URL in the video's list
			// is tried.
			case PLAY_WHAT_TIMEOUT:
				if (!mVideoView.isPlaying()) {
					downloadPlayNext();
				}
				break;
			// Posted with a 5 s delay from onConfigurationChanged to hand orientation back to the
			// sensor.
			case SCREEN_TO_SENSOR:
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			}
		}
	};

	/**
	 * screenOn is read by NetworkChangeReceiver and resume(), so mobile-data prompts and
	 * auto-resume happen only while the screen is on.
	 */
	private class ScreenReceiver extends BroadcastReceiver {

		private boolean screenOn = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				screenOn = false;
				// lockScreen toggles, so calling it while locked unlocks the player before the
				// screen goes dark.
				if (isLocked) {
					lockScreen();
				}

				mVideoView.pause();
				// Passing false keeps the sensor from taking orientation back after forcing
				// portrait.
				switchPlayMode(1, false);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				screenOn = true;
			}
		}
	}

	/**
	 * Reads mScreenReceiver.screenOn, so registReceivers must create the screen receiver first.
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Pauses only when the screen is on and the device has a non-wifi connection while a
			// video is playing that FileHelper.downloadVideo reports as not downloaded for its
			// wid.
			if (mScreenReceiver.screenOn && !NetworkUtil.isWifiAvailable() && mVideoView.isPlaying() && NetworkUtil.isConnected(context)
					&& !FileHelper.downloadVideo(mCurVideo.wid)) {
				mPauseTime = System.currentTimeMillis();
				mStopDuration = mVideoView.getCurrentPosition();
				mVideoView.pause();
				// The dialog is built once and then reshown; it is not cancelable, so one of its
				// two buttons must be chosen.
				if (mNetworkChangeDialog != null) {
					if (!mNetworkChangeDialog.isShowing() && !mActivity.isFinishing()) {
						mNetworkChangeDialog.show();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setMessage(mActivity.getString(R.string.mobile_net_tip));
					builder.setCancelable(false);
					builder.setNegativeButton("继续播放", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Converts the pause timestamp into a pause length so playEnd can
							// subtract it from the watch time.
							mPauseTime = System.currentTimeMillis() - mPauseTime;
							mVideoView.start();
							mVideoView.seekTo(mStopDuration);
						}
					});
					builder.setPositiveButton("停止播放", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							mPlayer.stopPlayVideo(true);
						}
					});
					if (!mActivity.isFinishing()) {
						mNetworkChangeDialog = builder.show();
					}
				}
			}
		}
	}

	public PlayView(Context context) {
		super(context);

		init();
	}

	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	/**
	 * Each attach registers fresh receivers and rebinds all listeners; onDetachedFromWindow
	 * unregisters the receivers.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		registReceivers();
		registListener();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		unRegistReceivers();
	}

	private void init() {
		// The context must be a PlayActivity; any other context fails this cast during
		// construction.
		mActivity = (PlayActivity) getContext();
		LayoutInflater.from(mActivity).inflate(R.layout.layer_play_fragment, this);
		initView(this);
	}

	public PlayActivity getActivity() {
		return mActivity;
	}

	public void setPlayHelper(Player mPlayHelper) {
		this.mPlayer = mPlayHelper;
	}

	public ExtendVideoView getVideoView() {
		return mVideoView;
	}

	public int getPlayMode() {
		return mPlayMode;
	}

	/**
	 * Falls back to PLAY until prePlayView has created the controller.
	 */
	public Type getPlayType() {
		return mVideoController == null ? Type.PLAY : mVideoController.getType();
	}

	public Player getPlayer() {
		return mPlayer;
	}

	public void seekToPos(long pos) {
		mVideoView.seekTo(pos); // 快进到某个位置
	}

	public boolean isStoped() {
		return isStop; //外面调用
	}

	public boolean isComplition() {
		return isCompletion;
	}

	public boolean isLocked() {
		return isLocked;
	}

	// 控制栏根据播放类型展示相应的布局
	public void switchPlayType(Type type) {
		mVideoController.setType(type);
	}

	/**
	 * 播放
	 * 
	 * @param video
	 */
	public void play(Video video) {
		// 播放前停止正在播放的视频
		if ((mVideoView.isPlaying() || mVideoView.isBuffering()) && !isCompletion) {
			// Replaying the same wid while it plays or buffers only shows a toast; a different
			// video first closes the old one, logging it and saving its history.
			if (mCurVideo != null && mCurVideo.wid.equals(video.wid)) {
				CommonUtil.showToast(mActivity, "正在播放中...", Toast.LENGTH_SHORT);
				return;
			} else {
				playEnd();
			}
		}

		// The preference defaults to true when unset, here and at every other lookup.
		if (PrefsUtil.getBooleanPrefs("flag_pre_auto_rotate", true)) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		// Must be set before cleanPlayStatus and startPlay, which read the new video; when the
		// previous one finished, isCompletion makes startPlay skip the ad lookup.
		mCurVideo = video;

		// 视频分辨
		mVideoResolu = new VideoResolu(mCurVideo.wid, Resolu.NORMAL);
		// 清除前个视频的播放状态
		cleanPlayStatus();
		// 开始播放
		startPlay(isCompletion ? false : true);

		// Hardware volume keys then adjust media volume for this activity.
		mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);// 控制多媒体音量
		// 播放时屏幕常亮
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 重新播放
	 */
	private void replay() {
		// playEnd saves stats and history for the current run before restarting the same video
		// without an ad.
		playEnd();
		startPlay(false);
	}

	public void playNext() {
		mActivity.playNext();
	}

	public void playPrevious() {
		mActivity.playPrevious();
	}

	/**
	 * 停止播放
	 * 
	 * @param needSave
	 */
	public void stop(boolean needSave) {
		// playEnd runs first, while the VideoView still reports a position for history, before
		// playback is torn down.
		playEnd();
		isStop = true;

		// 播放广告停止
		if (mPreviewAd != null) {
			mPreviewAd.stop(needSave);
		}
		mPreAdVertisement = null;
		mPauseAdVertisement = null;

		// VideoView停止
		mVideoView.stopPlayback();
		// Clearing the segments after stopPlayback leaves no source for a later start.
		mVideoView.setVideoSegments(null, null);

		mVideoController.stop();

		if (isLocked) {
			lockScreen();
		}
		mVideoLockTv.setVisibility(View.GONE);

		// 播放停止后，取消屏幕常亮标记
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Only a stop that does not save state makes the controller stay visible.
		if (!needSave) {
			mVideoController.setAlongShow(true);
		}
	}

	private void playEnd() {
		// Position and elapsed time are captured before anything is reset, because handleHistory
		// reads mStopDuration.
		mStopDuration = mVideoView.getCurrentPosition();
		// Elapsed play time minus paused time: started at 10,000, paused at 40,000 and resumed at
		// 50,000 gives mPauseTime 10,000, so ending at 70,000 yields 70,000 − 10,000 − 10,000 =
		// 50,000 ms.
		mPlayStartTime = (mPlayStartTime == 0) ? 0 : (System.currentTimeMillis() - mPlayStartTime - mPauseTime);
		if (mCurVideo != null) {
			// stop play notify
			Topic topic = mCurVideo.getTopic();
			Analytics.getInstance().event("st", "seq:" + mCurVideo.sequenceId,
					"tid:" + ((topic == null) ? "" : topic.cid), "sd:" + (mPlayStartTime > 0 ? mPlayStartTime : 1),
					"refer:" + mPlayer.getRefer(), "ctag:" + mCurVideo.ctag, "wid:" + mCurVideo.wid,
					"dd:" + (FileHelper.downloadVideo(mCurVideo.wid) ? "1" : "0"));
			// record history
			handleHistory();
		}
		// Resetting all three makes the next run start from zero; if the timing was never started,
		// the event reports 1.
		mPauseTime = 0;
		mPlayStartTime = 0;
		mStopDuration = 0;
	}

	/**
	 * @Title: initView
	 * @Description: 初始化界面
	 * @param v
	 * @return void 返回类型
	 */
	private void initView(View v) {

		mLoadRateView = (TextView) v.findViewById(R.id.load_rate);
		mBackIv =  (ImageButton) v.findViewById(R.id.title_left_back);
		mLoadingPb = (ImageView) v.findViewById(R.id.iv_loading);
		mVideoViewBg = (TextView) v.findViewById(R.id.tv_videoview_bg);
		mPlayActionLoopTv = (TextView) v.findViewById(R.id.tv_play_action_loop);
		mPlayActionSlowTv = (TextView) v.findViewById(R.id.tv_play_action_slow);
		mVideoLockTv = (ImageButton) v.findViewById(R.id.tv_video_lock);
		mScreenIb = (ImageButton) v.findViewById(R.id.mediacontroller_to_screen);
		mVideoviewRl = (RelativeLayout) v.findViewById(R.id.rl_videoview);
		mVideoView = (ExtendVideoView) v.findViewById(R.id.video_view);
		mLoadingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_animation);
		mLoadingAnim.setInterpolator(new LinearInterpolator());

		// init video action bar
		RelativeLayout rightBar = (RelativeLayout) v.findViewById(R.id.rl_fragment_actionbar);
		mVideoDescActionBar = new VideoDescActionBar(mActivity);
		mVideoDescActionBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rightBar.addView(mVideoDescActionBar);
	}

	/**
	 * Creates the controller, URL parser and the single worker thread used by syncParse; one
	 * thread means parse jobs run in submission order.
	 */
	public void prePlayView() {
		initMediaController(this);

		parser = new VideoUrlParser();
		executorService = Executors.newFixedThreadPool(1);
	}

	/**
	 * The slow and loop buttons appear only when the video allows them, and their labels follow
	 * the current enable flags.
	 */
	private void initTipLayer() {
		mVideoController.setCurVideo(mCurVideo);

		if (mCurVideo.slow) {
			mPlayActionSlowTv.setText(enableSlow ? "取消慢放" : "慢放");
			mPlayActionSlowTv.setVisibility(View.VISIBLE);
		} else {
			mPlayActionSlowTv.setVisibility(View.GONE);
		}
		if (mCurVideo.loop) {
			mPlayActionLoopTv.setText(enableLoop ? "取消循环" : "循环");
			mPlayActionLoopTv.setVisibility(View.VISIBLE);
		} else {
			mPlayActionLoopTv.setVisibility(View.GONE);
		}
	}

	private void initMediaController(View view) {
		mVideoController = new VideoController(this, view);
		mVideoController.setType(Type.PLAY);
		// 512 × 1024 bytes, i.e. a 512 KB player buffer.
		mVideoView.setBufferSize(512 * 1024);
	}

	/**
	 * @Title: showLoading
	 * @Description: 显示视频加载
	 * @return void 返回类型
	 */
	private void showLoading(boolean show) {
		// Loading hides the pause and next/previous buttons and the loop and slow buttons, and it
		// starts the rotate animation on the spinner.
		mLoadingPb.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoadRateView.setVisibility(show ? View.VISIBLE : View.GONE);
		mVideoViewBg.setVisibility(show ? View.VISIBLE : View.GONE);
		/* loading处理逻辑 */
		mVideoController.setPauseButtonVisibility(show ? View.INVISIBLE : View.VISIBLE);
		mVideoController.setNextPreIbVisibility(show ? View.INVISIBLE : View.VISIBLE);
		// Loop and slow buttons are touched only for videos that support them, so
		// showLoading(false) never reveals an unsupported action.
		if (mCurVideo != null && mCurVideo.loop) {
			mPlayActionLoopTv.setVisibility(show ? View.GONE : View.VISIBLE);
		}
		if (mCurVideo != null && mCurVideo.slow) {
			mPlayActionSlowTv.setVisibility(show ? View.GONE : View.VISIBLE);
		}
		mLoadingPb.setAnimation(show ? mLoadingAnim : null);
	}

	private void recordHistory() {
		mActivity.recordHistory();
		// A new history row is saved for every start, flagging whether the video plays from a
		// local download.
		HisVideo hv = new HisVideo(mCurVideo);
		hv.localWatch = FileHelper.downloadVideo(mCurVideo.wid) ? 1 : 0;
		HisVideoDao.getInstance().save(hv);

		// Records this video as the last one watched in its playlist, when the video has a
		// playlist id and that playlist exists.
		if (!StringUtil.isNull(mCurVideo.playlist)) {
			Playlist playlist = PlaylistDao.getInstance().getForEq(Playlist.class, "id", mCurVideo.playlist);
			if (playlist != null) {
				playlist.lastVideoWid = mCurVideo.wid;
				PlaylistDao.getInstance().update(playlist);
			}
		}
	}

	private void cleanPlayStatus() {
		enableLoop = false;
		enableSlow = false;
	}

	/**
	 * Resets pause time and stopped flag, stops any current source, prepares tips, history and
	 * layout, marks the run unfinished, and then chooses between the pre-roll ad and the video
	 * itself.
	 */
	public void startPlay(boolean hasAd) {
		mPauseTime = 0;
		isStop = false;

		// 播放之前设置为加载状态
		showLoading(true);
		// 停止正在播放的视频
		mVideoView.stopPlayback();
		mVideoView.setVideoSegments(null, null);
		// 重置播放控制栏自动消失
		mVideoController.setAlongShow(false);

		LogUtil.d("------startPlay.wid " + mCurVideo.wid);
		// 初始化播放tips提示
		initTipLayer();
		// 播放之前更新播放记录
		recordHistory();

		changeVerticalAspectRatio();
		// 播放未完成标示
		isCompletion = false;
		// 显示视频描述和相关频道
		mVideoDescActionBar.setCurVideo(mCurVideo);
		mVideoDescActionBar.setVideoDesc(false);
		if (hasAd) {
			// No "ads" entries means no ad of either kind; otherwise a pre-roll and a pause ad are
			// each picked at random from the list.
			List<Advertisement> mAdList = AdContentDao.getInstance().getAdsByDataType("ads");
			if (CommonUtil.isEmpty(mAdList)) {
				insertPlay(); // 直接播放视频
				return;
			}
			mPreAdVertisement = ContentUtil.getRandomAdVer(mAdList, "pre");
			mPauseAdVertisement = ContentUtil.getRandomAdVer(mAdList, "pause");
			Advertisement localAd = mPreAdVertisement;
			// The pre-roll needs an open or download URL, and then either wifi or a cached copy of
			// its video, looked up by the MD5 of the video field.
			if (localAd != null
					&& (!StringUtil.isNull(localAd.openUrl) || !StringUtil.isNull(localAd.download_url))) {// 前贴片广告:非wifi且未缓存时不播放该广告
				if (NetworkUtil.isWifiAvailable()
						|| (!StringUtil.isNull(localAd.video) && FileHelper.downloadAdPreviewVideo(CommonUtil
								.getMd5String(localAd.video)))) {
					// The ad takes over here and insertPlay is not called in this branch;
					// insertPlay is public.
					mPreviewAd = new PlayPreviewAd(this, mCurVideo, localAd);
					mPreviewAd.startAd();// 从此播放预览广告
					return;
				} else {
					insertPlay();// 直接播放视频
					return;
				}

			} else {
				insertPlay(); // 直接播放视频
				return;
			}
		}
		insertPlay(); // 直接播放视频
	}

	/**
	 * @Title: insertPlay
	 * @Description: 插入可播放的任务
	 * @return void 返回类型
	 */
	public void insertPlay() {
		// Plays from disk when FileHelper.downloadVideo reports the wid as downloaded, otherwise
		// online.
		if (FileHelper.downloadVideo(mCurVideo.wid)) {
			startLocalPlay();
		} else {
			startDownloadPlay();
		}
	}

	private void startLocalPlay() {
		// Segment files are turned into absolute paths in list order and played as a segment list
		// rooted at their directory.
		String localPath = FileHelper.getVideoExistsDir(mCurVideo.wid);
		List<File> fileSegments = FileHelper.getVideoSegments(mCurVideo.wid, localPath);
		String[] localPaths = new String[fileSegments.size()];
		for (int i = 0; i < fileSegments.size(); i++) {
			localPaths[i] = fileSegments.get(i).getAbsolutePath();
		}
		mVideoView.setVideoSegments(localPaths, localPath);
	}

	/**
	 * @Title: startDownloadPlay
	 * @Description: 开始视频在线解析播放
	 * @return void 返回类型
	 */
	private void startDownloadPlay() {
		// With no connection the error dialog appears through mHandler and no parse is started.
		if (!NetworkUtil.isConnected(mActivity)) {
			mHandler.sendMessage(mHandler.obtainMessage(PLAY_ERROR, R.string.net_error));
			return;
		}
		// Off wifi, parsing waits for the user: continue runs downloadPlay, and stop ends playback
		// and logs an event.
		if (NetworkUtil.getNetType() != ConnectivityManager.TYPE_WIFI) { // 非wifi网络增加提示
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(mActivity.getString(R.string.mobile_net_tip));
			builder.setNegativeButton("继续播放", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					downloadPlay();
				}
			});
			builder.setPositiveButton("停止播放", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					mPlayer.stopPlayVideo(true);
					Analytics.getInstance().event("pms", "wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag,
							"seq:" + mCurVideo.sequenceId);
				}
			});
			builder.show();
		} else {
			downloadPlay();
		}
	}

	private void downloadPlay() {
		if (NetworkUtil.isConnected(mActivity)) {
			// The fake load-rate ticker starts after 500 ms and runs until prepare or an error
			// removes it.
			mHandler.sendEmptyMessageDelayed(PLAY_WHAT_UPDATE, 500);
		}
		syncParse(false);
	}

	private void downloadPlayNext() {
		// Picks the first URL index above the current one: with index 0 and three URLs it moves to
		// 1. When the current index is the last one, nothing is started.
		if (!CommonUtil.isEmpty(mCurVideo.getUrls())) {
			for (int i = 0; i < mCurVideo.getUrls().size(); i++) {
				if (i > mVideoResolu.index) {
					mVideoResolu.index = i;
					mVideoResolu.playUrl = mCurVideo.getUrls().get(i);
					syncParse(true);
					break;
				}
			}
		}
	}

	/**
	 * The parser runs on the executor thread, so mCurVideo and mVideoResolu are shared with the UI
	 * thread; byType selects parseByType for a URL chosen by downloadPlayNext.
	 */
	private void syncParse(final boolean byType) {
		executorService.execute(new Runnable() {
			public void run() {
				if (byType) {
					parser.parseByType(mCurVideo, mVideoResolu, true);
				} else {
					parser.parse(mCurVideo, mVideoResolu, true);
				}
				// Called on the executor thread right after parsing, so playback setup is posted
				// instead of run here.
				playBuffer();
			}
		});
	}

	private void playBuffer() {
		// An empty parse result becomes the unknown-error dialog rather than a play attempt.
		if (CommonUtil.isEmpty(mVideoResolu.urls)) {
			mHandler.sendMessage(mHandler.obtainMessage(PLAY_ERROR, R.string.VideoView_error_text_unknown));
			return;
		}
		LogUtil.d("------online url: " + TextUtils.join(";", mVideoResolu.urls));
		Message message = new Message();
		Bundle bundle = new Bundle();
		// putStringArrayList needs an ArrayList, so this cast requires the parser to store urls as
		// one.
		bundle.putStringArrayList("online_url", (ArrayList<String>) mVideoResolu.urls);
		message.setData(bundle);
		message.what = PLAY_BUFFER;
		mHandler.sendMessage(message);
	}

	/**
	 * The screen receiver must exist before the network receiver can fire, since that receiver
	 * reads screenOn.
	 */
	private void registReceivers() {
		mScreenReceiver = new ScreenReceiver();
		mActivity.registerReceiver(mScreenReceiver, SCREEN_FILTER);

		mNetworkChangeReceiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mActivity.registerReceiver(mNetworkChangeReceiver, filter);
	}

	/**
	 * Null checks cover a detach without a prior attach.
	 */
	private void unRegistReceivers() {
		if (mScreenReceiver != null) {
			mActivity.unregisterReceiver(mScreenReceiver);
		}

		if (mNetworkChangeReceiver != null) {
			mActivity.unregisterReceiver(mNetworkChangeReceiver);
		}
	}

	/**
	 * @Title: registListener
	 * @Description: 注册监听
	 * @return void 返回类型
	 */
	private void registListener() {

		mBackIv.setOnClickListener(this);
		mScreenIb.setOnClickListener(this);

		mVideoView.setOnInfoListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoLockTv.setOnClickListener(this);

		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);

		mPlayActionLoopTv.setOnClickListener(this);
		mPlayActionSlowTv.setOnClickListener(this);

		mVideoView.setOnBufferingUpdateListener(this);
	}

	public void resume() {
		if (mPreviewAd != null) {
			mPreviewAd.resume();
		}

		// isLocked is cleared first so the toggling lockScreen sets it back to true, reapplying
		// the locked icon, hidden controller and landscape orientation.
		if (isLocked) {
			isLocked = false;
			lockScreen();
		}
		// Resumes only a video paused at a non-zero position while the screen is on; the pause
		// timestamp becomes a pause length for the watch-time stats.
		if (mScreenReceiver != null && mScreenReceiver.screenOn && !mVideoView.isPlaying() && mStopDuration != 0) {
			mPauseTime = System.currentTimeMillis() - mPauseTime;
			mVideoView.start();
			mVideoView.seekTo(mStopDuration);

			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Position and time are saved before pausing so resume() can seek back and subtract the pause.
	 */
	public void pause() {
		if (mPreviewAd != null) {
			mPreviewAd.pause();
		}

		mPauseTime = System.currentTimeMillis();
		mStopDuration = mVideoView.getCurrentPosition();
		mVideoView.pause();

		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * videoSize is read as "width*height" and the ratio is height/width, clamped to [0.5625, 1].
	 */
	private float getCurAspectRatio() {
		float ratio = mAspectRatio;
		if (mCurVideo != null && !TextUtils.isEmpty(mCurVideo.videoSize)) {
			String[] wh = mCurVideo.videoSize.split("\\*");
			if (wh != null && wh.length > 1) {
				// "640*360" gives 360/640 = 0.5625, while "480*640" gives 1.33, which is clamped
				// to 1.
				ratio = Float.parseFloat(wh[1]) / Float.parseFloat(wh[0]);
				if (ratio >1) {
					ratio = 1f;
				} else if (ratio < 0.5625f) {
					ratio = 0.5625f;
				}
			}
		}
		return ratio;
	}

	private void changeVerticalAspectRatio() {
		// Listen mode shrinks the play area and controller to the title-bar height.
		if(mVideoController.getType() == VideoController.Type.LISTEN){
			int height =(int)mActivity.getResources().getDimension(R.dimen.mode_title_bar_height);
			mActivity.initPlayArea(height);
			mPlayer.getPlayController().getLayoutParams().height = height;
		}else if (mPlayMode == 1) {
			mActivity.initPlayArea(0);
			// The player height is screen width × 0.5625 and its width is that height divided by
			// the video ratio; a 1080 px screen gives 607 px height and width 1079 at ratio
			// 0.5625, or 607 at ratio 1.
			mVideoView.getLayoutParams().height = (int) (mAspectRatio * ScreenUtil.getScreenWidth(mActivity));
			mVideoView.getLayoutParams().width = (int) (mVideoView.getLayoutParams().height / getCurAspectRatio());
			mVideoviewRl.getLayoutParams().width = mVideoView.getLayoutParams().width;
			mPlayer.getPlayController().getLayoutParams().width = ScreenUtil.getScreenWidth(mActivity);
			mPlayer.getPlayController().getLayoutParams().height = mVideoView
					.getLayoutParams().height;
		} else if (mPlayMode == 0) {
			mActivity.initPlayArea(0);
			// In landscape the height takes the value ScreenUtil.getScreenWidth returns and the
			// width follows from the video ratio.
			mVideoView.getLayoutParams().height = ScreenUtil.getScreenWidth(mActivity);
			mVideoView.getLayoutParams().width = (int) (ScreenUtil.getScreenWidth(mActivity) / getCurAspectRatio());
			mVideoviewRl.getLayoutParams().width = mVideoView.getLayoutParams().width;
			mPlayer.getPlayController().getLayoutParams().height = ScreenUtil.getScreenWidth(mActivity);
			mPlayer.getPlayController().getLayoutParams().width = LayoutParams.MATCH_PARENT;
		}
	}

	/**
	 * mode 1 is portrait and 0 landscape; these match ActivityInfo's SCREEN_ORIENTATION_PORTRAIT
	 * and SCREEN_ORIENTATION_LANDSCAPE values, so the mode is passed straight to
	 * setRequestedOrientation.
	 */
	public void switchPlayMode(int mode, boolean isAutoRotate) {
		int oldMode = mPlayMode;
		mPlayMode = mode;
		mVideoDescActionBar.resetCurVideo();
		// Orientation is requested before resizing, and the layout sizes follow the new mPlayMode.
		mActivity.setRequestedOrientation(mode);
		changeVerticalAspectRatio();
		if (mode == 1) {
			// 切换按钮
			mScreenIb.setImageLevel(0);
			mVideoController.hide();
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (mode == 0) {
			// 切换按钮
			mScreenIb.setImageLevel(1);
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (isCompletion) {
				mVideoController.show();
			}
		}
		// With auto-rotate the fixed orientation is only momentary and the sensor takes over
		// again.
		if (isAutoRotate) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		// The Player is told only when the mode actually changes.
		if (mode != oldMode) {
			mPlayer.changePlayMode(mode);
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		// While locked or in listen mode, rotation changes are ignored.
		if (isLocked || getPlayType() == Type.LISTEN)
			return;
		// After a manual switch the orientation stays fixed for 5 s before the sensor is restored;
		// otherwise the display's aspect decides the mode.
		if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR
				&& PrefsUtil.getBooleanPrefs("flag_pre_auto_rotate", true)) {
			mHandler.sendEmptyMessageDelayed(SCREEN_TO_SENSOR, 5000);
		} else {
			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
			if (dm.widthPixels > dm.heightPixels) {
				switchPlayMode(0, PrefsUtil.getBooleanPrefs("flag_pre_auto_rotate", true));
				analyticsScreenSwitch(0);
			} else {
				switchPlayMode(1, PrefsUtil.getBooleanPrefs("flag_pre_auto_rotate", true));
				analyticsScreenSwitch(1);
			}
			super.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onClick(View v) {
		// The full-screen button flips between portrait and landscape and logs the switch.
		if (v == mScreenIb) {
			if (mPlayMode == 1) {
				switchPlayMode(0, false);
				analyticsScreenSwitch(0);
			} else {
				switchPlayMode(1, false);
				analyticsScreenSwitch(1);
			}
		}

		// Back in landscape returns to portrait; in portrait it stops playback.
		if (v == mBackIv) {
			if (getPlayMode() == 0) {
				switchPlayMode(1, false);
			} else {
				mPlayer.stopPlayVideo(true);
			}
		} else if (v == mVideoLockTv) {
			lockScreen();
		} else if (v == mPlayActionLoopTv) {
			switchPlayLoopAction();
		} else if (v == mPlayActionSlowTv) {
			switchPlaySlowAction();
		}
	}

	private void analyticsScreenSwitch(int mode) {
		if (mCurVideo != null) {
			Analytics.getInstance().event("pss", "wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag, "mode:" + mode);
		}
	}

	private void switchPlayLoopAction() {
		if (mCurVideo.loop) {
			// Only the flag and labels change here; onCompletion reads the flag and then replays
			// instead of moving on.
			enableLoop = !enableLoop;
			initTipLayer();
			Analytics.getInstance().event("pal", "wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag);
		}
	}

	private void switchPlaySlowAction() {
		if (mCurVideo.slow) {
			enableSlow = !enableSlow;
			// The video is stopped and restarted without an ad so onPrepared applies the new speed
			// and seeks back to this position.
			mSlowPosition = mVideoView.getCurrentPosition();
			mPlayer.stopPlayVideo(false);
			startPlay(false);
			Analytics.getInstance().event("pas", "wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag);
		}
	}

	public void handleHistory() {
		HisVideo hv = HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", mCurVideo.wid);
		if (hv != null) {
			// For downloaded videos, the furthest position in seconds only ever grows: a stop at
			// 125,400 ms gives 125, which is kept only when it exceeds the stored value.
			if (FileHelper.downloadVideo(mCurVideo.wid) && mStopDuration / 1000 > hv.maxWatchDuration) {
				hv.maxWatchDuration = mStopDuration / 1000;
			}
			// A finished video stores −1 in msec instead of a position.
			if (isComplition()) {
				hv.msec = -1; // 标示播放完成
			} else {
				hv.msec = mStopDuration;
			}
			ForceRecommRealImportService.invoke(mActivity, hv);
			HisVideoDao.getInstance().update(hv);
		}
	}

	/**
	 * @Title: lockScreen
	 * @Description: 锁定屏幕
	 * @return void 返回类型
	 */
	private void lockScreen() {
		// Locking hides the controller, cancels a pending return to sensor mode and limits
		// rotation to landscape; unlocking restores the controller and full sensor rotation.
		if (!isLocked) {
			// 锁屏
			isLocked = true;
			mVideoLockTv.setImageResource(R.drawable.btn_player_locked);
			mVideoController.hide();
			mVideoLockTv.setVisibility(View.VISIBLE);
			mHandler.removeMessages(SCREEN_TO_SENSOR);
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // 横屏传感器控制
		} else {
			// 解锁屏幕
			isLocked = false;
			mVideoLockTv.setImageResource(R.drawable.btn_player_unlock);
			mVideoController.show();
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); // 传感器控制
		}

		// With auto-rotate off, orientation is pinned to the current mode after either branch.
		if (!PrefsUtil.getBooleanPrefs("flag_pre_auto_rotate", true)) {
			mActivity.setRequestedOrientation(mPlayMode);
		}
	}

	/**
	 * 视频播放完成
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// With looping on the same video restarts; otherwise it is marked complete, stopped, its
		// progress set to the end, and the activity moves to the next video.
		if (enableLoop) {
			replay();
		} else {
			isCompletion = true;
			mPlayer.stopPlayVideo(false);
			// 1000 is the value used here to fill the progress bar.
			mVideoController.setProgress(1000);
			mVideoController.hideOtherView();
			mVideoViewBg.setVisibility(View.VISIBLE);
			// 播放完成后自动播放下一个视频
			playNext();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback speed is applied on each prepare, which is why slow mode restarts playback.
		mp.setPlaybackSpeed(enableSlow?0.5f:1f);
		// 已准备播放
		mHandler.removeMessages(PLAY_WHAT_UPDATE);
		if (mPlayErrorDialog != null && mPlayErrorDialog.isShowing()) {
			mPlayErrorDialog.dismiss();
		}
		// The saved slow-mode position is used once and then cleared.
		if (mSlowPosition > 0) {
			mVideoView.seekTo(mSlowPosition);
			mSlowPosition = 0;
		}
		// Start time and the start event are set only when no pause is pending; startPlay clears
		// mPauseTime before each new run.
		if (mPauseTime == 0) {
			mPlayStartTime = System.currentTimeMillis();

			// 准备完成 播放
			Topic topic = mCurVideo.getTopic();
			Analytics.getInstance().event("stp", "wid:" + mCurVideo.wid, "tid:" + ((topic == null) ? "" : topic.cid),
					"refer:" + mPlayer.getRefer(),
					"dd:" + (FileHelper.downloadVideo(mCurVideo.wid) ? "1" : "0"),
					"h:" + ((mVideoResolu.playUrl == null) ? "" : CommonUtil.getUrlHost(mVideoResolu.playUrl.url)),
					"ft:" + (mVideoResolu.resoluType), "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Overwrites the rate text with the buffer percentage.
		mLoadRateView.setText(percent + "%");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Playback is held while buffering so loading UI and the player stay in step; the
			// start time feeds the cost logged at buffering end.
			loadingTime = System.currentTimeMillis();
			showLoading(true);
			mLoadRateView.setText("");
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
			// 缓冲开始 暂停播放
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mVideoView.start();
			showLoading(false);
			mLoadRateView.setText("");
			// Wall-clock buffering duration in ms for the analytics event.
			long cost = System.currentTimeMillis() - loadingTime;
			// 缓冲结束
			Analytics.getInstance().event("pli", "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId,
					"wid:" + mCurVideo.wid, "tm:" + cost,
					"h:" + ((mVideoResolu.playUrl == null) ? "" : CommonUtil.getUrlHost(mVideoResolu.playUrl.url)));
			break;
		}
		// Returning true reports every info event as handled.
		return true;
	}

	private void showErrorDialog(int errorCode) {
		// The dialog is created once and then reshown, and only when the activity is not
		// finishing.
		if (mPlayErrorDialog != null) {
			if (!mPlayErrorDialog.isShowing() && !mActivity.isFinishing()) {
				mPlayErrorDialog.show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(errorCode);
			builder.setPositiveButton("重新播放", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					startPlay(false);
					Analytics.getInstance().event("per", "wid:" + mCurVideo.wid,
							"ru:" + mVideoResolu.resolu.toString(), "ctag:" + mCurVideo.ctag,
							"seq:" + mCurVideo.sequenceId);
				}
			});
			builder.setNegativeButton("停止播放", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					mPlayer.stopPlayVideo(true);
					Analytics.getInstance().event("pes", "wid:" + mCurVideo.wid,
							"ru:" + mVideoResolu.resolu.toString(), "ctag:" + mCurVideo.ctag,
							"seq:" + mCurVideo.sequenceId);
				}
			});
			if (!mActivity.isFinishing()) {
				mPlayErrorDialog = builder.show();
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		Analytics.getInstance().event("pvf", "what:" + what, "extra:" + extra, "ft:" + mVideoResolu.resoluType,
				"wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId);
		// A failing local copy falls back to online playback and the local files are deleted.
		if (FileHelper.downloadVideo(mCurVideo.wid)) {
			startDownloadPlay();

			// 清除其他目录下下载的资源
			if (FileHelper.downloadRealDownVideo(mCurVideo.wid)) {
				// 更新保存的视频状态 改为可重新下载状态
				KeepVideo kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", mCurVideo.wid);
				if (kv != null) {
					// The stored download fields are set to 2 and 0 before the real-downloads copy
					// is deleted.
					kv.keepDownload = 2;
					kv.downloadStatus = 0;
					KeepVideoDao.getInstance().update(kv);
				}
				FileHelper.deleteVideoForDir(mCurVideo.wid, FileHelper.getRealDownloadsDir());
			} else {
				FileHelper.deleteVideoForDir(mCurVideo.wid, FileHelper.getOfflineDir());
			}
		} else {
			// Online, another URL is tried while one remains after the current index; otherwise
			// the error dialog is shown.
			if (NetworkUtil.isConnected(mActivity) && mVideoResolu.playUrl != null
					&& mVideoResolu.index + 1 < mCurVideo.getUrls().size()) {
				downloadPlayNext();
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(PLAY_ERROR, R.string.VideoView_error_text_unknown));
			}
		}
		// Returning true marks the error as handled by this listener.
		return true;
	}
}
