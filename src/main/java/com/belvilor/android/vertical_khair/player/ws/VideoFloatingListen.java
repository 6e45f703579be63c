/*
 * Plays a queue of videos in the floating window's VideoView. listen stores the list and the
 * current index, then each video is saved to history and played from its downloaded segments or,
 * on Wi‑Fi only, from URLs resolved on a single background thread. Parse results return to the
 * main thread as PLAY_BUFFER messages through mHandler, which also carries the seek, timeout,
 * start-time and animation work. Completion, errors and empty URL lists advance through
 * listenNext, which closes the window via VideoFloatingManager once the list is exhausted.
 * registReceivers should be balanced by unRegistReceivers.
 */
package com.belvilor.android.vertical_khair.player.ws;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.parser.VideoUrlParser;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_khair.ui.PlayActivity;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 音乐听视频.
 */
public class VideoFloatingListen implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
	/**
	 * Message codes handled by mHandler; PLAY_BUFFER arrives from the parser thread, and
	 * PLAY_START_TIME from onPrepared.
	 */
	private static final int PLAY_ERROR = 100;
	private static final int PLAY_BUFFER = 101;
	private static final int PLAY_WHAT_TIMEOUT = 104;
	private static final int PLAY_START_TIME = 105;//开始播放时,记录播放开始时间
	private static final int PLAY_SEEK_POS = 106;
	private static final int PLAY_SHOW_ANIM = 107;
	private static final int PLAY_STOP_ANIM = 108;

	private Context mContext;
	private ImageView mSonicIv;
	private VideoView mVideoView;
	private VideoUrlParser parser;
	private ExecutorService executorService;

	private NetworkChangeReceiver mNetworkChangeReceiver;
	private Video mCurVideo;
	/**
	 * Index of mCurVideo in mVideos. listen only updates it when the video is in the list, so
	 * otherwise it keeps its earlier value, which starts at -1, and listenNext would then move to
	 * index 0.
	 */
	private int mCurIndex = -1;
	private List<Video> mVideos;
	private VideoResolu mVideoResolu;
	/**
	 * Set when buffering starts; onInfo reports the time elapsed until buffering ends.
	 */
	private long loadingTime;
	/**
	 * Wall-clock start of playback, set through PLAY_START_TIME; listenEnd turns it into a
	 * duration and then resets it to 0.
	 */
	private long mPlayStartTime;
	/**
	 * Subtracted from the watched duration and reset for each video; onPrepared sends the start
	 * time and the 'stp' event only while it is 0.
	 */
	private long mPauseTime;
	private boolean isCompletion;

	/**
	 * Built with no Looper argument, so it binds to the constructing thread's looper; VideoView
	 * calls started from the parser thread are routed through it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY_BUFFER:
				Analytics.getInstance().event("psls", "wid:" + mCurVideo.wid, "seq:" + mCurVideo.sequenceId, "ctag:" + mCurVideo.ctag,
						"h:" + (mVideoResolu.playUrl == null ? "" : CommonUtil.getUrlHost(mVideoResolu.playUrl.url)));
				ArrayList<String> urls = msg.getData().getStringArrayList("online_url");
				// playBuffer only sends a non-empty list, so index 0 exists. One URL is set as a
				// plain URI. Two or more are played as segments, cached in the offline directory
				// when an offline download exists for the video, and in the root directory
				// otherwise.
				if (urls.size() < 2) {
					mVideoView.setVideoURI(Uri.parse(urls.get(0)));
				} else {
					// 播放前设置离线播放地址
					String localPath = FileHelper.getRootDirectory();
					if (FileHelper.downloadOfflineVideo(mCurVideo.wid)) {
						localPath = FileHelper.getOfflineDir();
					}
					mVideoView.setVideoSegments(urls.toArray(new String[urls.size()]),
							localPath);
				}
				break;
			case PLAY_SHOW_ANIM:
				((AnimationDrawable)mSonicIv.getBackground()).start();
				break;
			case PLAY_STOP_ANIM:
				((AnimationDrawable)mSonicIv.getBackground()).stop();
				break;
			// Fires 5 s after a Wi‑Fi parse is queued; if nothing is playing by then, the next URL
			// is tried.
			case PLAY_WHAT_TIMEOUT:
				if (!mVideoView.isPlaying()) {
					downloadPlayNext();
				}
				break;
			case PLAY_ERROR:
				stop();
				break;
			case PLAY_SEEK_POS:
				// msg.obj is the saved position from the history lookup in listen.
				mVideoView.seekTo((Long) msg.obj);
				break;
			case PLAY_START_TIME:
				mPlayStartTime = System.currentTimeMillis();
				break;
			}
		}
	};

	/**
	 * Registers this object as the VideoView's prepared, completion, error and info listener. The
	 * one-thread executor runs URL parses one at a time, in the order they are submitted.
	 */
	public VideoFloatingListen(Context context, VideoView videoView, ImageView imageView) {
		mContext = context;
		mSonicIv = imageView;
		mVideoView = videoView;
		parser = new VideoUrlParser();
		executorService = Executors.newFixedThreadPool(1);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
	}

	/**
	 * Pair with unRegistReceivers so the receiver does not stay registered with the context.
	 */
	public void registReceivers() {
		mNetworkChangeReceiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mNetworkChangeReceiver, filter);
	}

	public void unRegistReceivers() {
		if (mNetworkChangeReceiver != null) {
			mContext.unregisterReceiver(mNetworkChangeReceiver);
		}
	}

	/**
	 * History is read before checkVideoListen, whose recordHistory saves a new row. A positive
	 * saved position is then sought 300 ms later through the handler.
	 */
	public void listen(final List<Video> videos, final Video video) {
		mVideos = videos;
		mCurVideo = video;
		if (videos.contains(video)) {
			mCurIndex = videos.indexOf(video);
		}

		HisVideo hv = HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", video.wid);
		checkVideoListen();

		if (hv != null && hv.msec > 0) {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(PLAY_SEEK_POS, hv.msec), 300);
		}
	}

	/**
	 * At the last index or beyond, the window is closed through VideoFloatingManager. For example,
	 * with 3 videos, index 2 closes the window and index 1 advances to 2. Otherwise the 'pn' event
	 * is logged for the video being left, before mCurVideo changes.
	 */
	public void listenNext() {
		if (mCurIndex >= mVideos.size() - 1) {
			VideoFloatingManager.removeWindow(mContext);
		} else {
			Analytics.getInstance().event("pn", "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId, 
					"refer:pfloatingl", "wid:" + mCurVideo.wid);
			mCurIndex ++;
			startListen();
		}
	}

	/**
	 * Does nothing at index 0, at the initial -1, or with an empty list; otherwise it steps back
	 * one and starts that video.
	 */
	public void listenPrevious() {
		if (mCurIndex < 1 || CommonUtil.isEmpty(mVideos)) {
			return;
		} else {
			Analytics.getInstance().event("pp", "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId,
					"refer:pfloatingl", "wid:" + mCurVideo.wid);
			mCurIndex --;
			startListen();
		}
	}

	/**
	 * listenEnd runs first because handleHistory reads the VideoView position, which must happen
	 * before stopPlayback. The pending timeout is removed so it cannot switch URLs afterwards.
	 */
	public void stop() {
		listenEnd();
		mHandler.removeMessages(PLAY_WHAT_TIMEOUT);
		mVideoView.stopPlayback();
		mVideoView.setVideoSegments(null, null);
		mHandler.sendEmptyMessage(PLAY_STOP_ANIM);
	}

	private void listenEnd() {
		// Turns the start timestamp into watched milliseconds: a start of 10,000 and a now of
		// 25,000, with no pause, gives 15,000. A zero start stays 0, and the event then reports 1
		// instead.
		mPlayStartTime = mPlayStartTime == 0 ? 0 : (System.currentTimeMillis() - mPlayStartTime - mPauseTime);

		Topic topic = mCurVideo.getTopic();
		Analytics.getInstance().event("st", "seq:" + mCurVideo.sequenceId, "tid:" + (topic == null ? "" : topic.cid),
				"sd:" + (mPlayStartTime > 0 ? mPlayStartTime : 1), "refer:pfloatingl", "ctag:" + mCurVideo.ctag,
				"dd:" + (FileHelper.downloadVideo(mCurVideo.wid) ? "1" : "0"), "wid:" + mCurVideo.wid);

		handleHistory();

		// Resetting both keeps the next video's duration from including this one.
		mPauseTime = 0;
		mPlayStartTime = 0;
	}

	/**
	 * Only downloaded videos with an existing history row are updated. A position of 95,500 ms
	 * becomes 95 s, which is written only if it exceeds the stored maximum.
	 */
	private void handleHistory() {
		// 保存下载中的，或者已经下载的视频的播放记录
		if (FileHelper.downloadVideo(mCurVideo.wid)) {
			long stopDuration = mVideoView.getCurrentPosition();
			HisVideo hv = HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", mCurVideo.wid);
			if (hv != null) {
				if (stopDuration / 1000 > hv.maxWatchDuration) {
					hv.maxWatchDuration = stopDuration / 1000;
					HisVideoDao.getInstance().update(hv);
				}
			}
		}
	}

	/**
	 * Saves a new history row every time a video starts, with localWatch set to 1 when a download
	 * exists.
	 */
	private void recordHistory() {
		HisVideo hv = new HisVideo(mCurVideo);
		hv.localWatch = FileHelper.downloadVideo(mCurVideo.wid) ? 1 : 0;
		HisVideoDao.getInstance().save(hv);
	}

	/**
	 * Resets per-video state and loads mVideos at mCurIndex; the callers have already kept the
	 * index within bounds.
	 */
	private void startListen() {
		mPauseTime = 0;
		isCompletion = false;
		mCurVideo = mVideos.get(mCurIndex);
		checkVideoListen();
	}

	/**
	 * A null video closes the window. Otherwise a new sequence id tags every analytics event for
	 * this play, and a fresh normal-resolution VideoResolu restarts the URL stepping. The video is
	 * then saved to history and played locally if downloaded, or over the network if not.
	 */
	private void checkVideoListen() {
		if (mCurVideo == null) {
			VideoFloatingManager.removeWindow(mContext);
		} else {
			// 生成播放序列
			mCurVideo.sequenceId = System.currentTimeMillis();
			//普清
			mVideoResolu = new VideoResolu(mCurVideo.wid, VideoResolu.Resolu.NORMAL);
			recordHistory();
			if (FileHelper.downloadVideo(mCurVideo.wid)) {
				startLocalListen();
			} else {
				startDownloadListen();
			}
		}
	}

	/**
	 * Passes the absolute paths of the downloaded segment files, in the order FileHelper returns
	 * them, together with their directory.
	 */
	private void startLocalListen() {
		LogUtil.d("---------- startLocalListen:" + mCurVideo.wid);
		String localPath = FileHelper.getVideoExistsDir(mCurVideo.wid);
		List<File> fileSegments = FileHelper.getVideoSegments(mCurVideo.wid, localPath);
		String[] localPaths = new String[fileSegments.size()];
		for (int i = 0; i < fileSegments.size(); i++) {
			localPaths[i] = fileSegments.get(i).getAbsolutePath();
		}
		mVideoView.setVideoSegments(localPaths, localPath);
	}

	/**
	 * Network playback is only attempted on Wi‑Fi; without it the floating window is closed
	 * instead.
	 */
	private void startDownloadListen() {
		LogUtil.d("---------- startDownloadListen:" + mCurVideo.wid);
		if (!NetworkUtil.isWifiAvailable()) {
			VideoFloatingManager.removeWindow(mContext);
		}else {
			downloadListen();
		}
		
	}

	private void downloadListen() {
		// The timeout is armed before the parse is queued, so a slow parse also counts toward the
		// 5 s.
		if (NetworkUtil.isWifiAvailable()) {// wifi下超时未播放则尝试下一个播放地址
			mHandler.sendEmptyMessageDelayed(PLAY_WHAT_TIMEOUT, 5000);
		}

		syncParse(false);
	}

	/**
	 * Selects the first URL past mVideoResolu.index and parses it by type; with 3 URLs and index
	 * 0, it picks URL 1. If the index is already at the last URL, nothing happens. Only a video
	 * with no URLs at all moves on to the next video.
	 */
	private void downloadPlayNext() {
		if (!CommonUtil.isEmpty(mCurVideo.getUrls())) {
			for (int i = 0; i < mCurVideo.getUrls().size(); i++) {
				if (i > mVideoResolu.index) {
					mVideoResolu.index = i;
					mVideoResolu.playUrl = mCurVideo.getUrls().get(i);
					syncParse(true);
					break;
				}
			}
		} else {
			listenNext();
		}
	}

	/**
	 * Runs on the executor thread. The parser fills mVideoResolu, and playBuffer reads it on that
	 * same thread before handing the URLs to the handler. byType is true only after
	 * downloadPlayNext has set playUrl.
	 */
	private void syncParse(final boolean byType) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				if (byType) {
					parser.parseByType(mCurVideo, mVideoResolu, true);
				} else {
					parser.parse(mCurVideo, mVideoResolu, true);
				}
				playBuffer();
			}
		});
	}

	/**
	 * With no URLs, the pending timeout is removed and listenNext is posted to the main thread;
	 * otherwise the list is bundled into a PLAY_BUFFER message. The cast requires urls to be an
	 * ArrayList at runtime.
	 */
	private void playBuffer() {
		if (CommonUtil.isEmpty(mVideoResolu.urls)) {
			mHandler.removeMessages(PLAY_WHAT_TIMEOUT);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listenNext();
				}
			});
		} else {
			LogUtil.d("------online url: " + TextUtils.join(";", mVideoResolu.urls));
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("online_url", (ArrayList<String>) mVideoResolu.urls);
			message.setData(bundle);
			message.what = PLAY_BUFFER;
			mHandler.sendMessage(message);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Forces normal speed, cancels the URL timeout and starts the animation once the source is
		// ready.
		mp.setPlaybackSpeed(1.0f);
		mHandler.removeMessages(PLAY_WHAT_TIMEOUT);
		mHandler.sendEmptyMessage(PLAY_SHOW_ANIM);

		if (mPauseTime == 0) {
			mHandler.sendEmptyMessage(PLAY_START_TIME);
			
			Topic topic = mCurVideo.getTopic();
			Analytics.getInstance().event("stp", "wid:" + mCurVideo.wid, "tid:" +(topic == null ? "" : topic.cid), "refer:pfloatingl",
					"dd:"+(FileHelper.downloadVideo(mCurVideo.wid) ? "1" : "0"), "h:" + (mVideoResolu.playUrl == null ? "" : CommonUtil.getUrlHost(mVideoResolu.playUrl.url)),
					"ft:" + mVideoResolu.resoluType, "ctag:" + mCurVideo.ctag, "seq:"+mCurVideo.sequenceId);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		isCompletion = true;
		// stop runs first, so history and the 'st' event use the finished video before listenNext
		// replaces mCurVideo.
		stop();
		listenNext(); //播放结束后,继续播放后续视频
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// A failing downloaded video switches to network playback, then its local copy is deleted;
		// a real download also has its keep record reset. A network video with an untried URL left
		// tries that URL. Anything else stops, logs 'pvf' and moves to the next video. Returning
		// true marks the error as handled.
		if (FileHelper.downloadVideo(mCurVideo.wid)) {
			startDownloadListen();
			if (FileHelper.downloadRealDownVideo(mCurVideo.wid)) {// 删除真实下载的视频
				KeepVideo kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid",
						mCurVideo.wid);
				kv.keepDownload = 2;
				kv.downloadStatus = 0;
				KeepVideoDao.getInstance().update(kv);
				FileHelper.deleteVideoForDir(mCurVideo.wid, FileHelper.getRealDownloadsDir());
			} else {// 删除离线视频
				FileHelper.deleteVideoForDir(mCurVideo.wid, FileHelper.getOfflineDir());
			}
		} else if (NetworkUtil.isConnected(mContext) && mVideoResolu.playUrl != null
				&& mVideoResolu.index + 1 < mCurVideo.getUrls().size()) {
			downloadPlayNext();
		} else {
			stop();
			Analytics.getInstance().event("pvf", 
					"wid:" + mCurVideo.wid, "what:" + what, "extra:" + extra, "ctag:" + mCurVideo.ctag, "seq:"
							+ mCurVideo.sequenceId);
			listenNext();
		}
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		// Pauses while buffering and restarts when buffering ends, logging the stall length in
		// milliseconds.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			loadingTime = System.currentTimeMillis();
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mVideoView.start();

			Analytics.getInstance().event("pli", 
					"ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId,
					"wid:" + mCurVideo.wid,	
							"tm:" + (System.currentTimeMillis() - loadingTime),
							"h:" + (mVideoResolu.playUrl == null ? "" : CommonUtil.getUrlHost(mVideoResolu.playUrl.url)));
			break;
		}
		return true;
	}
	
	public void invokePlay()
	{
		// Hands the current video, index and position to PlayActivity, with the refer value
		// 'pfloatingl'.
		PlayActivity.invoke(mContext, mCurVideo, mCurIndex, "pfloatingl", mVideoView.getCurrentPosition());
	}

	private class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On any connectivity change, stops playback and closes the window when Wi‑Fi is
			// unavailable and the current video has no download; downloaded videos keep playing.
			if (!NetworkUtil.isWifiAvailable() && !FileHelper.downloadVideo(mCurVideo.wid)) {
				stop();
				VideoFloatingManager.removeWindow(mContext);
			}
		}
	}
}
