/*
 * Plays a short preview video on this view's own SurfaceTexture through a MediaPlayer, muted by
 * default. openVideo(Video) plays a cached copy from one of two preview folders, or starts a
 * background download that sets the local path and opens the file when it succeeds. Playback opens
 * only once both a URI and a surface texture exist, so a URI set before the texture arrives is
 * opened from onSurfaceTextureAvailable. Each open releases the previous player first, and the
 * player's prepared, error and completion callbacks are passed on to the listeners the caller
 * registered.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.belvilor.android.framework.download.PreviewDownloader;
import com.belvilor.android.framework.download.PreviewDownloader.OnRreviewDownloadProgress;
import com.belvilor.android.framework.image.ImageWorkerAsyncTask;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PreVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	private SurfaceTexture mSurfaceTexture = null;
	private Surface mSurface = null;
	private MediaPlayer mMediaPlayer = null;

	private int mDuration;
	private int mVideoWidth;
	private int mVideoHeight;

	private Map<String, String> mHeaderStr;
	private Uri mUri;

	private DownloadAsyncTask mDownloadTask;
	private OnRreviewDownloadProgress mOnRreviewDownloadProgress;

	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnPreparedListener mOnPreparedListener;

	public PreVideoView(Context context) {
		super(context);
		init(context);
	}

	public PreVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PreVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getDuration() {
		// When not playing this returns the stored value, which openVideo sets to -1, so a paused
		// or still-preparing video reports -1 rather than its real length.
		return !isPlaying() ? mDuration : mMediaPlayer.getDuration();
	}

	public int getCurrentPosition() {
		// A paused player reports 0 here, because isPlaying is false.
		return !isPlaying() ? 0 : mMediaPlayer.getCurrentPosition();
	}

	private void init(Context context) {
		setSurfaceTextureListener(this);
	}

	/**
	 * 下载视频
	 */
	private void downloadVideo(Video video) {
		// A running task for a different preview URL is cancelled and replaced, while a running
		// task for the same URL is left alone so the same file is not downloaded twice.
		if (isDownloading() && !mDownloadTask.getDownloadUrl().equals(video.preview)) {
			mDownloadTask.cancel(true);
		} else if (isDownloading()) {
			return;
		}
		mDownloadTask = new DownloadAsyncTask(video);
		// The task runs on the executor shared with ImageWorkerAsyncTask rather than the default
		// serial one.
		mDownloadTask.executeOnExecutor(ImageWorkerAsyncTask.DUAL_THREAD_EXECUTOR);
	}

	public void setVideoUrl(String remote) {
		// Unlike setVideoPath, which only stores the URI, this opens the player immediately.
		mUri = Uri.parse(remote);
		openVideo();
	}

	public void setVideoPath(String local) {
		mUri = Uri.fromFile(new File(local));
	}

	public void openVideo(Video video) {
		// The per-wid preview cache is checked first, then the ad cache keyed by the MD5 of the
		// preview URL; only a full miss downloads.
		if (FileHelper.downloadPreviewVideo(video.wid)) {
			setVideoPath(FileHelper.getPreviewDir() + video.wid);
			openVideo();
		} else if (FileHelper.downloadAdPreviewVideo(CommonUtil.getMd5String(video.preview))) {
			setVideoPath(FileHelper.getAdPreviewDir() + CommonUtil.getMd5String(video.preview));
			openVideo();
		} else {
			downloadVideo(video);
		}
	}

	private void openVideo() {
		if (mUri == null || mSurfaceTexture == null) {
			// not ready for playback just yet, will try again later
			return;
		}
		// Nothing shown resets this after preparing, so it stays -1 until another open.
		mDuration = -1;

		// Releasing first keeps at most one MediaPlayer per view.
		release(false);
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(getContext(), mUri, mHeaderStr);
			// The VideoSurface subclass releases the player from finalize if it is still the
			// current surface.
			VideoSurface surface = new VideoSurface(mSurfaceTexture);
			mSurface = surface;
			// 使用SurfaceTexture来播放视频
			if (surface.isValid()) {
				mMediaPlayer.setSurface(surface);
			}
			// Preparation finishes asynchronously; the caller learns of it through the prepared
			// listener and must call start afterwards.
			mMediaPlayer.prepareAsync();
			// The preference defaults to true, so preview audio stays off unless it has been set
			// to false.
			if (PrefsUtil.getBooleanPrefs("flag_pre_view_mute", true)) {
				mMediaPlayer.setVolume(0, 0);
			}
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception ex) {
			LogUtil.e(ex);
			// Setup failures are reported through the same path as player errors, so callers see
			// one error callback.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public void start() {
		try {
			mMediaPlayer.start();
			this.setKeepScreenOn(true);
		} catch (Exception e) {
			LogUtil.e(e);
			// Any failure, including calling start before a player exists, tears the player down
			// instead of throwing.
			release(true);
		}
	}

	public void pause() {
		try {
			mMediaPlayer.pause();
			this.setKeepScreenOn(false);
		} catch (IllegalStateException e) {
			LogUtil.e(e);
			release(true);
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			this.setKeepScreenOn(false);
			release(true);
		}
	}

	public boolean isDownloading() {
		return mDownloadTask != null && mDownloadTask.isRunning();
	}

	public void stopDownload() {
		if (isDownloading()) {
			mDownloadTask.cancel(true);
		}
	}

	public void release(boolean clearTargetState) {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				// stop comes before release; with no player this does nothing.
				mMediaPlayer.release();
			}
			mMediaPlayer = null;
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Surface回收时释放Surface，当前的Surface（随本控件一起回收）还释放播放器
	 *
	 * @param surface
	 */
	protected void onSurfaceFinalize(Surface surface) {
		try {
			// Surfaces from earlier opens are only released, and the player is dropped only if it
			// is still drawing to the surface being finalized.
			if (surface == mSurface) {
				release(false);
			}
			surface.release();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public void mute(boolean mute) {
		if (mMediaPlayer != null) {
			// Unmuting sets half volume on both channels, not full volume.
			float volume = mute ? 0 : 0.5f;
			try {
				mMediaPlayer.setVolume(volume, volume);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		mSurfaceTexture = surface;
		openVideo();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		// These record the texture's new size, which getVideoWidth and getVideoHeight then return.
		mVideoWidth = width;
		mVideoHeight = height;
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Clearing the texture makes openVideo return early until a new texture arrives, and
		// returning true lets TextureView release the SurfaceTexture itself.
		mSurfaceTexture = null;
		release(true);
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	/******************** 视频播放监听 Start **************************/

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnReceiveProgress(OnRreviewDownloadProgress p) {
		mOnRreviewDownloadProgress = p;
	}

	private OnCompletionListener mCompletionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	private OnErrorListener mErrorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mp, what, extra);
			}
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
	};

	private OnPreparedListener mPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
		}
	};

	/******************** 视频播放监听 End **************************/

	/**
	 * 重写Surface 在回收时释放资源
	 */
	private class VideoSurface extends Surface {

		public VideoSurface(SurfaceTexture surfaceTexture) {
			super(surfaceTexture);
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			onSurfaceFinalize(this);
		}
	}

	/***************************** 视频下载 Start *********************************/
	private class DownloadAsyncTask extends ImageWorkerAsyncTask<Void, Integer, Boolean> {

		private Video downloadVideo;

		public DownloadAsyncTask(Video video) {
			downloadVideo = video;
		}

		/**
		 * 获取下载链接地址
		 * 
		 * @return
		 */
		public String getDownloadUrl() {
			return downloadVideo.preview;
		}

		public boolean isRunning() {
			return getStatus() == Status.RUNNING;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A task with no video or no preview URL is cancelled before doInBackground runs, so
			// onPostExecute never opens anything.
			if (downloadVideo == null || StringUtil.isNull(downloadVideo.preview)) {
				cancel(true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The progress listener is read when the download runs, so one set after the task
			// starts is still used.
			return PreviewDownloader.getInstance().downloadPreview(downloadVideo, mOnRreviewDownloadProgress);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The download lands in the same preview-dir-plus-wid path that openVideo(Video)
			// checks first, so later opens find it cached.
			if (result) {
				setVideoPath(FileHelper.getPreviewDir() + downloadVideo.wid);
				openVideo();
			}
		}
	}
	/***************************** 视频下载 END *********************************/
}
