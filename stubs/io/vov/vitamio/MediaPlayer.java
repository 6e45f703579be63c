// Stand-in for Vitamio's io.vov.vitamio.MediaPlayer: no decoder; keeps the playback clock (position, speed) a VideoView reads.
package io.vov.vitamio;

import android.os.SystemClock;

public class MediaPlayer {
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	private long mPos;
	private long mStartedAt = -1;
	private float mSpeed = 1f;

	public void start() {
		if (mStartedAt < 0) mStartedAt = SystemClock.uptimeMillis();
	}

	public void pause() {
		mPos = getCurrentPosition();
		mStartedAt = -1;
	}

	public boolean isPlaying() {
		return mStartedAt >= 0;
	}

	public void seekTo(long msec) {
		mPos = msec;
		if (mStartedAt >= 0) mStartedAt = SystemClock.uptimeMillis();
	}

	public long getCurrentPosition() {
		return mStartedAt < 0 ? mPos : mPos + (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
	}

	public void setPlaybackSpeed(float speed) {
		seekTo(getCurrentPosition());
		mSpeed = speed;
	}
}
