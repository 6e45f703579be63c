// Stand-in for Vitamio's io.vov.vitamio.widget.VideoView: opens the media (segments) off the main thread, then reports
// prepared / buffering / completion / error to the listeners; no picture is rendered, time runs from a clock while playing.
package io.vov.vitamio.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class VideoView extends SurfaceView {
	private static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2, STATE_PLAYING = 3,
			STATE_PAUSED = 4, STATE_PLAYBACK_COMPLETED = 5;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mMediaPlayer;
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	private int mGeneration;
	private long mDuration = -1;
	private long mSeekWhenPrepared;
	private boolean mBuffering;
	private MediaController mMediaController;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

	private final Runnable mTick = new Runnable() {
		public void run() {
			if (mCurrentState != STATE_PLAYING || mDuration <= 0) return;
			long left = mDuration - mMediaPlayer.getCurrentPosition();
			if (left > 0) {
				mHandler.postDelayed(this, Math.min(left, 1000));
				return;
			}
			mMediaPlayer.pause();
			mMediaPlayer.seekTo(mDuration);
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mMediaController != null) mMediaController.hide();
			if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mMediaPlayer);
		}
	};

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVideoURI(Uri uri) {
		setVideoSegments(new String[] { uri.toString() }, null);
	}

	public void setVideoSegments(String[] urls, String cacheDir) {
		if (urls != null) openVideo(urls);
	}

	private void openVideo(final String[] urls) {
		final int generation = ++mGeneration;
		mHandler.removeCallbacks(mTick);
		mMediaPlayer = new MediaPlayer();
		mCurrentState = STATE_PREPARING;
		mBuffering = true;
		mDuration = -1;
		new Thread("VideoView-open") {
			public void run() {
				long total = urls.length == 0 ? -1 : 0;
				for (int i = 0; i < urls.length && total >= 0; i++) {
					long d = probe(urls[i]);
					total = d < 0 ? -1 : total + d;
				}
				final long duration = total;
				mHandler.post(new Runnable() {
					public void run() {
						if (generation == mGeneration) onOpened(generation, duration);
					}
				});
			}
		}.start();
	}

	// duration of one segment in ms (0 if the medium does not tell it), -1 if it cannot be opened
	private long probe(String url) {
		try {
			InputStream in = url.startsWith("/") ? new FileInputStream(url) : url.startsWith("content:")
					? getContext().getContentResolver().openInputStream(Uri.parse(url)) : new URL(url).openStream();
			in.close();
		} catch (Exception e) {
			return -1;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (url.startsWith("/")) retriever.setDataSource(url);
			else if (url.startsWith("http")) retriever.setDataSource(url, new HashMap<String, String>());
			else retriever.setDataSource(getContext(), Uri.parse(url));
			String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return d == null ? 0 : Long.parseLong(d);
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	private void onOpened(int generation, long duration) {
		if (duration < 0) {
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			mBuffering = false;
			if (mOnErrorListener != null) mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		mDuration = duration;
		mCurrentState = STATE_PREPARED;
		if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mMediaPlayer);
		if (generation != mGeneration) return;
		if (mSeekWhenPrepared != 0) seekTo(mSeekWhenPrepared);
		if (mOnInfoListener != null) mOnInfoListener.onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		if (generation != mGeneration) return;
		if (mOnBufferingUpdateListener != null) mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, 100);
		mBuffering = false;
		if (mOnInfoListener != null) mOnInfoListener.onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		if (generation == mGeneration && mTargetState == STATE_PLAYING) start();
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
	}

	public void start() {
		if (isInPlaybackState()) {
			if (mCurrentState == STATE_PLAYBACK_COMPLETED) mMediaPlayer.seekTo(0);
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
			mHandler.removeCallbacks(mTick);
			mHandler.post(mTick);
		}
		mTargetState = STATE_PLAYING;
	}

	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	public void seekTo(long msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(mDuration > 0 ? Math.min(Math.max(msec, 0), mDuration) : Math.max(msec, 0));
			mSeekWhenPrepared = 0;
			if (mCurrentState == STATE_PLAYING) {
				mHandler.removeCallbacks(mTick);
				mHandler.post(mTick);
			}
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public void stopPlayback() {
		mGeneration++;
		mHandler.removeCallbacks(mTick);
		mMediaPlayer = null;
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
		mBuffering = false;
		mSeekWhenPrepared = 0;
	}

	public long getCurrentPosition() {
		if (!isInPlaybackState()) return 0;
		long pos = mMediaPlayer.getCurrentPosition();
		return mDuration > 0 ? Math.min(pos, mDuration) : pos;
	}

	public long getDuration() {
		return isInPlaybackState() ? mDuration : -1;
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	public boolean isBuffering() {
		return mBuffering;
	}

	public void setBufferSize(int bufSize) {
		// nothing is read ahead here, so there is no buffer to size
	}

	public void setMediaController(MediaController controller) {
		if (mMediaController != null) mMediaController.hide();
		mMediaController = controller;
		controller.setMediaPlayer(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isInPlaybackState() && mMediaController != null) {
			if (mMediaController.isShowing()) mMediaController.hide();
			else mMediaController.show();
		}
		return false;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}
}
