/*
 * List view that reports the vertical direction of each finger move to an optional listener and
 * then dispatches the event as usual.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belvilor.android.vertical_khair.ui.widget.ScrollOverListView;

public class GridListView extends ScrollOverListView {
	/**
	 * Y of the last down or move event; it is reset on every move, so each offset covers only one
	 * event.
	 */
	int mMotionY;
	private OnListViewScrollLister mListener;

	public GridListView(Context context) {
		super(context);
	}

	public GridListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) public GridListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnListViewScrollLister(OnListViewScrollLister listViewScrollLister) {
		this.mListener = listViewScrollLister;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int y = (int)event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mMotionY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: a down at 400 and a move to 430 give 30, so onScroll(true) is called; a
				// move to 380 then gives -50 and onScroll(false); an offset of zero sends nothing.
				int offset = y - mMotionY;
				if (offset > 0) {
					if (mListener != null)
						mListener.onScroll(true);
				} else if (offset < 0) {
					if (mListener != null)
						mListener.onScroll(false);
				}
				mMotionY = y;
				break;
			default:
				break;
		}
		// Listening never consumes events, so the list still scrolls.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * direction is true when the finger moves down the screen.
	 */
	public interface OnListViewScrollLister {
		void onScroll(boolean direction);
	}
}
