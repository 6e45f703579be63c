// Stand-in for android.support.v4.widget.ViewDragHelper (support-v4 r13+; the r7 jar lacks it): drags and settles one child.
package android.support.v4.widget;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ViewDragHelper {
	public static final int STATE_IDLE = 0;
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_SETTLING = 2;

	public static abstract class Callback {
		public void onViewDragStateChanged(int state) {}
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {}
		public void onViewCaptured(View capturedChild, int activePointerId) {}
		public void onViewReleased(View releasedChild, float xvel, float yvel) {}
		public int getViewHorizontalDragRange(View child) { return 0; }
		public int getViewVerticalDragRange(View child) { return 0; }
		public abstract boolean tryCaptureView(View child, int pointerId);
		public int clampViewPositionHorizontal(View child, int left, int dx) { return 0; }
		public int clampViewPositionVertical(View child, int top, int dy) { return 0; }
	}

	private static final Interpolator QUINTIC = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	private final ViewGroup mParent;
	private final Callback mCallback;
	private final Scroller mScroller;
	private final float mMaxVelocity, mMinVelocity;
	private int mTouchSlop;
	private int mDragState = STATE_IDLE;
	private View mCapturedView;
	private int mActivePointerId = -1;
	private float mInitX, mInitY, mLastX, mLastY;
	private VelocityTracker mVelocityTracker;
	private boolean mReleaseInProgress;
	private final Runnable mSetIdleRunnable = new Runnable() {
		public void run() {
			setDragState(STATE_IDLE);
		}
	};

	private ViewDragHelper(ViewGroup parent, Callback cb) {
		mParent = parent;
		mCallback = cb;
		ViewConfiguration vc = ViewConfiguration.get(parent.getContext());
		mTouchSlop = vc.getScaledTouchSlop();
		mMaxVelocity = vc.getScaledMaximumFlingVelocity();
		mMinVelocity = vc.getScaledMinimumFlingVelocity();
		mScroller = new Scroller(parent.getContext(), QUINTIC);
	}

	public static ViewDragHelper create(ViewGroup forParent, float sensitivity, Callback cb) {
		ViewDragHelper helper = new ViewDragHelper(forParent, cb);
		helper.mTouchSlop = (int) (helper.mTouchSlop * (1 / sensitivity));
		return helper;
	}

	public int getTouchSlop() {
		return mTouchSlop;
	}

	public void cancel() {
		mActivePointerId = -1;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	public void abort() {
		cancel();
		if (mDragState == STATE_SETTLING) {
			mScroller.abortAnimation();
			int oldLeft = mCapturedView.getLeft(), oldTop = mCapturedView.getTop();
			int x = mScroller.getCurrX(), y = mScroller.getCurrY();
			mCapturedView.offsetLeftAndRight(x - oldLeft);
			mCapturedView.offsetTopAndBottom(y - oldTop);
			mCallback.onViewPositionChanged(mCapturedView, x, y, x - oldLeft, y - oldTop);
		}
		setDragState(STATE_IDLE);
	}

	public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
		mCapturedView = child;
		mActivePointerId = -1;
		return forceSettleCapturedViewAt(finalLeft, finalTop);
	}

	public boolean settleCapturedViewAt(int finalLeft, int finalTop) {
		if (!mReleaseInProgress) {
			throw new IllegalStateException("Cannot settleCapturedViewAt outside of a call to Callback#onViewReleased");
		}
		return forceSettleCapturedViewAt(finalLeft, finalTop);
	}

	private boolean forceSettleCapturedViewAt(int finalLeft, int finalTop) {
		int startLeft = mCapturedView.getLeft(), startTop = mCapturedView.getTop();
		int dx = finalLeft - startLeft, dy = finalTop - startTop;
		if (dx == 0 && dy == 0) {
			mScroller.abortAnimation();
			setDragState(STATE_IDLE);
			return false;
		}
		int range = Math.max(Math.max(mCallback.getViewHorizontalDragRange(mCapturedView), mCallback.getViewVerticalDragRange(mCapturedView)), 1);
		int duration = Math.min((int) (256 * (1 + (float) Math.max(Math.abs(dx), Math.abs(dy)) / range)), 600);
		mScroller.startScroll(startLeft, startTop, dx, dy, duration);
		setDragState(STATE_SETTLING);
		return true;
	}

	public boolean continueSettling(boolean deferCallbacks) {
		if (mDragState == STATE_SETTLING) {
			boolean keepGoing = mScroller.computeScrollOffset();
			int x = mScroller.getCurrX(), y = mScroller.getCurrY();
			int dx = x - mCapturedView.getLeft(), dy = y - mCapturedView.getTop();
			if (dx != 0) mCapturedView.offsetLeftAndRight(dx);
			if (dy != 0) mCapturedView.offsetTopAndBottom(dy);
			if (dx != 0 || dy != 0) mCallback.onViewPositionChanged(mCapturedView, x, y, dx, dy);
			if (keepGoing && x == mScroller.getFinalX() && y == mScroller.getFinalY()) {
				mScroller.abortAnimation();
				keepGoing = false;
			}
			if (!keepGoing) {
				if (deferCallbacks) mParent.post(mSetIdleRunnable);
				else setDragState(STATE_IDLE);
			}
		}
		return mDragState == STATE_SETTLING;
	}

	public void processTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) cancel();
		if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mInitX = mLastX = ev.getX();
			mInitY = mLastY = ev.getY();
			tryCaptureViewForDrag(findTopChildUnder((int) mInitX, (int) mInitY), ev.getPointerId(0));
			break;
		case MotionEvent.ACTION_MOVE: {
			int index = ev.findPointerIndex(mActivePointerId < 0 ? ev.getPointerId(0) : mActivePointerId);
			if (index < 0) break;
			float x = ev.getX(index), y = ev.getY(index);
			if (mDragState == STATE_DRAGGING) {
				int dx = (int) (x - mLastX), dy = (int) (y - mLastY);
				dragTo(mCapturedView.getLeft() + dx, mCapturedView.getTop() + dy, dx, dy);
			} else {
				View toCapture = findTopChildUnder((int) x, (int) y);
				if (toCapture != null && checkTouchSlop(toCapture, x - mInitX, y - mInitY)) {
					tryCaptureViewForDrag(toCapture, ev.getPointerId(index));
				}
			}
			mLastX = x;
			mLastY = y;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
			if (mDragState == STATE_DRAGGING && ev.getPointerId(ev.getActionIndex()) == mActivePointerId) {
				releaseViewForPointerUp();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragState == STATE_DRAGGING) releaseViewForPointerUp();
			cancel();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragState == STATE_DRAGGING) dispatchViewReleased(0, 0);
			cancel();
			break;
		}
	}

	private boolean tryCaptureViewForDrag(View toCapture, int pointerId) {
		if (toCapture == mCapturedView && mActivePointerId == pointerId) return true;
		if (toCapture != null && mCallback.tryCaptureView(toCapture, pointerId)) {
			mCapturedView = toCapture;
			mActivePointerId = pointerId;
			mCallback.onViewCaptured(toCapture, pointerId);
			setDragState(STATE_DRAGGING);
			return true;
		}
		return false;
	}

	private boolean checkTouchSlop(View child, float dx, float dy) {
		boolean h = mCallback.getViewHorizontalDragRange(child) > 0, v = mCallback.getViewVerticalDragRange(child) > 0;
		if (h && v) return dx * dx + dy * dy > mTouchSlop * mTouchSlop;
		if (h) return Math.abs(dx) > mTouchSlop;
		return v && Math.abs(dy) > mTouchSlop;
	}

	private void dragTo(int left, int top, int dx, int dy) {
		int clampedX = left, clampedY = top;
		int oldLeft = mCapturedView.getLeft(), oldTop = mCapturedView.getTop();
		if (dx != 0) {
			clampedX = mCallback.clampViewPositionHorizontal(mCapturedView, left, dx);
			mCapturedView.offsetLeftAndRight(clampedX - oldLeft);
		}
		if (dy != 0) {
			clampedY = mCallback.clampViewPositionVertical(mCapturedView, top, dy);
			mCapturedView.offsetTopAndBottom(clampedY - oldTop);
		}
		if (dx != 0 || dy != 0) {
			mCallback.onViewPositionChanged(mCapturedView, clampedX, clampedY, clampedX - oldLeft, clampedY - oldTop);
		}
	}

	private void releaseViewForPointerUp() {
		mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
		dispatchViewReleased(clampMag(mVelocityTracker.getXVelocity(mActivePointerId)),
				clampMag(mVelocityTracker.getYVelocity(mActivePointerId)));
	}

	private float clampMag(float value) {
		float abs = Math.abs(value);
		if (abs < mMinVelocity) return 0;
		return abs > mMaxVelocity ? (value > 0 ? mMaxVelocity : -mMaxVelocity) : value;
	}

	private void dispatchViewReleased(float xvel, float yvel) {
		mReleaseInProgress = true;
		mCallback.onViewReleased(mCapturedView, xvel, yvel);
		mReleaseInProgress = false;
		if (mDragState == STATE_DRAGGING) setDragState(STATE_IDLE);
	}

	private void setDragState(int state) {
		mParent.removeCallbacks(mSetIdleRunnable);
		if (mDragState != state) {
			mDragState = state;
			mCallback.onViewDragStateChanged(state);
			if (state == STATE_IDLE) mCapturedView = null;
		}
	}

	private View findTopChildUnder(int x, int y) {
		for (int i = mParent.getChildCount() - 1; i >= 0; i--) {
			View child = mParent.getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) return child;
		}
		return null;
	}
}
