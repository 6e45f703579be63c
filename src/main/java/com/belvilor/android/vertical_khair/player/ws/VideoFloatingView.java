package com.belvilor.android.vertical_khair.player.ws;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_khair.R;

import io.vov.vitamio.widget.VideoView;

import java.util.List;

/**
 * 听视频悬浮窗：拖动移动，点击回到播放页，上一个/下一个/关闭
 */
public class VideoFloatingView extends LinearLayout implements View.OnClickListener {

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private VideoFloatingListen mListen;
	private View mPreView, mNextView, mCloseView;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private int mStartX, mStartY;
	private boolean mDragging;

	public VideoFloatingView(Context context) {
		super(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater.from(context).inflate(R.layout.include_video_floating_ws, this);
		mListen = new VideoFloatingListen(context, (VideoView) findViewById(R.id.video_view),
				(ImageView) findViewById(R.id.iv_sonic));
		mPreView = findViewById(R.id.mediacontroller_listen_pre);
		mNextView = findViewById(R.id.mediacontroller_listen_next);
		mCloseView = findViewById(R.id.img_close);
		mPreView.setOnClickListener(this);
		mNextView.setOnClickListener(this);
		mCloseView.setOnClickListener(this);
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	public void listen(List<Video> videos, Video video) {
		mListen.listen(videos, video);
	}

	public void stop() {
		mListen.stop();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mListen.registReceivers();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mListen.unRegistReceivers();
	}

	@Override
	public void onClick(View v) {
		if (v == mPreView) {
			mListen.listenPrevious();
		} else if (v == mNextView) {
			mListen.listenNext();
		} else if (v == mCloseView) {
			VideoFloatingManager.removeWindow(getContext());
		}
	}

	private void drag(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			mStartX = mParams.x;
			mStartY = mParams.y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && (Math.abs(ev.getRawX() - mDownX) > mTouchSlop || Math.abs(ev.getRawY() - mDownY) > mTouchSlop)) {
				mDragging = true;
			}
			if (mDragging) {
				mParams.x = mStartX + (int) (ev.getRawX() - mDownX);
				mParams.y = mStartY + (int) (ev.getRawY() - mDownY);
				mWindowManager.updateViewLayout(this, mParams);
			}
			break;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		drag(ev);
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		drag(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP && !mDragging) {
			mListen.invokePlay();
		}
		return true;
	}
}
