/*
 * Video view that tells an optional listener after each open, start, pause and stop, and remembers
 * whether it is paused. Inside PlayActivity it swallows every touch while the player view is
 * locked.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belvilor.android.vertical_khair.ui.PlayActivity;

import io.vov.vitamio.widget.VideoView;

public class ExtendVideoView extends VideoView {

	public interface VideoStatusListener{
		public void open();
		public void start();
		public void pause();
		public void stop();
	}

	private VideoStatusListener mStatusListener;
	/**
	 * True only between pause and the next open, start or stop.
	 */
	private boolean isPause = false;

	public ExtendVideoView(Context context) {
		super(context);
	}

	public ExtendVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExtendVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setVideoStatusListener(VideoStatusListener listener){
		mStatusListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// a locked player consumes every touch
		boolean isIntercept = (getContext() instanceof PlayActivity) && ((PlayActivity)getContext()).mPlayer.getPlayView().isLocked();
		// Outside PlayActivity, touches always reach the base view.
		return !isIntercept ?super.onTouchEvent(event):true;
	}

	@Override
	public void setVideoURI(Uri uri) {
		// The listener is called after the base call, so it sees the new state.
		super.setVideoURI(uri);
		if(mStatusListener != null)
			mStatusListener.open();
		isPause = false;
	}

	@Override
	public void start() {
		super.start();
		if(mStatusListener != null)
			mStatusListener.start();
		isPause = false;
	}

	@Override
	public void pause() {
		super.pause();
		if(mStatusListener != null)
			mStatusListener.pause();
		isPause = true;
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		if(mStatusListener != null)
			mStatusListener.stop();
		isPause = false;
	}

	public boolean isPause() {
		return isPause;
	}
}
