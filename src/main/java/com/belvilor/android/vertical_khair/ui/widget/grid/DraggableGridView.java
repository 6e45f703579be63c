package com.belvilor.android.vertical_khair.ui.widget.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 长按拖动排序的GridView，排序结果交给adapter(OnRearrangeListener)
 */
public class DraggableGridView extends GridView implements AdapterView.OnItemLongClickListener {

	private OnRearrangeListener mRearrangeListener;
	private Bitmap mDragBitmap;
	private int mDragPosition = INVALID_POSITION;
	private int mMoveX, mMoveY, mOffsetX, mOffsetY;

	public DraggableGridView(Context context) {
		super(context);
		setOnItemLongClickListener(this);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mRearrangeListener = (OnRearrangeListener) adapter;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		mDragPosition = position;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(mDragBitmap));
		}
		mOffsetX = mMoveX - view.getLeft();
		mOffsetY = mMoveY - view.getTop();
		mRearrangeListener.setHideItem(position);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mMoveX = (int) ev.getX();
		mMoveY = (int) ev.getY();
		if (mDragPosition == INVALID_POSITION) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition(mMoveX, mMoveY);
			if (position != INVALID_POSITION && position != mDragPosition) {
				mRearrangeListener.reorderItems(mDragPosition, position);
				mRearrangeListener.setHideItem(position);
				mDragPosition = position;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragPosition = INVALID_POSITION;
			mDragBitmap = null;
			mRearrangeListener.setHideItem(-1);
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mMoveX - mOffsetX, mMoveY - mOffsetY, null);
		}
	}
}
