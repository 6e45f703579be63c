/*
 * Shows a list of hot search keywords as tappable text chips packed into rows. setHotKeywords
 * rebuilds one TextView per keyword, then layoutViews measures each label and groups the views
 * into horizontal LinearLayouts stacked inside this vertical layout. A row takes views until their
 * estimated widths would pass the screen width less one padding. Tapping a chip saves its text to
 * search history, opens the search result screen for it and records an analytics event.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.SearchResultActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchHotsView extends LinearLayout implements View.OnClickListener {

	private float mTextSize;
	private int mPaddingH;
	private int mPaddingV;
	/**
	 * Row budget in pixels that layoutViews packs chip widths against: the screen width minus one
	 * horizontal padding.
	 */
	private int mWidth;
	/**
	 * Holds the chips from the latest setHotKeywords call, in keyword order; layoutViews reads it
	 * to build rows.
	 */
	private List<TextView> mHotKeyViews;

	public SearchHotsView(Context context) {
		super(context);
		init();
	}

	public SearchHotsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTextSize = getContext().getResources().getDimension(R.dimen.text_size_mid);
		mPaddingH = (int) getContext().getResources().getDimension(R.dimen.global_padding);
		mPaddingV = (int) getContext().getResources().getDimension(R.dimen.padding5);
		mWidth = ScreenUtil.getScreenWidth(getContext())- mPaddingH ;
		mHotKeyViews = new ArrayList<TextView>();
	}
	
	public void setHotKeywords(List<String> keywords) {
		// An empty or null list returns before removeAllViews, so the rows from the previous call
		// stay on screen.
		if (CommonUtil.isEmpty(keywords)) {
			return;
		}
		removeAllViews();
		mHotKeyViews.clear();
		for (int i = 0; i < keywords.size(); i++) {
			mHotKeyViews.add(createView(keywords.get(i)));
		}
		layoutViews();
	}

	private TextView createView(String text) {
		LayoutParams pm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The left margin of mPaddingH is counted in the width that layoutViews estimates for each
		// chip, so the two must change together.
		pm.setMargins(mPaddingH, mPaddingH, 0, 0);

		TextView tv = new TextView(getContext());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		tv.setText(text);
		tv.setBackgroundResource(R.drawable.bg_topic_item);
		tv.setTextColor(getResources().getColor(R.color.text_color_back));
		tv.setOnClickListener(this);
		tv.setLayoutParams(pm);
		tv.setPadding(mPaddingH, mPaddingV, mPaddingH, mPaddingV);
		return tv;
	}
	
	@Override
	public void onClick(View view) {
		String tag = ((TextView)view).getText().toString();
		SearchHistoryDao.getInstance().save(tag);
		// The cast requires this view to sit in an Activity context. The keyword is saved to
		// history before the result screen opens.
		SearchResultActivity.invoke((Activity)getContext(), tag, "psearchhots");
		Analytics.getInstance().event("shc", "kw:" + tag);
	}

	public void layoutViews() {
		List<TextView> subList = new ArrayList<TextView>();
		TextView kv;
		int width = 0, rowWidth = 0;

		for (int i = 0; i < mHotKeyViews.size(); i++) {
			kv = mHotKeyViews.get(i);
			// Estimated chip width is the text width plus left and right padding plus the left
			// margin. For example, with mPaddingH at 10 and 100 px of text, this gives 130.
			width = (int) kv.getPaint().measureText(kv.getText().toString())
					+ 2 * mPaddingH + mPaddingH;
			rowWidth += width;
			// an item wider than the row still gets a row of its own
			if (rowWidth <= mWidth || subList.isEmpty()) {
				subList.add(mHotKeyViews.get(i));
			} else {
				addRow(subList);
				// Stepping i back makes the loop retry the item that overflowed as the first entry
				// of the fresh row, after the full row is emitted.
				i = i - 1;
				rowWidth = 0;
				subList.clear();
			}
			// The last pending row has no later overflow to trigger it, so it is flushed here once
			// the final item has been placed.
			if (i == mHotKeyViews.size() - 1 && !subList.isEmpty()) {
				addRow(subList);
			}
		}
	}

	private void addRow(List<TextView> list) {
		if (CommonUtil.isEmpty(list)) {
			return;
		}
		LayoutParams pm = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(pm);
		for (int i = 0; i < list.size(); i++) {
			row.addView(list.get(i));
		}
		addView(row);
	}
}
