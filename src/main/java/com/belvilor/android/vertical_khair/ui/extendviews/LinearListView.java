/*
 * A LinearLayout that adds one child per AbsListAdapter item in a single pass, with no recycling
 * or scrolling. Item clicks reach OnItemClickListener through this view's onClick, which reads the
 * position stored in each child's tag.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvilor.android.vertical_khair.ui.adapters.AbsListAdapter;

public class LinearListView extends LinearLayout implements View.OnClickListener {
	private int mSpacing;
	private AbsListAdapter mAdapter;
	private OnItemClickListener mItemListener;

	public LinearListView(Context context) {
		super(context);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSpacing(int spacing) {
		this.mSpacing = spacing;
	}

	public AbsListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Replaces all children with fresh views from the adapter. Click wiring happens only if a
	 * listener was set before this call.
	 */
	public void setAdapter(AbsListAdapter basic) {
		if (getChildCount() > 0) {
			removeAllViews();
		}
		this.mAdapter = basic;
		for (int i = 0; i < basic.getCount(); i++) {
			View v = basic.getView(i, null, null);
			LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// mSpacing is applied as the left margin of every item, including the first.
			layoutParams.setMargins(mSpacing, 0, 0, 0);
			v.setLayoutParams(layoutParams);
			
			if(mItemListener != null) {
				// The tag stores the position that onClick reads back.
				v.setTag(i);
				v.setOnClickListener(this);
			}
			addView(v);
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener l) {
		this.mItemListener = l;
	}
	
	public interface OnItemClickListener {
		void onItemClick(View parentView, View itemView, int position);
	}

	@Override
	public void onClick(View v) {
		// This is reached only for children tagged during setAdapter, and those exist only when a
		// listener was set.
		mItemListener.onItemClick(this, v, (Integer)v.getTag());
	}
}
