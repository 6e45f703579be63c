/*
 * List that slides an attached view in when the finger drags down and slides it out when it drags
 * up. The vertical position is recorded on each down and move. The view's current visibility keeps
 * each animation from restarting on every move. With no view attached, all touch handling goes
 * straight to the superclass.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belvilor.android.vertical_khair.R;

@Deprecated
public class ScrollBottomListView extends AutoPlayListView {
	private View mScrolllView;
	private Animation mScrollIn;
	private Animation mScrollOut;
	private int mMotionY;
	
	public ScrollBottomListView(Context context) {
		this(context, null);
	}

	public ScrollBottomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScrollIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
		mScrollOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mScrolllView == null) {
			return super.onInterceptTouchEvent(event);
		}

		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// The start position is taken here because interception sees the down event even when
			// a child consumes it and this view's onTouchEvent does not.
			mMotionY = (int) event.getY();
		} 
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mScrolllView == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		if(ev.getAction() == MotionEvent.ACTION_MOVE) {
			// A positive difference means the finger moved down the screen since the last recorded
			// position.
			if (y - mMotionY > 0) {
				if (mScrolllView.getVisibility() == View.GONE) {
					mScrolllView.startAnimation(mScrollIn);
					mScrolllView.setVisibility(View.VISIBLE);
				}
			} else if (y - mMotionY < 0) {
				if (mScrolllView.getVisibility() == View.VISIBLE) {
					mScrolllView.startAnimation(mScrollOut);
					mScrolllView.setVisibility(View.GONE);
				}
			}
			// Comparing against the previous move rather than the initial down lets a small drag
			// reverse the direction at once.
			mMotionY = y;
		}
		return super.onTouchEvent(ev);
	}
	
	public void setScrolllView(View view) {
		this.mScrolllView = view;
	}
}
