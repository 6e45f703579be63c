/*
 * A horizontally scrolling strip that builds one child view per adapter position and reports taps
 * by position. setAdapter asks the adapter for every view up front, wraps each in its own
 * LinearLayout, and stores the unwrapped item views in mItemList. checkedItem later restyles those
 * stored views by index, and mOnItemClickListener is read at tap time, so it can be set before or
 * after setAdapter.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_khair.R;

import java.util.ArrayList;
import java.util.List;

public class HListView extends HorizontalScrollView {

    /**
     * The single row that holds every wrapped item; it is the scroll view's only direct child.
     */
    private LinearLayout mViewItemContainer;
    /**
     * One params object is shared by all wrappers: wrap width, full height, vertically centred.
     */
    private LinearLayout.LayoutParams mLayoutParams;

    private BaseAdapter mAdapter;
    /**
     * Holds the raw adapter views, not their wrappers, in adapter order, so list index equals
     * adapter position for checkedItem.
     */
    private List<View> mItemList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Gap in pixels applied as the left margin of every item after the first; it is only read
     * inside setAdapter.
     */
    private int mDivider;

    public HListView(Context context) {
        super(context);
        init();
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        mDivider = ScreenUtil.dip2px(getContext(), 10);
        mItemList = new ArrayList<View>();
        mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        mViewItemContainer = new LinearLayout(getContext());
        mViewItemContainer.setOrientation(LinearLayout.HORIZONTAL);
        // HorizontalScrollView accepts a single child, so all items go into this one horizontal
        // container.
        addView(mViewItemContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDivider(int dp) {
        mDivider = dp;
    }

    /**
     * Gives the item at index the checked background and white text, and resets all others; an
     * index outside 0..size-1 leaves every item unchecked. Each item must contain a TextView with
     * id tv_tag.
     */
    public void checkedItem(int index) {
        for (int i = 0; i < mItemList.size(); i++) {
            View itemV = mItemList.get(i);
            if (i != index) {
                itemV.setBackgroundResource(R.drawable.bg_topic_item);
                ((TextView) itemV.findViewById(R.id.tv_tag)).setTextColor(getContext().getResources().getColor(R.color.text_color_back));
            } else {
                itemV.setBackgroundResource(R.drawable.bg_topic_item_checked);
                ((TextView) itemV.findViewById(R.id.tv_tag)).setTextColor(getContext().getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Rebuilds everything from scratch: old items are dropped, and each view is requested with
     * null convertView and parent, so nothing is reused. A null adapter leaves the strip empty.
     */
    public void setAdapter(BaseAdapter mAdapter) {
        mItemList.clear();
        mViewItemContainer.removeAllViews();
        this.mAdapter = mAdapter;
        if (this.mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View v = mAdapter.getView(i, null, null);
                LinearLayout contrainer;
                // Only gaps between items get a margin: with three items and a 20px divider the
                // left margins are 0, 20, 20.
                if (i == 0) {
                    contrainer = wrapItem(v, 0, 0);
                } else {
                    // setDivider therefore only affects adapters set after it is called.
                    contrainer = wrapItem(v, mDivider, 0);
                }
                // The loop counter is copied into a final local so each click listener reports its
                // own position.
                final int index = i;
                mItemList.add(v);
                mViewItemContainer.addView(contrainer, mLayoutParams);
                // The listener sits on the item view rather than its wrapper, so the view passed
                // to onItemClick is the adapter's view.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null)
                            mOnItemClickListener.onItemClick(v, index);
                    }
                });
            }
        }
    }

    /**
     * Puts the margins on the item itself inside a fresh wrapper, so spacing lives within each
     * wrapper.
     */
    private LinearLayout wrapItem(View v, int marginLeft, int marginRight) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(marginLeft, 0, marginRight, 0);
        v.setLayoutParams(params);
        LinearLayout contrainer = new LinearLayout(getContext());
        contrainer.addView(v);
        return contrainer;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    public interface OnItemClickListener {

        void onItemClick(View itemView, int position);
    }
}
