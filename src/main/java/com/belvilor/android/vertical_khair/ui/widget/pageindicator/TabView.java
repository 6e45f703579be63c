/*
 * One tab of a TabPageIndicator. init inflates the tab layout into this view, sets the title and
 * caches the container and the count badge. It must run before measuring or before any setter is
 * called, because they all use those fields. onMeasure caps the width at the parent's mMaxTabWidth
 * when that is positive.
 */
package com.belvilor.android.vertical_khair.ui.widget.pageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_khair.R;

public class TabView extends LinearLayout {

	private TabPageIndicator mParent;
	private int mIndex;
	private ViewGroup mContainer;
	private TextView mTabTip;

	public TabView(Context context) {
		super(context);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(TabPageIndicator parent, String text, int index) {
		mParent = parent;
		mIndex = index;
		LayoutInflater.from(getContext()).inflate(R.layout.vpi__tab, this);
		TextView textView = (TextView) findViewById(android.R.id.text1);
		textView.setText(text);
		mContainer = (ViewGroup) findViewById(R.id.v_container);
		mTabTip = (TextView) findViewById(R.id.tv_tab_tip);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Re-measure if we went beyond our maximum size.
		if (mParent.mMaxTabWidth > 0 && getMeasuredWidth() > mParent.mMaxTabWidth) {
			// E.g. a max of 200 and a natural width of 260 trigger a second pass at exactly 200; a
			// max of 0 or less means no cap.
			super.onMeasure(MeasureSpec.makeMeasureSpec(mParent.mMaxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	public int getIndex() {
		return mIndex;
	}

	public void setTabViewBackgroundRes(int res) {
		mContainer.setBackgroundResource(res);
	}

	public void setTabViewTip(int count) {
		// A count of 0 hides the badge, but the text is set either way.
		mTabTip.setVisibility(count == 0 ? GONE : VISIBLE);
		mTabTip.setText(String.valueOf(count));
	}

	public void setTabViewTipVisibility(int visibility) {
		mTabTip.setVisibility(visibility);
	}
}
