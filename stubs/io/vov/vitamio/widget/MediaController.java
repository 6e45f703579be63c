// Stand-in for the project's customised Vitamio io.vov.vitamio.widget.MediaController (declared in layout XML): play/pause
// button, seek bar (0..1000), time labels and file name over a VideoView; shows, fades out after 3 s unless always shown.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import io.vov.vitamio.R;
import io.vov.vitamio.utils.StringUtils;

public class MediaController extends FrameLayout {
	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int FADE_OUT = 1, SHOW_PROGRESS = 2;

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	public interface OnSeekChangeListener {
		void onStartTrackingTouch(SeekBar seekBar);
		void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
		void onStopTrackingTouch(SeekBar seekBar);
	}

	public interface OnPauseStartClickListener {
		void onPauseStartClick();
	}

	private VideoView mPlayer;
	private ImageButton mPauseButton;
	private SeekBar mProgress;
	private TextView mEndTime, mCurrentTime, mFileName;
	private String mTitle;
	private long mDuration;
	private boolean mShowing, mDragging, mAlongShow;
	private OnShownListener mShownListener;
	private OnHiddenListener mHiddenListener;
	private OnSeekChangeListener mSeekChangeListener;
	private OnPauseStartClickListener mPauseStartClickListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FADE_OUT) {
				hide();
			} else if (msg.what == SHOW_PROGRESS) {
				long pos = setProgress();
				if (!mDragging && mShowing) {
					sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
					updatePausePlay();
				}
			}
		}
	};

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShowing = getVisibility() == VISIBLE;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mPauseButton = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					doPauseResume();
					show(DEFAULT_TIMEOUT);
					if (mPauseStartClickListener != null) mPauseStartClickListener.onPauseStartClick();
				}
			});
		}
		mProgress = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		if (mProgress != null) {
			mProgress.setMax(1000);
			mProgress.setOnSeekBarChangeListener(mSeekListener);
		}
		mEndTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		mFileName = (TextView) findViewById(R.id.mediacontroller_file_name);
		if (mFileName != null && mTitle != null) mFileName.setText(mTitle);
	}

	void setMediaPlayer(VideoView player) {
		mPlayer = player;
		updatePausePlay();
	}

	boolean isShowing() {
		return mShowing;
	}

	public void setFileName(String name) {
		mTitle = name;
		if (mFileName != null) mFileName.setText(mTitle);
	}

	public void setAlongShow(boolean always) {
		mAlongShow = always;
		if (always) show(0);
		else if (mShowing) show(DEFAULT_TIMEOUT);
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	private void show(int timeout) {
		if (!mShowing) {
			setVisibility(VISIBLE);
			mShowing = true;
			if (mShownListener != null) mShownListener.onShown();
		}
		updatePausePlay();
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		mHandler.removeMessages(FADE_OUT);
		if (timeout != 0 && !mAlongShow) mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
	}

	public void hide() {
		if (mShowing) {
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.removeMessages(FADE_OUT);
			setVisibility(GONE);
			mShowing = false;
			if (mHiddenListener != null) mHiddenListener.onHidden();
		}
	}

	public ImageButton getPauseButton() {
		return mPauseButton;
	}

	public SeekBar getSeekBar() {
		return mProgress;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		show(DEFAULT_TIMEOUT);
		return true;
	}

	private long setProgress() {
		if (mPlayer == null || mDragging) return 0;
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		if (mProgress != null && duration > 0) mProgress.setProgress((int) (1000L * position / duration));
		mDuration = duration;
		if (mEndTime != null) mEndTime.setText(StringUtils.generateTime(Math.max(mDuration, 0)));
		if (mCurrentTime != null) mCurrentTime.setText(StringUtils.generateTime(position));
		return position;
	}

	private void updatePausePlay() {
		if (mPauseButton != null && mPlayer != null) {
			mPauseButton.setImageResource(mPlayer.isPlaying() ? R.drawable.mediacontroller_pause01 : R.drawable.mediacontroller_play01);
		}
	}

	private void doPauseResume() {
		if (mPlayer == null) return;
		if (mPlayer.isPlaying()) mPlayer.pause();
		else mPlayer.start();
		updatePausePlay();
	}

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			show(3600000);
			mHandler.removeMessages(SHOW_PROGRESS);
			if (mSeekChangeListener != null) mSeekChangeListener.onStartTrackingTouch(bar);
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			if (fromUser && mCurrentTime != null) mCurrentTime.setText(StringUtils.generateTime(mDuration * progress / 1000));
			if (mSeekChangeListener != null) mSeekChangeListener.onProgressChanged(bar, progress, fromUser);
		}

		public void onStopTrackingTouch(SeekBar bar) {
			if (mPlayer != null && mDuration > 0) mPlayer.seekTo(mDuration * bar.getProgress() / 1000);
			show(DEFAULT_TIMEOUT);
			mHandler.removeMessages(SHOW_PROGRESS);
			mDragging = false;
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
			if (mSeekChangeListener != null) mSeekChangeListener.onStopTrackingTouch(bar);
		}
	};

	public void setOnShownListener(OnShownListener l) {
		mShownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		mHiddenListener = l;
	}

	public void setOnSeekChangeListener(OnSeekChangeListener l) {
		mSeekChangeListener = l;
	}

	public void setOnPauseStartClickListener(OnPauseStartClickListener l) {
		mPauseStartClickListener = l;
	}
}
