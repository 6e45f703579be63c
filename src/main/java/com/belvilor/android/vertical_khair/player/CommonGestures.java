package com.belvilor.android.vertical_khair.player;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 播放器手势：单击、双击、长按、缩放，左侧上下滑(亮度)、右侧上下滑(音量)、中间上下滑、左右滑(进度)
 */
public class CommonGestures {

	public static final int SCALE_STATE_BEGIN = 0;
	public static final int SCALE_STATE_SCALEING = 1;
	public static final int SCALE_STATE_END = 2;

	private static final int MODE_NONE = 0;
	private static final int MODE_VERTICAL = 1;
	private static final int MODE_HORIZONTAL = 2;

	private Activity mContext;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private TouchListener mListener;
	private int mMode = MODE_NONE;

	public CommonGestures(Activity context) {
		mContext = context;
		mGestureDetector = new GestureDetector(context, new GestureListener());
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public void setTouchListener(TouchListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (mListener == null) {
			return false;
		}
		if (event.getPointerCount() > 1 && mScaleDetector.onTouchEvent(event)) {
			return true;
		}
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mListener.onGestureEnd();
		}
		return false;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			mMode = MODE_NONE;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (e1 == null) {
				return false;
			}
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			float dx = e2.getX() - e1.getX();
			float dy = e1.getY() - e2.getY();
			if (mMode == MODE_NONE) {
				mMode = Math.abs(dx) > Math.abs(dy) ? MODE_HORIZONTAL : MODE_VERTICAL;
				mListener.onGestureBegin();
			}
			if (mMode == MODE_HORIZONTAL) {
				mListener.onHorizontalSlide(dx / dm.widthPixels, dx > 0);
			} else if (e1.getX() < dm.widthPixels / 3f) {
				mListener.onLeftSlide(dy / dm.heightPixels);
			} else if (e1.getX() > dm.widthPixels * 2 / 3f) {
				mListener.onRightSlide(dy / dm.heightPixels);
			} else {
				mListener.onMidVertical();
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			mListener.onSingleTap();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			mListener.onDoubleTap();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			mListener.onLongPress();
		}
	}

	private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mListener.onScale(0f, SCALE_STATE_BEGIN);
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mListener.onScale(detector.getScaleFactor(), SCALE_STATE_SCALEING);
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			mListener.onScale(0f, SCALE_STATE_END);
		}
	}

	public interface TouchListener {
		void onGestureBegin();

		void onGestureEnd();

		void onLeftSlide(float percent);

		void onRightSlide(float percent);

		void onMidVertical();

		void onHorizontalSlide(float percent, boolean isFromLeft);

		void onSingleTap();

		void onDoubleTap();

		void onScale(float scaleFactor, int state);

		void onLongPress();
	}
}
